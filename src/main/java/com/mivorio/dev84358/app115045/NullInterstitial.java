/*
 * A panel that does nothing: it reports itself disabled, returns false for every show request and
 * inflation, and gives 0 for its layout and stub ids.
 */
package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullInterstitial extends ViewStubPanel
{
    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean show(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean onInflated(Activity activity, View view)
    {
        return false;
    }

    @Override
    protected final int getLayoutResource()
    {
        // 0 is never a valid Android resource id, so no layout can be inflated from it.
        return 0;
    }

    @Override
    protected final int getStubId()
    {
        return 0;
    }

    @Override
    public final boolean showInGroup(Activity activity, ViewGroup parentView, AdContainer container)
    {
        return false;
    }
}
