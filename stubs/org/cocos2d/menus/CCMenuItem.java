/* Stand-in for the engine's CCMenuItem: a node that calls target.selector(item) when activated. */
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.nodes.CCNode;

public class CCMenuItem extends CCNode {
	private final Object targetCallback;
	private final String selector;
	private boolean isEnabled = true;

	protected CCMenuItem(Object target, String selector) {
		targetCallback = target;
		this.selector = selector;
		setAnchorPoint(0.5f, 0.5f);
	}

	/** Calls the target's public method selector(Object) with this item, when enabled. */
	public void activate() {
		if (!isEnabled || targetCallback == null)
			return;
		CCCallFuncN call = CCCallFuncN.action(targetCallback, selector);
		call.startWithTarget(this);
		call.update(1);
	}

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
}
