/* Stand-in for the engine's CCEaseExponentialOut: starts fast, slows down exponentially. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialOut extends CCEaseAction {
	protected CCEaseExponentialOut(CCIntervalAction other) {
		super(other);
	}

	public static CCEaseExponentialOut action_3(CCIntervalAction other) {
		return new CCEaseExponentialOut(other);
	}

	@Override
	protected float ease(float t) {
		return t == 1 ? 1 : 1 - (float) Math.pow(2, -10 * t);
	}
}
