package com.ralverix.spiderrider.sneakyjoystick;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

/**
 * Shows a joystick: its background and thumb sprites as children, and the joystick it holds.
 */
public class SneakyJoystickSkinnedBase extends CCNode {

	CCSprite backgroundSprite;
	CCSprite thumbSprite;
	SneakyJoystick joystick;

	public void setBackgroundSprite(CCSprite _backgroundSprite) {
		backgroundSprite = _backgroundSprite;
		addChild(backgroundSprite, 0);
	}

	public void setThumbSprite(CCSprite _thumbSprite) {
		thumbSprite = _thumbSprite;
		addChild(thumbSprite, 1);
	}

	public void setJoystick(SneakyJoystick _joystick) {
		joystick = _joystick;
		addChild(joystick, 2);
	}

	public SneakyJoystick getJoystick() {
		return joystick;
	}
}
