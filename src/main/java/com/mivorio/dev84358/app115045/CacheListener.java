/*
 * Callback that receives a cache path together with its CacheStatus.
 */
package com.mivorio.dev84358.app115045;

public interface CacheListener {
    void onStateChanged(String path, CacheStatus status);
}
