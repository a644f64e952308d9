/*
 * One listener object for an ActivityChooserView that handles clicks, long clicks, list item
 * clicks and popup dismissal by reading and changing the view's fields directly. A click on view.h
 * launches the data model's default activity. A click on view.f, or a long click on view.h, sets
 * view.o and calls access$2500. A click from any other view throws IllegalArgumentException.
 */
package com.mivorio.dev84358.app115045;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class ChooserListener
implements View.OnClickListener, View.OnLongClickListener, android.widget.AdapterView.OnItemClickListener, android.widget.PopupWindow.OnDismissListener
{

	@Override
	public final void onClick(View view) {
		if (view == this.view.h) {
			this.view.b();
			ResolveInfo resolveinfo = this.view.b.getDefaultActivity();
			int i = this.view.b.getDataModel().getActivityIndex(resolveinfo);
			Intent intent = this.view.b.getDataModel().chooseActivity(i);
			if (intent != null) {
				this.view.s.startActivity(intent);
			}
		} else {
			if (view != this.view.f) {
				throw new IllegalArgumentException();
			}
			// Clearing view.o makes later list clicks launch activities instead of setting the
			// default one.
			this.view.o = false;
			ActivityChooserView.access$2500(this.view, this.view.p);
		}
	}

	@Override
	public final void onDismiss() {
		if (view.n != null) {
			view.n.onDismiss();
		}
		if (view.a != null) {
			view.a.subUiVisibilityChanged(false);
		}
	}

	@Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		int j = ((ActivityChooserAdapter) adapterview.getAdapter()).getItemViewType(i);
		switch (j) {
			case 0:
				this.view.b();
				if (this.view.o) {
					// Position 0 is never passed to setDefaultActivity in this branch.
					if (i > 0) {
						this.view.b.getDataModel().setDefaultActivity(i);
					}
				} else {
					// When view.b does not show the default activity, row i maps to model index i
					// + 1; for example, row 0 chooses activity 1.
					if (!this.view.b.isShowDefaultActivity()) {
						i++;
					}
					Intent intent = this.view.b.getDataModel().chooseActivity(i);
					if (intent != null) {
						this.view.s.startActivity(intent);
					}
				}
				break;
			case 1:
				// Item type 1 passes Integer.MAX_VALUE to access$2500 instead of view.p.
				ActivityChooserView.access$2500(this.view, 0x7fffffff);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

    @Override
    public final boolean onLongClick(View view) {
		if (view != this.view.h) {
			throw new IllegalArgumentException();
		}
		// With a count of 0 nothing opens, yet true is still returned, so the long click counts as
		// handled.
		if (this.view.b.getCount() > 0) {
			this.view.o = true;
			ActivityChooserView.access$2500(this.view, this.view.p);
		}
		return true;
	}

	private ChooserListener(ActivityChooserView view) {
		this.view = view;
	}

	/**
	 * The byte parameter is unused; it only gives package code a way to reach the private
	 * constructor.
	 */
	ChooserListener(ActivityChooserView view, byte b) {
		this(view);
	}
    final ActivityChooserView view;
}
