/* Stand-in for the engine's CCLabel: text sized by android.graphics.Paint in the named font; draws nothing. */
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import java.util.HashMap;

public class CCLabel extends CCSprite {
	public enum TextAlignment {
		LEFT, CENTER
	}

	private static final HashMap<String, Typeface> typefaces = new HashMap<>();

	private final Paint paint = new Paint();
	private final float fontSize;
	/** Given dimensions are the content size; without them the text is measured. */
	private final CGSize dimensions;
	private String string;

	protected CCLabel(String string, CGSize dimensions, String fontName, float fontSize) {
		super(null, CGRect.zero());
		this.dimensions = dimensions;
		this.fontSize = fontSize;
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface(fontName));
		setString(string);
	}

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string, null, fontName, fontSize);
	}

	/** The fourth argument, as the game passes it (1), changes nothing here. */
	public static CCLabel makeLabel(String string, String fontName, float fontSize, int unused) {
		return new CCLabel(string, null, fontName, fontSize);
	}

	/** A label of the given size; the alignment is not used here. */
	public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName,
			float fontSize) {
		return new CCLabel(string, CGSize.make(dimensions.width, dimensions.height), fontName, fontSize);
	}

	/** A name ending in .ttf is loaded from the assets; typefaces are cached by name. */
	private static synchronized Typeface typeface(String name) {
		Typeface tf = typefaces.get(name);
		if (tf == null) {
			tf = name.endsWith(".ttf") ? Typeface.createFromAsset(CCDirector.theApp.getAssets(), name)
					: Typeface.create(name, Typeface.NORMAL);
			typefaces.put(name, tf);
		}
		return tf;
	}

	public void setString(String string) {
		this.string = string;
		if (dimensions != null) {
			setContentSize(dimensions);
			return;
		}
		// Font metrics can be 0 (Robolectric's legacy graphics), so the height is at least the size.
		Paint.FontMetrics fm = paint.getFontMetrics();
		float height = Math.max((float) Math.ceil(fm.descent - fm.ascent), fontSize);
		setContentSize(CGSize.make((float) Math.ceil(paint.measureText(string)), height));
	}

	public String getString() {
		return string;
	}
}
