package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A podcast's tracks with a cursor (the current index), the player's state and the repeat, order
 * and update modes. The same object is shared by a screen and the AudioService; screens hand it to
 * each other through their playlist manager's static field, never in an intent.
 */
public final class Playlist {
    final String id;
    final String title;
    final String description;
    final String imageUrl;
    final String link;
    final String folder;
    final String ownerClassName;
    final List<AudioItem> tracks;
    private int currentIndex;
    private PlaybackState playerState = PlaybackState.Stopped;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private UpdateMode updateMode = UpdateMode.MANUAL;

    Playlist(String id, String title, String description, String imageUrl, String link, String folder,
            String ownerClassName, List<AudioItem> tracks) {
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.link = link == null ? "" : link;
        this.folder = folder == null ? "" : folder;
        this.ownerClassName = ownerClassName == null ? "" : ownerClassName;
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.currentIndex = this.tracks.isEmpty() ? -1 : 0;
    }

    /**
     * True when one of the track types needs the network to find its tracks (a PLAYLIST entry), so
     * the playlist is expanded and saved by the playlist manager rather than built at once.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        int count = Math.min(types.length, res.getStringArray(filesResId).length);
        for (int i = 0; i < count; i++) {
            if (PlaylistItem.fromName(types[i]) == PlaylistItem.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Called before two playlists are compared; there is nothing to prepare. */
    public static void prepareComparison() {
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /**
     * Moves the cursor on. A completed track is played again when one track repeats. Past the last
     * track the cursor wraps to the first when all tracks repeat, and otherwise stays.
     */
    public void moveToNext(AdvanceReason reason) {
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK) {
            return;
        }
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
            currentIndex = 0;
        }
    }

    /** Moves the cursor back; before the first track it wraps to the last when all tracks repeat. */
    public void moveToPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
            currentIndex = tracks.size() - 1;
        }
    }

    /** True when the cursor can move on from the current track without repeating anything. */
    boolean hasNext() {
        return currentIndex + 1 < tracks.size();
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItem(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public String getUriAt(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public boolean containsUri(String uri) {
        return indexOfUri(uri) != -1;
    }

    /** The same playlist: the same id, whatever its tracks are now. */
    public boolean isSameSource(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean matchesId(String otherId) {
        return id.equals(otherId);
    }

    /** The same content: the same id and the same tracks in the same order. */
    public boolean isIdenticalTo(Object other) {
        if (!(other instanceof Playlist) || !isSameSource((Playlist) other)) {
            return false;
        }
        List<AudioItem> otherTracks = ((Playlist) other).tracks;
        if (otherTracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameAs(otherTracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    public PlaybackState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlaybackState state) {
        playerState = state;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(PlayOrder order) {
        playOrder = order;
    }

    UpdateMode getUpdateMode() {
        return updateMode;
    }

    void setUpdateMode(UpdateMode mode) {
        updateMode = mode;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    /** The assets folder of ASSET tracks. */
    public String getFolder() {
        return folder;
    }

    /** The class name of the episode screen that shows this playlist's tracks. */
    public String getOwnerClassName() {
        return ownerClassName;
    }

    /** The simple name of the episode screen's class. */
    public String getOwnerName() {
        return ownerClassName.substring(ownerClassName.lastIndexOf('.') + 1);
    }
}
