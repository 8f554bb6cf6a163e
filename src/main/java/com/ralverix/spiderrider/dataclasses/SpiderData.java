/*
 * Four shared static points, each starting at (0,0), that any code can read and overwrite.
 */
package com.ralverix.spiderrider.dataclasses;

import org.cocos2d.types.CGPoint;

public class SpiderData
{
	public static  CGPoint oldPoint = CGPoint.zero();
     public static  CGPoint addPoint = CGPoint.zero();
public static  CGPoint newPoint = CGPoint.zero();
   public static  CGPoint point = CGPoint.zero();
}
