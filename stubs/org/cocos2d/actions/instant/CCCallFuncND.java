/* Stand-in for the engine's CCCallFuncND: calls target.selector(node, data) by reflection, once. */
package org.cocos2d.actions.instant;

public class CCCallFuncND extends CCCallFuncN {
	private final Object data;

	protected CCCallFuncND(Object target, String selector, Object data) {
		super(target, selector);
		this.data = data;
	}

	/** The selector names a public method of target taking two Objects (the node and data). */
	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	@Override
	protected void execute() {
		call(new Class<?>[] { Object.class, Object.class }, target, data);
	}
}
