/* Stand-in for the engine's CCAnimation: sprite frames shown delay seconds each. */
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class CCAnimation {
	private final List<CCSpriteFrame> frames;
	private final float delay;

	protected CCAnimation(float delay, List<CCSpriteFrame> frames) {
		this.delay = delay;
		this.frames = new ArrayList<>(frames);
	}

	/** The name is not used here. */
	public static CCAnimation animation(String name, float delay, List<CCSpriteFrame> frames) {
		return new CCAnimation(delay, frames);
	}

	public List<CCSpriteFrame> getFrames() {
		return frames;
	}

	public float getDelay() {
		return delay;
	}
}
