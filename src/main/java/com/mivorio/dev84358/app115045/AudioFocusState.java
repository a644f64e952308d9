/*
 * Enumerates three audio focus states, from no focus without ducking to full focus.
 */
package com.mivorio.dev84358.app115045;

enum AudioFocusState
{
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
