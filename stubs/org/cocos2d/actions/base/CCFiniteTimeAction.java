/* Stand-in for the engine's CCFiniteTimeAction: an action with a duration that a sequence can drive. */
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	protected float duration;

	public float getDuration() {
		return duration;
	}

	/** Sets the state at progress t, 0..1. */
	public abstract void update(float t);
}
