/* Stand-in for the engine's CCMenuItemFont: a label item in the font set by setFontName/setFontSize. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCLabel;

public class CCMenuItemFont extends CCMenuItemLabel {
	private static String fontName = "sans-serif";
	private static int fontSize = 32;

	protected CCMenuItemFont(CCLabel label, Object target, String selector) {
		super(label, target, selector);
	}

	/** For items made after this call. */
	public static void setFontSize(int size) {
		fontSize = size;
	}

	/** For items made after this call; a .ttf name is loaded from the assets. */
	public static void setFontName(String name) {
		fontName = name;
	}

	public static CCMenuItemFont item(String text, Object target, String selector) {
		return new CCMenuItemFont(CCLabel.makeLabel(text, fontName, fontSize), target, selector);
	}
}
