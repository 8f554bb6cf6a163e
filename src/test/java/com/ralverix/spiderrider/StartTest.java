package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralverix.spiderrider.scenes.IntroScene;

import org.junit.Test;

/** The game opens on the splash with NEXT and the link, and the intro music plays. */
public class StartTest extends GameTestBase {
	@Test
	public void opensOnSplashWithIntroMusic() {
		startGame();
		idle(3000);
		System.out.println(describeScreen());

		assertEquals(0f, IntroScene.layer().getPosition().y, 0f);
		assertNotNull(onScreenItem("btnNextClick"));
		assertNotNull(onScreenItem("linkItemClick"));
		assertEquals(1, audio("mManager").size());
		assertTrue("intro music plays", player(audio("mManager").get(0)).isPlaying());
	}
}
