/*
 * Keeps the PlaybackParams last given to a MediaPlayer under test, so code that sets a speed and
 * reads it back gets the same object. Before any set, reads return a fresh PlaybackParams with its
 * defaults allowed, never null.
 */
package com.drabetia.phrasebook;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's MediaPlayer with the playback speed a device's player keeps (Robolectric's own
 * returns no PlaybackParams). Named in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerWithSpeed extends ShadowMediaPlayer {
    private PlaybackParams params = new PlaybackParams().allowDefaults();

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
