package com.ralverix.spiderrider;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.cocos2d.nodes.CCNode;
import org.robolectric.RuntimeEnvironment;

/** Small look-ups shared by the menu, selection, lifecycle and rule tests. */
final class JobHelp {
	private JobHelp() {
	}

	/** A field of o (or a static field of c when o is null), private or not. */
	static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The game's preference file, readable before the activity starts. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SpiderRider_Prefs", Context.MODE_PRIVATE);
	}

	/** The class names of the visible layers at (0, 0) in the running scene: the screen shown. */
	static String shown() {
		StringBuilder sb = new StringBuilder();
		for (CCNode layer : GameTestBase.runningScene().getChildren())
			if (layer.getVisible() && layer.getPosition().x == 0 && layer.getPosition().y == 0)
				sb.append(sb.length() == 0 ? "" : " ").append(layer.getClass().getSimpleName());
		return sb.toString();
	}
}
