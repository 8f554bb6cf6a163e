package com.ralverix.spiderrider.utility;

/*
 * This is used to turn on and off all logging
 */
public class LogUtil {
	// turn logging on or off here
	static final boolean LOG_ON = true;
}
