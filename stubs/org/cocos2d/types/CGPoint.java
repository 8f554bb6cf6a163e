/* Stand-in for the engine's CGPoint: a mutable 2D point. */
package org.cocos2d.types;

public class CGPoint {
	public float x, y;
	/** The origin; do not change it. */
	public static final CGPoint ZERO_POINT = new CGPoint(0, 0);

	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void set(CGPoint p) {
		set(p.x, p.y);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return new CGPoint(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return new CGPoint(a.x - b.x, a.y - b.y);
	}

	public static boolean equalToPoint(CGPoint a, CGPoint b) {
		return a.x == b.x && a.y == b.y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
