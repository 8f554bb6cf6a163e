/*
 * Robolectric tests that drive levels to their end and answer the pop-up dialogs by tapping each
 * button at its on-screen centre. Progress is written into the saved preferences before the menu
 * loads (startAs), and a level is reached through the menu (choose, then play). The outcome is
 * forced by writing private fields by reflection: currentArea sets the cut percentage and time
 * sets the timer. endLevel then runs frames until the game ends the level by itself. The checks
 * read which dialog title texture is on screen, which layers of the running scene sit at the
 * origin, and the saved LevelUnlocked value.
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.ralverix.spiderrider.dataclasses.EnemyVisual;
import com.ralverix.spiderrider.dataclasses.Level;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dialogs.CloseDialogProtocol.DialogStatus;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGRect;
import org.junit.Test;

/**
 * The pause dialog (Resume, Restart, Menu), winning a level (saved progress, unlocks,
 * the success dialog, the stage comic and the outro) and losing one (the fail dialog by cause),
 * with the rules they rest on: which level unlocks and what a restart reloads.
 */
public class PlayDialogsTest extends GameTestBase {
	@Test
	public void pauseStopsResumeGoesOnRestartReloadsMenuLeaves() throws Exception {
		startAs(11, 3, 5);
		choose(11);
		// Level 11 opens behind its stage comic, so CONTINUE has to come before the intro dialog's
		// Start.
		tapItem("movieDidEnd"); // CONTINUE the stage comic
		idle(300);
		tapItem("btnStartClick");
		idle(500);
		cut(30);
		// Lives and flies are changed during play so that the restart check can show a restart
		// reloads the values the level began with (3 lives, 5 flies), not the current ones.
		Player.sharedPlayer().setLifeCount(2);
		Player.sharedPlayer().setFlyCount(6);
		idle(100);

		tapItem("btnPauseClick");
		idle(100);
		assertTrue(titleShown("game_paused"));
		// birds() joins the x,y of every enemy, so any movement changes the string.
		String frozen = birds();
		idle(1000);
		assertEquals("the game stands still", frozen, birds());
		tapButton(DialogStatus.DialogStatusResume);
		assertFalse(titleShown("game_paused"));
		idle(500);
		assertFalse("the birds fly on", frozen.equals(birds()));
		// Resume keeps the cut: the percent label still shows 30%.
		assertTrue(labelsOnScreen().contains("30%"));

		tapItem("btnPauseClick");
		tapButton(DialogStatus.DialogStatusRestart);
		// A restart must go straight to the intro dialog, so PlayScene is the only layer at the
		// origin and no MovieScene is among them.
		assertEquals("no comic on a restart", List.of("PlayScene"), shownLayers());
		assertNotNull(onScreenItem("btnStartClick"));
		// The HUD labels are reset: the level tag, a 0% cut, and the saved lives and flies.
		assertTrue(labelsOnScreen().containsAll(List.of("L11", "0%", "3", "5")));
		assertEquals(3, Player.sharedPlayer().getLifeCount());
		assertEquals(5, Player.sharedPlayer().getFlyCount());
		assertEquals(0f, PlayScene.layer().gameModel.perCentCut(), 0f);

		tapItem("btnStartClick");
		idle(300);
		tapItem("btnPauseClick");
		tapButton(DialogStatus.DialogStatusMenu);
		assertEquals(List.of("MainScene"), shownLayers());
	}

	@Test
	public void winSavesUnlocksNextAndShowsSuccessDialog() throws Exception {
		startAtMainMenu();
		choose(1);
		tapItem("movieDidEnd"); // SKIP the intro comic
		idle(300);
		// The argument is null because the level is already chosen, so only Start is tapped.
		play(null);
		win();
		assertTrue(titleShown("level_successfully_completed"));
		// Level 1 was the highest unlocked level, so winning it saves 2.
		assertEquals(2, prefs().getInt("LevelUnlocked", 0));
		tapButton(DialogStatus.DialogStatusNextLevel);
		assertEquals(List.of("PlayScene"), shownLayers());
		assertTrue(labelsOnScreen().contains("Level 2"));

		play(null);
		win();
		assertEquals(3, prefs().getInt("LevelUnlocked", 0));
		tapButton(DialogStatus.DialogStatusMenu);
		assertEquals(List.of("MainScene"), shownLayers());
	}

