/* Stand-in for the engine's ccColor3B: an RGB colour, 0..255 each. */
package org.cocos2d.types;

public class ccColor3B {
	public int r, g, b;
	public static final ccColor3B ccRED = new ccColor3B(255, 0, 0);

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}
}
