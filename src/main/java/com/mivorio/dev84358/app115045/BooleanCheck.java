package com.mivorio.dev84358.app115045;

/**
 * A boolean check interface...
 */
public interface BooleanCheck {

	/**
	 * Returns whether the checked condition holds right now; each implementer decides what ready
	 * means.
	 */
	public boolean isReady();
};
