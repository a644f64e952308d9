/*
 * Grid adapter for a dashboard in which each position shows a title and a subtitle from two string
 * arrays and a thumbnail drawable. The thumbnail is served by an ImageLoader backed by an LRU
 * drawable cache. getView reuses row views through a ViewHolder tag and shows a cached icon when
 * one exists. Otherwise it queues a LoaderRequest with a DrawableTarget callback and ensures the
 * loader thread is running. recycle and refresh pass through to the loader to release or reload
 * icons. The item count is the title array length, and item ids are the positions.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class DashboardGridAdapter extends BaseAdapter {

	
	private TypedArray typedArray;
	protected final LayoutInflater inflater;
	private final Context context;
	private ImageLoader thumbnailLoader = null;
	private Bitmap placeholder = null;
	private final boolean showSubtitles;
	protected int rowLayout;
	protected int thumbnailId;
	protected int titleId;
	protected int subtitleId;
	private String[] titles;
	private String[] subtitles;
	private int defaultColor;


	public DashboardGridAdapter(Context context) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.rowLayout = R.layout.mivorio_dashboard_buttongrid_row;
		this.thumbnailId = R.id.dashboard_thumbnail;
		this.titleId = R.id.dashboard_title;
		this.subtitleId = R.id.dashboard_subtitle;
		this.showSubtitles = true;
		
		final Resources res = context.getResources();
		
				
		if (res != null) {
			

			// load the titles and descriptions
			this.titles = res.getStringArray(R.array.activity_000_titles);
			// getView indexes subtitles with the same position as titles while getCount uses the
			// title length, so this array needs at least as many entries as the titles array.
			this.subtitles = res.getStringArray(R.array.activity_000_subtitles);
		

			// create and load thumbnails lazily
			this.thumbnailLoader = new ImageLoader(new LruDrawableCache(context), context);

			// parse defaults
			try {
				this.defaultColor = res.getColor(R.color.secondary_color);
			} catch (Resources.NotFoundException e) {
				// use hard-coded color if not found
				this.defaultColor = 0xff0084c1;
			}
		} else {
			// Without resources only the fallback color is set.
			this.defaultColor = 0xff0084c1;
		}
	}

	
	public final void recycle() {
		
		if (typedArray != null) // we can recycle safely
			typedArray.recycle();

		if (thumbnailLoader != null)
			this.thumbnailLoader.recycleIcons();
	}

	public final void refresh(Context context) {
		
		if (context != null && this.thumbnailLoader != null) {
			final Resources res = context.getResources();

			if (res != null) {
				this.thumbnailLoader.reloadIcons(res);
			}
		}
	}

	@Override
	public final int getCount() {
		
		return this.titles.length;
	}

	@Override
	public final Object getItem(int position) {
		
		return null;
	}

	@Override
	public final long getItemId(int index) {
		
		return index;
	}

	@Override
	public final boolean hasStableIds() {
		
		// Ids equal positions, and they stay stable because the arrays are loaded once in the
		// constructor and never replaced.
		return true;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
	
		ViewHolder viewHolder;
		// A new row view gets a holder with its three child views stored in its tag; a recycled
		// view brings its existing holder.
		if (view == null) {
			view = this.inflater.inflate(this.rowLayout, parent, false);

			if (view != null) {
				viewHolder = new ViewHolder();						
				viewHolder.titleView = (TextView) view.findViewById(this.titleId);
				viewHolder.subtitleView = (TextView) view.findViewById(this.subtitleId);
				viewHolder.thumbnailView = (ImageView) view.findViewById(this.thumbnailId);
				view.setTag(viewHolder);

			}
		}

		if (view != null) {
			
			viewHolder = (ViewHolder) view.getTag();

			if (viewHolder != null) {

				// set the thumbnail
				if (viewHolder.thumbnailView != null) {
					
					DrawableTarget callback = new DrawableTarget(viewHolder.thumbnailView, position);
					// The position tag ties the image view to this row's request and is cleared
					// when a cached icon is set directly.
					viewHolder.thumbnailView.setTag(Integer.valueOf(position));

					// use the cached icon, otherwise queue a background load
					Drawable icon = null;
					ImageLoader loader = this.thumbnailLoader;
					if(loader.cache.contains(position)) {
						icon = loader.cache.get(position);
					}
					if(icon == null) {
						LoaderRequest request = new LoaderRequest(loader, (byte) 0);
						request.iconId = position;
						request.callback = callback;
						loader.queue.add(request);
						// A Thread starts only once, so a finished loader thread is replaced by a new
						// thread on the same loaderTask; a loader thread in any other state is left
						// alone.
						if (loader.loaderThread.getState() == Thread.State.NEW) {
							loader.loaderThread.start();
						} else if (loader.loaderThread.getState() == Thread.State.TERMINATED) {
							loader.loaderThread = new Thread(loader.loaderTask);
							loader.loaderThread.start();
						}
					}
					// Clearing the image while a load is pending keeps a recycled row from showing
					// the previous position's thumbnail.
					if (icon != null) {
						viewHolder.thumbnailView.setImageDrawable(icon);
						viewHolder.thumbnailView.setTag(null);
					} else
						viewHolder.thumbnailView.setImageBitmap(null);
				}

				// set the subtitle
				if (viewHolder.subtitleView != null) {
					final String subtitle = this.subtitles[position];
					viewHolder.subtitleView.setText(subtitle);

					// showSubtitles is always true as constructed, so in practice only an empty
					// subtitle hides the view.
					if (!this.showSubtitles || subtitle.equals(""))
						viewHolder.subtitleView.setVisibility(View.GONE);
					else
						viewHolder.subtitleView.setVisibility(View.VISIBLE);

				}

				// set the title
				if (viewHolder.titleView != null ) {
					viewHolder.titleView.setText(this.titles[position]);
					
				}
				
			}
		}

		return view;
	}
}
