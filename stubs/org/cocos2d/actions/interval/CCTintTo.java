/* Stand-in for the engine's CCTintTo: changes the colour of a coloured node over time. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction {
	private final ccColor3B to;
	private ccColor3B from;

	protected CCTintTo(float duration, ccColor3B color) {
		super(duration);
		to = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public static CCTintTo action(float duration, ccColor3B color) {
		return new CCTintTo(duration, color);
	}

	/** A new action with the same duration and colour (an action runs on one node at a time). */
	public CCTintTo copy() {
		return new CCTintTo(duration, to);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		if (aTarget instanceof CCRGBAProtocol)
			from = ((CCRGBAProtocol) aTarget).getColor();
	}

	@Override
	public void update(float t) {
		// A target without colour is left alone.
		if (from == null)
			return;
		((CCRGBAProtocol) target).setColor(ccColor3B.ccc3((int) (from.r + (to.r - from.r) * t),
				(int) (from.g + (to.g - from.g) * t), (int) (from.b + (to.b - from.b) * t)));
	}
}
