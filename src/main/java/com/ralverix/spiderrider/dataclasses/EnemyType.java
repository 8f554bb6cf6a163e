/*
 * Holds one enemy kind's id, graphics name, movement speed, list of special-action ids, sound name
 * and repeat count. The constructor scales the speed by 1.3. getEffectIdByString maps a sound file
 * name to an effect id through a fixed per-instance table.
 */
package com.ralverix.spiderrider.dataclasses;

import java.util.ArrayList;
import java.util.HashMap;

public class EnemyType {
	
	int identity;
	String graphics;
	float speed;
	ArrayList<Integer> specialActions = new ArrayList<Integer>();
	double ambientTime = 0;
	String sound = "";
	int repeat;

	public EnemyType(int _identity, String _graphics, float _speed, ArrayList<Integer> _specialActions, String _sound, int _repeat) {
		this.identity = _identity;
		this.graphics = _graphics;
		// The stored speed is 1.3 times the argument, so passing 10 makes getSpeed() return 13.0.
		this.speed = _speed * 1.3f;
		// The list is stored by reference, so later changes the caller makes to it show through
		// getSpecialActions.
		this.specialActions = _specialActions;
		this.sound = _sound;
		this.repeat = _repeat;
		this.ambientTime = 0.0f;
	}
	
	public EnemyType() {
		this(0, "", 0.0f, new ArrayList<Integer>(), "", 0);
	}

	@Override
	public String toString() {
		return String.format("EnemyType identity=%d graphics=%s speed=%f specialActions=%s", identity,graphics,speed,specialActions.toString());
	}

	public int getIdentity() {
		return identity;
	}

	public String getGraphics() {
		return graphics;
	}

	public float getSpeed() {
		return speed;
	}

	public ArrayList<Integer> getSpecialActions() {
		return specialActions;
	}

	public String getSound() {
		return sound;
	}

	public int getRepeat() {
		return repeat;
	}
	
	// custom enemy move effects sound files and its effect ids
	// returns 666 id if not found effect name (need to add in map/dictionary)
	public int getEffectIdByString(String _effectName) {
		// Every name in the table currently maps to 0. Any other name, including null (HashMap
		// accepts null keys), falls through to 666.
		if (effectMap.containsKey(_effectName)) {
			return effectMap.get(_effectName);
		} else {
			return 666;
		}
	}
	
	 /**
	  * This is an anonymous HashMap subclass filled in its instance initializer, so each EnemyType
	  * builds its own seven-entry table.
	  */
	 HashMap<String, Integer> effectMap = new HashMap<String, Integer>() {{
        put("s1.ogg", 0);
        put("s2.ogg", 0);
        put("s3.ogg", 0);
        put("s4.ogg", 0);
        put("s5.ogg", 0);
        put("s6.ogg", 0);
        put("s7.ogg", 0);
    }};
}
