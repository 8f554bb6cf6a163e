/* Stand-in for the engine's CCTexture2D: only the image's pixel size; nothing is uploaded. */
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

import javax.microedition.khronos.opengles.GL10;

public class CCTexture2D {
	private final float width, height;

	public CCTexture2D(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}

	public void setTexParameters(int minFilter, int magFilter, int wrapS, int wrapT) {
	}

	public void releaseTexture(GL10 gl) {
	}
}
