/*
 * Loads the game's static content once from a bundled XML resource and serves it through a
 * process-wide singleton. sharedGame builds the instance, runs load, and only then publishes it.
 * load fills the enemy type, level, bonus info, difficulty and bonus duration collections in that
 * order, may raise the player's unlocked level, and saves the player. The getters then hand out
 * the live lists, so every caller shares one copy of this data. Lookups scan the lists linearly
 * and return the first match.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.R;
import com.ralverix.spiderrider.utility.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cocos2d.nodes.CCDirector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Game {
	
	/**
	 * Volatile so the double-checked read in sharedGame sees a fully built instance once another
	 * thread has assigned it.
	 */
	static volatile Game _sharedGame = null;
	ArrayList<EnemyType> enemyTypes;
	ArrayList<Level> levels;
	ArrayList<BonusInfo> bonusInfos;
	HashMap<Integer, Double> durations;
	ArrayList<Difficulty> difficulties;
	
	final boolean FROM_FILE = true;
	final String XML_URL = "http://levels.example/game/levels.xml";

	/**
	 * Returns the single loaded instance, building it on first use under the class lock; the
	 * second null check stops two threads that both passed the first check from loading twice. If
	 * load throws an unchecked exception, the field stays null and the next call tries again.
	 */
	public static Game sharedGame() {
		
		if (_sharedGame == null) {
			synchronized (Game.class) {
				if(_sharedGame == null) {
					// Published only once loaded, so no other thread sees half-filled lists.
					Game game = new Game();
					game.load();
					game.showAllData();
					_sharedGame = game;
				}
			}
		}
		
		return _sharedGame;
	}

	/**
	 * Returns the live list, so changes made by the caller are seen by every other user of the
	 * singleton.
	 */
	public ArrayList<BonusInfo> getBonusInfos() {
		return bonusInfos;
	}
	
	/**
	 * Starts every collection empty; load must run before any getter returns useful data.
	 */
	public Game() {
		this.enemyTypes = new ArrayList<EnemyType>();
		this.levels = new ArrayList<Level>();
		this.bonusInfos = new ArrayList<BonusInfo>();
		this.durations = new HashMap<Integer, Double>();
		this.difficulties = new ArrayList<Difficulty>();
	}
	
	/**
	 * Reads every section with getElementsByTagName, which finds matching elements at any depth in
	 * document order. Only parser-setup, I/O and SAX errors are caught, and these keep whatever
	 * was parsed before the failure. A missing required attribute makes getNamedItem return null,
	 * and the chained getNodeValue then throws. A non-numeric value makes parseInt throw. Both
	 * escape load uncaught.
	 */
	private void load() {

		InputStream stream = CCDirector.theApp.getResources().openRawResource(R.raw.levels_2012_06_08);
		
		Document dom;
		DocumentBuilder builder;
	
		try {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			
			dom = builder.parse(stream);
			Element root = dom.getDocumentElement();
			
			// enemy types
			NodeList enemyTypes = root.getElementsByTagName("enemytype");
			// The id, graphics, speed, sound and repeat attributes are all required on each
			// enemytype; speed, id and repeat must be integers.
			for (int aE = 0; aE < enemyTypes.getLength(); aE++) {
				
				// id attribute
				String id = enemyTypes.item(aE).getAttributes().getNamedItem("id").getNodeValue();
				int intId = Integer.parseInt(id);
				
				// graphics name attribute
				String graphics = enemyTypes.item(aE).getAttributes().getNamedItem("graphics").getNodeValue();
				
				// speed attribute
				String speed = enemyTypes.item(aE).getAttributes().getNamedItem("speed").getNodeValue();
				int intSpeed = Integer.parseInt(speed);
				
				// sound attribute
				String sound = enemyTypes.item(aE).getAttributes().getNamedItem("sound").getNodeValue();
				
				// repeat attribute
				String repeat = enemyTypes.item(aE).getAttributes().getNamedItem("repeat").getNodeValue();
				int intRepeat = Integer.parseInt(repeat);
				
				// specialactions
				NodeList specialActions = enemyTypes.item(aE).getChildNodes();
				ArrayList<Integer> actions = new ArrayList<Integer>();
				
				for ( int sA = 0; sA < specialActions.getLength(); sA++) {
						NodeList specialActionsNodes = specialActions.item(sA).getChildNodes();
						
						if (specialActionsNodes != null) {
							for ( int actionsNode = 0; actionsNode < specialActionsNodes.getLength(); actionsNode++) {
							
							NamedNodeMap attrNode = specialActionsNodes.item(actionsNode).getAttributes();
							// Text and whitespace nodes have no attribute map, so they are skipped
							// here.
							if (attrNode != null) {
								Node attr = attrNode.getNamedItem("type");
								
								if (attr != null) {
									String type = attr.getNodeValue();
									actions.add(Integer.parseInt(type));
								}
							}
						}
					}
				}
				this.enemyTypes.add(new EnemyType(intId, graphics, intSpeed, actions, sound, intRepeat));
			}
			
			// levels
			NodeList levels = root.getElementsByTagName("level");
			
			for (int aL = 0; aL < levels.getLength(); aL++) {
				
				NamedNodeMap attrsNode = levels.item(aL).getAttributes();
				// Empty defaults cover a node without attributes, but the parseInt calls after the
				// child loop still need id, difficulty, mode, time and percentToComplete to hold
				// integers.
				String id = "", difficulty = "", background = "", time = "", percentToComplete = "", name = "", introText = "", mode = "", abbrName = ""; 
				
				if (attrsNode != null) {
					memberInit: {
						id = attrsNode.getNamedItem("id").getNodeValue();
						difficulty = attrsNode.getNamedItem("difficulty").getNodeValue();
						background = attrsNode.getNamedItem("background").getNodeValue();
						time = attrsNode.getNamedItem("time").getNodeValue();
						percentToComplete = attrsNode.getNamedItem("percentToComplete").getNodeValue();
						name = attrsNode.getNamedItem("name").getNodeValue();
						introText = attrsNode.getNamedItem("introText").getNodeValue();
						mode = attrsNode.getNamedItem("mode").getNodeValue();
						abbrName = attrsNode.getNamedItem("abbrName").getNodeValue();
					}
				}
				
				NodeList childNodes = levels.item(aL).getChildNodes();
				HashMap<Integer, Integer>enemiesMap = new HashMap<Integer, Integer>();
				ArrayList<Obstacle> obstaclesList = new ArrayList<Obstacle>();
				// Declared outside the child loops, so type and count carry over between enemy
				// entries: an entry that omits count reuses the previous entry's count. For
				// example, type 3 count 5 followed by type 4 with no count maps 3 to 5 and 4 to 5.
				int intType = 0;
				int intCount = 0;
				ArrayList<Bonus> bonusList = new ArrayList<Bonus>();
				
				for (int cN = 0; cN < childNodes.getLength(); cN++) {
					Node itemNode = childNodes.item(cN);
					String nodeName = itemNode.getNodeName();
					
					if(nodeName.equalsIgnoreCase("enemies")) {
						NodeList enemies = itemNode.getChildNodes();
						for (int n = 0; n < enemies.getLength(); n++) {
							NamedNodeMap attrs = enemies.item(n).getAttributes();
							if (attrs != null) {
								
								{
									Node typeNode = attrs.getNamedItem("type");
									if (typeNode != null) {
										String type = typeNode.getNodeValue();
										intType = Integer.parseInt(type);
									}
								}
								
								{
									Node countNode = attrs.getNamedItem("count");
									if (countNode != null) {
										String count = countNode.getNodeValue();
										intCount = Integer.parseInt(count);
									}
								}
							}
							
							// Pairs with a zero type or count are dropped; a repeated type
							// overwrites the earlier count.
							if ((intCount != 0) & (intType != 0)) {
								enemiesMap.put(intType, intCount);
							}
						}
					}
					
					if (nodeName.equalsIgnoreCase("obstacles")) {
						
						NodeList enemies = itemNode.getChildNodes();
						for (int n = 0; n < enemies.getLength(); n++) {
							Obstacle currentObstacle = null;
							NamedNodeMap attrs = enemies.item(n).getAttributes();
							
							if (attrs != null) {
								
								double dX1 = 0., dX2 = 0., dY1 = 0., dY2 = 0.; 
								int intOn = 0, intOff = 0, intStart = 0;
								Enums.ObstacleType currentObstacleType = null;
								
								// The type attribute is required on every obstacle element.
								String type = attrs.getNamedItem("type").getNodeValue();
								
								int intObstacleType = Integer.parseInt(type);
								
								// Only the electrical barrier and wall codes are recognised. Any
								// other code leaves the type null, and the equals call below then
								// throws.
								if (intObstacleType == Enums.ObstacleType.ObstacleTypeElectricalBarrier.getValue()) {
									currentObstacleType = Enums.ObstacleType.ObstacleTypeElectricalBarrier;
								}								
								if (intObstacleType == Enums.ObstacleType.ObstacleTypeWall.getValue()) {
									currentObstacleType = Enums.ObstacleType.ObstacleTypeWall;
								}

								{
									Node x1Node = attrs.getNamedItem("x1");
									if (x1Node != null) {
										String x1 = x1Node.getNodeValue();
										dX1 = Double.parseDouble(x1);
									}
								}
								
								{
									Node x2Node = attrs.getNamedItem("x2");
									if (x2Node != null) {
										String x2 = x2Node.getNodeValue();
										dX2 = Double.parseDouble(x2);
									}
								}
								
								{
									Node y1Node = attrs.getNamedItem("y1");
									if (y1Node != null) {
										String y1 = y1Node.getNodeValue();
										dY1 = Double.parseDouble(y1);
									}
								}
								
								{
									Node y2Node = attrs.getNamedItem("y2");
									if (y2Node != null) {
										String y2 = y2Node.getNodeValue();
										dY2 = Double.parseDouble(y2);
									}
								}
								
								{
									Node on = attrs.getNamedItem("on");
									if (on != null) {
										String onVal = on.getNodeValue();
										intOn = Integer.parseInt(onVal);
									}
								}
								
								{
									Node off = attrs.getNamedItem("off");
									if (off != null) {
										String offVal = off.getNodeValue();
										intOff = Integer.parseInt(offVal);
									}
								}
								
								{
									Node start = attrs.getNamedItem("start");
									if (start != null) {
										String startVal = start.getNodeValue();
										intStart = Integer.parseInt(startVal);
									}	
								}
								
								// Walls take only their endpoints. Barriers also take the on, off
								// and start timings, and each missing timing counts as 0, as does
								// any missing coordinate.
								if (currentObstacleType.equals(Enums.ObstacleType.ObstacleTypeWall)) {
									currentObstacle = new Obstacle(currentObstacleType, dX1, dX2, dY1, dY2);
								} 
								else {
									currentObstacle = new Obstacle(currentObstacleType, dX1, dX2, dY1, dY2, intOn, intOff, intStart);
								}
							}
							
							if (currentObstacle != null) {
								obstaclesList.add(currentObstacle);
							}
						}
					}
					
					if(nodeName.equalsIgnoreCase("bonuses")) {
						NodeList bonusesList = itemNode.getChildNodes();
						for (int b = 0; b < bonusesList.getLength(); b++) {
							NamedNodeMap attrs = bonusesList.item(b).getAttributes();
							if (attrs != null) {
								
								Bonus currentBonus = null;
								Enums.BonusType currentBonusType = null;
								double dX = 0;
								double dY = 0;
								int intStart = 0;
								int intDuration = 0;
								
								{
									Node typeNode = attrs.getNamedItem("type");
									if (typeNode != null) {
										String type = typeNode.getNodeValue();	
										int intBonusType = Integer.parseInt(type);
										// Finds the enum constant whose value equals the code. An
										// unknown or missing code leaves the type null, but the
										// bonus is still added with that null type.
										for (Enums.BonusType currBonusType : Enums.BonusType.values()) {
											if (intBonusType == currBonusType.getValue()) {
												currentBonusType = currBonusType;
												break;
											}
										}
									}
								}
								
								{
									Node xNode = attrs.getNamedItem("x");
									if (xNode != null) {
										String x = xNode.getNodeValue();
										dX = Double.parseDouble(x);
									}
								}
								
								{
									Node yNode = attrs.getNamedItem("y");
									if (yNode != null) {
										String y = yNode.getNodeValue();
										dY = Double.parseDouble(y);
									}
								}
								
								{
									Node startNode = attrs.getNamedItem("start");
									if (startNode != null) {
										String start = startNode.getNodeValue();
										intStart = Integer.parseInt(start);
									}
								}
								
								{
									Node durationNode = attrs.getNamedItem("duration");
									if (durationNode != null) {
										String duration = durationNode.getNodeValue();
										intDuration = Integer.parseInt(duration);
									}	
								}
								
								// Missing position, start or duration default to 0.
								currentBonus = new Bonus(currentBonusType, dX, dY, intStart, intDuration);						
								bonusList.add(currentBonus);
							}							
						}
					}
				}
				
				// id and difficulty
				int intIdentity = Integer.parseInt(id);
				int intDifficulty = Integer.parseInt(difficulty);
				
				// mode
				int intMode = Integer.parseInt(mode);
				Enums.LevelMode caseLevelMode = null;
				
				// An unknown mode code leaves the level mode null rather than failing.
				for (Enums.LevelMode lvlMode : Enums.LevelMode.values()) {
					if (intMode == lvlMode.getValue()) {
						caseLevelMode = lvlMode;
						break;
					}
				}
				
				// time
				int intTime = Integer.parseInt(time);
				
				// percentToComplete
				int intPercentToComplete = Integer.parseInt(percentToComplete);
				
				// Levels are kept in file order, which is the order getLevels and
				// getLevelsForDifficulty return them in.
				this.levels.add(new Level(intIdentity, intDifficulty, caseLevelMode, background, intTime, intPercentToComplete, name, introText, enemiesMap, obstaclesList, bonusList, abbrName));
			}
			
			// bonus infos
			NodeList bonusInfosList = root.getElementsByTagName("bonusinfo");
			
			// All four attributes are required; an unknown bonusType code gives a BonusInfo with a
			// null type.
			for (int b = 0; b < bonusInfosList.getLength(); b++) {
				NamedNodeMap attrs = bonusInfosList.item(b).getAttributes();
				String bonusType = attrs.getNamedItem("bonusType").getNodeValue();
				String name = attrs.getNamedItem("name").getNodeValue();
				String cost = attrs.getNamedItem("cost").getNodeValue();
				String desc = attrs.getNamedItem("description").getNodeValue();
				
				int intBonusType = Integer.parseInt(bonusType);
				int intCost = Integer.parseInt(cost);
				
				Enums.BonusType caseBonusType = null;
				
				for (Enums.BonusType currBonusType : Enums.BonusType.values()) {
					if (intBonusType == currBonusType.getValue()) {
						caseBonusType = currBonusType;
						break;
					}
				}
				
				this.bonusInfos.add(new BonusInfo(caseBonusType, name, intCost, desc));
			}
			
			// difficulties
			NodeList difficultiesList = root.getElementsByTagName("difficulty");
			
			// Each difficulty element needs an integer id and a name.
			for (int d = 0; d < difficultiesList.getLength(); d++) {
				NamedNodeMap attrs = difficultiesList.item(d).getAttributes();
				String id = attrs.getNamedItem("id").getNodeValue();
				String name = attrs.getNamedItem("name").getNodeValue();
				
				int intId = Integer.parseInt(id);
				
				Difficulty diff = new Difficulty(intId, name);
				difficulties.add(diff);
			}
			
			// alllevelsunlocked (only the first element is used)
			NodeList allLevelsUnlocked = root.getElementsByTagName("allLevelsUnlocked");
			
			for (int aLU = 0; aLU < allLevelsUnlocked.getLength(); aLU++) {
				NamedNodeMap attrs = allLevelsUnlocked.item(aLU).getAttributes();
				String value = attrs.getNamedItem("value").getNodeValue();
				boolean bValue = Boolean.parseBoolean(value);
				// True raises the unlock to the constant maximum. False writes back the player's
				// current value, so it never lowers progress.
				Player.sharedPlayer().setLevelUnlocked(bValue ? Constants.kMaxLevelUnlocked : Player.sharedPlayer().getLevelUnlocked());				
				break;
			}
			
			// bonusdurations
			NodeList bonusDurationsList = root.getElementsByTagName("bonusduration");
			
			for (int bD = 0; bD < bonusDurationsList.getLength(); bD++) {
				NamedNodeMap attrs = bonusDurationsList.item(bD).getAttributes();
				
				int bonusType = Integer.parseInt(attrs.getNamedItem("bonusType").getNodeValue());
				// The duration is read with parseInt and widened to double, so a fractional value
				// such as 2.5 throws instead of parsing. A repeated bonusType replaces the earlier
				// duration.
				double duration = Integer.parseInt(attrs.getNamedItem("duration").getNodeValue());
				
				durations.put(bonusType, duration);
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs whether parsing succeeded or not, so the resource stream is always
				// released.
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Reached after a caught parse or I/O error too, but not when an unchecked exception
		// escapes the try.
		Player.sharedPlayer().save();
	}
	
	/**
	 * Matches on the numeric code and returns a clone of the first match, so callers can change
	 * the result without touching the shared list. Returns null when no info has that code.
	 */
	public BonusInfo getBonusInfoByType(Enums.BonusType bonusType) {
		BonusInfo searchBonusInfo = null;
		
		for (BonusInfo currBonusInfo : bonusInfos) {
			if (bonusType.getValue() == currBonusInfo.getType().getValue()) {
				searchBonusInfo = currBonusInfo.clone();
				break;
			}
		}
		
		return searchBonusInfo;
	}
	
	/**
	 * Builds a new list on each call holding the shared Level objects whose difficulty equals the
	 * argument; returns an empty list if none match.
	 */
	public ArrayList<Level> getLevelsForDifficulty(int diffLevel) {
		ArrayList<Level> levels = new ArrayList<Level>();
		
		for (Level levl : this.levels) {
			if (levl.difficulty == diffLevel) {
				levels.add(levl);
			}
		}
		
		return levels;
	}

	/**
	 * Live list shared with all callers.
	 */
	public ArrayList<EnemyType> getEnemyTypes() {
		return enemyTypes;
	}
	
	public void showAllData() {
	}

	/**
	 * Maps the bonus type code to its duration from the bonusduration elements; codes not in the
	 * file have no entry.
	 */
	public HashMap<Integer, Double> getDurations() {
		return durations;
	}
	
	/**
	 * Returns the first level with the given identity, or null if none has it.
	 */
	public Level levelByID(int levelID) {
		
		Level level = null;
		
		for (Level curLevel : levels) {

			if (curLevel.getIdentity() == levelID ) {
				level = curLevel;
				break;
			}
		}
		
		return level;
	}
	
	/**
	 * Live list in file order; changes made by the caller affect every later lookup.
	 */
	public ArrayList<Level> getLevels() {
		return this.levels;
	}

	/**
	 * Live list in file order, one entry per difficulty element.
	 */
	public ArrayList<Difficulty> getDifficulties() {
		return difficulties;
	}
}
