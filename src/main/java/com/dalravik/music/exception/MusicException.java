package com.dalravik.music.exception;

/**
 * Unchecked base of the errors of Music.
 */
public class MusicException extends RuntimeException {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final long serialVersionUID = 1L;
}
