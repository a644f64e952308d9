package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo; which button was pressed is ignored.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

  final Podcast375 podcast;

  ResetFlagOnClickListener( final Podcast375 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void onClick( final DialogInterface dialog , final int which) {
    this.podcast.showingTrackInfo = false;
    return;
  }
}
