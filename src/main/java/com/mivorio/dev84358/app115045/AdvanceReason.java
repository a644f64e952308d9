package com.mivorio.dev84358.app115045;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks for it, COMPLETED when the
 * current track has played to its end.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
