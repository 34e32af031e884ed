/*
 * Callbacks from PlayerEngine; a false from onStreamStart keeps play from doing anything further.
 */
package com.bralaria.scanner.media;

import android.media.MediaPlayer;

interface PlayerEngineListener {

    boolean onStreamStart();

    void onStreamStop();

    void onStreamPause();

    void onStreamError();

    void onPrepared(MediaPlayer mediaPlayer);
}
