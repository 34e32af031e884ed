/*
 * Playback contract: one stream URL, play, pause and stop, three state queries and one listener.
 */
package com.bralaria.scanner.media;

interface PlayerEngine {

    void setStream(String url);

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    boolean isBuffering();

    boolean isStopped();

    void setListener(PlayerEngineListener listener);
}
