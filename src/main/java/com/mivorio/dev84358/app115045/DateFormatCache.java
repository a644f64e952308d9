/*
 * Hands out SimpleDateFormat instances per thread, so threads never share one. Each thread caches
 * one instance per pattern in a softly referenced map. Each format uses UTC, with either the
 * default locale or US.
 */
package com.mivorio.dev84358.app115045;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache
{

	private static final ThreadLocal formatsByThread = new SoftMapThreadLocal();

	public static SimpleDateFormat getFormat(String pattern, boolean useDefaultLocale)
	{
		Object formats;
		SimpleDateFormat simpledateformat;
		formats = (Map)((SoftReference)formatsByThread.get()).get();
		// The garbage collector may clear the soft map under memory pressure, and a fresh map then
		// replaces it.
		if(formats == null)
		{
			formats = new HashMap();
			formatsByThread.set(new SoftReference(formats));
		}
		
		// The key is the pattern alone, so on a given thread the first call's locale choice sticks
		// for that pattern.
		simpledateformat = (SimpleDateFormat)((Map) (formats)).get(pattern);
		if(simpledateformat == null)
		{
			if(useDefaultLocale)
				simpledateformat = new SimpleDateFormat(pattern, Locale.getDefault());
			else
				simpledateformat = new SimpleDateFormat(pattern, Locale.US);
			
			simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
			((Map) (formats)).put(pattern, simpledateformat);
		}
		
		return simpledateformat;
	}
}
