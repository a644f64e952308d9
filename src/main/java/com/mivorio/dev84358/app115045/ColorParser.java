package com.mivorio.dev84358.app115045;

import android.graphics.Color;

public final class ColorParser
{

	public static int parseColor(String s)
	{
		String color;
		// Short forms expand by doubling each digit, so "#f0a" becomes "#ff00aa"; other lengths go
		// straight to Color.parseColor.
		if(s != null && s.charAt(0) == '#')
			switch(s.length())
			{
			case 4:
			case 5:
				// expand short form (#rgb / #argb) by doubling each digit
				StringBuilder stringbuilder = new StringBuilder("#");
				for(int i = 1; i < s.length(); i++)
				{
					char c = s.charAt(i);
					stringbuilder.append(c).append(c);
				}
				color = stringbuilder.toString();
				break;
			default:
				color = s;
				break;
			}
		else
			color = s;
		
		return Color.parseColor(color);
	}
}
