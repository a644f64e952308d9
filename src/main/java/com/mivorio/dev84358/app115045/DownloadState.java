/*
 * States a download moves through, from pending to cancelled, error or done.
 */
package com.mivorio.dev84358.app115045;

enum DownloadState {
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE
}
