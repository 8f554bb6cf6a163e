/* Stand-in for the engine's CCTextureCache: image sizes read from the assets, keyed by path. */
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import org.cocos2d.opengl.CCTexture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class CCTextureCache {
	private static CCTextureCache sharedTextureCache;
	private final HashMap<String, CCTexture2D> textures = new HashMap<>();

	public static CCTextureCache sharedTextureCache() {
		if (sharedTextureCache == null)
			sharedTextureCache = new CCTextureCache();
		return sharedTextureCache;
	}

	/** The texture for an image in the assets, or null when there is no such file. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D texture = textures.get(path);
		if (texture != null)
			return texture;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = CCDirector.theApp.getAssets().open(path)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		}
		texture = new CCTexture2D(options.outWidth, options.outHeight);
		textures.put(path, texture);
		return texture;
	}

	/** Nothing to free: a texture here is just a size. */
	public void removeUnusedTextures() {
	}
}
