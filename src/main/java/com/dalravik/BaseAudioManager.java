package com.dalravik;

import java.util.ArrayList;

/**
 * Keeps its entities in a list and hands each of them the master volume, both when the volume
 * changes and when an entity is added.
 */
public abstract class BaseAudioManager<T extends IAudioEntity> implements IAudioManager<T> {
	// ===========================================================
	// Fields
	// ===========================================================

	protected final ArrayList<T> mAudioEntities = new ArrayList<T>();

	protected float mMasterVolume = 1.0f;

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public float getMasterVolume() {
		return this.mMasterVolume;
	}

	@Override
	public void setMasterVolume(final float pMasterVolume) {
		this.mMasterVolume = pMasterVolume;
		for(final T audioEntity : this.mAudioEntities) {
			audioEntity.onMasterVolumeChanged(pMasterVolume);
		}
	}

	@Override
	public void add(final T pAudioEntity) {
		this.mAudioEntities.add(pAudioEntity);
		pAudioEntity.onMasterVolumeChanged(this.mMasterVolume);
	}

	@Override
	public boolean remove(final T pAudioEntity) {
		return this.mAudioEntities.remove(pAudioEntity);
	}

	/**
	 * Releases every entity and forgets them all.
	 */
	@Override
	public void releaseAll() {
		for(final T audioEntity : this.mAudioEntities) {
			audioEntity.release();
		}
		this.mAudioEntities.clear();
	}
}
