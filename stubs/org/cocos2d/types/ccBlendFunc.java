/* Stand-in for the engine's ccBlendFunc: a source and destination blend factor, kept, never applied. */
package org.cocos2d.types;

public class ccBlendFunc {
	private final int src, dst;

	public ccBlendFunc(int src, int dst) {
		this.src = src;
		this.dst = dst;
	}

	public int getSrc() {
		return src;
	}

	public int getDst() {
		return dst;
	}
}
