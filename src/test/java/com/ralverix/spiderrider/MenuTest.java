/*
 * Robolectric tests of the splash and the main menu: the link buttons that start a view intent,
 * the loading step after NEXT, the Play and Shop transitions with their music, the sound toggle
 * and the Reset dialog. State is read through the base helpers: shown() names the visible layer,
 * audio(name) lists the players of a MusicManager inside MySoundManager, field() reads private
 * fields by reflection, and prefs() holds the saved preferences. The private helpers gather the
 * repeated checks: the started intent, the count of playing effect copies, the current track, the
 * master volumes and the sound button's texture.
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalravik.music.Music;
import com.dalravik.music.MusicManager;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.MainScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.Map;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The vendor links, NEXT's loading, and the main menu's Play, Shop, sound and Reset buttons;
 * with the rules for the click copies and the master volumes.
 */
public class MenuTest extends GameTestBase {
	@Test
	public void linksOpenVendorPageAndClicksUseFreeCopies() {
		startGame();
		// Tapped on the splash, before NEXT, so the link must already work there.
		tapItem("linkItemClick");
		assertVendorPage();
		tapItem("btnNextClick");
		idle(1500);
		// This count is the baseline, so the later asserts count only the copies started by the
		// clicks themselves.
		int playing = playingEffects();
		tapItem("btnOtherGamesClick");
		assertVendorPage();
		assertEquals("the click plays", playing + 1, playingEffects());
		tapItem("btnOtherGamesClick");
		assertVendorPage();
		// The second tap comes with no idle in between, while the first click's copy is still
		// playing, so another copy must start instead of the first one restarting.
		assertEquals("a second click during the first uses another copy", playing + 2, playingEffects());
	}

	@Test
	public void nextShowsLoadingThenMainMenu() {
		startGame();
		tapItem("btnNextClick");
		// Checked right after the tap, before any idle: the loading label shows while the layers
		// are being built.
		assertTrue(labelsOnScreen().contains("Loading ..."));
		idle(1500);
		assertSame(IntroScene.scene(), runningScene());
		for (CCNode layer : new CCNode[] { MainScene.layer(), ShopScene.layer(), SelectionScene.layer, PlayScene.layer() })
			assertSame(IntroScene.scene(), layer.getParent());
		assertEquals("MainScene", shown());
		for (String button : new String[] { "btnPlayClick", "btnOtherGamesClick", "btnShopClick", "btnSoundClick", "btnResetClick" })
			assertNotNull(button, onScreenItem(button));
		assertEquals(2, Game.sharedGame().getDifficulties().size());
		// The FlyCount key must exist in the preferences once loading is done.
		assertTrue(prefs().contains("FlyCount"));
	}

	@Test
	public void playAndShopOpenWithTheirMusic() {
		startAtMainMenu();
		tapItem("btnPlayClick");
		assertEquals("SelectionScene", shown());
		// Each screen change must switch to its own track; assertMusic checks the track name, that
		// there is exactly one music player, and that it plays at full left volume.
		assertMusic("levelselectionscreentechnodog.ogg");
		tapItem("btnBackClick");
		assertEquals("MainScene", shown());
		assertMusic("intromenuscreenmorningworkout.ogg");
		tapItem("btnShopClick");
		assertEquals("ShopScene", shown());
		assertMusic("shopscreendancezone.ogg");
	}

	@Test
	public void soundButtonMutesSwapsImageAndIsSaved() {
		startAtMainMenu();
		CCMenuItem sound = tapItem("btnSoundClick");
		assertFalse(Settings.sharedSettings().getSoundOn());
		// The read defaults to true, so false can only come from a saved false; the later read
		// defaults to false for the same reason.
		assertFalse(prefs().getBoolean("sound_e16", true));
		// assertSame compares identity, so the button's normal image must be the very texture the
		// cache holds for the sound_off file.
		assertSame(image("sound_off"), ((CCSprite) field(CCMenuItemSprite.class, sound, "normalImage")).getTexture());
		assertVolumes(0f);
		tapItem("btnSoundClick");
		assertTrue(Settings.sharedSettings().getSoundOn());
		assertTrue(prefs().getBoolean("sound_e16", false));
		assertSame(image("sound_on"), ((CCSprite) field(CCMenuItemSprite.class, sound, "normalImage")).getTexture());
		assertVolumes(1f);
		// Turning the sound back on must not leave the music stopped.
		assertTrue(player(audio("mManager").get(0)).isPlaying());
	}

