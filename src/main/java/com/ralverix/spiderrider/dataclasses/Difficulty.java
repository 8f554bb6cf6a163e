package com.ralverix.spiderrider.dataclasses;

/**
 * One difficulty read from a {@code <difficulty>} element; its name titles a page of the level
 * selection.
 */
public class Difficulty {

	int identity;
	String name;

	public Difficulty(int _identity, String _name) {
		identity = _identity;
		name = _name;
	}

	public String getName() {
		return name;
	}
}
