/*
 * One-shot layout listener that sets the dashboard grid's column count from its width, three
 * columns above 1000 pixels and otherwise two. It unregisters itself on the first layout in which
 * the grid is found.
 */
package com.mivorio.dev84358.app115045;

import android.view.ViewTreeObserver;
import android.widget.GridView;

final class GridColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
   final Dashboard_000 dashboard;
	
	

	GridColumnLayoutListener(Dashboard_000 dashboard_000)
	{
		super();
		dashboard = dashboard_000;
	}

	@Override
	public final void onGlobalLayout()
	{
		GridView gridview = (GridView)dashboard.findViewById(R.id.gridview);
		if(gridview != null)
		{
			String widthMessage = (new StringBuilder()).append("Aprox width is ").append(gridview.getWidth()).toString();
			gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			if(gridview.getWidth() > 1000)
				gridview.setNumColumns(3);
			else
				gridview.setNumColumns(2);
		}
	}
}
