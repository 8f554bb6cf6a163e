/* Stand-in for the engine's UpdateCallback: what CCNode.schedule(UpdateCallback, interval) calls. */
package org.cocos2d.actions;

public interface UpdateCallback {
	/** Called with the time in seconds since the last call. */
	void update(float d);
}
