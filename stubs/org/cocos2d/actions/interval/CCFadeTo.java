/* Stand-in for the engine's CCFadeTo: changes the opacity of a coloured node over time. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

public class CCFadeTo extends CCIntervalAction {
	private final int to;
	private int from;

	protected CCFadeTo(float duration, int opacity) {
		super(duration);
		to = opacity;
	}

	public static CCFadeTo action(float duration, int opacity) {
		return new CCFadeTo(duration, opacity);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		if (aTarget instanceof CCRGBAProtocol)
			from = ((CCRGBAProtocol) aTarget).getOpacity();
	}

	@Override
	public void update(float t) {
		// A target without opacity is left alone.
		if (target instanceof CCRGBAProtocol)
			((CCRGBAProtocol) target).setOpacity((int) (from + (to - from) * t));
	}
}
