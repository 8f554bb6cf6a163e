/* Stand-in for the crash-reporting service's handler: set up, it does nothing and sends nothing. */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {
	/** Does nothing. */
	public static void setup(Context context, String apiKey) {
	}
}
