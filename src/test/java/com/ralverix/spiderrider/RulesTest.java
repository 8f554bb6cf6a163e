/*
 * Each test here starts from the shared preferences reached through prefs(), runs the game or
 * calls a static helper, and then checks the result twice: in the in-memory singletons and in the
 * stored keys ("FlyCount", "LifeCount", "LevelUnlocked", "Bonus" plus a type number, "sound_e16").
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalravik.music.MusicManager;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.Map;

import org.junit.Test;

/**
 * The rules that start, loading and the menus rest on: Player's first start, save and reload;
 * Settings read from the preferences; ResourceManager's art folder; Configuration.textName.
 */
public class RulesTest extends GameTestBase {
	@Test
	public void playerStartsNewThenSavesAndReloads() {
		startGame();
		Player p = Player.sharedPlayer();
		assertEquals(0, p.getFlyCount());
		assertEquals(3, p.getLifeCount());
		assertEquals(1, p.getLevelUnlocked());
		assertTrue(p.getBonuses().isEmpty());
		// The default three lives are already in the preferences after start, before save is ever
		// called.
		assertEquals(3, prefs().getInt("LifeCount", -1));
		p.setFlyCount(7);
		p.setLifeCount(4);
		p.setLevelUnlocked(12);
		p.getBonuses().put(2, 3);
		// save writes each bonus under "Bonus" plus its type number, so type 2 lands in "Bonus2",
		// and it stores the sound flag as on.
		p.save();
		assertEquals(3, prefs().getInt("Bonus2", -1));
		assertTrue(prefs().getBoolean("sound_e16", false));
		// Changing the stored values behind the player and then reloading shows that reload reads
		// the preferences instead of keeping memory; "Bonus99" is an unknown type.
		prefs().edit().putInt("FlyCount", 9).putInt("Bonus99", 1).commit();
		p.reload();
		assertEquals(9, p.getFlyCount());
		assertEquals(4, p.getLifeCount());
		assertEquals(12, p.getLevelUnlocked());
		// Map.of(2, 3) is equal only to a map holding exactly that one entry, so any extra key
		// read from "Bonus99" fails here.
		assertEquals("only known bonus types are read", Map.of(2, 3), p.getBonuses());
	}

	@Test
	public void storedSoundOffStartsSilent() {
		prefs().edit().putBoolean("sound_e16", false).commit();
		startGame();
		assertFalse(Settings.sharedSettings().getSoundOn());
		assertTrue("absent tilt key reads as on", Settings.sharedSettings().getTiltOn());
		// An empty music list means the intro music was never started.
		assertEquals("no intro music", 0, audio("mManager").size());
		// sManager is a static field, so it is read with a null instance.
		assertEquals(0f, ((MusicManager) field(MySoundManager.class, null, "sManager")).getMasterVolume(), 0f);
		tapItem("btnNextClick");
		idle(1500);
		assertEquals(0, audio("mManager").size());
		// Going on past the splash does not overwrite the stored off flag.
		assertFalse(prefs().getBoolean("sound_e16", true));
	}

	@Test
	public void artFolderByWidthAndTextureNames() {
		float width = SpiderRiderActivity.SCREEN_WIDTH;
		// SCREEN_WIDTH is a static shared by every test, so finally restores it even when an
		// assert fails.
		try {
			SpiderRiderActivity.SCREEN_WIDTH = 1280;
			// A width of 1280 selects the "hight" folder and 1000 selects "normal", so the switch
			// lies somewhere between those two widths.
			assertEquals("hight/main_menu/a.png", ResourceManager.getPrefixedFileName("main_menu/a.png"));
			SpiderRiderActivity.SCREEN_WIDTH = 1000;
			assertEquals("normal/main_menu/a.png", ResourceManager.getPrefixedFileName("main_menu/a.png"));
		} finally {
			SpiderRiderActivity.SCREEN_WIDTH = width;
		}
		// textName returns both names unchanged.
		assertEquals("normal/sr_final/intro1.png", Configuration.textName("normal/sr_final/intro1.png"));
		assertEquals("v1.2/stage_0.jpg", Configuration.textName("v1.2/stage_0.jpg"));
	}
}
