/*
 * Playback lifecycle states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev84358.app115045;

enum PlaybackState
{
	Stopped,
	Preparing,
	Playing,
	Paused
}
