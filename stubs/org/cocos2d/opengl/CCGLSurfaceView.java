/* Stand-in for the engine's CCGLSurfaceView: a GLSurfaceView without renderer; touches to CCTouchDispatcher. */
package org.cocos2d.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends GLSurfaceView {
	public CCGLSurfaceView(Context context) {
		super(context);
	}

	/** Runs after any OnTouchListener that returned false; claims every event. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCTouchDispatcher.sharedDispatcher().touchesEvent(event);
		return true;
	}
}
