/* Stand-in for the engine's CCCallFuncN: calls target.selector(node) by reflection, once. */
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

import java.lang.reflect.InvocationTargetException;

public class CCCallFuncN extends CCFiniteTimeAction {
	protected final Object callTarget;
	protected final String selector;
	private boolean done;

	protected CCCallFuncN(Object target, String selector) {
		callTarget = target;
		this.selector = selector;
	}

	/** The selector names a public method of target taking one Object (the node). */
	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	public static CCCallFuncN action_2(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	@Override
	public void startWithTarget(CCNode aTarget) {
		super.startWithTarget(aTarget);
		done = false;
	}

	@Override
	public void step(float dt) {
		update(1);
	}

	@Override
	public void update(float t) {
		done = true;
		execute();
	}

	@Override
	public boolean isDone() {
		return done;
	}

	protected void execute() {
		call(new Class<?>[] { Object.class }, target);
	}

	/** Calls the public method selector(types) of callTarget; its exceptions pass through. */
	protected void call(Class<?>[] types, Object... args) {
		try {
			callTarget.getClass().getMethod(selector, types).invoke(callTarget, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
