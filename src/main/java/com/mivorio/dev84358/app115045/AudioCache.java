/*
 * Contract for a cache of audio files keyed by source path. For each path it tracks a cached flag,
 * a file path, a progress value and a CacheStatus, and it accepts listeners through addListener.
 */
package com.mivorio.dev84358.app115045;

public interface AudioCache {
    void addListener(CacheListener listener);

    String generateFilePath(String path);

    String getDisplayName(String path);

    String getFilePath(String path);

    CacheItem getItem(String path);

    String getName();

    int getProgress(String path);

    CacheStatus getStatus(String path);

    boolean hasItem(String path);

    boolean isCached(String path);

    void setCached(String path, boolean cached);

    void setFilePath(String path, String filePath);

    void setProgress(String path, int progress);

    void setProgressAndStatus(String path, int progress, CacheStatus status);

    void setStatus(String path, CacheStatus status);
}
