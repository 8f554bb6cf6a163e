/*
 * Each test reaches the level selection by tapping through the main menu and then checks it with
 * assertPage. assertPage reads the panel offset, the labels on screen, the level buttons' enabled
 * states and the marker dot. swipe builds a horizontal drag from raw touch events at y 240, and
 * the drag test holds a finger past the one-second click check.
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.ralverix.spiderrider.scenes.SelectionScene;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

/**
 * The level selection's pages, arrows, swipes and Back; with its page bounds and its
 * click rule (the one-second "updateClickTrue").
 */
public class SelectionTest extends GameTestBase {
	@Test
	public void pagesFollowArrowsAndSwipesAndBackReturns() {
		// With three levels unlocked, the Easy page has three enabled buttons and the Hard page
		// has none.
		prefs().edit().putInt("FlyCount", 0).putInt("LevelUnlocked", 3).commit();
		startAtMainMenu();
		tapItem("btnPlayClick");
		assertPage("Easy", 0, 3);
		tapItem("nextStage");
		// The wait lets the page slide finish, because assertPage checks the panel offset exactly.
		idle(1600);
		assertPage("Hard", 1, 0);
		// A drag to the right from 300 to 600 turns back one page.
		swipe(300, 600);
		assertPage("Easy", 0, 3);
		// A drag of only 40 px to the left leaves the page as it is.
		swipe(600, 560);
		assertPage("Easy", 0, 3);
		tapItem("btnBackClick");
		assertEquals("MainScene", shown());
	}

	@Test
	public void allLevelsOpenOnLastPageAndDragsAreNoClicks() {
		// With 100 levels unlocked, the selection opens on the last page with all ten of its
		// buttons enabled.
		prefs().edit().putInt("FlyCount", 0).putInt("LevelUnlocked", 100).commit();
		startAtMainMenu();
		tapItem("btnOtherGamesClick"); // a touch elsewhere refreshes the selection's page highlight
		tapItem("btnPlayClick");
		assertPage("Hard", 1, 10);
		// A drag to the left on the last page has no page to go to, so the page stays.
		swipe(600, 300);
		assertPage("Hard", 1, 10);
		// A drag held on a level button past the one-second check and lifted on it starts nothing.
		CCMenuItem level = onScreenItem("btnLevelSelectedClick");
		// Pressing 20 px inside the button's lower-left corner and moving 20 px to the right keeps
		// the finger on the button when it is lifted.
		float x = level.getWorldBoundingBox().origin.x + 20, y = level.getWorldBoundingBox().origin.y + 20;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 20, y);
		// 1200 ms is longer than the one-second check.
		idle(1200);
		touch(MotionEvent.ACTION_UP, x + 20, y);
		// The wait gives a level that wrongly started time to replace the selection scene.
		idle(1000);
		assertEquals("SelectionScene", shown());
		assertTrue("buttons take clicks again once the finger is up", SelectionScene.layer.btnClickTrue);
	}

	private void swipe(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from, 240);
		// The four moves are evenly spaced; for example 300 to 600 gives 375, 450, 525 and 600,
		// and the last move matches the lift point.
		for (int i = 1; i <= 4; i++)
			touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 240);
		touch(MotionEvent.ACTION_UP, to, 240);
		idle(700);
	}

	/** The page with this title and number is shown with ten level buttons, open ones enabled. */
	private void assertPage(String title, int page, int open) {
		assertTrue(title, labelsOnScreen().contains(title));
		// The panels node shifts by -800 per page, so page 1 sits at x -800.
		assertEquals(page * -800f, ((CCNode) field(SelectionScene.class, SelectionScene.layer, "panels")).getPosition().x, 0f);
		int levels = 0, enabled = 0;
		CCNode number = null, dot = null;
		for (CCNode n : nodes(SelectionScene.layer)) {
			if (n instanceof CCMenuItem && "btnLevelSelectedClick".equals(selectorOf((CCMenuItem) n)) && onScreen(n)) {
				levels++;
				enabled += ((CCMenuItem) n).isEnabled() ? 1 : 0;
			} else if (n instanceof CCLabel && ((CCLabel) n).getString().equals("" + page) && onScreen(n))
				number = n;
			else if (n instanceof CCSprite && n.getTag() == 500)
				dot = n;
		}
		assertEquals(10, levels);
		assertEquals(open, enabled);
		assertTrue("page number shown", number != null);
		// The dot counts as this page's when its centre lies within 1 px of the page number
		// label's centre along x.
		assertTrue("white dot on this page's dot", onScreen(dot)
				&& Math.abs(dot.getWorldBoundingBox().origin.x + dot.getWorldBoundingBox().size.width / 2
						- number.getWorldBoundingBox().origin.x - number.getWorldBoundingBox().size.width / 2) < 1);
	}
}
