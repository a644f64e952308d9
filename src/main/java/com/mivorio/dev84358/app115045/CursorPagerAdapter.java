/*
 * Fragment pager backed by a Cursor. The page count comes from the cursor, subclasses build each
 * page from the cursor moved to that position, and page ids are the row's _id. instantiateItem
 * records each page object's row id and destroyItem forgets it. getItemPosition maps that row id
 * through indexMap, falling back to POSITION_NONE. A null cursor leaves the adapter invalid with
 * zero pages.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {

	protected SparseIntArray indexMap;
	protected Context context;
	protected Cursor cursor;
	protected boolean valid;
	protected int idColumn;

	public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
		super(fm);
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		this.valid = cursorPresent;
		this.context = context;
		// getColumnIndexOrThrow throws IllegalArgumentException when a non-null cursor lacks an
		// _id column.
		this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
	}

	public abstract Fragment getFragment(Cursor cursor);

	// Used for id api, the cursor id, NOT the fragment id!
	protected HashMap itemPositions = new HashMap();

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		itemPositions.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return valid ? cursor.getCount() : 0;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment result = null;
		if (valid) {
			cursor.moveToPosition(position);
			result = getFragment(cursor);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		if (valid && cursor.moveToPosition(position)) {
			return cursor.getInt(idColumn);
		} else {
			return super.getItemId(position);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		Integer position = (Integer) itemPositions.get(object);
		int moveToPosition = POSITION_NONE;

		if (position != null && indexMap != null) {
			// Example: a page for row id 42 with indexMap mapping 42 to 3 reports position 3; an
			// unmapped id keeps POSITION_NONE, so the pager drops that page.
			moveToPosition = indexMap.get(position, moveToPosition);
		}
		return moveToPosition;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		if (!valid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		int id = cursor.getInt(idColumn);

		// FragmentPagerAdapter may return an already attached fragment here instead of calling
		// getItem; either way the returned object is keyed to the row id.
		Object object = super.instantiateItem(container, position);
		itemPositions.put(object, id);

		return object;
	}
}
