package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralverix.spiderrider.dataclasses.Bonus;
import com.ralverix.spiderrider.dataclasses.BonusInfo;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.GameModel;
import com.ralverix.spiderrider.dataclasses.Level;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.scenes.LoadingScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Level data, placeholder art, sounds and font: on an 800x480 and a 1280x800 screen the game
 * loads its level data, and every screen, dialog, comic, level mode and named sound finds its file.
 */
public class AssetsTest extends GameTestBase {
	private final List<String> missing = new ArrayList<>();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private final PrintStream oldErr = System.err;

	@Before
	public void recordMissingFiles() throws Exception {
		Field f = CCTextureCache.class.getDeclaredField("sharedTextureCache");
		f.setAccessible(true);
		f.set(null, new CCTextureCache() {
			@Override
			public synchronized CCTexture2D addImage(String path) {
				CCTexture2D t = super.addImage(path);
				if (t == null)
					missing.add(path);
				return t;
			}
		});
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restoreErr() {
		System.setErr(oldErr);
	}

	@Test
	public void everythingLoadsOn800x480() throws Exception {
		walk("normal/");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void everythingLoadsOn1280x800() throws Exception {
		walk("hight/");
	}

	private void walk(String folder) throws Exception {
		startGame();
		assertEquals(folder + "x", ResourceManager.getPrefixedFileName("x"));
		System.out.println(describeScreen());
		tapItem("btnNextClick");
		idle(1500);
		Player.sharedPlayer().levelsUnlocked = true; // bonuses on every level
		System.out.println(describeScreen());

		Game game = Game.sharedGame();
		assertEquals(20, game.getLevels().size());
		assertEquals(2, game.getDifficulties().size());
		assertEquals(8, game.getBonusInfos().size());
		Set<String> modes = new TreeSet<>();
		Set<Integer> timed = new TreeSet<>();
		for (Level l : game.getLevels()) {
			modes.add(String.valueOf((Object) l.getMode()));
			for (Bonus b : l.getBonuses())
				timed.add(b.getType().getValue());
		}
		for (BonusInfo b : game.getBonusInfos())
			timed.add(b.getType().getValue());
		timed.removeAll(List.of(3, 5, 10)); // extra life, bomb and fly do not run for a time
		assertTrue(timed + " have durations", game.getDurations().keySet().containsAll(timed));
		assertEquals(4, modes.size());

		tapItem("btnSoundClick"); // off and on: both images
		tapItem("btnSoundClick");
		// shop, and its message when the flies are too few
		tapItem("btnShopClick");
		idle(500);
		tapItem("btnBonusClick");
		tapItem("btnBuyClick");
		assertTrue(labelsOnScreen().toString(), labelsOnScreen().contains("SHOP"));
		tapItem("btnClick");
		tapItem("btnBackClick");
		idle(500);

		// level selection, level 1 behind the intro comic and its dialog
		tapItem("btnPlayClick");
		idle(1500);
		tapItem("btnLevelSelectedClick");
		idle(500);
		tapItem("movieDidEnd"); // SKIP
		idle(500);
		assertNotNull(onScreenItem("btnStartClick"));

		// every level (each mode, background, enemy, obstacle and bonus; the stage comic before 11),
		// and the lines of its intro text do not overprint each other
		CGSize win = CCDirector.sharedDirector().winSize();
		for (int n = 1; n <= 20; n++) {
			Level l = game.levelByID(n);
			PlayScene.layer().setLevel(l);
			idle(100);
			if (n == 11)
				tapItem("movieDidEnd"); // CONTINUE
			float y = Float.MAX_VALUE;
			for (String line : l.getIntroText().replace("#qout;", "\"").split("#newline;")) {
				CCNode label = null;
				for (CCNode node : nodes(runningScene()))
					if (node instanceof CCLabel && line.equals(((CCLabel) node).getString()) && onScreen(node))
						label = node;
				assertTrue(n + ": " + line, label != null && y - label.getPosition().y > win.height / 30);
				y = label.getPosition().y;
			}
		}
		// level 7 played for a while (barrier discharges, stones), a shield and deaths, then Menu
		PlayScene.layer().setLevel(game.levelByID(7));
		tapItem("btnStartClick");
		idle(6000);
		GameModel model = PlayScene.layer().gameModel;
		model.spider.addBonus(4);
		idle(100);
		model.enemies.get(0).startDeathAnimation();
		model.spider.startDeathAnimationWithInitialPosition(CGPoint.zero());
		idle(1000);
		tapItem("btnPauseClick");
		idle(500);
		tap(win.width / 2, win.height * 0.62f); // Menu
		idle(500);
		tapItem("btnPlayClick"); // the selection again, now with every level unlocked
		idle(1500);
		// the outro, skipped to the main menu
		LoadingScene.setScene(LoadingScene.TargetScene.CongratulationsScene, PlayScene.layer(), 0);
		idle(500);
		tapItem("movieDidEnd");
		idle(500);
		assertNotNull(onScreenItem("btnPlayClick"));

		// every sound the code or the level data names
		Set<String> sounds = new TreeSet<>();
		Pattern ogg = Pattern.compile("\\w+\\.ogg");
		for (String dir : new String[] { "src/main/java", "res/raw" })
			try (var files = Files.walk(Paths.get(dir))) {
				for (var p : (Iterable<java.nio.file.Path>) files.filter(Files::isRegularFile)::iterator)
					for (Matcher m = ogg.matcher(Files.readString(p)); m.find();)
						sounds.add(m.group());
			}
		for (String s : sounds)
			MySoundManager.preloadSound(s);

		assertEquals("missing images", List.of(), missing);
		assertFalse(err.toString(), err.toString().contains("mfx/"));
	}
}
