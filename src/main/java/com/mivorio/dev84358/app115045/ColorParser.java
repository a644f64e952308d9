/*
 * Parses a color string with Color.parseColor. Four- or five-character '#' forms are first
 * expanded by doubling each digit, so #f0a becomes #ff00aa.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Color;

public final class ColorParser
{

	public static int parseColor(String colorString)
	{
		String color;
		// A null string skips expansion and goes straight to Color.parseColor.
		if(colorString != null && colorString.charAt(0) == '#')
			switch(colorString.length())
			{
			case 4:
			case 5:
				// expand short form (#rgb / #argb) by doubling each digit
				StringBuilder stringbuilder = new StringBuilder("#");
				for(int i = 1; i < colorString.length(); i++)
				{
					char digit = colorString.charAt(i);
					stringbuilder.append(digit).append(digit);
				}
				color = stringbuilder.toString();
				break;
			default:
				color = colorString;
				break;
			}
		else
			color = colorString;
		
		return Color.parseColor(color);
	}
}
