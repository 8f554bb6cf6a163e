/*
 * startNightLevelWith gives the player bonuses through the Player singleton and save, then taps
 * through the splash, the menu and the selection page into level 6, keeping its GameModel and
 * GameView. tagged finds a bonus's panel item by type + 100 and its icon by type + 300. The tests
 * tap those items, read the counts from the items' user data and the tints from the icons, and
 * check the model's spider state and the view's child order. step measures the spider's speed with
 * one direct model update.
 */
package com.ralverix.spiderrider.dataclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverix.spiderrider.GameTestBase;
import com.ralverix.spiderrider.dataclasses.Enums.BonusType;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;

import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.junit.Test;

/**
 * A bonus tapped on the right panel of play is used when some are left (its count drops),
 * takes effect, and its icon's tint shows the time left; with none left nothing is used.
 */
public class BonusTest extends GameTestBase {
	private static final BonusType SPEED = BonusType.BonusIncreaseSpeed, IGNORE = BonusType.BonusIgnoreTheLine;
	/**
	 * The colours are written as "r,g,b", the form that tint() returns.
	 */
	private static final String GREEN = "0,255,0", YELLOW = "255,255,0", RED = "255,0,0", WHITE = "255,255,255";
	private GameModel model;
	private GameView view;

	/** Gives the player bonuses and level 6 (night) as the game keeps them, then starts it from the main menu. */
	private void startNightLevelWith(int count, BonusType... types) {
		startGame();
		Player player = Player.sharedPlayer();
		for (BonusType t : types)
			player.getBonuses().put(t.getValue(), count);
		// Unlocking level 6 enables the button tagged 6 that the selection page is tapped on
		// below.
		player.setLevelUnlocked(6);
		player.save();
		tapItem("btnNextClick");
		idle(1500);
		tapItem("btnPlayClick");
		idle(1500);
		tapCentre(tagged(SelectionScene.layer(), 6));
		idle(1500);
		tapItem("btnStartClick");
		idle(100);
		// The model and view are captured only once the level has started; every check later in
		// the test uses these references.
		model = PlayScene.layer().gameModel;
		for (CCNode n : PlayScene.layer().getChildren())
			if (n instanceof GameView)
				view = (GameView) n;
	}

	/** The panel item (tag type + 100) or icon (type + 300) of a bonus in play. */
	private CCNode tagged(CCNode root, int tag) {
		for (CCNode n : nodes(root))
			if (n.getTag() == tag && (n instanceof CCMenuItem || tag >= 300))
				return n;
		throw new AssertionError("no node tagged " + tag);
	}

	private void tapCentre(CCNode n) {
		CGRect box = n.getWorldBoundingBox();
		tap(box.origin.x + box.size.width / 2, box.origin.y + box.size.height / 2);
	}

	private void tapBonus(BonusType t) {
		tapCentre(tagged(PlayScene.layer(), t.getValue() + 100));
	}

	private String shownCount(BonusType t) {
		// The count label is stored as the panel item's user data, not as a child.
		return ((CCLabel) tagged(PlayScene.layer(), t.getValue() + 100).getUserData()).getString();
	}

	private String tint(BonusType t) {
		ccColor3B c = ((CCSprite) tagged(PlayScene.layer(), t.getValue() + 300)).getColor();
		return c.r + "," + c.g + "," + c.b;
	}

	/** The length of one step of the spider to the right along the bottom border. */
	private float step() {
		float x = model.spider.getPosition().x;
		// Input (1, 0) moves right for one frame of 1/60 s; resetting it afterwards stops the
		// spider drifting during later idles.
		model.setInput(1, 0);
		model.update(1 / 60f);
		model.setInput(0, 0);
		return model.spider.getPosition().x - x;
	}