	@Test
	public void nextLevelOfANewBlockStartsWithItsStageComic() throws Exception {
		startAs(10, 3, 0);
		play(10);
		win();
		tapButton(DialogStatus.DialogStatusNextLevel);
		// Winning level 10 and choosing Next Level passes through level 11's stage comic before
		// its play scene.
		assertEquals(List.of("MovieScene"), shownLayers());
		tapItem("movieDidEnd"); // CONTINUE
		idle(300);
		assertEquals(List.of("PlayScene"), shownLayers());
		assertTrue(labelsOnScreen().contains("Level 11"));
		assertEquals(11, prefs().getInt("LevelUnlocked", 0));
	}

	/** Only winning the highest unlocked level unlocks the next; the last one unlocks all. */
	@Test
	public void whichLevelUnlocks() throws Exception {
		startAs(20, 3, 0);
		play(18);
		win();
		// Level 18 lies below the saved 20, so winning it leaves LevelUnlocked at 20.
		assertEquals("a replay unlocks nothing", 20, prefs().getInt("LevelUnlocked", 0));
		tapButton(DialogStatus.DialogStatusMenu);

		play(20);
		win();
		assertFalse(titleShown("level_successfully_completed"));
		assertEquals("the outro plays", List.of("MovieScene"), shownLayers());
		tapItem("movieDidEnd"); // SKIP
		idle(300);
		assertEquals(List.of("MainScene"), shownLayers());
		// Winning the last level plays the outro instead of the success dialog, and LevelUnlocked
		// is saved as 100.
		assertEquals(100, prefs().getInt("LevelUnlocked", 0));
	}

	@Test
	public void losingShowsFailDialogByCause() throws Exception {
		startAs(3, 1, 0);
		play(3);
		// With no lives left the end shows level_failed; the restart then reloads the single saved
		// life.
		Player.sharedPlayer().setLifeCount(0); // the last life lost
		endLevel(100);
		assertTrue(titleShown("level_failed"));
		assertFalse(titleShown("level_time_is_up"));
		tapButton(DialogStatus.DialogStatusRestart);
		assertNotNull(onScreenItem("btnStartClick"));
		// The 2:00 label is level 3's timer, shown again after the restart.
		assertTrue(labelsOnScreen().containsAll(List.of("L3", "2:00", "1")));
		assertEquals(1, Player.sharedPlayer().getLifeCount());

		play(null);
		// With half a second left, 600 ms of frames lets the timer run out, so time is the cause
		// and level_failed must not show.
		timeLeft(0.5);
		endLevel(600);
		assertTrue(titleShown("level_time_is_up"));
		assertFalse(titleShown("level_failed"));
		tapButton(DialogStatus.DialogStatusMenu);
		assertEquals(List.of("MainScene"), shownLayers());
	}

	// ---- helpers

	/** A returning player: progress saved as the game saves it. */
	private void startAs(int unlocked, int lives, int flies) {
		// Written before startAtMainMenu so that the game loads this progress when it starts.
		prefs().edit().putInt("FlyCount", flies)
				.putInt("LevelUnlocked", unlocked).putInt("LifeCount", lives).commit();
		startAtMainMenu();
	}

	/** From the main menu: Play, then the level's button on the selection page. */
	private void choose(int id) {
		tapItem("btnPlayClick");
		idle(100);
		// tap(CCMenuItem) taps the button's centre; level() returns null unless the button is on
		// screen and enabled.
		tap(level(id));
		idle(300);
	}