	@Test
	public void resetAsksAndYesRestoresNewPlayer() {
		// These values all differ from the new-player values checked after Yes (0 flies, 3 lives,
		// level 1, no bonuses), so the effects of No and Yes can be told apart; Bonus2 is read
		// back as entry 2 of the bonuses map.
		prefs().edit().putInt("FlyCount", 40).putInt("LifeCount", 5).putInt("LevelUnlocked", 15).putInt("Bonus2", 3).commit();
		startAtMainMenu();
		tapItem("btnResetClick");
		answerReset(DialogInterface.BUTTON_NEGATIVE);
		assertPlayer(40, 5, 15, Map.of(2, 3));
		tapItem("btnResetClick");
		answerReset(DialogInterface.BUTTON_POSITIVE);
		assertPlayer(0, 3, 1, Map.of());
		assertEquals(0, prefs().getInt("FlyCount", -1));
		assertFalse(prefs().contains("Bonus2"));
		tapItem("btnPlayClick");
		// The "Easy" label shows that the selection page was rebuilt on its first page after the
		// reset.
		assertTrue("rebuilt on the first page", labelsOnScreen().contains("Easy"));
		int open = 0;
		// Counts the level buttons, found by their selector, that are on screen and enabled; after
		// the reset only level 1's may be.
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCMenuItem && "btnLevelSelectedClick".equals(selectorOf((CCMenuItem) n)) && onScreen(n)
					&& ((CCMenuItem) n).isEnabled())
				open++;
		assertEquals("only level 1 is open", 1, open);
	}

	private void answerReset(int button) {
		idle(50);
		// Both answers go through the same confirmation dialog; startsWith lets the rest of the
		// message vary.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Are you sure you want to reset"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(50);
	}

	private static void assertPlayer(int flies, int lives, int level, Map<Integer, Integer> bonuses) {
		Player p = Player.sharedPlayer();
		assertEquals(flies, p.getFlyCount());
		assertEquals(lives, p.getLifeCount());
		assertEquals(level, p.getLevelUnlocked());
		assertEquals(bonuses, p.getBonuses());
	}

	private void assertVendorPage() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.games-vendor.example", intent.getDataString());
	}

	private static int playingEffects() {
		int n = 0;
		// Effect copies live in the sManager list, and any number of them may be playing at once.
		for (Music m : audio("sManager"))
			if (player(m).isPlaying())
				n++;
		return n;
	}

	private static void assertMusic(String track) {
		assertEquals(track, field(MySoundManager.class, null, "currentMusic"));
		assertEquals(1, audio("mManager").size());
		assertTrue(player(audio("mManager").get(0)).isPlaying());
		// The shadow's left volume is the volume applied to the player, which is full while sound
		// is on.
		assertEquals(1f, shadowOf(player(audio("mManager").get(0))).getLeftVolume(), 0f);
	}

	private static void assertVolumes(float volume) {
		for (String manager : new String[] { "mManager", "sManager" }) {
			// Both the manager's master volume and its first player's applied volume must follow
			// the toggle: 0 when muted, 1 when on.
			assertEquals(manager, volume, ((MusicManager) field(MySoundManager.class, null, manager)).getMasterVolume(), 0f);
			assertEquals(manager, volume, shadowOf(player(audio(manager).get(0))).getLeftVolume(), 0f);
		}
	}

	private static Object image(String state) {
		// addImage returns the texture the cache holds for that file, and that texture is compared
		// by identity with the button sprite's texture.
		return CCTextureCache.sharedTextureCache()
				.addImage(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_" + state + ".png"));
	}
}
