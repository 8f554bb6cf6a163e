/* Stand-in for the engine's CCMenu: a layer of items; takes touches and activates the item tapped. */
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

import java.util.ArrayList;

public class CCMenu extends CCLayer {
	/** Menus get touches before delegates of priority 0 and above. */
	public static final int kCCMenuTouchPriority = -128;
	/** Space between rows and between items in a row, in points. */
	private static final float PADDING = 5;

	private CCMenuItem selectedItem;

	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItem item : items)
			menu.addChild(item);
		return menu;
	}

	public CCMenu() {
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, kCCMenuTouchPriority, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		selectedItem = null;
		super.onExit();
	}

	/** Claims a touch on an enabled, visible item of this menu when it and its ancestors are visible. */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		for (CCNode n = this; n != null; n = n.getParent())
			if (!n.getVisible())
				return false;
		selectedItem = itemForTouch(event);
		return selectedItem != null;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return true;
	}

	/** Activates the claimed item when the touch ends on it. */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		CCMenuItem item = selectedItem;
		selectedItem = null;
		if (item == null)
			return false;
		if (itemForTouch(event) == item)
			item.activate();
		return true;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		selectedItem = null;
		return true;
	}

	/** The first enabled, visible item whose bounds in the window hold the touch, or null. */
	private CCMenuItem itemForTouch(MotionEvent event) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		for (CCNode child : getChildren()) {
			if (child instanceof CCMenuItem && child.getVisible() && ((CCMenuItem) child).isEnabled()
					&& CGRect.containsPoint(child.getWorldBoundingBox(), p))
				return (CCMenuItem) child;
		}
		return null;
	}

	/**
	 * Lays the items out in rows of the given counts, top to bottom, each row centred on the menu's
	 * position and the whole block centred vertically on it.
	 */
	public void alignItemsInColumns(int[] columns) {
		ArrayList<CCNode> items = new ArrayList<>(getChildren());
		float[] rowHeights = new float[columns.length];
		float total = 0;
		int k = 0, rows = 0;
		for (int r = 0; r < columns.length; r++) {
			for (int i = 0; i < columns[r] && k < items.size(); i++, k++)
				rowHeights[r] = Math.max(rowHeights[r], items.get(k).getBoundingBox().size.height);
			if (columns[r] > 0) {
				total += rowHeights[r];
				rows++;
			}
		}
		total += PADDING * Math.max(0, rows - 1);
		float y = total / 2;
		k = 0;
		for (int r = 0; r < columns.length; r++) {
			int n = Math.min(columns[r], items.size() - k);
			if (n <= 0)
				continue;
			float width = PADDING * (n - 1);
			for (int i = 0; i < n; i++)
				width += items.get(k + i).getBoundingBox().size.width;
			float x = -width / 2;
			for (int i = 0; i < n; i++, k++) {
				CCNode item = items.get(k);
				float w = item.getBoundingBox().size.width;
				item.setPosition(x + w / 2, y - rowHeights[r] / 2);
				x += w + PADDING;
			}
			y -= rowHeights[r] + PADDING;
		}
	}
}
