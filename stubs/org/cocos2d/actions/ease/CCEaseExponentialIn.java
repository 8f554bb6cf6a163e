/* Stand-in for the engine's CCEaseExponentialIn: starts slowly, speeds up exponentially. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseExponentialIn extends CCEaseAction {
	protected CCEaseExponentialIn(CCIntervalAction other) {
		super(other);
	}

	public static CCEaseExponentialIn action_3(CCIntervalAction other) {
		return new CCEaseExponentialIn(other);
	}

	@Override
	protected float ease(float t) {
		return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
	}
}
