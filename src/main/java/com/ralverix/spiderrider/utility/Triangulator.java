package com.ralverix.spiderrider.utility;

import java.util.ArrayList;

import org.cocos2d.types.CGPoint;

/**
 * Ear-clipping triangulation. Each accepted ear appends its three corner points to result in
 * counter-clockwise order, so a polygon of n points adds 3*(n-2) points.
 */
public class Triangulator
{
	
public static final float EPSILON = 1e-12f;

    public static boolean processPoints(ArrayList<CGPoint> contour, ArrayList<CGPoint> result)
	{
		// Fewer than 3 points cannot form a triangle, so this returns false and leaves result
		// untouched.
		int n = contour.size();
		if(n < 3)
			return false;

		// V lists the contour in counter-clockwise order. The indices are reversed when the signed
		// area is zero or negative.
		int[] V = new int[n];
		
		/* we want a counter-clockwise polygon in V */
		if(0.0f < area(contour))
			for(int v = 0; v < n; v++)
				V[v] = v;
		else
			for(int v = 0; v < n; v++)
				V[v] = n - 1 - v;

		int nv = n;

		/* remove nv-2 vertices, creating 1 triangle every time */
		int count = 2 * nv; /* error detection */

		// Allows 2*nv candidate corners without finding an ear, and the count resets after each
		// ear. Non-simple or degenerate polygons return false here, and triangles already found
		// stay in result.
		for(int m = 0, v = nv - 1; nv > 2;)
		{
			/* if we loop, it is probably a non-simple polygon */
			if(0 >= (count--))
			{
				//** Triangulate: ERROR - probable bad polygon!
				return false;
			}

			/* three consecutive vertices in current polygon, <u,v,w> */
			int u = v;
			if(nv <= u)
				u = 0; /* previous */
			v = u + 1;
			if(nv <= v)
				v = 0; /* new v */
			int w = v + 1;
			if(nv <= w)
				w = 0; /* next */

			if(snip(contour, u, v, w, nv, V))
			{
				/* true names of the vertices */
				int a = V[u];
				int b = V[v];
				int c = V[w];
				/* output Triangle */
				result.add(contour.get(a));
				result.add(contour.get(b));
				result.add(contour.get(c));

				m++;

				/* remove v from remaining polygon */
				for(int i = v, s = v + 1; s < nv; s++)
				{
					// Shifts the later entries left to drop v. Entries at or beyond nv are then
					// stale.
					V[i] = V[s];
					i = i + 1;
				}
				nv--;

				/* reset error detection counter */
				count = 2 * nv;
			}
		}

		return true;
	}

	public static float area(ArrayList<CGPoint> contour)
	{

		int n = contour.size();

		float A = 0.0f;

		// Shoelace formula, positive for counter-clockwise order with y pointing up. Example:
		// (0,0),(1,0),(1,1),(0,1) gives 1.
		for(int p = n - 1, q = 0; q < n; p = q++)
		{
			A += contour.get(p).x * contour.get(q).y - contour.get(q).x * contour.get(p).y;
		}
		return A * 0.5f;
	}

	/**
	 * checks if point P is inside triangle defined by A, B, C
	 * 
	 * @param Ax x coordinate of point A
	 * @param Ay y coordinate of point A
	 * @param Bx x coordinate of point B
	 * @param By y coordinate of point B
	 * @param Cx x coordinate of point C
	 * @param Cy y coordinate of point C
	 * @param Px x coordinate of point P
	 * @param Py y coordinate of point P
	 * @return true if Point P is inside Triangle ABC
	 */
	public static boolean insideTriangle(float Ax, float Ay, float Bx, float By, float Cx, float Cy, float Px, float Py)
	{
		float ax, ay, bx, by, cx, cy, apx, apy, bpx, bpy, cpx, cpy;
		float cCROSSap, bCROSScp, aCROSSbp;

		ax = Cx - Bx;
		ay = Cy - By;
		bx = Ax - Cx;
		by = Ay - Cy;
		cx = Bx - Ax;
		cy = By - Ay;
		apx = Px - Ax;
		apy = Py - Ay;
		bpx = Px - Bx;
		bpy = Py - By;
		cpx = Px - Cx;
		cpy = Py - Cy;

		aCROSSbp = ax * bpy - ay * bpx;
		cCROSSap = cx * apy - cy * apx;
		bCROSScp = bx * cpy - by * cpx;

		// Expects A, B, C in counter-clockwise order. A point lying on an edge counts as inside.
		return ((aCROSSbp >= 0.0f) && (bCROSScp >= 0.0f) && (cCROSSap >= 0.0f));
	}

	/**
	 * @param contour ArrayList containing CGPoints which define the points in
	 *            the contour
	 * @param u index of point u
	 * @param v index of point v
	 * @param w index of point w
	 * @param n number of points in remaining contour
	 * @param V index array of points to consider while triangulating the contour
	 * @return true if point is snipped false if no such point exists
	 */
	public static boolean snip(ArrayList<CGPoint> contour, int u, int v, int w, int n, int[] V)
	{
		int p;
		float Ax, Ay, Bx, By, Cx, Cy, Px, Py;

		Ax = contour.get(V[u]).x;
		Ay = contour.get(V[u]).y;

		Bx = contour.get(V[v]).x;
		By = contour.get(V[v]).y;

		Cx = contour.get(V[w]).x;
		Cy = contour.get(V[w]).y;

		// The cross product of AB and AC must exceed EPSILON, so reflex and collinear corners are
		// never ears.
		if(EPSILON > (((Bx - Ax) * (Cy - Ay)) - ((By - Ay) * (Cx - Ax))))
			return false;

		for(p = 0; p < n; p++)
		{
			if((p == u) || (p == v) || (p == w))
				continue;

			Px = contour.get(V[p]).x;
			Py = contour.get(V[p]).y;

			// Any remaining vertex inside or on the candidate triangle blocks the ear.
			if(insideTriangle(Ax, Ay, Bx, By, Cx, Cy, Px, Py))
				return false;
		}

		return true;
	}
}
