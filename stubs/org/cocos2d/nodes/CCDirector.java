/* Stand-in for the engine's CCDirector: scene stack and a main-thread frame loop ticking the running scene. */
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CCDirector {
	/** The activity whose view the director is attached to. */
	public static Activity theApp;
	/** No GL here: always null. */
	public static GL10 gl;
	/** The longest frame time handed to schedules and actions, in seconds. */
	private static final float MAX_DT = 0.2f;

	private static CCDirector sharedDirector;

	private CCGLSurfaceView openGLView;
	private final ArrayList<CCScene> scenes = new ArrayList<>();
	private Handler handler;
	private double animationInterval = 1 / 60.0;
	/** paused: pause() is in force; looping: the frame loop runs; posted: a frame is queued. */
	private boolean paused, looping, posted;
	private long lastTime;
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			posted = false;
			mainLoop();
			postFrame();
		}
	};

	public static CCDirector sharedDirector() {
		if (sharedDirector == null)
			sharedDirector = new CCDirector();
		return sharedDirector;
	}

	/** Attaches to the view; its activity becomes theApp. The frame loop starts afresh. */
	public boolean attachInView(View view) {
		stopLoop();
		openGLView = (CCGLSurfaceView) view;
		theApp = (Activity) view.getContext();
		handler = new Handler(Looper.getMainLooper());
		return true;
	}

	public CCGLSurfaceView getOpenGLView() {
		return openGLView;
	}

	public Activity getActivity() {
		return theApp;
	}

	/** Always landscape here. */
	public void setDeviceOrientation(int orientation) {
	}

	public void setDisplayFPS(boolean show) {
	}

	/** Seconds between frames. */
	public void setAnimationInterval(double interval) {
		animationInterval = interval;
	}

	public void setAlphaBlending(GL10 gl, boolean on) {
	}

	/** The display in landscape: width is its longer side, height its shorter. */
	public CGSize winSize() {
		if (theApp == null)
			return CGSize.zero();
		DisplayMetrics dm = theApp.getResources().getDisplayMetrics();
		return CGSize.make(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
	}

	/** A view point (y down from the top) in engine coordinates (y up from the bottom). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.make(p.x, winSize().height - p.y);
	}

	// ---- scenes

	private CCScene getRunningScene() {
		return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
	}

	/** Makes scene the only scene (any earlier one leaves) and starts the frame loop. */
	public void runWithScene(CCScene scene) {
		CCScene old = getRunningScene();
		if (old != null)
			old.onExit();
		scenes.clear();
		pushScene(scene);
		startLoop();
	}

	/** The running scene leaves (kept below) and scene enters. */
	public void pushScene(CCScene scene) {
		CCScene old = getRunningScene();
		if (old != null)
			old.onExit();
		scenes.add(scene);
		scene.onEnter();
	}

	/** The running scene leaves and is cleaned up; the one below enters again. */
	public void popScene() {
		CCScene old = getRunningScene();
		if (old == null)
			return;
		scenes.remove(scenes.size() - 1);
		old.onExit();
		old.cleanup();
		if (scenes.isEmpty())
			end();
		else
			getRunningScene().onEnter();
	}

	/** The running scene leaves, all scenes are dropped and the frame loop stops. */
	public void end() {
		CCScene old = getRunningScene();
		scenes.clear();
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		stopLoop();
	}

	// ---- ticking

	/** Schedules and actions stop ticking; the frame loop and touches go on. */
	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/** Stops the frame loop. */
	public void onPause() {
		stopLoop();
	}

	/** Restarts the frame loop (if stopped) and ends a pause(). */
	public void onResume() {
		paused = false;
		startLoop();
	}

	private void startLoop() {
		if (!looping)
			lastTime = SystemClock.uptimeMillis();
		looping = true;
		postFrame();
	}

	private void stopLoop() {
		looping = false;
		posted = false;
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	private void postFrame() {
		if (!looping || posted)
			return;
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(frame, Math.max(1, Math.round(animationInterval * 1000)));
		posted = true;
	}

	/** One frame: dt is the uptime since the last frame (at most MAX_DT). */
	private void mainLoop() {
		long now = SystemClock.uptimeMillis();
		float dt = Math.min((now - lastTime) / 1000f, MAX_DT);
		lastTime = now;
		CCScene scene = getRunningScene();
		if (paused || scene == null)
			return;
		ArrayList<CCNode> nodes = new ArrayList<>();
		((CCNode) scene).collect(nodes);
		for (CCNode n : nodes)
			n.tickTimers(dt);
		for (CCNode n : nodes)
			n.tickActions(dt);
	}
}
