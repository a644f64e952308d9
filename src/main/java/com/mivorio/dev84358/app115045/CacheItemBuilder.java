/*
 * Holds mutable id, title, type and flag values, which can be copied from an existing CacheItem,
 * and hands itself to the CacheItem constructor in build().
 */
package com.mivorio.dev84358.app115045;

public final class CacheItemBuilder
{


	public CacheItemBuilder()
	{
		title = "";
	}

	public CacheItemBuilder(CacheItem cacheitem)
	{
		title = "";
		id = cacheitem.id;
		type = cacheitem.type;
		flag = cacheitem.flag;
		title = cacheitem.title;
	}

	public final CacheItem build()
	{
		return new CacheItem(this);
	}

	int id;
	String title;
	CacheStatus type;
	boolean flag;


}
