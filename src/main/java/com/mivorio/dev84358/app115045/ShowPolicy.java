package com.mivorio.dev84358.app115045;

/**
 * Chooses when a task runs relative to showing an ad.
 */
public enum ShowPolicy {
	RUN_BEFORE_SHOWING, // Run task before the ad is shown
	RUN_AFTER_SHOWING, // Run task immediately after the ad is shown
	RUN_ON_CLOSED, // Run task after the ad is closed
	RUN_ON_CLOSED_OR_FAILED, // Run on closed or on ad failed
	HANDLED_BY_SUBCLASS // Not handled by the base class
}
