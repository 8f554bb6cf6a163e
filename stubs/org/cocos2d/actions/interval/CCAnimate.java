/* Stand-in for the engine's CCAnimate: shows an animation's frames on a sprite, one per delay. */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

import java.util.List;

public class CCAnimate extends CCIntervalAction {
	private final List<CCSpriteFrame> frames;

	protected CCAnimate(CCAnimation animation) {
		super(animation.getFrames().size() * animation.getDelay());
		frames = animation.getFrames();
	}

	public static CCAnimate action(CCAnimation animation) {
		return new CCAnimate(animation);
	}

	@Override
	public void update(float t) {
		int n = frames.size();
		if (n > 0 && target instanceof CCSprite)
			((CCSprite) target).setDisplayFrame(frames.get(Math.min(n - 1, (int) (t * n))));
	}
}
