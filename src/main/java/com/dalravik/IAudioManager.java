/*
 * Contract for managing audio entities of one type under a shared master volume.
 */
package com.dalravik;

public interface IAudioManager<T extends IAudioEntity> {
	void setMasterVolume(final float pMasterVolume);

	float getMasterVolume();

	void add(final T pAudioEntity);

	boolean remove(final T pAudioEntity);

	void releaseAll();
}
