/*
 * Holds one level's settings: identity, difficulty, mode, background, time, completion percentage,
 * texts, and the enemies, obstacles and bonuses it contains. The single constructor sets every
 * field and the getters read them; toString writes them all on one line.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.dataclasses.Enums.LevelMode;

import java.util.ArrayList;
import java.util.HashMap;

public class Level {
	
	int identity;
	int difficulty;
	/**
	 * These defaults are always overwritten, since the only constructor assigns every field.
	 */
	LevelMode mode = LevelMode.LevelModeNight;
	String background;
	public int time;
	int percentToComplete;
	String name = " ";
	String introText = " ";
	String abbreviatedName = " ";
	HashMap<Integer, Integer> enemies = new HashMap<Integer, Integer>();
	ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();
	ArrayList<Bonus> bonuses = new ArrayList<Bonus>();
	
	@Override
	public String toString() {
		// Formats every field in one line; mode and the three collections must be non-null, or
		// their toString calls throw.
		return String
				.format("Level identity=%d difficulty=%d mode=%s background=%s time=%d"
						+ " percentToComplete=%d name=%s introText=%s enemies=%s obstacles=%s bonuses=%s abbrName=%s",
						identity, difficulty, mode.toString(), background,
						time, percentToComplete, name, introText,
						enemies.toString(), obstacles.toString(), bonuses.toString(), abbreviatedName);
	}
	


	public int getIdentity() {
		return identity;
	}



	public int getTime() {
		return time;
	}



	public String getName() {
		return name;
	}



	public String getIntroText() {
		return introText;
	}

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public ArrayList<Obstacle> getObstacles() {
		return obstacles;
	}

	

	/**
	 * Returns the map passed to the constructor, not a copy.
	 */
	public HashMap<Integer, Integer> getEnemies() {
		return enemies;
	}



	/**
	 * Returns the level's own copy made in the constructor: changes to the caller's original list
	 * don't reach it, but changes made through this getter do.
	 */
	public ArrayList<Bonus> getBonuses() {
		return bonuses;
	}



	public LevelMode getMode() {
		return mode;
	}

	public int getPercentToComplete() {
		return percentToComplete;
	}



	public int getDifficulty() {
		return difficulty;
	}



	public String getBackground() {
		return background;
	}



	public Level(int _identity, int _difficulty, LevelMode _mode,
			String _background, int _time, int _percentToComplete, String _name, String _introText, HashMap<Integer, Integer> _enemies, ArrayList<Obstacle> _obstacles, ArrayList<Bonus> _bonuses, String abbrName) {
		super();
		
		this.identity = _identity;
		this.difficulty = _difficulty;
		this.mode = _mode;
		this.background = _background;
		this.time = _time;
		this.percentToComplete = _percentToComplete;
		this.name = _name;
		this.introText = _introText;
		this.enemies = _enemies;
		this.obstacles = _obstacles;
		// Only bonuses are copied; enemies and obstacles stay shared with the caller, so later
		// edits to those inputs show in the level.
		this.bonuses = new ArrayList<Bonus>(_bonuses);
        this.abbreviatedName = abbrName;
		
	}

}
