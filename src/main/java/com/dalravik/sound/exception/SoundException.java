package com.dalravik.sound.exception;

/**
 * Unchecked base of the errors of Sound.
 */
public class SoundException extends RuntimeException {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;
}