	/** Chooses the level (when given) and starts it from its intro dialog. */
	private void play(Integer id) {
		if (id != null)
			choose(id);
		tapItem("btnStartClick");
		idle(300);
	}

	private CCMenuItem level(int id) {
		return item("btnLevelSelectedClick", id);
	}

	private void tapButton(DialogStatus status) {
		// Every dialog button uses the btnClick selector, and the buttons are told apart by their
		// tag, which is the DialogStatus value.
		tap(item("btnClick", status.getValue()));
		idle(300);
	}

	/**
	 * Returns the first node that matches both the selector and the tag and is on screen and
	 * enabled, or null when there is none.
	 */
	private CCMenuItem item(String selector, int tag) {
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCMenuItem && selector.equals(selectorOf((CCMenuItem) n)) && n.getTag() == tag && onScreen(n)
					&& ((CCMenuItem) n).isEnabled())
				return (CCMenuItem) n;
		return null;
	}

	private void tap(CCMenuItem item) {
		// The world bounding box gives screen coordinates, so the centre is the origin plus half
		// the size.
		CGRect box = item.getWorldBoundingBox();
		tap(box.origin.x + box.size.width / 2, box.origin.y + box.size.height / 2);
	}

	/** Drives the game's field model to a cut percentage; the play scene sees it next frame. */
	private void cut(float percent) throws Exception {
		Object field = PlayScene.layer().gameModel.gameField;
		float total = (Float) field(field, "totalArea").get(field);
		// currentArea is the part of the field not yet cut, so leaving (100 - percent)% of
		// totalArea reads as percent cut; for 30, 70% of the total is left.
		field(field, "currentArea").set(field, total * (100 - percent) / 100);
	}

	private void win() throws Exception {
		// Cuts exactly the level's own percentage to complete.
		cut(((Level) field(PlayScene.layer(), "level").get(PlayScene.layer())).getPercentToComplete());
		endLevel(100);
	}

	private void timeLeft(double seconds) throws Exception {
		// Writes the level's remaining time straight into the play layer.
		field(PlayScene.layer(), "time").set(PlayScene.layer(), seconds);
	}

	/** The game ends a level on its own frame loop 0.5 s (game time) after it sees the end. */
	private void endLevel(long play) throws InterruptedException {
		// The frames run first; the sleep then lets 700 ms of wall-clock time pass, more than the
		// 0.5 s delay, and the check shows that nothing ended in that time, so the end waits for
		// frames. The last 600 ms of frames covers the delay.
		idle(play);
		Thread.sleep(700);
		assertFalse("nothing ends between frames", titleShown("level_failed") || titleShown("level_time_is_up")
				|| titleShown("level_successfully_completed") || shownLayers().contains("MovieScene"));
		idle(600);
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Whether a dialog title (pop_up_menu/sr_pop_up_menu_title_NAME.png) is on the screen. */
	private boolean titleShown(String name) {
		// Titles are matched by texture identity, using the texture the cache returns for the
		// title's file.
		Object art = CCTextureCache.sharedTextureCache()
				.addImage(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_title_" + name + ".png"));
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCSprite && ((CCSprite) n).getTexture() == art && onScreen(n))
				return true;
		return false;
	}

	private List<String> shownLayers() {
		List<String> names = new ArrayList<>();
		// A layer counts as shown when it is visible and at the origin; layers moved aside stay
		// children of the scene but are not listed.
		for (CCNode layer : runningScene().getChildren())
			if (layer.getVisible() && layer.getPosition().x == 0 && layer.getPosition().y == 0)
				names.add(layer.getClass().getSimpleName());
		return names;
	}

	private String birds() {
		StringBuilder sb = new StringBuilder();
		for (EnemyVisual e : PlayScene.layer().gameModel.enemies)
			sb.append(e.getX()).append(',').append(e.getY()).append(' ');
		return sb.toString();
	}
}
