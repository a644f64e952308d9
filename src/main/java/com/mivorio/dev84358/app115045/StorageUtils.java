package com.mivorio.dev84358.app115045;

import android.os.Environment;

/**
 * Whether the external storage, where downloaded episodes are cached, can be read and written.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** Mounted, either read-write or read-only: cached files can be read. */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Mounted read-write: downloads can be saved. */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
