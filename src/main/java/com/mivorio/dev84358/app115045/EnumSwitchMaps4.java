/*
 * Static lookup tables that turn enum ordinals into small case numbers: one array is indexed by
 * DataState ordinal and one by RepeatMode ordinal, and the static block fills each with 1, 2 and 3
 * for three listed constants.
 */
package com.mivorio.dev84358.app115045;

final class EnumSwitchMaps4 {

    EnumSwitchMaps4() {
    }

    /**
     * Sized by DataState.values(), so each index is a DataState ordinal, and any constant not
     * listed below keeps the value 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$CacheError = new int[DataState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode;

    static {
        try {
            // Each assignment is wrapped on its own, so a missing constant leaves only its own
            // slot at 0 instead of failing class initialization.
            $SwitchMap$com$mivorio$dev84358$app115045$CacheError[DataState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev84358$app115045$CacheError[DataState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev84358$app115045$CacheError[DataState.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

    }
}
