package com.dalravik.music;

import android.media.MediaPlayer;

import com.dalravik.IAudioEntity;
import com.dalravik.music.exception.MusicReleasedException;

/**
 * A prepared MediaPlayer that plays at its manager's master volume. Once released, every call but
 * isReleased throws MusicReleasedException.
 */
public class Music implements IAudioEntity {
	// ===========================================================
	// Fields
	// ===========================================================

	private final MediaPlayer mMediaPlayer;
	private boolean mReleased;

	// ===========================================================
	// Constructors
	// ===========================================================

	/**
	 * @param pMediaPlayer a prepared player
	 */
	Music(final MediaPlayer pMediaPlayer) {
		this.mMediaPlayer = pMediaPlayer;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public boolean isReleased() {
		return this.mReleased;
	}

	/**
	 * False once a track that does not loop has reached its end.
	 */
	public boolean isPlaying() {
		this.assertNotReleased();
		return this.mMediaPlayer.isPlaying();
	}

	/**
	 * Starts, or resumes after stop or after the end, from the beginning.
	 */
	public void play() {
		this.assertNotReleased();
		this.mMediaPlayer.start();
	}

	/**
	 * Pauses and rewinds, so that play starts the track again.
	 */
	public void stop() {
		this.assertNotReleased();
		if(this.mMediaPlayer.isPlaying()) {
			this.mMediaPlayer.pause();
		}
		this.mMediaPlayer.seekTo(0);
	}

	public void setLooping(final boolean pLooping) {
		this.assertNotReleased();
		this.mMediaPlayer.setLooping(pLooping);
	}

	@Override
	public void onMasterVolumeChanged(final float pMasterVolume) {
		this.assertNotReleased();
		this.mMediaPlayer.setVolume(pMasterVolume, pMasterVolume);
	}

	@Override
	public void release() {
		this.assertNotReleased();
		this.mMediaPlayer.release();
		this.mReleased = true;
	}

	private void assertNotReleased() {
		if(this.mReleased) {
			throw new MusicReleasedException();
		}
	}
}
