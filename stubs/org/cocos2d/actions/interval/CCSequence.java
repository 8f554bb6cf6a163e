/* Stand-in for the engine's CCSequence: runs its actions one after another. */
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	/** The action now running, the time at which it started, whether it was started. */
	private int index;
	private float offset;
	private boolean started, stopped;

	protected CCSequence(CCFiniteTimeAction[] actions) {
		super(total(actions));
		this.actions = actions;
	}

	private static float total(CCFiniteTimeAction[] actions) {
		float d = 0;
		for (CCFiniteTimeAction a : actions)
			d += a.getDuration();
		return d;
	}

	public static CCSequence actions(CCFiniteTimeAction... actions) {
		return new CCSequence(actions);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		index = 0;
		offset = 0;
		started = false;
		stopped = false;
	}

	@Override
	public void update(float t) {
		float time = t * duration;
		while (index < actions.length && !stopped) {
			CCFiniteTimeAction a = actions[index];
			if (!started) {
				a.startWithTarget(target);
				started = true;
			}
			float d = a.getDuration();
			float local = d > 0 ? (time - offset) / d : 1;
			if (local < 1 && t < 1) {
				a.update(Math.max(0, local));
				return;
			}
			// This one is done: finish it and go on with the next in the same step.
			a.update(1);
			a.stop();
			offset += d;
			index++;
			started = false;
		}
	}

	@Override
	public void stop() {
		if (started && index < actions.length)
			actions[index].stop();
		stopped = true;
	}
}
