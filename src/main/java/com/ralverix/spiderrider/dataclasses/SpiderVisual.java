/*
 * Draws the player's spider as a layer that holds one scaled sprite, and tracks the bonuses that
 * affect it. startMoving loads the green and grey walk frames the first time it runs, then loops
 * one set on the sprite; stopMoving pauses the sprite and startMoving resumes it.
 * startDeathAnimationWithInitialPosition plays death frames and then calls
 * deathAnimationWasStopped, which moves the spider back, resets its state and restarts the walk.
 * Bonus timing uses three maps keyed by bonus type: elapsed time, current limit and base limit.
 * Callers add time through continueBonus and ask isBonusActive whether that time is still under
 * the limit.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class SpiderVisual extends CCLayer
{
	/**
	 * Walk frames, filled once by startMoving, five per list; the list at the same index in each
	 * set shows the same pose in green or grey.
	 */
	ArrayList <CCSpriteFrame> frames = null;
	ArrayList <CCSpriteFrame> framesGray = null;
	
	CCAnimation anim = null;
	CCAnimate animate = null;
	CCRepeatForever repeatAction = null;
	/**
	 * Scratch size and rect reused for every frame; startDeathAnimationWithInitialPosition cuts
	 * its frames with whatever texRect startMoving last set.
	 */
	CGSize texSize = CGSize.zero();
	CGRect texRect = CGRect.zero();
	CCTexture2D texStop = null;
	
	/**
	 * The death frames and the start animation are built once and reused, while callFunc is
	 * rebuilt on each death to carry that death's respawn point.
	 */
	ArrayList <CCSpriteFrame> framesDeath = null;
	CCAnimate start = null;
	CCCallFuncND callFunc = null;
	
	/**
	 * When true, startMoving loops the grey frames instead of the green ones.
	 */
	private boolean negativeBonusIsActive = false;
	public static final float kSpiderVelocity = 50.0f;
	
	public enum SpiderCutStatus
	{	
		SpiderCutStatusNormal(0),
		SpiderCutStatusCutting(1);
		
		SpiderCutStatus(){++value;}
		SpiderCutStatus(int value){this.value = value;}
		
		int value;
		public int getValue() {return value;}
	}
	
	public enum SpiderVisualStatus
	{	
		SpiderVisualStatusNotMoving(0),
		SpiderVisualStatusMoving(1),
		SpiderVisualStatusDying(2);
		
		SpiderVisualStatus(){++value;}
		SpiderVisualStatus(int value){this.value = value;}
		
		int value;
		public int getValue() {return value;}
	}
	
	public enum SpiderMovementDirection
	{
		Up(0),
		Right(1),
		Down(2),
		Left(3);
		
		SpiderMovementDirection(){++value;}
		SpiderMovementDirection(int value){this.value = value;}
		
		int value;
		public int getValue() {return value;}
	}
	
	SpiderCutStatus cutStatus = SpiderCutStatus.SpiderCutStatusNormal;
	public SpiderVisualStatus visualStatus = SpiderVisualStatus.SpiderVisualStatusNotMoving;
	SpiderMovementDirection direction;
	CCSprite spiderSprite;
	
	CGSize spiderSize;
	
	private float scale;
	
	public static final float depthSpider = 5.0f;
	
	/**
	 * activeBonuses maps a bonus type to the time elapsed since it was added; bonusDurations and
	 * initialDurations map it to its current and base time limits.
	 */
	HashMap<Integer, Double> activeBonuses;
	HashMap<Integer, Double> initialDurations, bonusDurations;
	
	public SpiderVisual()
	{
		this.setAnchorPoint(CGPoint.zero());
		
		direction = SpiderMovementDirection.Up;
		spiderSprite = CCSprite.sprite(ResourceManager.getPrefixedFileName("game_objects/spider/spider_green.png"));
		
		// Resource sets other than index 1 get a slightly larger spider
		scale = (ResourceManager.getIndex() == 1)? 1.0f : 1.1666666f;
		
		spiderSprite.setScale(PlayScene.scaleDeltaPoint.y * scale);
		// Measured after setScale, so spiderSize is the on-screen size rather than the texture
		// size.
		spiderSize = spiderSprite.getBoundingBox().size;
		addChild(spiderSprite);
		
		activeBonuses = new HashMap<Integer, Double>();
		
		// Two copies of the game's bonus durations. initialDurations keeps the base values and
		// bonusDurations holds the current limits. Both are taken once, at construction.
		initialDurations = new HashMap<Integer, Double>(Game.sharedGame().getDurations());
		bonusDurations = new HashMap<Integer, Double>(Game.sharedGame().getDurations());
	}
	
	public static SpiderVisual spider()
	{
		return new SpiderVisual();
	}
	
	public void moveToInitialPosition(CGPoint initialPoint)
	{
		setPosition(initialPoint.x, initialPoint.y);
	}
	
	/**
	 * While dying, this only resumes the sprite. Otherwise it replaces the running walk with a
	 * fresh looping one, grey while a negative bonus is active.
	 */
	public void startMoving()
	{
		if (getVisualStatus() != SpiderVisualStatus.SpiderVisualStatusDying)
		{
			// Frames load only on the first call, and texture lookups go through the shared
			// texture cache.
			if (frames == null)
			{
				frames = new ArrayList<CCSpriteFrame>(5);
				framesGray = new ArrayList<CCSpriteFrame>(5);
			
				String file = null;				
				for(int i=0; i<=4; i++)
				{
					CCTexture2D texture;
					// The prefixed pattern is formatted with the loop index, giving spider_000
					// through spider_004.
					file = String.format(ResourceManager.getPrefixedFileName("game_objects/spider/spider_00%d.png"), i);
					texture = CCTextureCache.sharedTextureCache().addImage(file);
					
					// The rect comes from the green texture and is reused for the grey frame of
					// the same index.
					texSize.set(texture.getContentSize());
					texRect.set(0, 0, texSize.width, texSize.height);
					
					CCSpriteFrame frame = CCSpriteFrame.frame(texture,texRect,CGPoint.zero());
					frames.add(frame);
					
					// Grey spider
					file = String.format(ResourceManager.getPrefixedFileName("game_objects/spider/spider_grey_00%d.png"), i);
					texture = CCTextureCache.sharedTextureCache().addImage(file);
					CCSpriteFrame frameGrey = CCSpriteFrame.frame(texture, texRect, CGPoint.zero());
					framesGray.add(frameGrey);
				}
				
			}
			
			// The old loop is stopped first so that two walk animations never run on the sprite at
			// once.
			if (repeatAction != null)
				spiderSprite.stopAction(repeatAction);
			if (!negativeBonusIsActive)
			{
				// The frame delay grows with screen scale and resource scale; with
				// scaleDeltaPoint.y of 1 and scale 1.1666666 each frame lasts about 0.117 s.
				anim = CCAnimation.animation("", PlayScene.scaleDeltaPoint.y * 0.1f * scale, frames);
				animate = CCAnimate.action(anim);
				repeatAction = CCRepeatForever.action(animate);
				spiderSprite.runAction(repeatAction);
			}
			else
			{
				anim = CCAnimation.animation("", PlayScene.scaleDeltaPoint.y * 0.1f * scale, framesGray);
				animate = CCAnimate.action(anim);
				repeatAction = CCRepeatForever.action(animate);
				spiderSprite.runAction(repeatAction);
			}
			// Undoes any pause left by stopMoving, so the new loop actually plays.
			spiderSprite.resumeSchedulerAndActions();
		}
		else
		{
			// While dying, the walk loop is not restarted, so the death sequence can finish.
			spiderSprite.resumeSchedulerAndActions();
		}
		
		
	}
	
	public void stopMoving()
	{
		spiderSprite.pauseSchedulerAndActions();
	}
	
	public void startDeathAnimationWithInitialPosition(CGPoint initialPoint)
	{
		// Clears the walk loop and any earlier death sequence before the new one starts.
		spiderSprite.stopAllActions();
		
		if (framesDeath == null)
		{
			framesDeath = new ArrayList<CCSpriteFrame>(5);
			
				CCAnimation animation;
				
				for(int i=0; i<5; i++)
				{
					CCTexture2D texture;
					String file = String.format(ResourceManager.getPrefixedFileName("game_objects/spider/death_spider_00%d.png"), i+1);
					texture = CCTextureCache.sharedTextureCache().addImage(file);
					
					CCSpriteFrame frame = CCSpriteFrame.frame(texture,texRect,CGPoint.zero());
					framesDeath.add(frame);
				}
				
				animation = CCAnimation.animation("", 0.1f, framesDeath);
				start = CCAnimate.action(animation);
		}
	   		
	   	// The respawn point travels as the callback's data argument and reaches
	   	// deathAnimationWasStopped as data.
	   	callFunc = CCCallFuncND.action(this, "deathAnimationWasStopped", initialPoint);
	   		
	   	spiderSprite.runAction(CCSequence.actions(start, callFunc));	
			
	}
	
	/**
	 * Active means elapsed < limit. For example, elapsed 3.5 with limit 5 is active, while elapsed
	 * 5 is not. An unknown type is never active.
	 */
	public boolean isBonusActive(int bonusType)
	{
		if(!activeBonuses.containsKey(bonusType))
			
			return false;
		else
		{
			double activeBonusDuration = 0;			
			if(activeBonuses.containsKey(bonusType))
				activeBonusDuration = activeBonuses.get(bonusType);
			
			// A missing limit stays -1, and elapsed time is never below -1, so the result is
			// false.
			double bonusDuration = -1;			
			if(bonusDurations.containsKey(bonusType))
				bonusDuration =  bonusDurations.get(bonusType);			
			
			if (activeBonusDuration >= bonusDuration)
				return false;
			else
				return true;
		}
	}
	
	public void addBonus(int bonusType)
	{
		// Bomb bonuses get no timing entry at all.
		if (bonusType != Enums.BonusType.BonusBomb.getValue())
		{
			activeBonuses.put(bonusType, 0.0);
			
			if(!activeBonuses.containsKey(bonusType))
				activeBonuses.put(bonusType, 0.0);
			else
			{
				// The elapsed time restarts at 0, and the limit moves halfway back to the base:
				// with base 10 and current 20 it becomes 15, and with base 10 and current 10 it
				// stays 10.
				double result = (bonusDurations.get(bonusType) + initialDurations.get(bonusType)) * 0.5;
				bonusDurations.remove(bonusType);
				bonusDurations.put(bonusType, result);
			}
			// Either slowing bonus switches the walk to grey frames.
			if (isBonusActive(Enums.BonusType.BonusDecreaseSpeed.getValue()) || isBonusActive(Enums.BonusType.BonusMire.getValue()))
				setNegativeBonusEffect(true);
		}
	}
	
	/**
	 * Sets the grey-walk flag. Turning it off also drops the decrease-speed and mire timers. It
	 * then rebuilds the walk loop through startMoving so the colour change shows at once.
	 */
	public void setNegativeBonusEffect(boolean effect)
	{
		negativeBonusIsActive = effect;
		if (!negativeBonusIsActive)
		{
			if (activeBonuses.containsKey(Enums.BonusType.BonusDecreaseSpeed.getValue()))
				activeBonuses.remove(Enums.BonusType.BonusDecreaseSpeed.getValue());
			if (activeBonuses.containsKey(Enums.BonusType.BonusMire.getValue()))
				activeBonuses.remove(Enums.BonusType.BonusMire.getValue());
		}
		startMoving();
	}
	
	public void removeBonus(int bonusType)
	{
		activeBonuses.remove(bonusType);
		bonusDurations.remove(bonusType);
		// Restores the base limit, so the next addBonus of this type starts from the base value.
		bonusDurations.put(bonusType, initialDurations.get(bonusType));
		
		if (!isBonusActive(Enums.BonusType.BonusDecreaseSpeed.getValue()) && !isBonusActive(Enums.BonusType.BonusMire.getValue()))
		{
			setNegativeBonusEffect(false);
		}
	}
	
	/**
	 * Adds delta to the bonus's elapsed time. The type must already be in activeBonuses, because
	 * unboxing the missing entry's null throws a NullPointerException.
	 */
	public void continueBonus(int bonusType, double delta)
	{
		double newDurationValue = activeBonuses.get(bonusType) + delta;
		activeBonuses.put(bonusType, newDurationValue);
	}
	
	/**
	 * Clears the flag and every elapsed timer but leaves the limits in bonusDurations and the
	 * running animation as they are.
	 */
	public void resetBonuses()
	{
		negativeBonusIsActive = false;
		activeBonuses.clear();
	}
	
	/**
	 * Runs at the end of the death sequence, with data set to the respawn point from
	 * startDeathAnimationWithInitialPosition. The pause from stopMoving is undone by the
	 * startMoving at the end, which resumes the sprite with a fresh walk loop.
	 */
	public void deathAnimationWasStopped(Object sender, Object data)
	{
		stopMoving();
		
		// A life count of 0 still passes, so the spider is moved back unless the count has dropped
		// below zero.
		if(Player.sharedPlayer().getLifeCount() > -1)
   			moveToInitialPosition((CGPoint) data);
   			
   		setVisualStatus(SpiderVisualStatus.SpiderVisualStatusNotMoving);
   		setDirection(SpiderMovementDirection.Up);
   		
   		startMoving();		
	}
	
	public SpiderVisualStatus getVisualStatus() {
		return visualStatus;
	}

	public void setVisualStatus(SpiderVisualStatus visualStatus) {
		this.visualStatus = visualStatus;
	}

	public SpiderCutStatus getCutStatus() {
		return cutStatus;
	}

	public void setCutStatus(SpiderCutStatus cutStatus) {
		this.cutStatus = cutStatus;
	}

	public SpiderMovementDirection getDirection() {
		return direction;
	}

	public void setDirection(SpiderMovementDirection direction) {
		this.direction = direction;
	}

	public HashMap<Integer, Double> getActiveBonuses() {
		return activeBonuses;
	}
	
	
	
}
