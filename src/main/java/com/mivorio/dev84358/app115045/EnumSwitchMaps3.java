/*
 * Builds lookup arrays, indexed by ordinal, that map three DataState constants and three
 * RepeatMode constants to case numbers 1 to 3 for switch statements. Constants not listed keep the
 * default 0.
 */
package com.mivorio.dev84358.app115045;

// Ordinal lookup tables for switches over ErrorType and RepeatMode.
final class EnumSwitchMaps3 {
	
	static final int[] SWITCH_MAP_ERROR_TYPE = new int[DataState.values().length];
	static final int[] SWITCH_MAP_REPEAT_MODE;

	static {
		// Each assignment has its own try, so a constant missing from the enum at run time leaves
		// its slot at 0 instead of failing class initialization.
		try {
			SWITCH_MAP_ERROR_TYPE[DataState.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError error) { }
		try {
			SWITCH_MAP_ERROR_TYPE[DataState.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError error) { }
		try {
			SWITCH_MAP_ERROR_TYPE[DataState.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError error) { }
		// Allocated after the DataState map, inside the static block, because it is assigned here
		// rather than at its declaration.
		SWITCH_MAP_REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			SWITCH_MAP_REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError error) { }
		try {
			SWITCH_MAP_REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError error) { }
		try {
			SWITCH_MAP_REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError error) { }
	}
}
