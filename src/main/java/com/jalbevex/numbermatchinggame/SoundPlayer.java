/*
 * Wraps a one-stream SoundPool that holds a single loaded sound. play checks the shared music
 * setting on every call, and release frees the pool so that later plays do nothing.
 */
package com.jalbevex.numbermatchinggame;

import android.media.SoundPool;

/** One short sound, played only while AppState.musicEnabled is on. */
public class SoundPlayer {
    SoundPool pool;
    private int soundId;

    /** Loads the raw resource; playNow plays it at once, looping or not. */
    public void load(int resId, boolean looping, boolean playNow) {
        pool = new SoundPool.Builder().setMaxStreams(1).build();
        soundId = pool.load(AppState.getInstance().context, resId, 1);
        if (playNow)
            play(looping);
    }

    /** Plays the sound, over and over when looping. */
    public void play(boolean looping) {
        // A loop value of -1 repeats without end and 0 plays once. Both volumes are 1.0, the
        // priority is 1 and the rate is the normal 1.0.
        if (pool != null && AppState.getInstance().musicEnabled)
            pool.play(soundId, 1.0F, 1.0F, 1, looping ? -1 : 0, 1.0F);
    }

    public void release() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
