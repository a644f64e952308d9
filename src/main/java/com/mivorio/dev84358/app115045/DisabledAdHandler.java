/*
 * Turns the ViewStubPanel hooks into no-ops: every override returns false or zero, so show and
 * showInGroup report false.
 */
package com.mivorio.dev84358.app115045;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Used when ads are disabled.
 */
public final class DisabledAdHandler extends ViewStubPanel {

	@Override
	protected final boolean onInflated(Activity a, View inflated) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}

	/**
	 * Zero is not a valid Android resource id.
	 */
	@Override
	protected final int getLayoutResource() {
		return 0;
	}

	@Override
	protected final int getStubId() {
		return 0;
	}

	@Override
	public final boolean show(Activity a) {
		return false;
	}

	@Override
	public final boolean showInGroup(Activity a, ViewGroup root, AdContainer container) {
		return false;
	}
}
