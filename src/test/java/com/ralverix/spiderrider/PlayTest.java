/*
 * Tests play itself by moving the spider with D-pad key holds (walk) or accelerometer events
 * (tilt), stepping frames, and then reading the HUD labels, the player's counts and the game
 * model. Positions and sizes are in field coordinates, and percent() turns an enclosed area into
 * the percentage the HUD should show, using the W by H field. begin taps Start after the intro
 * dialog and sets the base class's parking point; tests that place an enemy by hand set it to null
 * first. Enemy behaviour and barrier switching are sampled frame by frame in one loop and checked
 * once the loop ends.
 */
package com.ralverix.spiderrider;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import com.ralverix.spiderrider.dataclasses.BonusVisual;
import com.ralverix.spiderrider.dataclasses.EnemyVisual;
import com.ralverix.spiderrider.dataclasses.Enums.BonusType;
import com.ralverix.spiderrider.dataclasses.ObstacleVisual;
import com.ralverix.spiderrider.dataclasses.ObstacleVisual.ObstacleVisualElectricalStatus;
import com.ralverix.spiderrider.dataclasses.Player;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Play: the spider moves by tilt or D-pad, cuts areas (percent, enemies and bonuses
 * caught), walls block, barriers switch, lives are lost, timers count down, enemies act, and the
 * snow, fog and night modes show their overlays (snow stands still while paused).
 */
public class PlayTest extends PlayTestBase {
	/**
	 * W times H is the whole field area used by percent(); for example, a 200 by 200 cut is 40000
	 * of 190080, about 21.04, which rounds up to 22.
	 */
	static final float W = 432, H = 440; // the field on 800x480

	@Test
	public void dpadCutTakesTheAreaWithTheBirdAndTheFly() {
		withoutAccelerometer();
		chooseLevel(1);
		tapItem("movieDidEnd");
		begin();
		walk(KEYCODE_DPAD_RIGHT, 200);
		walk(KEYCODE_DPAD_UP, 200);
		walk(KEYCODE_DPAD_LEFT, 180);
		// Three sides walked from the corner (200 right, 200 up, 180 left) leave the spider at
		// 20,200 with the cut still open, so nothing has been taken yet.
		assertAt(20, 200);
		assertEquals("0%", label("lblProgress"));
		parking = null;
		// The bird and every fly are moved inside the 200 by 200 square before the last 20 px
		// close it, so the cut takes them all.
		place(model().enemies.get(0), 100, 100);
		for (BonusVisual fly : bonuses())
			fly.setPosition(60, 60);
		walk(KEYCODE_DPAD_LEFT, 20);

		assertEquals(percent(200 * 200) + "%", label("lblProgress"));
		assertFalse(model().gameField.pointInsideField(100, 100));
		assertEquals("4", label("lblLives"));
		assertEquals(4, Player.sharedPlayer().getLifeCount());
		assertEquals("1", label("lblFlies"));
		assertEquals(1, Player.sharedPlayer().getFlyCount());
		assertEquals("untimed", "", label("lblTime"));
		frames(1000);
		// After a second of frames, neither the model nor the view may still hold an enemy.
		assertTrue("the caught bird is gone", model().enemies.isEmpty() && view().getChildren().stream().noneMatch(n -> n instanceof EnemyVisual));
	}

	@Test
	public void tiltMovesTheSpiderAgainstThePositionHeldAtStart() {
		chooseLevel(1);
		tapItem("movieDidEnd");
		idle(100);
		// The first tilt, sent before Start, sets the neutral position, so x 5 reads as level: a
		// smaller x moves the spider up, a larger x moves it down, and y moves it sideways.
		tilt(5, 0); // held tilted: this is level
		begin();
		frames(500);
		assertAt(0, 0);
		tilt(2, 0);
		frames(500);
		// Going from x 5 to x 2 makes the spider climb 60 px in 500 ms along the left border.
		assertAt(0, 60); // up the left border
		tilt(7, 0);
		frames(500);
		assertAt(0, 0); // down
		tilt(5, 4);
		frames(500);
		assertAt(60, 0); // right
		tilt(5, -4);
		frames(250);
		// Half the frames give half the distance: 30 px instead of 60.
		assertAt(30, 0); // left
	}

