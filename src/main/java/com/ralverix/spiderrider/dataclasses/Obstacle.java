/*
 * Describes one obstacle: its type, endpoint coordinates, the on, off and start integers, and a
 * sprite attached separately. Every constructor ends in the eight-argument one, so the default
 * type on the field is always replaced.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.dataclasses.Enums.ObstacleType;

import org.cocos2d.nodes.CCSprite;

public class Obstacle   {
	
	/**
	 * Stays null until setSprite is called.
	 */
	CCSprite obstacleSprite;
	Enums.ObstacleType type = Enums.ObstacleType.ObstacleTypeElectricalBarrier;
	public double x1, x2, y1, y2;
	public int on, off, start;
	
	/**
	 * A wall with every coordinate and the on, off and start values at zero.
	 */
	public Obstacle() {
		this(Enums.ObstacleType.ObstacleTypeWall, 0.f, 0.f, 0.f, 0.f);	
	}

	public Obstacle(ObstacleType type, double x1, double x2, double y1,
			double y2) {
		// Leaves on, off and start at 0.
		this(type, x1, x2, y1, y2, 0, 0, 0);
	}
	
	/**
	 * Parameters run x1, x2, y1, y2, grouped by axis rather than by point.
	 */
	public Obstacle(ObstacleType type, double x1, double x2, double y1, double y2, int on, int off, int start) {
		super();
		this.type = type;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.on = on;
		this.off = off;
		this.start = start;		
	}
	
	
	@Override
	public String toString() {
		return String
				.format("Obstacle type=%s x1=%f x2=%f y1=%f y2=%f on=%d off=%d start=%d",
						type.toString(), x1, x2, y1, y2, on, off, start);
	}



	public ObstacleType getType() {
		return type;
	}
	
	public double getX1() {
		return x1;
	}


	public double getX2() {
		return x2;
	}


	public double getY1() {
		return y1;
	}


	public double getY2() {
		return y2;
	}


	public int getOn() {
		return on;
	}


	public int getOff() {
		return off;
	}


	public int getStart() {
		return start;
	}

	public void setSprite(CCSprite obstacleSprite) {
		this.obstacleSprite = obstacleSprite;
	}

	public CCSprite getSprite() {
		return this.obstacleSprite;
	}
	
}
