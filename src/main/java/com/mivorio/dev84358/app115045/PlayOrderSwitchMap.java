/*
 * Table from each PlayOrder constant's ordinal to a fixed case index, filled once when the class
 * loads.
 */
package com.mivorio.dev84358.app115045;

// Maps PlayOrder constants to the case indexes used by switch statements.
final class PlayOrderSwitchMap {
    /**
     * Sized to the number of enum constants: RANDOM gets 1, SEQUENTIAL 2 and SHUFFLE 3, and any
     * ordinal left unset stays 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev84358$app115045$PlayOrder = new int[PlayOrder.values().length];

    static {
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$PlayOrder[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev84358$app115045$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
