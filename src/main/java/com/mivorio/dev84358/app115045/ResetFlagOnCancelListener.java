package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, so it no longer counts as open.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

  final Podcast375 podcast;

  ResetFlagOnCancelListener( final Podcast375 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void onCancel( final DialogInterface dialog) {
    this.podcast.showingTrackInfo = false;
    return;
  }
}
