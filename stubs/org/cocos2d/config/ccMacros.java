/* Stand-in for the engine's ccMacros: only the director shutdown. */
package org.cocos2d.config;

import org.cocos2d.nodes.CCDirector;

public class ccMacros {
	public static void CC_DIRECTOR_END() {
		CCDirector.sharedDirector().end();
	}
}