	@Test
	public void timerCountsDownWallBlocksAndCaughtBonusIsCounted() {
		withoutAccelerometer();
		savedPlayer(3, 3);
		chooseLevel(3);
		idle(1000);
		// The timer shows 2:00 behind the intro dialog and does not count down until Start.
		assertEquals("2:00", label("lblTime"));
		begin();
		frames(3000);
		assertEquals("1:57", label("lblTime"));
		walk(KEYCODE_DPAD_RIGHT, 200);
		walk(KEYCODE_DPAD_UP, 300);
		float y = spider().y;
		// The walk up is stopped by a wall, so the area checked later uses the measured y rather
		// than 300.
		assertTrue("the wall at y 220 stops the spider: " + y, y > 200 && y < 220);
		BonusVisual shield = null;
		// Polls once per 17 ms frame until the shield bonus has a parent, failing after 300 polls.
		for (int f = 0; shield == null; f++) {
			assertTrue("the shield shows at 4 s", f < 300);
			frames(17);
			for (BonusVisual b : bonuses())
				if (b.getBonus().getType() == BonusType.BonusShield && b.getParent() != null)
					shield = b;
		}
		shield.setPosition(100, 100);
		walk(KEYCODE_DPAD_LEFT, 200);
		assertEquals(percent(200 * y) + "%", label("lblProgress"));
		// The shield's counter label is the user data of the bonusItems child tagged with the
		// shield's type value plus 100.
		assertEquals("1", ((CCLabel) play().bonusItems.getChildByTag(BonusType.BonusShield.getValue() + 100).getUserData()).getString());
		assertEquals(1, (int) Player.sharedPlayer().getBonuses().get(BonusType.BonusShield.getValue()));
	}

	@Test
	public void livesAreLostToALiveBarrierTheOwnLineAndABird() {
		withoutAccelerometer();
		savedPlayer(7, 5);
		chooseLevel(7);
		begin();
		ObstacleVisual barrier = barrier(); // y 110, x 86..194
		walk(KEYCODE_DPAD_RIGHT, 150);
		walk(KEYCODE_DPAD_UP, 90);
		// The spider waits at y 90, just below the barrier, until the barrier is live, then steps
		// 30 px through it; a life is lost and the spider returns to 0,0.
		waitFor(barrier, ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay);
		walk(KEYCODE_DPAD_UP, 30);
		assertLives(4);
		assertAt(0, 0);

		walk(KEYCODE_DPAD_RIGHT, 150);
		walk(KEYCODE_DPAD_UP, 90);
		waitFor(barrier, ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay);
		waitFor(barrier, ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause);
		walk(KEYCODE_DPAD_UP, 70);
		walk(KEYCODE_DPAD_LEFT, 150); // the cut closes while the barrier is off
		assertLives(4);
		// The 150 by 160 rectangle (90 plus 70 up) closes while the barrier is paused, so no life
		// is lost.
		assertEquals(percent(150 * 160) + "%", label("lblProgress"));
		walk(KEYCODE_DPAD_RIGHT, 300);
		float x = spider().x;
		// A second wall stops the walk to the right before x 216.
		assertTrue("the wall at x 216 stops the spider: " + x, x > 190 && x < 216);
		walk(KEYCODE_DPAD_UP, 40);
		walk(KEYCODE_DPAD_LEFT, 30);
		walk(KEYCODE_DPAD_DOWN, 60); // across the own line at y 160
		assertLives(3);

		walk(KEYCODE_DPAD_RIGHT, 50);
		walk(KEYCODE_DPAD_UP, 40);
		parking = null;
		// An enemy placed on the spider's point costs a life within 100 ms of frames.
		place(model().enemies.get(0), spider().x, spider().y);
		frames(100);
		assertLives(2);
	}

