/*
 * Holds one bonus's type, x/y position and integer start and duration values. The fields are
 * package-private, so classes in this package can change the position directly
 * (BonusVisual.setBonusPosition does), while other code only reads through the getters.
 */
package com.ralverix.spiderrider.dataclasses;

public class Bonus {
	
	Enums.BonusType type;
	int start, duration;
	double x,y;
	
	public Bonus(Enums.BonusType _type, double _x, double _y, int _start, int _duration) {		
		this.type = _type;
		this.x = _x;
		this.y = _y;
		this.start = _start;
		this.duration = _duration;
	}

	@Override
	public String toString() {
		return String.format("Bonus type=%s x=%f y=%f start=%d duration=%d", type.toString(), x,y,start,duration);
	}

	public Enums.BonusType getType() {
		return type;
	}

	public int getStart() {
		return start;
	}

	public int getDuration() {
		return duration;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
