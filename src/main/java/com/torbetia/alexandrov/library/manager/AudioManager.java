package com.torbetia.alexandrov.library.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * Saves the music stream volume once, when constructed, and brings it back on request; only
 * STREAM_MUSIC is tracked.
 */
public class AudioManager {

    /**
     * Context.
     */
    private Context m_context;

    /**
     * Map controlled volumes.
     */
    private HashMap<Integer, Integer> m_volumes = new HashMap<Integer, Integer>();

    /**
     * Constructor.
     * @param context Context.
     */
    public AudioManager(Context context) {
        m_context = context;

        // The volume is captured here, so a later restore goes back to the level at construction
        // time, not the level just before silencing.
        final android.media.AudioManager manager = (android.media.AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);

        // Archive current volume.
        m_volumes.put(android.media.AudioManager.STREAM_MUSIC, manager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    /**
     * Silence/unsilence for controlled volumes.
     * @param silence If true then turn off all controlled volumes, if false then restore them.
     */
    public void silence(boolean silence) {
        android.media.AudioManager manager = (android.media.AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);

        // Silencing twice leaves the saved volume unchanged, because only the constructor writes
        // m_volumes.
        if (silence) {
            // Silence
            manager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // Restore.
            manager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, m_volumes.get(android.media.AudioManager.STREAM_MUSIC), 0);
        }
    }
}
