package com.dalravik.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Creates Music from files in assets/ under a base path.
 */
public class MusicFactory {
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
		MusicFactory.setAssetBasePath("");
	}

	/**
	 * @param pAssetBasePath a folder inside assets/ ending with "/", or ""
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		MusicFactory.sAssetBasePath = pAssetBasePath;
	}

	/**
	 * Prepares a MediaPlayer on the asset base path + pAssetPath and adds the new Music to
	 * pMusicManager, which gives it its master volume.
	 */
	public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext, final String pAssetPath) throws IOException {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(MusicFactory.sAssetBasePath + pAssetPath);
		try {
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
		} finally {
			assetFileDescriptor.close();
		}
		mediaPlayer.prepare();

		final Music music = new Music(mediaPlayer);
		pMusicManager.add(music);
		return music;
	}
}
