package com.ralverix.spiderrider.sneakyjoystick;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;

/**
 * On-screen joystick: holds its area and the settings the play scene gives it. It reads no
 * touches; the spider is steered by tilt or the D-pad keys.
 */
public class SneakyJoystick extends CCNode {

	CGRect rect;
	float thumbRadius;
	boolean isDPad;
	int numberOfDirections;

	public SneakyJoystick(CGRect _rect) {
		rect = _rect;
	}

	public void setThumbRadius(float _thumbRadius) {
		thumbRadius = _thumbRadius;
	}

	public void setIsDPad(boolean _isDPad) {
		isDPad = _isDPad;
	}

	public void setNumberOfDirections(int _numberOfDirections) {
		numberOfDirections = _numberOfDirections;
	}
}
