package com.mivorio.dev84358.app115045;

/**
 * Holds one shared Sentinel, created when this class is first initialized.
 */
final class SentinelHolder {
    public static final Sentinel INSTANCE = new Sentinel((byte) 0);
}
