package com.ralverix.spiderrider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dalravik.BaseAudioManager;
import com.dalravik.music.Music;
import com.dalravik.music.MusicManager;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.dialogs.BaseDialog;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.LoadingScene;
import com.ralverix.spiderrider.scenes.MainScene;
import com.ralverix.spiderrider.scenes.MovieScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;
import com.ralverix.spiderrider.utility.MySoundManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the game as Android would on a landscape 800x480 screen and plays it as a player would:
 * taps on the GL view at the items' screen positions, keys on the activity, time on the looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public abstract class GameTestBase {
	protected ActivityController<SpiderRiderActivity> controller;
	protected SpiderRiderActivity activity;
	protected Sensor accelerometer;

	@Before
	public void setUpHost() throws Exception {
		// Long tracks: the host's looping of a short one floods the main looper within seconds.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		resetStatics();
	}

	/** The game keeps its screens in static singletons; each test starts as a fresh process would. */
	private static void resetStatics() throws Exception {
		set(MySoundManager.class, new MusicManager(), "sManager");
		set(MySoundManager.class, new MusicManager(), "mManager");
		set(MySoundManager.class, null, "soundEffectsPool");
		set(MySoundManager.class, 1f, "lastVolume");
		set(MySoundManager.class, "intromenuscreenmorningworkout.ogg", "currentMusic");
		set(IntroScene.class, null, "scene", "layer", "atlasBg", "background");
		set(IntroScene.class, false, "isInited", "isOnceInit");
		set(MainScene.class, null, "scene", "layer");
		set(SelectionScene.class, null, "scene", "layer");
		set(ShopScene.class, null, "scene", "layer");
		set(PlayScene.class, null, "scene", "layer", "movieScene", "sensor", "sensorManager");
		set(PlayScene.class, false, "isShop", "pause", "isSensorNull");
		set(LoadingScene.class, null, "oldLayer");
		set(MovieScene.class, null, "oldLayer");
		set(MovieScene.class, false, "beginning");
		set(BaseDialog.class, null, "fadePanel");
		set(Game.class, null, "_sharedGame");
		set(Player.class, null, "sharedPlayer");
		set(Settings.class, null, "settings");
		set(Configuration.class, -1, "rot");
		set(CCDirector.class, null, "sharedDirector", "theApp");
		set(CCTouchDispatcher.class, null, "sharedDispatcher");
		set(CCTextureCache.class, null, "sharedTextureCache");
	}

	private static void set(Class<?> c, Object value, String... names) throws Exception {
		for (String name : names) {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		}
	}

	protected void startGame() {
		controller = Robolectric.buildActivity(SpiderRiderActivity.class).setup();
		activity = controller.get();
		idle(100);
	}

	/** Starts the game and goes from the splash to the main menu with NEXT. */
	protected void startAtMainMenu() {
		startGame();
		tapItem("btnNextClick");
		idle(1500);
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tap at a point in engine coordinates (y up). */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(20);
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		float viewY = CCDirector.sharedDirector().winSize().height - y;
		MotionEvent e = MotionEvent.obtain(now, now, action, x, viewY, 0);
		CCDirector.sharedDirector().getOpenGLView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps the centre of the first item on screen whose selector has this name. */
	protected CCMenuItem tapItem(String selector) {
		CCMenuItem item = onScreenItem(selector);
		if (item == null)
			throw new AssertionError("no item on screen for " + selector);
		CGRect box = item.getWorldBoundingBox();
		tap(box.origin.x + box.size.width / 2, box.origin.y + box.size.height / 2);
		return item;
	}

	/** Starts the level from its intro dialog, loses its last life and taps Shop on the fail dialog. */
	protected void loseLevelAndOpenShop() {
		tapItem("btnStartClick");
		Player.sharedPlayer().setLifeCount(0);
		idle(900); // the game ends a level 0.5 s after it sees the end
		tap(400, 118); // Shop on the fail dialog
	}

	/** The first enabled-or-not, visible item in the running scene that lies on the screen. */
	protected CCMenuItem onScreenItem(String selector) {
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCMenuItem && selector.equals(selectorOf((CCMenuItem) n)) && onScreen(n))
				return (CCMenuItem) n;
		return null;
	}

	protected static boolean onScreen(CCNode n) {
		for (CCNode p = n; p != null; p = p.getParent())
			if (!p.getVisible())
				return false;
		CGRect box = n.getWorldBoundingBox();
		CGSize win = CCDirector.sharedDirector().winSize();
		CGPoint c = CGPoint.make(box.origin.x + box.size.width / 2, box.origin.y + box.size.height / 2);
		return c.x >= 0 && c.x <= win.width && c.y >= 0 && c.y <= win.height;
	}

	/** The texts of the labels shown on the screen. */
	protected List<String> labelsOnScreen() {
		List<String> texts = new ArrayList<>();
		for (CCNode n : nodes(runningScene()))
			if (n instanceof CCLabel && onScreen(n))
				texts.add(((CCLabel) n).getString());
		return texts;
	}

	/** What the screen holds: the layers shown at (0, 0), then each label and menu item on screen. */
	protected String describeScreen() {
		StringBuilder sb = new StringBuilder();
		sb.append("layer ").append(shown()).append('\n');
		for (CCNode n : nodes(runningScene())) {
			if (!(n instanceof CCLabel || n instanceof CCMenuItem) || !onScreen(n))
				continue;
			CGRect box = n.getWorldBoundingBox();
			String what = n instanceof CCMenuItem ? "item " + selectorOf((CCMenuItem) n) : "label \"" + ((CCLabel) n).getString() + "\"";
			sb.append(String.format("  %s at (%.0f, %.0f) size %.0fx%.0f%n", what, box.origin.x + box.size.width / 2,
					box.origin.y + box.size.height / 2, box.size.width, box.size.height));
		}
		return sb.toString();
	}

	/** A field of o (or a static field of c when o is null), private or not. */
	protected static Object field(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The game's preference file, readable before the activity starts. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SpiderRider_Prefs", Context.MODE_PRIVATE);
	}

	/** The class names of the visible layers at (0, 0) in the running scene: the screen shown. */
	protected static String shown() {
		StringBuilder sb = new StringBuilder();
		for (CCNode layer : runningScene().getChildren())
			if (layer.getVisible() && layer.getPosition().x == 0 && layer.getPosition().y == 0)
				sb.append(sb.length() == 0 ? "" : " ").append(layer.getClass().getSimpleName());
		return sb.toString();
	}

	/** The tracks that MySoundManager holds: "mManager" for music, "sManager" for effects. */
	@SuppressWarnings("unchecked")
	protected static List<Music> audio(String manager) {
		return (List<Music>) field(BaseAudioManager.class, field(MySoundManager.class, null, manager), "mAudioEntities");
	}

	protected static MediaPlayer player(Music music) {
		return (MediaPlayer) field(Music.class, music, "mMediaPlayer");
	}

	protected static String selectorOf(CCMenuItem item) {
		return (String) field(CCMenuItem.class, item, "selector");
	}

	protected static CCNode runningScene() {
		try {
			Method m = CCDirector.class.getDeclaredMethod("getRunningScene");
			m.setAccessible(true);
			return (CCNode) m.invoke(CCDirector.sharedDirector());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static List<CCNode> nodes(CCNode root) {
		List<CCNode> list = new ArrayList<>();
		list.add(root);
		for (int i = 0; i < list.size(); i++)
			list.addAll(list.get(i).getChildren());
		return list;
	}
}
