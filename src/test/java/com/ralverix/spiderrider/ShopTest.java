package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.scenes.MainScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.ShopScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/**
 * The shop, opened from the main menu and from the success and fail dialogs: picking an
 * item or its price, Buy, the not-enough-flies message with OK, CLOSE; and the buying rules.
 */
public class ShopTest extends GameTestBase {
	static final String SORRY = "Sorry, you do not have enough flies. Go and earn some!";

	@Test
	public void buysFromMainMenuShopAndClosesToMenu() {
		openShop(3);
		assertEquals(0f, ShopScene.layer().getPosition().y, 0f);
		assertEquals("3", flies());
		assertEquals(Arrays.asList("0", "3", "0", "0", "0", "0", "0", "0"), shown("btnBonusClick")); // lives second
		assertEquals(Arrays.asList("1", "3", "2", "2", "1", "1", "3", "2"), shown("btnCostBonusClick"));

		tapShopItem(0, false); // Speed, costs 1
		assertTrue(labelsOnScreen().contains("Speed"));
		assertTrue(labelsOnScreen().contains("The spider runs twice as fast for a while."));
		assertNotNull(onScreenItem("btnBuyClick"));
		tapBuy();
		assertEquals("2", flies());
		assertEquals("1", shown("btnBonusClick").get(0));
		assertEquals(2, prefs().getInt("FlyCount", -1));
		assertEquals(1, prefs().getInt("Bonus0", -1));

		tapShopItem(6, true); // the price of Lightning, costs 3: 2 flies do not buy it
		assertTrue(labelsOnScreen().contains("Lightning"));
		tapBuy();
		assertTrue(labelsOnScreen().contains(SORRY));
		tapShopItem(0, false);
		tapBuy(); // waits for OK
		assertTrue(labelsOnScreen().contains("Lightning"));
		assertEquals("2", flies());
		assertEquals(2, prefs().getInt("FlyCount", -1));
		tapItem("btnClick"); // OK
		assertFalse(labelsOnScreen().contains(SORRY));
		tapShopItem(0, false);
		tapBuy();
		assertEquals("1", flies());
		assertEquals("2", shown("btnBonusClick").get(0));

		tap(680, 67); // CLOSE
		assertEquals(0f, MainScene.layer().getPosition().y, 0f);
		assertEquals(-480f, ShopScene.layer().getPosition().y, 0f);
		assertNotNull(onScreenItem("btnShopClick"));
	}

	/** A balance equal to the cost buys; an extra life adds a life, shown and saved. */
	@Test
	public void equalBalanceBuysAndExtraLifeAddsASavedLife() {
		openShop(3);
		tapShopItem(1, true); // the price of Extra life, costs 3
		tapBuy();
		assertFalse(labelsOnScreen().contains(SORRY));
		assertEquals("0", flies());
		assertEquals("4", shown("btnBonusClick").get(1));
		assertEquals(4, Player.sharedPlayer().getLifeCount());
		assertEquals(0, prefs().getInt("FlyCount", -1));
		assertEquals(4, prefs().getInt("LifeCount", -1));
		Player.sharedPlayer().reload();
		assertEquals(4, Player.sharedPlayer().getLifeCount());
	}

	/** From the success dialog CLOSE goes on to the next level, from the fail dialog to the same. */
	@Test
	public void shopFromDialogsReturnsToPlay() throws Exception {
		prefs().edit().putInt("FlyCount", 1).commit();
		startAtMainMenu();
		tapItem("btnPlayClick");
		idle(1000);
		tapItem("btnLevelSelectedClick"); // level 1
		idle(500);
		tapItem("movieDidEnd"); // SKIP
		tapItem("btnStartClick");
		PlayScene.layer().completeLevel();
		idle(800);
		tap(400, 207); // Shop on the success dialog
		assertEquals(0f, ShopScene.layer().getPosition().y, 0f);
		assertEquals("1", flies());
		tapShopItem(0, false);
		tapBuy();
		tap(680, 67); // CLOSE
		assertEquals(0f, PlayScene.layer().getPosition().y, 0f);
		assertEquals(-480f, ShopScene.layer().getPosition().y, 0f);
		assertTrue(labelsOnScreen().contains("Level 2"));
		assertEquals("bought bonus on the play panel", "1", shown("btnBonusClick").get(0));

		loseLevelAndOpenShop();
		assertEquals(0f, ShopScene.layer().getPosition().y, 0f);
		tap(680, 67);
		assertEquals(0f, PlayScene.layer().getPosition().y, 0f);
		assertTrue(labelsOnScreen().contains("Level 2"));
		assertNotNull(onScreenItem("btnStartClick"));
	}

	private void openShop(int flies) {
		prefs().edit().putInt("FlyCount", flies).commit();
		startAtMainMenu();
		tapItem("btnShopClick");
		idle(300);
	}

	/** The shop lays its items out in columns of four; the price hangs 50 px below its item. */
	private void tapShopItem(int i, boolean price) {
		tap(800 * (0.097f + i / 4 * 0.157f), 480 * (0.887f - 0.239f * (i % 4)) - (price ? 50 : 0));
	}

	private void tapBuy() {
		tap(388, 67);
	}

	/** The text on each on-screen item with this selector: counts on bonus items, costs on prices. */
	private List<String> shown(String selector) {
		List<String> texts = new ArrayList<>();
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCMenuItem && selector.equals(selectorOf((CCMenuItem) n)) && onScreen(n))
				for (CCNode c : n.getChildren())
					if (c instanceof CCLabel)
						texts.add(((CCLabel) c).getString());
		return texts;
	}

	private static String flies() {
		return ((CCLabel) field(ShopScene.class, ShopScene.layer(), "lblFliesCount")).getString();
	}
}
