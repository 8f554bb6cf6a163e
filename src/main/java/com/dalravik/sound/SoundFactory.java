package com.dalravik.sound;

/**
 * Keeps the folder inside assets/ that sounds are loaded from.
 */
public class SoundFactory {
	// ===========================================================
	// Fields
	// ===========================================================

	private static String sAssetBasePath = "";

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Resets the base path to the root of assets/.
	 */
	public static void onCreate() {
		SoundFactory.setAssetBasePath("");
	}

	/**
	 * @param pAssetBasePath a folder inside assets/ ending with "/", or ""
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		SoundFactory.sAssetBasePath = pAssetBasePath;
	}
}
