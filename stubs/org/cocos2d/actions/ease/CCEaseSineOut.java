/* Stand-in for the engine's CCEaseSineOut: slows down along a quarter sine wave. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {
	protected CCEaseSineOut(CCIntervalAction other) {
		super(other);
	}

	public static CCEaseSineOut action_3(CCIntervalAction other) {
		return new CCEaseSineOut(other);
	}

	@Override
	protected float ease(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}
}
