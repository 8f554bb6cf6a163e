package com.util.adt.map;

import android.util.SparseArray;

/**
 * Items of type T kept under int ids.
 */
public class Library<T> {
	// ===========================================================
	// Fields
	// ===========================================================

	protected final SparseArray<T> mItems = new SparseArray<T>();

	// ===========================================================
	// Methods
	// ===========================================================

	public void put(final int pID, final T pItem) {
		this.mItems.put(pID, pItem);
	}

	/**
	 * @return the item under pID, or null
	 */
	public T get(final int pID) {
		return this.mItems.get(pID);
	}

	public void remove(final int pID) {
		this.mItems.remove(pID);
	}
}
