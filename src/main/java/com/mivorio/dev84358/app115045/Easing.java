/*
 * Cubic ease-out curve from 0 at time 0 to change at time duration.
 */
package com.mivorio.dev84358.app115045;

public final class Easing
{
	public static float easeOutCubic(float time, float change, float duration)
	{
		float shifted = time / duration - 1.0F;
		return change * ((shifted * (shifted * shifted)) + 1.0F) + 0.0F;
	}
}
