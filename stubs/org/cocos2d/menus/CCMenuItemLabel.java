/* Stand-in for the engine's CCMenuItemLabel: a menu item showing a label; its size is the label's. */
package org.cocos2d.menus;

import org.cocos2d.nodes.CCLabel;

public class CCMenuItemLabel extends CCMenuItem {
	private final CCLabel label;

	protected CCMenuItemLabel(CCLabel label, Object target, String selector) {
		super(target, selector);
		this.label = label;
		setContentSize(label.getContentSize());
	}

	public static CCMenuItemLabel item(CCLabel label, Object target, String selector) {
		return new CCMenuItemLabel(label, target, selector);
	}

	public CCLabel getLabel() {
		return label;
	}
}
