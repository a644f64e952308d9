package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.media.AudioManager;

/**
 * Wraps AudioManager focus requests and maps focus-change codes onto a FocusListener. A transient
 * loss that allows ducking reports onFocusLost(true), other losses report onFocusLost(false), and
 * a gain reports onFocusRegained.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.listener = listener;
    }

    public final boolean abandonFocus() {
        // Returns true only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED (1).
        return 1 == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int duration) {
        // Stream 3 is AudioManager.STREAM_MUSIC; duration is the AUDIOFOCUS_GAIN variant passed by
        // the caller.
        return 1 == this.audioManager.requestAudioFocus(this, 3, duration);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (this.listener != null) {
            switch (focusChange) {
                // -3 is AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, -2 is a transient loss, -1 is a
                // permanent loss and 1 is AUDIOFOCUS_GAIN. Any other code, and any change while
                // listener is null, is ignored.
                case -3:
                    this.listener.onFocusLost(true);
                    return;
                case -2:
                case -1:
                    this.listener.onFocusLost(false);
                    return;
                default:
                    return;
                case 1:
                    this.listener.onFocusRegained();
                    return;
            }
        }
    }
}
