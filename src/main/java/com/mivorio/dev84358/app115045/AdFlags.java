/*
 * Ad switch that is always off: isEnabled returns false, and the two public static counters start
 * at zero.
 */
package com.mivorio.dev84358.app115045;

public final class AdFlags {	
	public static int sessionCount = 0;
	public static int lastCount = 0;

	// Ads disabled
	public static boolean isEnabled() {
		return false;
	}
}
