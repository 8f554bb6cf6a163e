/* Stand-in for the engine's CCMenuItemSprite: an item with normal and selected images, sized by the normal one. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;

public class CCMenuItemSprite extends CCMenuItem {
	private CCNode normalImage, selectedImage;

	protected CCMenuItemSprite(CCNode normal, CCNode selected, Object target, String selector) {
		super(target, selector);
		selectedImage = selected;
		setNormalImage(normal);
	}

	public void setNormalImage(CCNode image) {
		normalImage = image;
		setContentSize(image.getContentSize());
	}

	public void setSelectedImage(CCNode image) {
		selectedImage = image;
	}
}
