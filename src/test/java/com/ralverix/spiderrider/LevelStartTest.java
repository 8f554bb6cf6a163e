package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralverix.spiderrider.dataclasses.EnemyVisual;
import com.ralverix.spiderrider.scenes.PlayScene;

import java.util.List;

import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

/**
 * An unlocked level opens behind its intro dialog (name and text); level 1 first shows the
 * scrolling intro comic (ends by itself or on SKIP), the first level of a later block its stage
 * comic (CONTINUE), also after SHOP and CLOSE from a lost level; Start begins play.
 */
public class LevelStartTest extends PlayTestBase {
	@Test
	public void level1ShowsIntroComicThenIntroDialogAndStartBeginsPlay() {
		chooseLevel(1);
		assertEquals("SKIP", comicButton());
		assertNull("play waits under the comic", onScreenItem("btnStartClick"));
		CCNode strip = (CCNode) field(PlayScene.movieScene, "moveLayer");
		float x = strip.getPosition().x;
		idle(5000);
		assertTrue("the comic scrolls", strip.getPosition().x < x - 100);

		idle(33000);
		assertNull("the comic ended by itself", onScreenItem("movieDidEnd"));
		introDialogShows("Level 1", "Cut off parts of the field to win.", "Catch the fly and keep away from the bird.");
		EnemyVisual bird = model().enemies.get(0);
		double bx = bird.getX();
		idle(1000);
		assertEquals("nothing moves behind the dialog", bx, bird.getX(), 0);

		tapItem("btnStartClick");
		idle(1000);
		assertFalse(PlayScene.pause);
		assertNull("the dialog is gone", onScreenItem("btnStartClick"));
		assertNotEquals("the bird flies", bx, bird.getX(), 1);
	}

	@Test
	public void skipEndsTheIntroComicAtOnce() {
		chooseLevel(1);
		tapItem("movieDidEnd");
		idle(100);
		assertNull(onScreenItem("movieDidEnd"));
		introDialogShows("Level 1");
		// The second line of the text starts below every row the first one wraps to
		CCLabel first = null, second = null;
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCLabel && onScreen(n) && ((CCLabel) n).getString().startsWith("Cut off"))
				first = (CCLabel) n;
			else if (n instanceof CCLabel && onScreen(n) && ((CCLabel) n).getString().startsWith("Catch the fly"))
				second = (CCLabel) n;
		float rowChars = first.getContentSize().width / 19; // font size 19 on a 480 px high screen
		double rows = Math.ceil(first.getString().length() / rowChars);
		assertTrue(rows > 1 && first.getPosition().y - second.getPosition().y >= rows * 19);
	}

	@Test
	public void firstLevelOfTheSecondBlockShowsItsStageComicWithContinue() {
		savedPlayer(11, 3);
		chooseLevel(11);
		stageComicWaitsForContinueThenStartBeginsPlay("Level 11", "The hard levels begin: more birds,", "and less room.");
	}

	/** A lost level 11, SHOP and CLOSE: the stage comic shows again and play waits under it. */
	@Test
	public void shopClosedAfterALostLevel11ShowsTheStageComicOverPausedPlay() throws Exception {
		savedPlayer(11, 1);
		chooseLevel(11);
		tapItem("movieDidEnd");
		loseLevelAndOpenShop();
		tap(680, 67); // CLOSE
		idle(100);
		stageComicWaitsForContinueThenStartBeginsPlay("Level 11");
	}

	/** A tap on the stage comic starts nothing; CONTINUE shows the intro dialog and Start begins play. */
	private void stageComicWaitsForContinueThenStartBeginsPlay(String... texts) {
		assertEquals("CONTINUE", comicButton());
		tap(400, 88);
		idle(3000);
		assertTrue("a tap on the comic starts nothing", PlayScene.pause);
		assertNull("the dialog waits under the comic", onScreenItem("btnStartClick"));
		assertEquals("the stage comic waits for CONTINUE", "CONTINUE", comicButton());

		tapItem("movieDidEnd");
		idle(100);
		assertNull(onScreenItem("movieDidEnd"));
		introDialogShows(texts);
		tapItem("btnStartClick");
		idle(100);
		assertFalse(PlayScene.pause);
	}

	private String comicButton() {
		return ((CCMenuItemLabel) onScreenItem("movieDidEnd")).getLabel().getString();
	}

	private void introDialogShows(String... texts) {
		assertEquals(0f, play().getPosition().y, 0);
		assertTrue(PlayScene.pause);
		List<String> shown = labelsOnScreen();
		for (String text : texts)
			assertTrue(text + " in " + shown, shown.contains(text));
		assertNotNull("Start is shown", onScreenItem("btnStartClick"));
	}
}
