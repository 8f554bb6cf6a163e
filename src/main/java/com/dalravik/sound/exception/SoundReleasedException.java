/*
 * Sound exception subtype that adds no state beyond a fixed serialization version identifier.
 */
package com.dalravik.sound.exception;

public class SoundReleasedException extends SoundException {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = -1232103208009031624L;
}
