/* Stand-in for the engine's CCScene: the root of a node tree; fills the window, placed by its lower-left corner. */
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}

	public static CCScene node_2() {
		return new CCScene();
	}

	public CCScene() {
		isRelativeAnchorPoint = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}
}
