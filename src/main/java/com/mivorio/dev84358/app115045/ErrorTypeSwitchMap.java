/*
 * Holds lookup tables that turn the ordinals of DataState and RepeatMode constants into case
 * numbers starting at 1, filled once in the static initializer.
 */
package com.mivorio.dev84358.app115045;

// Maps enum constants to the case indices used by switch statements
final class ErrorTypeSwitchMap {
    /**
     * Sized by DataState.values().length and indexed by DataState ordinals; any constant not
     * listed keeps the default 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$FileError = new int[DataState.values().length];
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time raises
        // NoSuchFieldError and leaves only that entry at 0.
        try { $SwitchMap$com$mivorio$dev84358$app115045$FileError[DataState.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError localNoSuchFieldError) { }
        try { $SwitchMap$com$mivorio$dev84358$app115045$FileError[DataState.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError localNoSuchFieldError1) { }
        try { $SwitchMap$com$mivorio$dev84358$app115045$FileError[DataState.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError localNoSuchFieldError2) { }
        // For example, RepeatMode.ALL_TRACKS maps to 3 whatever its ordinal, so a reordered enum
        // still selects the same switch case.
        $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode = new int[RepeatMode.values().length];
        try { $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError localNoSuchFieldError3) { }
        try { $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError localNoSuchFieldError4) { }
        try { $SwitchMap$com$mivorio$dev84358$app115045$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError localNoSuchFieldError5) { }
    }
}
