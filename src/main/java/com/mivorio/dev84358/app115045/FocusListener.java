package com.mivorio.dev84358.app115045;

/**
 * Receives focus changes from AudioFocusHelper; canDuck is true only for a transient loss that
 * allows lowering volume.
 */
public interface FocusListener {
    void onFocusLost(boolean canDuck);

    void onFocusRegained();
}
