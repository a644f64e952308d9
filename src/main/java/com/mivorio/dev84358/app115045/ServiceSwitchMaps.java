/*
 * Provides two lookup tables that turn enum ordinals into case numbers 1, 2 and 3. One uses
 * DataState's ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING; the other uses RepeatMode's three
 * modes. Any slot that is never assigned keeps the value 0.
 */
package com.mivorio.dev84358.app115045;

final class ServiceSwitchMaps {
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$ErrorType = new int[DataState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode;

    static {
        // Every slot is filled inside its own NoSuchFieldError catch. If a constant is absent,
        // only that slot stays 0 and initialization continues.
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$ErrorType[DataState.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$ErrorType[DataState.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$ErrorType[DataState.ERROR_EXPANDING.ordinal()] = 3;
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
