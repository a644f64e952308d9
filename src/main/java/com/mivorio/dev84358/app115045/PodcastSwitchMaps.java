/*
 * Lookup tables that turn DataState and RepeatMode ordinals into case numbers 1 to 3.
 */
package com.mivorio.dev84358.app115045;

// Maps enum ordinals to the case numbers used by switch statements.
final class PodcastSwitchMaps {
    /**
     * Keyed by DataState ordinal; slots without an assignment stay 0, which matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$CacheFileError = new int[DataState.values().length];
    /**
     * Keyed by RepeatMode ordinal: OFF maps to 1, ONE_TRACK to 2, ALL_TRACKS to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // that slot 0 and the others are still filled.
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$CacheFileError[DataState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$CacheFileError[DataState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$CacheFileError[DataState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
