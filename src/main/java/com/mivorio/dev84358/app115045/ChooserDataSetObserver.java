package com.mivorio.dev84358.app115045;

import android.database.DataSetObserver;

/**
 * Forwards data set changes to the adapter of the attached
 * {@link ActivityChooserView}.
 */
final class ChooserDataSetObserver extends DataSetObserver {
	final ActivityChooserView view;
	
	ChooserDataSetObserver(final ActivityChooserView view) {
		this.view = view;
	}
	
	@Override
	public final void onChanged() {
		// Invalidation stays invalidation instead of being turned into a change, so the receiver
		// can drop its data rather than rebind.
		super.onChanged();
		view.b.notifyDataSetChanged();
	}
	
	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		view.b.notifyDataSetInvalidated();
	}
}
