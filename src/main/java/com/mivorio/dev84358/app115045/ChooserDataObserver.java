package com.mivorio.dev84358.app115045;

import android.database.DataSetObserver;

/**
 * A {@link android.database.DataSetObserver} that notifies the {@link ActivityChooserView} when its backing data changes.
 */
final class ChooserDataObserver extends DataSetObserver
{
	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView view)
	{
		super();
		this.view = view;
	}

	@Override
	public final void onChanged()
	{
		// The base handler runs before the view is told of the change, on every change.
		super.onChanged();
		ActivityChooserView.access$2800(view);
	}
}
