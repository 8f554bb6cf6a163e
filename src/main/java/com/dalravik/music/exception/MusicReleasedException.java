/*
 * Music exception subtype that adds no state beyond a fixed serialization version identifier.
 */
package com.dalravik.music.exception;

public class MusicReleasedException extends MusicException {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 8284741766961042604L;
}
