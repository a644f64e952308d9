/*
 * Runnable that starts an activity with the context and intent fixed at construction, so the start
 * can be posted and run later.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.Intent;

public final class StartActivityTask implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
