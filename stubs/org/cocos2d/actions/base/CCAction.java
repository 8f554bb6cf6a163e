/* Stand-in for the engine's CCAction: something a node runs, stepped by the director's frame loop. */
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;
	private int tag = -1;

	/** Called by CCNode.runAction before the first step. */
	public void startWithTarget(CCNode aTarget) {
		target = aTarget;
	}

	/** Called when the action finishes or is stopped. */
	public void stop() {
	}

	/** Advances the action by dt seconds. */
	public abstract void step(float dt);

	public abstract boolean isDone();

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
