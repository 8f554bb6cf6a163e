/* Stand-in for the engine's CCMenuItemSprite: a menu item with a normal and a selected image; its
 * size is the normal image's. */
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
