package com.mivorio.dev84358.app115045;

/**
 * How the play button plays a remote track that is not cached: STREAM plays it from the network,
 * DOWNLOAD downloads it first and plays it when the download is done.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
