package com.dalravik;

/**
 * One playable piece of audio held by an IAudioManager.
 */
public interface IAudioEntity {
	/**
	 * Called by the manager with its new master volume; the entity plays at its own volume times it.
	 */
	void onMasterVolumeChanged(final float pMasterVolume);

	/**
	 * Frees the entity's player; the entity cannot be used afterwards.
	 */
	void release();
}
