/*
 * Robolectric tests that take the game activity through the Back key's exit dialog, through pause,
 * stop, restart, resume and a screen-off broadcast, and through SupportLoadActivity. Each test
 * starts the game with the base-class helpers, then checks the app through shadows: the dialog
 * message, the sensor listeners held by the play layer, the wake lock, and the music and effect
 * players listed by audio("mManager") and audio("sManager"). pressBack is the shared step that
 * opens the dialog and returns it after checking its message. assertStopped and assertRunning are
 * the two ends of each leave-and-return check.
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.MainScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Back key's exit dialog, leaving and returning, and SupportLoadActivity. */
public class LifecycleTest extends GameTestBase {
	@Test
	public void backKeyAsksNoResumesYesReleasesAudioAndFinishes() {
		startAtMainMenu();
		tapItem("btnPlayClick");
		// The first answer is No: the dialog must close and the selection page must keep
		// responding, which the NEXT tap and the "Hard" label show after the page change.
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(50);
		assertFalse(dialog.isShowing());
		tapItem("nextStage");
		idle(1600);
		assertTrue("the game runs on", labelsOnScreen().contains("Hard"));
		// The music player is captured before Yes because answering Yes empties both manager
		// lists, after which the player can no longer be reached through them.
		MediaPlayer music = player(audio("mManager").get(0));
		pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(activity.isFinishing());
		assertEquals(0, audio("mManager").size());
		assertEquals(0, audio("sManager").size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void leavingStopsSoundAndSensorAndReturningBringsThemBack() {
		startAtMainMenu();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// controller.pause drives onPause; the sensor listener, the wake lock and both audio lists
		// must all be let go.
		controller.pause();
		assertStopped(sensors);
		controller.resume();
		assertRunning(sensors);
		// The screen-off broadcast alone must stop everything just as a pause does; the full
		// pause, stop, restart, resume cycle must then bring it all back.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(50);
		assertStopped(sensors);
		controller.pause().stop().restart().resume();
		assertRunning(sensors);
	}

	@Test
	public void supportLoadBuildsLayersAndReturnsOk() {
		startGame();
		// The started intent is read back from the shadow, and SupportLoadActivity is built from
		// it, so that activity runs while the main one is paused.
		activity.startActivityForResult(new Intent(activity, SupportLoadActivity.class), 15);
		controller.pause();
		Intent started = shadowOf(activity).getNextStartedActivity();
		Activity support = Robolectric.buildActivity(SupportLoadActivity.class, started).setup().get();
		assertTrue(support.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(support).getResultCode());
		assertEquals(2, Game.sharedGame().getDifficulties().size());
		// All four layers must already hang under the intro scene once SupportLoadActivity
		// finishes, before NEXT is tapped.
		for (CCNode layer : new CCNode[] { MainScene.layer(), ShopScene.layer(), SelectionScene.layer, PlayScene.layer() })
			assertSame(IntroScene.scene(), layer.getParent());
		controller.resume();
		assertEquals("the splash still shows", "IntroScene", shown());
		tapItem("btnNextClick");
		idle(1500);
		assertSame(IntroScene.scene(), runningScene());
		assertNotNull("the main menu shows", onScreenItem("btnPlayClick"));
		// Five children means the splash plus the four layers, so NEXT must reuse the layers that
		// SupportLoadActivity built rather than add them a second time.
		assertEquals("the splash and the four layers, once", 5, IntroScene.scene().getChildren().size());
	}

	private AlertDialog pressBack() {
		// A complete press, key down then key up, is sent; the idle lets the looper show the
		// dialog before it is fetched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(50);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to exit the game?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void assertStopped(SensorManager sensors) {
		assertFalse(shadowOf(sensors).hasListener(PlayScene.layer()));
		assertFalse("the wake lock is let go", activity.wl.isHeld());
		assertEquals(0, audio("mManager").size());
		assertEquals(0, audio("sManager").size());
	}

	private void assertRunning(SensorManager sensors) {
		// Idles first so that work posted by resume runs before the checks.
		idle(50);
		assertTrue(shadowOf(sensors).hasListener(PlayScene.layer()));
		assertTrue(activity.wl.isHeld());
		// Exactly one music player must exist and be playing, while the effects only need at least
		// one loaded copy.
		assertEquals(1, audio("mManager").size());
		assertTrue(player(audio("mManager").get(0)).isPlaying());
		assertTrue(audio("sManager").size() > 0);
	}
}
