package com.mivorio.dev84358.app115045;

/**
 * Class with no state; its byte constructor lets package code create instances, as SentinelHolder
 * does.
 */
public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte unused) {
        this();
    }
}
