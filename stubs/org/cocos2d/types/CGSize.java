/* Stand-in for the engine's CGSize: a mutable width and height. */
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	private CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static CGSize make(float width, float height) {
		return new CGSize(width, height);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	public void set(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void set(CGSize other) {
		set(other.width, other.height);
	}
}
