/*
 * Gives each thread its own empty HashMap, wrapped in a SoftReference.
 */
package com.mivorio.dev84358.app115045;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal
{
	@Override
	protected final Object initialValue()
	{
		return new SoftReference(new HashMap());
	}
}
