/*
 * The test starts the game and checks the data Game reads by joining values from its getters into
 * strings and comparing each with the expected text. These cover every level, the difficulties,
 * level 7's texts, enemies, obstacles and bonuses, the bonus infos, the durations and the enemy
 * types. Because the compared strings are built here, a change in order, naming or number format
 * fails the test.
 */
package com.ralverix.spiderrider;

import static org.junit.Assert.assertEquals;

import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Level;
import com.ralverix.spiderrider.dataclasses.Player;

import java.util.stream.Collectors;

import org.junit.Test;

/** Game reads the level data as the XML gives it. */
public class GameDataTest extends GameTestBase {
	@Test
	public void gameReadsLevelsDifficultiesBonusInfosDurationsAndEnemyTypes() {
		// GameTestBase clears the static singletons before each test, so the data seen here comes
		// from this start of the activity.
		startGame();
		Game g = Game.sharedGame();

		// Each level reads identity:difficulty:mode:background:time:percent in list order; for
		// example, level 7 is on difficulty 0 with time 180 and percent 75.
		assertEquals("1:0:LevelModeNormal:branches.png:0:60 2:0:LevelModeNormal:flowers.png:0:65 "
				+ "3:0:LevelModeNormal:leaf.png:120:65 4:0:LevelModeSnow:nest.png:0:70 5:0:LevelModeFog:spiders_web.png:150:70 "
				+ "6:0:LevelModeNight:wall.png:0:70 7:0:LevelModeNormal:branches.png:180:75 8:0:LevelModeSnow:flowers.png:0:75 "
				+ "9:0:LevelModeFog:leaf.png:150:75 10:0:LevelModeNight:nest.png:180:80 11:1:LevelModeNormal:spiders_web.png:0:70 "
				+ "12:1:LevelModeSnow:wall.png:150:70 13:1:LevelModeFog:branches.png:0:70 14:1:LevelModeNight:flowers.png:180:75 "
				+ "15:1:LevelModeNormal:leaf.png:150:75 16:1:LevelModeSnow:nest.png:0:75 17:1:LevelModeFog:spiders_web.png:180:75 "
				+ "18:1:LevelModeNight:wall.png:0:80 19:1:LevelModeNormal:branches.png:180:80 20:1:LevelModeFog:flowers.png:240:80",
				g.getLevels().stream().map(l -> l.getIdentity() + ":" + l.getDifficulty() + ":" + l.getMode() + ":"
						+ l.getBackground() + ":" + l.getTime() + ":" + l.getPercentToComplete()).collect(Collectors.joining(" ")));
		// The string above gives difficulty 1 to levels 11 through 20, which makes ten levels
		// starting with 11.
		assertEquals(10, g.getLevelsForDifficulty(1).size());
		assertEquals(11, g.getLevelsForDifficulty(1).get(0).getIdentity());
		assertEquals("Easy Hard", g.getDifficulties().stream().map(d -> d.getName()).collect(Collectors.joining(" ")));

		Level l7 = g.levelByID(7);
		// The intro text keeps its #newline; marker as read; AssetsTest splits the lines on it.
		assertEquals("Level 7 L7 Here is a wall and an electric barrier.#newline;A bomb clears the birds near you. {3=1, 4=1}",
				l7.getName() + " " + l7.getAbbreviatedName() + " " + l7.getIntroText() + " " + l7.getEnemies());
		assertEquals("[Obstacle type=ObstacleTypeWall x1=50.000000 x2=50.000000 y1=30.000000 y2=70.000000 on=0 off=0 start=0, "
				+ "Obstacle type=ObstacleTypeElectricalBarrier x1=20.000000 x2=45.000000 y1=25.000000 y2=25.000000 on=4 off=2 start=1]",
				l7.getObstacles().toString());
		assertEquals("[Bonus type=BonusFly x=30.000000 y=60.000000 start=0 duration=0, "
				+ "Bonus type=BonusBomb x=70.000000 y=40.000000 start=4 duration=30]", l7.getBonuses().toString());

		assertEquals("BonusIncreaseSpeed:Speed:1 BonusExtraLife:Extra life:3 BonusShield:Shield:2 BonusBomb:Bomb:2 "
				+ "BonusLight:Light:1 BonusRadar:Radar:1 BonusElectroCute:Lightning:3 BonusIgnoreTheLine:Ignore the line:2",
				g.getBonusInfos().stream().map(b -> b.getType() + ":" + b.getName() + ":" + b.getCost()).collect(Collectors.joining(" ")));
		// The keys are bonus type values, which AssetsTest compares with getType().getValue().
		assertEquals("{0=10.0, 1=8.0, 2=6.0, 4=10.0, 6=10.0, 7=10.0, 8=8.0, 9=8.0}", g.getDurations().toString());
		assertEquals("1:_bat.png:[] 2:_bat_cloak.png:[2] 3:_bat_jump.png:[1] 4:_bat_stone.png:[0]",
				g.getEnemyTypes().stream().map(e -> e.getIdentity() + ":" + e.getGraphics() + ":" + e.getSpecialActions())
						.collect(Collectors.joining(" ")));
		// A fresh player reports 1 from getLevelUnlocked.
		assertEquals("allLevelsUnlocked false", 1, Player.sharedPlayer().getLevelUnlocked());
	}
}
