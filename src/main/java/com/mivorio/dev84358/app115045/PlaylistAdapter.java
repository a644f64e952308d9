package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a podcast list screen: one per track, with its title (bold for the playlist's current
 * track), its description and its status, taken from the audio cache (download or playback state)
 * or, for the current track, from the player's state. The row layout has the ids title_text,
 * description_text and status_text.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;
    private AudioCache cache;

    /** The cache may be null until the cache service is bound. */
    public PlaylistAdapter(Context context, Playlist playlist, AudioCache cache, int rowLayout) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.cache = cache;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public void setCacheMap(AudioCache cache) {
        this.cache = cache;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    /** The AudioItem at the position. */
    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(rowLayout, parent, false);
        }
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) view.findViewById(R.id.title_text);
        title.setText(item.getTitle());
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.description_text)).setText(item.getDescription());
        CacheStatus status = cache == null ? CacheStatus.NONE : cache.getStatus(item.getUri());
        String statusText = status.getLabel(context);
        if (status == CacheStatus.NONE && current) {
            PlaybackState state = playlist.getPlayerState();
            if (state == PlaybackState.Playing) {
                statusText = CacheStatus.PLAYING.getLabel(context);
            } else if (state == PlaybackState.Paused) {
                statusText = CacheStatus.PAUSED.getLabel(context);
            } else if (state == PlaybackState.Preparing) {
                statusText = context.getString(R.string.buffering);
            }
        }
        TextView statusView = (TextView) view.findViewById(R.id.status_text);
        statusView.setText(statusText);
        statusView.setVisibility(statusText.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
