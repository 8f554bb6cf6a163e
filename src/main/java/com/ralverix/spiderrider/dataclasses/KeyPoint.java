/*
 * Pairs a point with a count; the constructor sets both and leaves velX and velY at zero.
 */
package com.ralverix.spiderrider.dataclasses;

import org.cocos2d.types.CGPoint;

public class KeyPoint {
	public CGPoint point;
	public int count = 0;
	public float velX, velY;
	
	public KeyPoint(CGPoint cgPoint, int count) {
		
		this.point = cgPoint;
		this.count = count;

	}
	
}
