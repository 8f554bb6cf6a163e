/* Stand-in for the engine's CCTouchDispatcher: hands the GL view's touches to layers by priority. */
package org.cocos2d.events;

import android.view.MotionEvent;

import org.cocos2d.layers.CCLayer;

import java.util.ArrayList;

public class CCTouchDispatcher {
	private static class Handler {
		CCLayer delegate;
		int priority;
		boolean swallows;
	}

	private static CCTouchDispatcher sharedDispatcher;
	/** By priority, lower numbers first; equal ones in the order they were added. */
	private final ArrayList<Handler> handlers = new ArrayList<>();
	/** Those that claimed the current touch. */
	private final ArrayList<Handler> claimed = new ArrayList<>();

	public static CCTouchDispatcher sharedDispatcher() {
		if (sharedDispatcher == null)
			sharedDispatcher = new CCTouchDispatcher();
		return sharedDispatcher;
	}

	/** A delegate that claims a touch on began gets its moves and end; swallowing stops the rest. */
	public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
		if (find(delegate) != null)
			return;
		Handler h = new Handler();
		h.delegate = delegate;
		h.priority = priority;
		h.swallows = swallowsTouches;
		int i = handlers.size();
		while (i > 0 && handlers.get(i - 1).priority > priority)
			i--;
		handlers.add(i, h);
	}

	public void removeDelegate(CCLayer delegate) {
		Handler h = find(delegate);
		handlers.remove(h);
		claimed.remove(h);
	}

	private Handler find(CCLayer delegate) {
		for (Handler h : handlers)
			if (h.delegate == delegate)
				return h;
		return null;
	}

	/** Called by the GL view with each of its touch events. */
	public void touchesEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			claimed.clear();
			for (Handler h : new ArrayList<>(handlers)) {
				if (handlers.contains(h) && h.delegate.ccTouchesBegan(event)) {
					claimed.add(h);
					if (h.swallows)
						break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (Handler h : new ArrayList<>(claimed))
				if (claimed.contains(h))
					h.delegate.ccTouchesMoved(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ArrayList<Handler> done = new ArrayList<>(claimed);
			claimed.clear();
			for (Handler h : done) {
				if (!handlers.contains(h))
					continue;
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					h.delegate.ccTouchesEnded(event);
				else
					h.delegate.ccTouchesCancelled(event);
			}
			break;
		default:
			break;
		}
	}
}