	@Test
	public void enemiesFlyBounceCloakJumpDropStonesAndBarriersSwitch() {
		savedPlayer(20, 3);
		chooseLevel(20);
		begin();
		parking = null;
		ObstacleVisual barrier = barrier();
		List<ObstacleVisualElectricalStatus> switches = new ArrayList<>();
		boolean cloaked = false, jumped = false, warned = false, bounced = false, stoneFalls = false;
		double x2 = -1, dx2 = 0, x3 = -1, y3 = -1;
		// 540 frames of 17 ms sample about 9 s of play; each behaviour flag must turn true at
		// least once in that time.
		for (int f = 0; f < 540; f++) {
			for (EnemyVisual e : model().enemies) {
				int id = e.getEnemyType().getIdentity();
				if (id == 2) { // flies straight and cloaks
					cloaked |= e.getEnemyVisualStatus() == EnemyVisual.EnemyVisualStatus.Cloaked && e.enemySprite.getOpacity() == 0;
					// A bounce is a change in the sign of the x step; dx2 keeps the last nonzero
					// step, so frames where x does not change leave it as it was.
					bounced |= x2 >= 0 && dx2 * (e.getX() - x2) < 0;
					dx2 = x2 < 0 || e.getX() == x2 ? dx2 : e.getX() - x2;
					x2 = e.getX();
				} else if (id == 3) {
					// A move of more than 4 px in x plus y within one frame counts as a jump.
					jumped |= x3 >= 0 && Math.abs(e.getX() - x3) + Math.abs(e.getY() - y3) > 4;
					// One pulse warns while it is about to jump, and none runs once it is back
					int pulses = ((List<?>) field(CCNode.class, e, "actions")).size();
					if (e.getJumpStatus() == EnemyVisual.EnemyVisualStatus.WillJump) {
						assertEquals(1, pulses);
						warned |= e.enemySprite.getOpacity() < 255;
					} else if (e.getJumpStatus() == EnemyVisual.EnemyVisualStatus.Alive)
						assertTrue(pulses == 0 && e.enemySprite.getOpacity() == 255);
					x3 = e.getX();
					y3 = e.getY();
				} else if (id < 0 && e.getParent() == view() && e.getY() < e.getOldY())
					stoneFalls = true;
			}
			// Records only changes of the barrier status, not every frame, so the list gives the
			// order of the switches.
			if (switches.isEmpty() || switches.get(switches.size() - 1) != barrier.getElectricalStatus())
				switches.add(barrier.getElectricalStatus());
			frames(17);
		}
		assertTrue("cloaks", cloaked);
		assertTrue("jumps", jumped);
		assertTrue("the jump is announced", warned);
		assertTrue("bounces", bounced);
		assertTrue("a dropped stone falls", stoneFalls);
		assertEquals("[ObstacleVisualElectricalStatusStop, ObstacleVisualElectricalStatusPlay, "
				+ "ObstacleVisualElectricalStatusPause, ObstacleVisualElectricalStatusPlay]", switches.toString());
	}

	@Test
	public void snowMovesInPlayAndStandsStillWhilePaused() {
		savedPlayer(4, 3);
		chooseLevel(4);
		CCNode snow = (CCNode) field(view(), "snow");
		assertTrue(snow.getParent() == view() && snow.getVisible() && !snow.getChildren().isEmpty());
		// flakes() joins the positions of all flakes, so a single moved flake changes the string.
		String flakes = flakes(snow);
		idle(500);
		assertEquals("still behind the intro dialog", flakes, flakes(snow));
		begin();
		frames(500);
		assertFalse("falls in play", flakes.equals(flakes = flakes(snow)));
		tapItem("btnPauseClick");
		idle(500);
		assertEquals("still while paused", flakes, flakes(snow));
		tapTagged("btnClick", 4); // Resume
		idle(500);
		assertFalse("falls again", flakes.equals(flakes(snow)));
	}

