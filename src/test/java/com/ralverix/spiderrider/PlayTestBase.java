package com.ralverix.spiderrider;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.ralverix.spiderrider.dataclasses.EnemyVisual;
import com.ralverix.spiderrider.dataclasses.GameModel;
import com.ralverix.spiderrider.scenes.PlayScene;


import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Helpers to open a level from the selection page and drive the spider. */
public abstract class PlayTestBase extends GameTestBase {
	/** Where enemies are held while the spider cuts (null: they fly freely). */
	protected CGPoint parking;

	/** A returning player's saved progress, written before the game starts. */
	protected static void savedPlayer(int unlocked, int lives) {
		prefs().edit()
				.putInt("FlyCount", 0).putInt("LevelUnlocked", unlocked).putInt("LifeCount", lives).commit();
	}

	protected void withoutAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).removeSensor(accelerometer);
	}

	/** Main menu, Play, and a tap on the level's button on the selection page. */
	protected void chooseLevel(int id) {
		startAtMainMenu();
		tapItem("btnPlayClick");
		idle(600);
		tapTagged("btnLevelSelectedClick", id);
		idle(200);
	}

	protected void tapTagged(String selector, int tag) {
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCMenuItem && selector.equals(selectorOf((CCMenuItem) n)) && n.getTag() == tag && onScreen(n)) {
				CGRect b = n.getWorldBoundingBox();
				tap(b.origin.x + b.size.width / 2, b.origin.y + b.size.height / 2);
				return;
			}
		throw new AssertionError("no item " + selector + " " + tag + " on screen:\n" + describeScreen());
	}

	protected static PlayScene play() {
		return PlayScene.layer();
	}

	protected static GameModel model() {
		return PlayScene.layer().gameModel;
	}

	protected static CGPoint spider() {
		return model().spider.getPosition();
	}

	/** The text of one of the play screen's labels, e.g. "lblProgress". */
	protected static String label(String name) {
		return ((CCLabel) field(PlayScene.layer(), name)).getString();
	}

	protected static Object field(Object o, String name) {
		return field(o.getClass(), o, name);
	}

	/** Holds a D-pad key for ms, then lets it go. */
	protected void key(int code, long ms) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(ms);
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Lets time pass frame by frame, holding the enemies at the parking place if one is set. */
	protected void frames(long ms) {
		for (long t = 0; t < ms; t += 17) {
			if (parking != null)
				for (EnemyVisual e : model().enemies)
					place(e, parking.x, parking.y);
			idle(17);
		}
	}

	/** Puts an enemy at a point, its jump and stone timers back at the start. */
	protected static void place(EnemyVisual e, float x, float y) {
		e.setJumpTime(0);
		e.setThrowTime(0);
		e.setX(x);
		e.setY(y);
		e.setOldX(x);
		e.setOldY(y);
	}
}
