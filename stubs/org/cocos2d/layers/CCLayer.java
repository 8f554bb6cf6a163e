/* Stand-in for the engine's CCLayer: fills the window, placed by its lower-left corner; can take touches. */
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	/** Kept for the game; nothing reads it here. */
	protected boolean isAccelerometerEnabled_;

	public static CCLayer node() {
		return new CCLayer();
	}

	public static CCLayer node_2() {
		return new CCLayer();
	}

	public CCLayer() {
		isRelativeAnchorPoint = false;
		setAnchorPoint(0.5f, 0.5f);
		setContentSize(CCDirector.sharedDirector().winSize());
	}

	/** A touch began (view coordinates; see CCDirector.convertToGL); true claims the touch. */
	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
