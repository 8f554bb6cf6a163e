/*
 * Draws one game scene as a cocos2d layer and keeps its sprites in step with the state of the
 * spider, enemies, bonuses and obstacles passed in. The constructor adds the spider, obstacles and
 * enemies as children and sets up a snow, fog or night overlay for the level mode; bonuses are
 * added later, only when they turn active. update() is meant to run repeatedly: it compares
 * current statuses with remembered old ones so animations start or stop once per change, drops
 * dead enemies and bonuses, and keeps the overlays and shield on the spider. It also hands the
 * game field's draw mode to one of three line bonuses at a time, and because the lists are shared
 * with the caller, the removals made here are seen there.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.dataclasses.BonusVisual.BonusVisualStatus;
import com.ralverix.spiderrider.dataclasses.EnemyVisual.EnemyVisualStatus;
import com.ralverix.spiderrider.dataclasses.Enums.BonusType;
import com.ralverix.spiderrider.dataclasses.Enums.EnemySpecialAction;
import com.ralverix.spiderrider.dataclasses.Enums.LevelMode;
import com.ralverix.spiderrider.dataclasses.Enums.ObstacleType;
import com.ralverix.spiderrider.dataclasses.SpiderVisual.SpiderCutStatus;
import com.ralverix.spiderrider.dataclasses.SpiderVisual.SpiderVisualStatus;
import com.ralverix.spiderrider.utility.ResourceManager;
import com.ralverix.spiderrider.views.OSParticleSystemSnowTop;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GameView extends CCLayer {
	
	/**
	 * Cut-line children carry tags from this value upward; clearViewFromAllTextures removes
	 * dashedLinesCount of them.
	 */
	final int kStartDashedLineTag = 10;
	final float kStartElectricalLineTag = 1000;
	final float spriteGreenDashedLineWidth = 1.f;
	final float spriteGreenDashedLineHeight = 2.f;
	/**
	 * Night overlay scale without BonusLight; kExtraLightRadius is the scale while BonusLight is
	 * active.
	 */
	final float kNormalLightRadius = 3.f;
	final float kModeScaleNormal = 3.f;
	final float kExtraLightRadius = 45.f;
	/**
	 * Z-order of the level-mode overlay, which puts it below the spider added at 5.
	 */
	final int depthLevelModeTexture = 3;
	final int depthCutPathTexture = 0;
	
	/**
	 * Scale of the night overlay; oldLightRadius keeps the last applied value, so setScale runs
	 * only when the scale changes.
	 */
	double currentLightRadius;
	double oldLightRadius;
	/**
	 * Last spider visual status acted on; update compares against it so stop, start and death each
	 * run once per transition.
	 */
	SpiderVisual.SpiderVisualStatus oldSpiderVisualStatus = SpiderVisualStatus.SpiderVisualStatusNotMoving;
	/**
	 * Which line bonus currently owns the game field's draw mode; the initial BonusBomb and the
	 * later BonusIncreaseSpeed match none of the three bonus branches in update, so they stand for
	 * no active line bonus.
	 */
	BonusType currentActiveVisualBonus = BonusType.BonusBomb;
	public OSParticleSystemSnowTop snow = null;
	
	/**
	 * Scratch lists reused on each update to collect items removed after iteration, because
	 * removing from an ArrayList inside its for-each loop throws ConcurrentModificationException.
	 */
	ArrayList<EnemyVisual> enemiesToDelete = new ArrayList<EnemyVisual>();
	ArrayList<BonusVisual> bonusesToDelete = new ArrayList<BonusVisual>();

	public CCSprite spriteFog;	
	public CCSprite spriteNight;
	boolean once = false;

	public SpiderVisual spider;
	public ArrayList<ObstacleVisual> obstacles;
	public ArrayList<EnemyVisual> enemies;
	public ArrayList<BonusVisual> bonuses;
	GameField gameField;
	CCLayer texturedLine;
	
	LevelMode levelMode;
	int dashedLinesCount;
	CCSprite shield;
	/**
	 * True while the shield sprite is a child, so it is created once and removed once.
	 */
	boolean shieldIsActive;
	
	
	public GameView(SpiderVisual _spider, GameField _gameField, ArrayList<ObstacleVisual> _obstacles, ArrayList<EnemyVisual> _enemies, ArrayList<BonusVisual> _bonuses, LevelMode _levelMode) {
		super();
		
		texturedLine = CCLayer.node_2();
		
    	// Lists are stored by reference, not copied, so the caller and this view share them.
    	spider = _spider;
		gameField = _gameField;
		obstacles = _obstacles;
		enemies = _enemies;
		bonuses = _bonuses;
		levelMode = _levelMode;
		
		// Add spider
		this.addChild(spider, 5);
		
		// Add obstacles
		for (ObstacleVisual _obstacle : obstacles)
			this.addChild(_obstacle, (int)ObstacleVisual.depthObstacle);
		
		// Add enemies
		for (EnemyVisual _enemy : enemies)
			this.addChild(_enemy, (int)_enemy.depthEnemy);
		
		// Add mode
		initMode();
		
		dashedLinesCount = 0;
		shieldIsActive = false;
	}

	

	
	/**
	 * Only snow, fog and night get an overlay; any other mode adds nothing and leaves spriteFog
	 * and spriteNight null, which update only reads in their own mode.
	 */
	private void initMode() {

		switch (levelMode) {
		case LevelModeSnow:
			initSnow();
			break;
		case LevelModeFog:
			initFog();
			break;
		case LevelModeNight:
			initNight();
			break;

		default:
			break;
		}

	}
	
	private void initSnow() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		// Removes an earlier snow system so a second call does not stack two.
		if (snow != null) {
			this.removeChild(snow, true);
		}
		snow = new OSParticleSystemSnowTop();
		// Placed at 30% of screen width and half its height.
		snow.setPosition(screenSize.width*0.3f, screenSize.height*0.5f);
		this.addChild(snow, depthLevelModeTexture);		
	}

	void initNight() {
		
		// The overlay starts centered on the spider at scale 3; update keeps it centered and
		// switches to 45 under BonusLight.
		currentLightRadius = kNormalLightRadius;
		
		spriteNight = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName("sr_game_background_night.png")));
		spriteNight.setAnchorPoint(0.5f, 0.5f);
		spriteNight.setPosition(spider.getPosition().x, spider.getPosition().y);
		// Change scale 
		spriteNight.setScale((float)currentLightRadius);
		
		// Add sprite to view
		this.addChild(spriteNight, depthLevelModeTexture);
		// Records the applied scale so the change check in update starts in sync.
		oldLightRadius = currentLightRadius;
	}

	void initFog() {
		
		spriteFog = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName("sr_game_background_fog.png")));
		spriteFog.setAnchorPoint(0.5f, 0.5f);
		spriteFog.setPosition(spider.getPosition().x, spider.getPosition().y);
		// Change scale 
		spriteFog.setScale(kModeScaleNormal);
		
		// Add sprite to view
		this.addChild(spriteFog, depthLevelModeTexture);			

	}

	public void update() {
		
		// Rotation in degrees follows direction: Up 0, Right 90, Down 180, Left 270; any other
		// value leaves rotation as it is.
		switch (spider.getDirection()) {
		case Up:
			spider.setRotation(0);
			break;
		case Right:
			spider.setRotation(90);
			break;
		case Down:
			spider.setRotation(180);
			break;
		case Left:
			spider.setRotation(270);
			break;
		default:
			break;
		}
		
		
		// Update spider 
		if (spider.getCutStatus().equals(SpiderCutStatus.SpiderCutStatusNormal) && (spider.getActiveBonuses().containsKey(BonusType.BonusIgnoreTheLine.getValue()) || spider.getActiveBonuses().containsKey(BonusType.BonusElectroCute.getValue()))) {
			clearViewFromAllTextures();
		}
				
		if (!oldSpiderVisualStatus.equals(spider.getVisualStatus())) {
			
			if (spider.getVisualStatus().equals(SpiderVisualStatus.SpiderVisualStatusNotMoving)) {
				spider.stopMoving();
			}else if (spider.getVisualStatus().equals(SpiderVisualStatus.SpiderVisualStatusMoving)) {
				spider.startMoving();
			}else if (spider.getVisualStatus().equals(SpiderVisualStatus.SpiderVisualStatusDying)) {
				// Dying also clears cut-line textures and resets all draw modes, so no bonus
				// drawing outlives the death.
				spider.startDeathAnimationWithInitialPosition(gameField.getLeftBottomPoint());
				clearViewFromAllTextures();
				gameField.resetAllDrawModes();
			}
			
			oldSpiderVisualStatus = spider.visualStatus;
			
		}
		
		
		// Update obstacles
		for (ObstacleVisual barrier : obstacles) {
			
			// Only electrical barriers animate; they start or stop when their electrical status
			// differs from the one stored on the last change.
			if (barrier.getObstacle().getType().equals(ObstacleType.ObstacleTypeElectricalBarrier)) {
				// Animate barriers			
				
				if (!barrier.getElectricalStatus().equals(barrier.oldElectricalStatus)) {
					
					if (barrier.getElectricalStatus().equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay)) {
						// Turn on animation
						barrier.startAnimation();				
					}else if (barrier.getElectricalStatus().equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause)) {
						// Turn off animation
						barrier.stopAnimation();				
					}
					// Update old electrical status
					barrier.setOldElectricalStatus(barrier.getElectricalStatus());
					
				}
					
			}
		
		}
		
		
		// Update enemies
		enemiesToDelete.clear();
		for (EnemyVisual _enemy : enemies) {

			// Enemies whose type identity is -2 are added as children here and then set to -1, so
			// the add happens once.
			if (_enemy.getEnemyType().getIdentity() == -2) {
				this.addChild(_enemy, (int)_enemy.depthEnemy);
				_enemy.enemyType.identity = -1;
			}
			
			// Dead enemies are made fully opaque and start their death animation only when
			// identity is above -1 and user data is absent or not 16; all are queued for removal,
			// and continue skips the position sync.
			if (_enemy.getEnemyVisualStatus().equals(EnemyVisualStatus.Dead)) {
				// Set enemy death
				_enemy.setOpacity(255);
				
				// Animate enemy
				if (_enemy.getEnemyType().getIdentity() > -1 && (_enemy.getUserData() == null || (Integer)_enemy.getUserData() != 16) )  {
					_enemy.setEnemyVisualStatus(EnemyVisualStatus.DeadStrted);
					_enemy.startDeathAnimation();
				}
				
				
				// Add enemy to array of depricated enemies
				enemiesToDelete.add(_enemy);
				continue;				
			}
			
			
			if (_enemy.getEnemyVisualStatus().equals(EnemyVisualStatus.Cloaked)) {
				_enemy.setOpacity(0);
			}else if (!_enemy.getEnemyType().getSpecialActions().contains(EnemySpecialAction.EnemySpecialActionDropStone.getValue()) && (_enemy.getJumpStatus().equals(EnemyVisualStatus.WillJump) || _enemy.getJumpStatus().equals(EnemyVisualStatus.DidJump)) && !_enemy.oldEnemyStatus.equals(EnemyVisualStatus.WillJump) && !_enemy.oldEnemyStatus.equals(EnemyVisualStatus.DidJump)) {
				_enemy.startPreTeleportAnimation();
				_enemy.oldEnemyStatus = _enemy.getJumpStatus();
			}
			
			// The pulse sets the opacity while the enemy jumps, and stops once it is back to Alive.
			if (_enemy.getEnemyVisualStatus().equals(EnemyVisualStatus.Alive) && _enemy.getJumpStatus().equals(EnemyVisualStatus.Alive)) {				
					_enemy.stopPreTeleportAnimation();
					_enemy.setOpacity(255);
					_enemy.oldEnemyStatus = EnemyVisualStatus.Alive;
			}
			
			// Copies the model coordinates onto the sprite on every call.
			_enemy.setPosition((float)_enemy.getX(), (float)_enemy.getY());
			
		}
		
		// Remove dead enemies
		for (EnemyVisual _enemy : enemiesToDelete) {
			// Each dead enemy leaves both the layer and the shared enemies list, after iteration
			// is over.
			this.removeChild(_enemy, true);
			enemies.remove(_enemy);
		}
		
		// Update bonuses
		bonusesToDelete.clear();
		for (BonusVisual _bonus : bonuses) {
			// Bonuses react only on a status change: Active adds the sprite at depth 2 and
			// animates it, while Dead stops it, removes the sprite and queues it for removal from
			// the list.
			if (!_bonus.oldBonusVisualStatus.equals(_bonus.getBonusVisualStatus())) {


				if (_bonus.getBonusVisualStatus().equals(BonusVisualStatus.BonusVisualStatusActive)) {	
					// Add to view
					this.addChild(_bonus, 2);
					// Start animation
					_bonus.startAnimation();
					_bonus.oldBonusVisualStatus = BonusVisualStatus.BonusVisualStatusActive;					
				}else if (_bonus.getBonusVisualStatus().equals(BonusVisualStatus.BonusVisualStatusDead)) {	
					// Stop animation
					_bonus.stopAnimation();
					// Add bonus to array of depricated bonuses
					bonusesToDelete.add(_bonus);
					// Remove sprite from view
					this.removeChild(_bonus, true);					

				}
			}
		}

		// Remove depricated bonuses
		bonuses.removeAll(bonusesToDelete);
		
		// Update level mode 
		if (levelMode.equals(Enums.LevelMode.LevelModeNight)) {
			// The overlay follows the spider so the visible area moves with it.
			spriteNight.setPosition(CGPoint.ccp(spider.getPosition().x, spider.getPosition().y));
		}
		if (levelMode.equals(Enums.LevelMode.LevelModeFog)) {
			spriteFog.setPosition(CGPoint.ccp(spider.getPosition().x, spider.getPosition().y));
		}



		// The shield sprite is created on the first call with the bonus active and only
		// repositioned after that.
		if (spider.isBonusActive(BonusType.BonusShield.getValue())) {
			if (!shieldIsActive) {
				shield = CCSprite.sprite(ResourceManager.getPrefixedFileName("game_objects/sr force field/force_field_yellow.png"));
				this.addChild(shield);
				shieldIsActive = true;
			}
			shield.setPosition(CGPoint.ccp(spider.getPosition().x, spider.getPosition().y));
			
		}else if (shieldIsActive) {
			removeChild(shield, true);
			shieldIsActive =  false;
		}
		
		// BonusLight && BonusRadar handling
		if (spider.isBonusActive(BonusType.BonusLight.getValue()) && levelMode.equals(LevelMode.LevelModeNight)) {

			currentLightRadius = kExtraLightRadius;
			// Scale changes only on the call where BonusLight toggles, for example from 3 to 45
			// when it starts.
			if (currentLightRadius != oldLightRadius) {
				spriteNight.setScale((float)currentLightRadius);				
				oldLightRadius = currentLightRadius;
			}
		}else if (!spider.isBonusActive(BonusType.BonusLight.getValue()) && levelMode.equals(LevelMode.LevelModeNight)) {
			currentLightRadius = kNormalLightRadius;
			if (currentLightRadius != oldLightRadius) {
				spriteNight.setScale((float)currentLightRadius);				
				oldLightRadius = currentLightRadius;
			}
		}
		
		// While Radar is active the fog or night overlay drops to z-order 0; otherwise it goes
		// back to depthLevelModeTexture on every call.
		if (spider.isBonusActive(BonusType.BonusRadar.getValue()) && (levelMode.equals(LevelMode.LevelModeNight) || levelMode.equals(LevelMode.LevelModeFog))) {
			if (levelMode.equals(LevelMode.LevelModeNight)) {
				reorderChild(spriteNight, 0);
			}else if (levelMode.equals(LevelMode.LevelModeFog)) {
				reorderChild(spriteFog, 0);
			}
		}else if (!spider.isBonusActive(BonusType.BonusRadar.getValue()) && (levelMode.equals(LevelMode.LevelModeNight) || levelMode.equals(LevelMode.LevelModeFog))) {
			if (levelMode.equals(LevelMode.LevelModeNight)) {
				reorderChild(spriteNight, depthLevelModeTexture);
			}else if (levelMode.equals(LevelMode.LevelModeFog)) {
				reorderChild(spriteFog, depthLevelModeTexture);
			}
		}
		
		// BonusMire handling
		if (spider.isBonusActive(BonusType.BonusMire.getValue())) {
			
			// Mire is checked first and takes priority: on activation it strips ElectroCute and
			// IgnoreTheLine from the spider and resets all draw modes before setting its own, and
			// the two branches below skip while Mire is current.
			if (!currentActiveVisualBonus.equals(BonusType.BonusMire)) {
				// Turn off other bonuses
				spider.removeBonus(BonusType.BonusElectroCute.getValue());
				spider.removeBonus(BonusType.BonusIgnoreTheLine.getValue());
				// Reset gameField drawing methods
				gameField.resetAllDrawModes();
				// Add BonusMire drawing method
				gameField.setDrawModeForBonusType(BonusType.BonusMire);
				currentActiveVisualBonus = BonusType.BonusMire;
			}
			
		}else if (currentActiveVisualBonus.equals(BonusType.BonusMire)) {			
			gameField.removeDrawModeForBonusType(BonusType.BonusMire);
			currentActiveVisualBonus = BonusType.BonusIncreaseSpeed;			
		}
		
		// BonusIgnoreTheLine handling
		if (spider.isBonusActive(BonusType.BonusIgnoreTheLine.getValue()) && !currentActiveVisualBonus.equals(BonusType.BonusMire)) {
						
			// Switching in from another bonus removes ElectroCute and resets draw modes; the draw
			// mode is set only on that switch.
			if (!currentActiveVisualBonus.equals(BonusType.BonusIgnoreTheLine)) {
				// Turn off other bonuses
				spider.removeBonus(BonusType.BonusElectroCute.getValue());
				// Reset gameField drawing methods
				gameField.resetAllDrawModes();
				// Add BonusIgnoreTheLine drawing method
				gameField.setDrawModeForBonusType(BonusType.BonusIgnoreTheLine);
			}
			
			
			currentActiveVisualBonus = BonusType.BonusIgnoreTheLine;
			
		}else if (!spider.isBonusActive(BonusType.BonusIgnoreTheLine.getValue()) && currentActiveVisualBonus.equals(BonusType.BonusIgnoreTheLine)) {
			// On expiry the cut-line textures are cleared and this bonus's draw mode is removed.
			clearViewFromAllTextures();
			gameField.removeDrawModeForBonusType(BonusType.BonusIgnoreTheLine);
			currentActiveVisualBonus = BonusType.BonusIncreaseSpeed;
		}
		
		// BonusElectroCute handling
		if (spider.isBonusActive(BonusType.BonusElectroCute.getValue()) && !currentActiveVisualBonus.equals(BonusType.BonusMire)) {
			
			// Switching in removes IgnoreTheLine, resets draw modes and clears textures; unlike
			// IgnoreTheLine, the ElectroCute draw mode is set again on every call while it stays
			// active.
			if (!currentActiveVisualBonus.equals(BonusType.BonusElectroCute)) {
				// Turn off other bonuses
				spider.removeBonus(BonusType.BonusIgnoreTheLine.getValue());
				// Reset gameField drawing methods
				gameField.resetAllDrawModes();
				// Remove textured boxes
				clearViewFromAllTextures();
			}
			
			// Save current active visual bonus
			currentActiveVisualBonus = BonusType.BonusElectroCute;
			// Add BonusElectroCute drawing method
			gameField.setDrawModeForBonusType(BonusType.BonusElectroCute);
			
		}else if (!spider.isBonusActive(BonusType.BonusElectroCute.getValue()) && currentActiveVisualBonus.equals(BonusType.BonusElectroCute)) {
			// Remove BonusElectroCute drawing method
			gameField.removeDrawModeForBonusType(BonusType.BonusElectroCute);
			// Save current active visual bonus
			currentActiveVisualBonus = BonusType.BonusIncreaseSpeed;
		}

	}

	public SpiderVisual getSpider() {
		return spider;
	}

	public GameField getGameField() {
		return gameField;
	}

	/**
	 * Returns the same list that update shrinks as bonuses die.
	 */
	public ArrayList<BonusVisual> getBonuses() {
		return bonuses;
	}
	
	public ArrayList<ObstacleVisual> getObstacles() {
		return obstacles;
	}

	public ArrayList<EnemyVisual> getEnemies() {
		return enemies;
	}
	
	
	
	// Cut line handling
	private void clearViewFromAllTextures() {
		// Removes tags counted up from kStartDashedLineTag, so a count of 3 removes tags 10, 11
		// and 12; with the count reset to 0, the loop does nothing until the count grows.
		removeTexturedLinesFromTag(kStartDashedLineTag, dashedLinesCount);
		dashedLinesCount = 0;
		
	}
	
	private void removeTexturedLinesFromTag(int _tag, int _count) {

		// Remove all children with consecutive tags starting at _tag
		for (int tag = _tag; tag < _tag + _count; tag++) {
			removeChildByTag(tag, true);
		}
		
	}
}
