package com.ralverix.spiderrider.utility;

import org.cocos2d.types.CGPoint;

/**
 * Point and segment tests for the field's borders, the cut path and the moves across them. Lines
 * are always the segments between their two end points, ends included.
 */
public class Geometry
{
	/**
	 * How far a point may lie from a segment and still count as on it. The spider stands on whole
	 * pixels and moves at least one pixel a step, so a point on a border counts and a point one
	 * step beside or beyond it does not.
	 */
	public static final float TOLERANCE = 0.5f;

	/**
	 * True if point1 lies on the segment from point2 to point3, within TOLERANCE of it. A segment
	 * of zero length is its single point.
	 */
	public static boolean belongsToLineWithPoint1(CGPoint point1, CGPoint point2, CGPoint point3)
	{
		float dx = point3.x - point2.x;
		float dy = point3.y - point2.y;
		float lengthSquared = dx * dx + dy * dy;

		// The nearest point of the segment, as a fraction of the way from point2 to point3
		float t = 0;
		if (lengthSquared > 0)
		{
			t = ((point1.x - point2.x) * dx + (point1.y - point2.y) * dy) / lengthSquared;
			t = Math.max(0, Math.min(1, t));
		}

		float nearestX = point2.x + t * dx - point1.x;
		float nearestY = point2.y + t * dy - point1.y;
		return nearestX * nearestX + nearestY * nearestY <= TOLERANCE * TOLERANCE;
	}

	/**
	 * True if the segment from point1 to point2 and the segment from point3 to point4 share a
	 * point: they cross, or an end of one lies on the other (touching and overlapping count). A
	 * segment of zero length counts when its point lies on the other segment.
	 */
	public static boolean intersectLinesWithPoint1(CGPoint point1, CGPoint point2, CGPoint point3, CGPoint point4)
	{
		float side1 = cross(point3, point4, point1);
		float side2 = cross(point3, point4, point2);
		float side3 = cross(point1, point2, point3);
		float side4 = cross(point1, point2, point4);

		// A proper crossing: each segment's ends lie on opposite sides of the other
		if (((side1 > 0 && side2 < 0) || (side1 < 0 && side2 > 0))
				&& ((side3 > 0 && side4 < 0) || (side3 < 0 && side4 > 0)))
			return true;

		return belongsToLineWithPoint1(point1, point3, point4)
				|| belongsToLineWithPoint1(point2, point3, point4)
				|| belongsToLineWithPoint1(point3, point1, point2)
				|| belongsToLineWithPoint1(point4, point1, point2);
	}

	/**
	 * Euclidean distance between the two points.
	 */
	public static float distanceBetweenPoint1(CGPoint point1, CGPoint point2)
	{
		float dx = point1.x - point2.x;
		float dy = point1.y - point2.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Cross product of (b - a) and (c - a): positive when c lies left of the line from a to b.
	 */
	private static float cross(CGPoint a, CGPoint b, CGPoint c)
	{
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}
}
