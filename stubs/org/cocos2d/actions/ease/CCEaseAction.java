/* Stand-in for the engine's CCEaseAction: runs an inner action with its progress reshaped. */
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCEaseAction extends CCIntervalAction {
	protected final CCIntervalAction other;

	protected CCEaseAction(CCIntervalAction other) {
		super(other.getDuration());
		this.other = other;
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		other.startWithTarget(aTarget);
	}

	@Override
	public void stop() {
		other.stop();
	}

	@Override
	public void update(float t) {
		other.update(ease(t));
	}

	/** Maps linear progress 0..1 to eased progress 0..1. */
	protected abstract float ease(float t);
}