	@Test
	public void fogAndNightShowTheirOverlaysAroundTheSpider() {
		savedPlayer(6, 3);
		// Level 6 is unlocked, but level 5 is chosen first: level 5 shows fog and level 6 shows
		// night.
		chooseLevel(5);
		begin();
		walk(KEYCODE_DPAD_RIGHT, 100);
		CCNode fog = (CCNode) field(view(), "spriteFog");
		assertTrue(fog.getParent() == view() && fog.getVisible());
		// The overlay follows the spider, so its position equals the spider's point.
		assertEquals(spider().toString(), fog.getPosition().toString());
		assertNull(field(view(), "spriteNight"));

		tapItem("btnPauseClick");
		tapTagged("btnClick", 0); // Menu
		idle(500);
		tapItem("btnPlayClick");
		idle(600);
		tapTagged("btnLevelSelectedClick", 6);
		begin();
		walk(KEYCODE_DPAD_RIGHT, 60);
		CCNode night = (CCNode) field(view(), "spriteNight");
		assertTrue(night.getParent() == view() && night.getVisible());
		assertEquals(spider().toString(), night.getPosition().toString());
		assertNull(field(view(), "spriteFog"));
		// Starting level 6 detaches the old fog sprite from the view and leaves the fog field
		// null.
		assertNull(fog.getParent());
	}

	// ---- helpers

	private void begin() {
		idle(100);
		tapItem("btnStartClick");
		idle(17);
		// The parking point is set one frame after Start.
		parking = CGPoint.make(400, 400);
	}

	/** Holds a D-pad key for as many frames as the spider needs to walk px (2 px a frame). */
	private void walk(int code, float px) {
		// The key is held for px/2 frames of 17 ms each; 200 px is 100 frames, or 1700 ms.
		key(code, (long) (px / 2 * 17));
	}

	private void tilt(float x, float y) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The values are x, y and a fixed 8 on the third axis, stamped with the current time.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, 8 }).setTimestamp(System.nanoTime()).build());
	}

	private static void assertAt(float x, float y) {
		assertEquals(CGPoint.make(x, y).toString(), spider().toString());
	}

	private static int percent(float area) {
		// Rounded up, so any cut shows at least 1%.
		return (int) Math.ceil(100 * area / (W * H));
	}

	private void assertLives(int lives) {
		// 700 ms of frames lets the dying spider finish before the lives are read.
		frames(700); // the dying spider
		assertEquals(lives, Player.sharedPlayer().getLifeCount());
		assertEquals("" + lives, label("lblLives"));
	}

	private void waitFor(ObstacleVisual barrier, ObstacleVisualElectricalStatus status) {
		// Fails if the status has not appeared after 600 frames, about 10 s.
		for (int f = 0; barrier.getElectricalStatus() != status; f++) {
			assertTrue("the barrier switches to " + status, f < 600);
			frames(17);
		}
	}

	private static ObstacleVisual barrier() {
		// The barrier is the first obstacle with a non-null electrical status; other obstacles
		// have none.
		for (ObstacleVisual o : model().obstacles)
			if (o.getElectricalStatus() != null)
				return o;
		throw new AssertionError("no barrier");
	}

	@SuppressWarnings("unchecked")
	private static List<BonusVisual> bonuses() {
		return (List<BonusVisual>) field(model(), "bonuses");
	}

	private static CCNode view() {
		return (CCNode) field(play(), "gameView");
	}

	private static String flakes(CCNode snow) {
		StringBuilder sb = new StringBuilder();
		for (CCNode f : snow.getChildren())
			sb.append(f.getPosition());
		return sb.toString();
	}
}
