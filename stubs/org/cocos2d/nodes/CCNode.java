/* Stand-in for the engine's CCNode: node tree, transforms, scheduling and actions; draws nothing. */
package org.cocos2d.nodes;

import android.util.Log;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CCNode {
	/** A schedule: a method by name (called with dt) or a callback, fired every interval seconds. */
	private static class Timer {
		String name;
		Method method;
		UpdateCallback callback;
		float interval, elapsed;
	}

	private CCNode parent;
	/** Ordered by z, then by arrival. */
	private final ArrayList<CCNode> children = new ArrayList<>();
	private int zOrder;
	private int tag = -1;
	private Object userData;
	private boolean visible = true, running, paused;
	/** True: the node is placed by its anchor point; false (layers, scenes): by its lower-left corner. */
	protected boolean isRelativeAnchorPoint = true;
	private final CGPoint position = CGPoint.zero();
	private final CGPoint anchorPoint = CGPoint.zero();
	private final CGSize contentSize = CGSize.zero();
	private float scaleX = 1, scaleY = 1, rotation;
	private final ArrayList<Timer> timers = new ArrayList<>();
	private final ArrayList<CCAction> actions = new ArrayList<>();

	public static CCNode node() {
		return new CCNode();
	}

	public CCNode() {
	}

	// ---- tree

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder);
	}

	public CCNode addChild(CCNode child, int z) {
		insertChild(child, z);
		child.parent = this;
		if (running)
			child.onEnter();
		return this;
	}

	private void insertChild(CCNode child, int z) {
		child.zOrder = z;
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > z)
			i--;
		children.add(i, child);
	}

	/** Moves the child to z, after the children already there. */
	public void reorderChild(CCNode child, int z) {
		if (children.remove(child))
			insertChild(child, z);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (!children.remove(child))
			return;
		if (child.running)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	public void removeChildByTag(int tag, boolean cleanup) {
		CCNode child = getChildByTag(tag);
		if (child != null)
			removeChild(child, cleanup);
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<>(children))
			removeChild(child, cleanup);
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	public void removeSelf() {
		removeFromParentAndCleanup(true);
	}

	/** The first child with this tag, or null. */
	public CCNode getChildByTag(int tag) {
		for (CCNode child : children)
			if (child.tag == tag)
				return child;
		return null;
	}

	/** The live list of children, in drawing order. */
	public List<CCNode> getChildren() {
		return children;
	}

	public CCNode getParent() {
		return parent;
	}

	/** Stops this node's actions and schedules and those of its subtree. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : new ArrayList<>(children))
			child.cleanup();
	}

	/** Called when the node joins the running scene; its children join with it. */
	public void onEnter() {
		running = true;
		for (CCNode child : new ArrayList<>(children))
			child.onEnter();
	}

	/** Called when the node leaves the running scene; its children leave with it. */
	public void onExit() {
		for (CCNode child : new ArrayList<>(children))
			child.onExit();
		running = false;
	}

	/** Nothing is drawn. */
	public void draw(GL10 gl) {
	}

	// ---- properties

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A copy of the position. */
	public CGPoint getPosition() {
		return CGPoint.make(position.x, position.y);
	}

	public void setPosition(CGPoint p) {
		position.set(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public void setAnchorPoint(CGPoint p) {
		anchorPoint.set(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint.set(x, y);
	}

	/** A copy of the content size. */
	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setContentSize(CGSize size) {
		contentSize.set(size);
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	/** Degrees, clockwise. */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	// ---- transforms

	/** Maps a point of this node's space into its parent's space. */
	private CGPoint toParent(float x, float y) {
		double rad = -Math.toRadians(rotation);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		float ax = anchorPoint.x * contentSize.width, ay = anchorPoint.y * contentSize.height;
		// Scale and turn about the anchor point, then put the anchor point (or, for a node not
		// placed by it, the lower-left corner) at the position.
		float lx = (x - ax) * scaleX, ly = (y - ay) * scaleY;
		float px = position.x + (isRelativeAnchorPoint ? 0 : ax);
		float py = position.y + (isRelativeAnchorPoint ? 0 : ay);
		return CGPoint.make(px + lx * cos - ly * sin, py + lx * sin + ly * cos);
	}

	/** The content rect's bounds in the parent's space. */
	public CGRect getBoundingBox() {
		float w = contentSize.width, h = contentSize.height;
		return bounds(toParent(0, 0), toParent(w, 0), toParent(0, h), toParent(w, h));
	}

	/** The content rect's bounds in world (window) space. */
	public CGRect getWorldBoundingBox() {
		float w = contentSize.width, h = contentSize.height;
		return bounds(convertToWorldSpace(0, 0), convertToWorldSpace(w, 0), convertToWorldSpace(0, h),
				convertToWorldSpace(w, h));
	}

	private static CGRect bounds(CGPoint... corners) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (CGPoint c : corners) {
			minX = Math.min(minX, c.x);
			minY = Math.min(minY, c.y);
			maxX = Math.max(maxX, c.x);
			maxY = Math.max(maxY, c.y);
		}
		return CGRect.make(minX, minY, maxX - minX, maxY - minY);
	}

	/** Maps a point of this node's space into world (window) space. */
	public CGPoint convertToWorldSpace(float x, float y) {
		CGPoint p = CGPoint.make(x, y);
		for (CCNode n = this; n != null; n = n.parent)
			p = n.toParent(p.x, p.y);
		return p;
	}

	// ---- scheduler

	/** Calls this node's public method selector(float) every interval seconds (0: every frame). */
	public void schedule(String selector, float interval) {
		Timer t = find(selector, null);
		if (t == null) {
			t = new Timer();
			try {
				t.method = getClass().getMethod(selector, float.class);
			} catch (NoSuchMethodException e) {
				Log.w("CCNode", "schedule: no method " + selector + "(float) in " + getClass().getName());
				return;
			}
			t.name = selector;
			timers.add(t);
		}
		t.interval = interval;
	}

	/** Calls callback.update(dt) every interval seconds (0: every frame). */
	public void schedule(UpdateCallback callback, float interval) {
		Timer t = find(null, callback);
		if (t == null) {
			t = new Timer();
			t.callback = callback;
			timers.add(t);
		}
		t.interval = interval;
	}

	private Timer find(String name, UpdateCallback callback) {
		for (Timer t : timers)
			if (name != null ? name.equals(t.name) : t.callback == callback)
				return t;
		return null;
	}

	public void unschedule(String selector) {
		timers.remove(find(selector, null));
	}

	public void unschedule(UpdateCallback callback) {
		if (callback != null)
			timers.remove(find(null, callback));
	}

	public void unscheduleAllSelectors() {
		timers.clear();
	}

	public void unscheduleUpdate() {
		unschedule("update");
	}

	/** Stops this node's schedules and actions from ticking (not its children's). */
	public void pauseSchedulerAndActions() {
		paused = true;
	}

	public void resumeSchedulerAndActions() {
		paused = false;
	}

	// ---- actions

	public CCAction runAction(CCAction action) {
		actions.add(action);
		action.startWithTarget(this);
		return action;
	}

	public void stopAllActions() {
		for (CCAction a : new ArrayList<>(actions))
			if (actions.remove(a))
				a.stop();
	}

	public void stopAction(CCAction action) {
		if (actions.remove(action))
			action.stop();
	}

	/** Stops the first running action with this tag. */
	public void stopAction(int tag) {
		for (CCAction a : actions)
			if (a.getTag() == tag) {
				actions.remove(a);
				a.stop();
				return;
			}
	}

	// ---- ticking, by the director

	/** Adds this node and its subtree to list. */
	void collect(List<CCNode> list) {
		list.add(this);
		for (CCNode child : children)
			child.collect(list);
	}

	void tickTimers(float dt) {
		for (Timer t : new ArrayList<>(timers)) {
			if (!running || paused || !timers.contains(t))
				continue;
			float fireDt = dt;
			if (t.interval > 0) {
				t.elapsed += dt;
				if (t.elapsed < t.interval)
					continue;
				fireDt = t.elapsed;
				t.elapsed = 0;
			}
			if (t.callback != null) {
				t.callback.update(fireDt);
				continue;
			}
			try {
				t.method.invoke(this, fireDt);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				throw new RuntimeException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void tickActions(float dt) {
		for (CCAction a : new ArrayList<>(actions)) {
			if (!running || paused || !actions.contains(a))
				continue;
			a.step(dt);
			if (a.isDone() && actions.remove(a))
				a.stop();
		}
	}
}
