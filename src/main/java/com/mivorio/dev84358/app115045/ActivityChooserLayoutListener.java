/*
 * Keeps an ActivityChooserView's popup in step with the view on each global layout pass while the
 * popup is showing. If the view is no longer shown, the popup is dismissed; otherwise it is shown
 * again and any action provider is told its sub-UI is visible.
 */
package com.mivorio.dev84358.app115045;

import android.view.ViewTreeObserver;

class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view;
	ActivityChooserLayoutListener(ActivityChooserView view) {
		this.view = view;
	}

	
	@Override
	public void onGlobalLayout() {
		if (view.isShowingPopup()) {
            if (!view.isShown()) {
                view.getListPopupWindow().dismiss();
            } else {
            	view.getListPopupWindow().show();
                if (view.actionProvider != null) {
                    view.actionProvider.subUiVisibilityChanged(true);
                }
            }
        }
		
	}
	
	
}
