/*
 * Base for a panel that subclasses describe through a layout, a stub id, an enabled flag and an
 * inflation hook. show inflates the layout into the activity's ViewStub when the panel is enabled
 * and PanelConditions allow it, and gives the view a minimum height of 50dp. showInGroup instead
 * inflates the layout and adds it to a given ViewGroup. For a DOWN or UP container with
 * AutoHideSettings enabled, it also slides the view out of sight after 20 seconds. The lifecycle
 * hooks are empty for subclasses to override.
 */
package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class ViewStubPanel
{

    public ViewStubPanel()
    {
        visible = false;
        inflated = false;
    }

    public boolean show(Activity activity)
    {
        boolean flag;
        if(!isEnabled() || activity == null)
        {
            flag = false;
        } else
        {
            // inflate() removes the stub from its parent, so a later lookup by this id no longer
            // finds this stub.
            ViewStub viewstub = (ViewStub)activity.findViewById(getStubId());
            if(activity == null || viewstub == null)
            {
                flag = false;
            } else
            if(PanelConditions.canShow(activity))
            {
                // Example: at density 1.5, minHeight is (int)(75 + 0.5) = 75 px; adding 0.5F
                // rounds to the nearest pixel before truncation.
                int minHeight;
                View view;
                float f;
                if(activity != null)
                    f = activity.getResources().getDisplayMetrics().density;
                else
                    f = 1.0F;
                // 50dp in pixels
                minHeight = (int)(f * 50.0F + 0.5F);
                viewstub.setLayoutResource(getLayoutResource());
                // -1 equals View.NO_ID, so the inflated view keeps the id from its own layout
                // instead of taking one from the stub.
                viewstub.setInflatedId(-1);
                view = viewstub.inflate();
                if(view != null)
                {
                    if(minHeight > 0)
                        view.setMinimumHeight(minHeight);
                    flag = onInflated(activity, view);
                } else
                {
                    flag = false;
                }
            } else
            {
                flag = false;
            }
            // Whenever show ends with false after finding a stub, the stub is set to GONE.
            if(!flag && viewstub != null)
                viewstub.setVisibility(View.GONE);
        }
        return flag;
    }

    public boolean showInGroup(Activity activity, ViewGroup viewgroup, AdContainer adcontainer)
    {
        boolean flag;
        flag = false;
        if(activity != null && viewgroup != null)
        {
            LayoutInflater layoutinflater = activity.getLayoutInflater();
            int i = getLayoutResource();
            View view;
            if(isEnabled() && layoutinflater != null)
            {
                // Inflating with no parent means the layout root's own layout params are ignored,
                // and addView below applies defaults.
                view = layoutinflater.inflate(i, null);
                if(view != null)
                    onInflated(activity, view);
            } else
            {
                view = null;
            }
            if(view != null)
            {
                flag = true;
                viewgroup.addView(view);
                switch (adcontainer) {
					case DOWN:
						if (AutoHideSettings.isEnabled(activity)) {
							// The Handler posts to the calling thread, so the animation starts
							// there 20 000 ms later.
							Handler handler = new Handler();
							// Only the Y end changes, relative to the view itself, so 1.0 moves it
							// one full height downward over 500 ms.
							TranslateAnimation translateanimation = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF, 0.0F,
									Animation.RELATIVE_TO_SELF, 0.0F,
									Animation.RELATIVE_TO_SELF, 0.0F,
									Animation.RELATIVE_TO_SELF, 1.0F);
							translateanimation.setDuration(500L);
							translateanimation
									.setInterpolator(new AccelerateInterpolator(
											1.0F));
							translateanimation
									.setAnimationListener(new HideOnAnimationEnd(
											view));
							handler.postDelayed(
									new AnimationStarter(view, translateanimation),
									20000L);
							return flag;
						}

						break;
					case UP:
						if(AutoHideSettings.isEnabled(activity)) {
							Handler handler = new Handler();
							// Same slide as DOWN but with -1, moving the view one full height
							// upward.
							TranslateAnimation translateanimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1F);
							translateanimation.setDuration(500L);
							translateanimation.setInterpolator(new AccelerateInterpolator(1.0F));
							translateanimation.setAnimationListener(new HideOnAnimationEnd(view));
							handler.postDelayed(new AnimationStarter(view, translateanimation), 20000L);
						}
						break;
					case NONE:
						break;
					default:
						break;
				}
            }
        }
        return flag;
    }

    protected abstract int getLayoutResource();

    protected abstract int getStubId();

    protected abstract boolean isEnabled();

    /**
     * Receives the freshly inflated view; show returns this result, while showInGroup ignores it
     * and adds the view anyway.
     */
    protected abstract boolean onInflated(Activity activity, View view);

    protected void onResume(Activity activity)
    {
    }

    protected void onPause(Activity activity)
    {
    }

    protected void onDestroy(Activity activity)
    {
    }

    boolean visible;
    PanelListener listener;
    private boolean inflated;
}
