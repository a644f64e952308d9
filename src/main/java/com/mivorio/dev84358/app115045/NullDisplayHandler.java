package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewStubPanel whose overrides return only 0 or false: no layout id, no stub id, disabled, and
 * show, showInGroup and onInflated all report false.
 */
public final class NullDisplayHandler extends ViewStubPanel {
    @Override
    protected final int getLayoutResource() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean show(Activity activity) {
        return false;
    }

    @Override
    protected final boolean onInflated(Activity activity, View inflated) {
        return false;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup group, AdContainer adContainer) {
        return false;
    }
}