	@Test
	public void speedIsUsedForTenSecondsWhileItsIconGoesFromGreenToWhite() {
		startNightLevelWith(2, SPEED);
		assertEquals("2", shownCount(SPEED));
		// The spider's own step is 2 px a frame.
		assertEquals(2f, step(), 0f);

		tapBonus(SPEED);
		assertEquals("1", shownCount(SPEED));
		assertEquals(1, (int) Player.sharedPlayer().getBonuses().get(SPEED.getValue()));
		// The count in memory drops at once, but the stored value keeps 2 until the game saves.
		assertEquals("not saved mid-level", 2, prefs().getInt("Bonus" + SPEED.getValue(), -1));
		assertEquals("the spider runs twice as fast", 4f, step(), 0f);
		// The tints are checked at about 0.2 s (green), 6.2 s (yellow), 9.3 s (red) and 10.3 s
		// (white), which brackets a ten-second effect.
		idle(200);
		assertEquals(GREEN, tint(SPEED));
		idle(6000);
		assertEquals(YELLOW, tint(SPEED));
		idle(3100);
		assertEquals(RED, tint(SPEED));
		idle(1000);
		assertEquals(WHITE, tint(SPEED));
		assertEquals("its end restarts the walk in place of the one running", 1,
				((List<?>) field(CCNode.class, model.spider.spiderSprite, "actions")).size());
		assertEquals("back to its own speed", 2f, step(), 0f);
		assertEquals("1", shownCount(SPEED));

		// Only SPEED was given here, so the IGNORE item shows 0 and tapping it must start nothing.
		tapBonus(IGNORE);
		assertEquals("none left: nothing used", "0", shownCount(IGNORE));
		assertFalse(model.spider.isBonusActive(IGNORE.getValue()));
	}

	@Test
	public void eachBonusTakesItsEffect() {
		startNightLevelWith(1, BonusType.BonusBomb, BonusType.BonusLight, BonusType.BonusRadar, BonusType.BonusShield,
				BonusType.BonusElectroCute, IGNORE);
		// Both the logical x and y and the node position are set, so the model and the view agree
		// on where each bird is.
		EnemyVisual near = model.enemies.get(0), far = model.enemies.get(1);
		near.setX(30);
		near.setY(30);
		near.setPosition(30, 30);
		far.setX(400);
		far.setY(400);
		far.setPosition(400, 400);
		tapBonus(BonusType.BonusBomb);
		assertEquals("0", shownCount(BonusType.BonusBomb));
		// The bomb's death animation may already be over, so either status passes.
		assertTrue(near.getEnemyVisualStatus() == EnemyVisual.EnemyVisualStatus.DeadStrted
				|| near.getEnemyVisualStatus() == EnemyVisual.EnemyVisualStatus.Dead);
		assertTrue(far.getEnemyVisualStatus() != EnemyVisual.EnemyVisualStatus.DeadStrted && far.getEnemyVisualStatus() != EnemyVisual.EnemyVisualStatus.Dead);

		float width = view.spriteNight.getBoundingBox().size.width;
		tapBonus(BonusType.BonusLight);
		// The night sprite's width is compared as a ratio to its width before the tap, 15 within
		// 0.01.
		assertEquals("light widens the night's hole", 15f, view.spriteNight.getBoundingBox().size.width / width, 0.01f);
		// A later index among the view's children draws on top, so before radar the night covers
		// the far bird.
		assertTrue(view.getChildren().indexOf(view.spriteNight) > view.getChildren().indexOf(far));
		tapBonus(BonusType.BonusRadar);
		assertTrue("radar puts the birds above the night", view.getChildren().indexOf(view.spriteNight) < view.getChildren().indexOf(far));

		tapBonus(BonusType.BonusShield);
		assertTrue(view.shieldIsActive && view.shield.getParent() == view);

		tapBonus(BonusType.BonusElectroCute);
		// drawMode holds the type values of the bonuses that change how the line is drawn.
		assertTrue(model.gameField.drawMode.contains(BonusType.BonusElectroCute.getValue()));
		tapBonus(IGNORE);
		assertTrue(model.gameField.drawMode.contains(IGNORE.getValue()));
		assertFalse("ignoring the line ends electrocute", model.spider.isBonusActive(BonusType.BonusElectroCute.getValue()));
		// Each of these bonuses is still running after use, and each count is down to zero.
		for (BonusType t : new BonusType[] { BonusType.BonusLight, BonusType.BonusRadar, BonusType.BonusShield, IGNORE }) {
			assertEquals("0", shownCount(t));
			assertTrue(t + " runs", model.spider.isBonusActive(t.getValue()));
		}
	}

	@Test
	public void aBonusUsedDuringAMireRuns() {
		startNightLevelWith(1, IGNORE);
		// The mire is added and activated directly, the way a caught one is, before IGNORE is
		// tapped during it.
		model.spider.addBonus(BonusType.BonusMire.getValue()); // as a caught mire does
		model.activateSpiderBonus(BonusType.BonusMire);
		idle(100);
		tapBonus(IGNORE);
		idle(100);
		assertTrue(model.spider.isBonusActive(BonusType.BonusMire.getValue()));
		assertTrue("ignoring the line runs", model.spider.isBonusActive(IGNORE.getValue()));
	}
}
