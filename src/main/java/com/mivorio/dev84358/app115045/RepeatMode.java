package com.mivorio.dev84358.app115045;

/**
 * ONE_TRACK repeats a single track and ALL_TRACKS the whole list.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
