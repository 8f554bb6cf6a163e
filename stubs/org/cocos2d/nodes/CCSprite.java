/* Stand-in for the engine's CCSprite: a texture rect with colour and opacity, placed by its anchor; draws nothing. */
package org.cocos2d.nodes;

import android.util.Log;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccBlendFunc;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode implements CCRGBAProtocol {
	private CCTexture2D texture;
	private ccColor3B color = ccColor3B.ccc3(255, 255, 255);
	private int opacity = 255;
	private ccBlendFunc blendFunc;

	/** A sprite of a whole image from the assets; for a missing file, one with no texture and size 0. */
	public static CCSprite sprite(String path) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(path);
		if (texture == null)
			Log.w("CCSprite", "no image " + path);
		return sprite(texture);
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture,
				texture == null ? CGRect.zero() : CGRect.make(0, 0, texture.getWidth(), texture.getHeight()));
	}

	public static CCSprite sprite(CCTexture2D texture, CGRect rect) {
		return new CCSprite(texture, rect);
	}

	protected CCSprite(CCTexture2D texture, CGRect rect) {
		setAnchorPoint(0.5f, 0.5f);
		this.texture = texture;
		setTextureRect(rect);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	/** Keeps the current rect. */
	public void setTexture(CCTexture2D texture) {
		this.texture = texture;
	}

	/** The part of the texture shown; its size becomes the content size. */
	public void setTextureRect(CGRect rect) {
		setContentSize(rect.size);
	}

	/** Shows a frame: its texture and rect. */
	public void setDisplayFrame(CCSpriteFrame frame) {
		texture = frame.texture;
		setTextureRect(frame.rect);
	}

	public void setBlendFunc(ccBlendFunc blendFunc) {
		this.blendFunc = blendFunc;
	}

	@Override
	public void setColor(ccColor3B c) {
		color = ccColor3B.ccc3(c.r, c.g, c.b);
	}

	@Override
	public ccColor3B getColor() {
		return ccColor3B.ccc3(color.r, color.g, color.b);
	}

	@Override
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	@Override
	public int getOpacity() {
		return opacity;
	}
}
