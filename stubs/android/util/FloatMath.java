/* Stand-in for android.util.FloatMath, which left the Android SDK in API 23: only floor. */
package android.util;

public final class FloatMath {
	private FloatMath() {
	}

	public static float floor(float value) {
		return (float) Math.floor(value);
	}
}
