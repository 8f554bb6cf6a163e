/* Stand-in for the engine's CCTextureAtlas: holds a texture from the cache; no quads. */
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCTextureCache;

public class CCTextureAtlas {
	private CCTexture2D texture;

	protected CCTextureAtlas(CCTexture2D texture) {
		this.texture = texture;
	}

	/** The texture is null when the file is not in the assets. */
	public static CCTextureAtlas textureAtlas(String file, int capacity) {
		return new CCTextureAtlas(CCTextureCache.sharedTextureCache().addImage(file));
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	public void removeAllQuads() {
	}
}
