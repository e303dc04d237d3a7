/*
 * Plays background music and short sound effects through one process-wide instance. Music runs in
 * a MediaPlayer that, when a track ends, starts another randomly chosen track, so it plays on
 * without end. Effects go through a lazily created SoundPool keyed by raw resource id. One mute
 * flag blocks new music starts and skips effects. setContext must come before playBgMusic or any
 * preload, since both use mContext.
 */
package ssp.software.puntobase.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Random;

import ssp.software.puntobase.R;

public class SoundManager {
    private static final int STREAMS_COUNT = 5;

    /**
     * volatile lets getInstance use double-checked locking: the outer read skips the lock once
     * set, and the read inside the lock stops two threads from each creating an instance.
     */
    private static volatile SoundManager sInstance;

    private Context mContext;

    private MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;

    //Background music
    private int mCurrentBgSoundId = R.raw.bg_music_4;

    /**
     * The start value above is in this list and a draw never repeats the current track, so the
     * first track played is never bg_music_4.
     */
    private int[] mSounds = {R.raw.bg_music_4, R.raw.riding_high, R.raw.rise_and_shine, R.raw.simon_says};

    //Non-background sounds
    private HashMap<Integer, Integer> mPreloadedSounds = new HashMap<Integer, Integer>();

    private boolean mMute = false;

    public void setContext(Context context) {
        mContext = context;
    }

    public static SoundManager getInstance() {
        SoundManager localInstance = sInstance;
        if (localInstance == null) {
            synchronized (SoundManager.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new SoundManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Resuming goes through startMusic, so it does nothing while muted or already playing; with no
     * player yet, both cases are ignored.
     */
    public void setBgMusicPaused(boolean pause) {

        if (mMediaPlayer != null) {
            if (pause) {
                mMediaPlayer.pause();
            } else {
                startMusic();
            }
        }
    }

    public void playBgMusic() {

        updateCurrentBgSound();

        // The player of the previous track is released before the next one takes its place.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // MediaPlayer.create returns null on failure, and then no music plays until the next call.
        mMediaPlayer = MediaPlayer.create(mContext, mCurrentBgSoundId);

        if (mMediaPlayer != null) {

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playBgMusic();
                }
            });
            if (!isMute()) {
                startMusic();
            }
        }
    }

    private void startMusic() {
        if (!mMediaPlayer.isPlaying() && !isMute()) {
            mMediaPlayer.start();
        }
    }

    private void updateCurrentBgSound() {
        mCurrentBgSoundId = randomBgSound();
    }

    // Picks a background track different from the current one
    private int randomBgSound() {
        Random rand = new Random();
        int soundsCount = mSounds.length;

        // With current bg_music_4 at index 0, a draw of 0 recurses until index 1, 2 or 3 comes up.
        int index = rand.nextInt(soundsCount);
        int newSoundId = mSounds[index];

        if (newSoundId == mCurrentBgSoundId) {
            newSoundId = randomBgSound();
        }

        return newSoundId;
    }

    /**
     * All non-background sound that will be used in the app should be there
     * */
    public void preloadSounds() {
        preloadSound(R.raw.magic_spell_trick_sound_001);
        preloadSound(R.raw.multimedia_event_tone_2);
        preloadSound(R.raw.tap_sound_1);
        preloadSound(R.raw.tap_play);
        preloadSound(R.raw.xylophone_open);
    }

    private void preloadSound(int resId) {
        Integer storedSoundId = mPreloadedSounds.get(resId);
        if (storedSoundId == null) {
            // A returned id of 0 is not stored, so a later preload or play tries to load it again.
            int soundId = getSoundPool().load(mContext, resId, 1);
            if (soundId != 0) {
                mPreloadedSounds.put(resId, soundId);
            }
        }
    }

    private SoundPool getSoundPool() {
        if (mSoundPool == null) {
            // At most five streams play at once, on the music stream type.
            mSoundPool = new SoundPool(STREAMS_COUNT, AudioManager.STREAM_MUSIC, 0);
        }
        return mSoundPool;
    }

    public void playSound(int resId) {
        playSound(resId, 1f);
    }

    public void playSound(int resId, float rate) {
        if (!isMute()) {
            if (mPreloadedSounds.containsKey(resId)) {
                // Full volume on both channels, priority 0, no loop, at the given rate, where 1 is
                // normal speed.
                getSoundPool().play(mPreloadedSounds.get(resId), 1.0f, 1.0f, 0, 0, rate);
            } else {
                // A sound not yet loaded is only loaded here, so this call stays silent and a
                // later one plays it.
                preloadSound(resId);
            }
        }
    }

    /*
    * Releases the sound pool; call this method from Activity's onDestroy method. Its sound ids go
    * with it, so the next preload loads every sound again into a new pool.
    * */
    public void stopPlaySounds() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        mPreloadedSounds.clear();
    }

    public boolean isMute() {
        return mMute;
    }

    public void mute() {
        // Muting only sets the volume to zero, so a playing track keeps running silently and is
        // heard again after unMute.
        mMediaPlayer.setVolume(0f, 0f);
        mMute = true;
    }

    public void unMute() {
        mMediaPlayer.setVolume(1, 1);
        mMute = false;
        // Starts the current track if it was held back while muted.
        startMusic();
    }

}
