package com.ralverix.spiderrider.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.types.CGPoint;
import org.junit.Test;

/**
 * The point, segment and polygon rules that the field's borders, cut path, inside test and area
 * (GameField, GameModel) rest on: Geometry and Triangulator.
 */
public class GeometryTest {
	private static CGPoint p(float x, float y) {
		return CGPoint.make(x, y);
	}

	private static boolean on(CGPoint q, CGPoint a, CGPoint b) {
		return Geometry.belongsToLineWithPoint1(q, a, b);
	}

	private static boolean cross(CGPoint a, CGPoint b, CGPoint c, CGPoint d) {
		return Geometry.intersectLinesWithPoint1(a, b, c, d);
	}

	/** A spider point on a border counts, one whole step beside or beyond it does not. */
	@Test
	public void aPointIsOnASegmentBetweenItsEnds() {
		CGPoint a = p(0, 0), b = p(100, 0);
		assertTrue(on(p(50, 0), a, b) && on(a, a, b) && on(b, a, b));
		assertFalse(on(p(50, 1), a, b) || on(p(101, 0), a, b) || on(p(-1, 0), a, b));
		assertTrue(on(p(7, 7), p(0, 0), p(10, 10)));
		assertTrue("a segment of no length is its point", on(a, a, a) && !on(p(1, 0), a, a));
	}

	/** Moves across a border or line: crossings and touches count, misses do not. */
	@Test
	public void segmentsMeetWhenTheyCrossOrTouch() {
		CGPoint a = p(0, 0), b = p(100, 0);
		assertTrue(cross(p(50, -10), p(50, 10), a, b));
		assertTrue("touching with an end", cross(p(50, 0), p(50, 10), a, b));
		assertTrue("overlapping on one line", cross(p(90, 0), p(150, 0), a, b));
		assertFalse(cross(p(110, 0), p(150, 0), a, b) || cross(p(0, 1), p(100, 1), a, b));
		assertFalse("would cross if longer", cross(p(150, -10), p(150, 10), a, b));
		assertTrue("a point on the line (the spider standing on its cut path)", cross(p(30, 0), p(30, 0), a, b));
		assertFalse(cross(p(30, 2), p(30, 2), a, b));
		assertEquals(5f, Geometry.distanceBetweenPoint1(p(1, 1), p(4, 5)), 0f);
	}

	/** Area is signed by turning direction; triangles come out counter-clockwise and cover the polygon. */
	@Test
	public void polygonsSplitIntoCounterClockwiseTrianglesOfTheSameArea() {
		ArrayList<CGPoint> square = new ArrayList<>(Arrays.asList(p(0, 0), p(2, 0), p(2, 2), p(0, 2)));
		assertEquals(4f, Triangulator.area(square), 0f);
		ArrayList<CGPoint> clockwiseL = new ArrayList<>(Arrays.asList(p(0, 0), p(0, 4), p(2, 4), p(2, 2), p(4, 2), p(4, 0)));
		assertEquals(-12f, Triangulator.area(clockwiseL), 0f);

		ArrayList<CGPoint> triangles = new ArrayList<>();
		assertTrue(Triangulator.processPoints(clockwiseL, triangles));
		assertEquals(12, triangles.size());
		float sum = 0;
		for (int i = 0; i < triangles.size(); i += 3) {
			float a = Triangulator.area(new ArrayList<>(triangles.subList(i, i + 3)));
			assertTrue(a > 0);
			sum += a;
		}
		assertEquals(12f, sum, 0f);
		assertFalse(Triangulator.processPoints(new ArrayList<>(square.subList(0, 2)), triangles));

		assertTrue(Triangulator.insideTriangle(0, 0, 4, 0, 0, 4, 1, 1));
		assertTrue("on an edge counts", Triangulator.insideTriangle(0, 0, 4, 0, 0, 4, 2, 2));
		assertFalse(Triangulator.insideTriangle(0, 0, 4, 0, 0, 4, 3, 3));
	}
}
