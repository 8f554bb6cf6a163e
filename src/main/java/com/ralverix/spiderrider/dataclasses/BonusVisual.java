/*
 * A cocos2d layer that displays one bonus as a sprite child. The constructor copies the given
 * Bonus with a random position inside the game field, picks a texture from the type's integer
 * value, and adds a scaled sprite. startAnimation then runs either a looping two-frame flipbook
 * for the fly type or an endless fade pulse for every other type; stopAnimation cancels them. The
 * status field is only stored here and is read and set by the caller.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeTo;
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

public class BonusVisual extends CCLayer {
	final public static float depthBonus = 2.0f;
	
	/**
	 * Each constant passes its number explicitly, so getValue returns 0, 1 and 2 in declaration
	 * order.
	 */
	public enum BonusVisualStatus {
        BonusVisualStatusWaiting(0),
        BonusVisualStatusActive(1),
        BonusVisualStatusDead(2);
        
        int value;
        
        BonusVisualStatus() {
            ++ value;
        }
        
        BonusVisualStatus(int _value) {
            value = _value;
        }
        
        public int getValue() {
            return value;
        }
    };
    
    /**
     * Each value must equal getValue() of the matching Enums.BonusType constant for the
     * constructor's switch to pick its texture. Because these are final ints with constant
     * initializers, they can serve as case labels.
     */
    final int BONUS_INCREASE_SPEED = 0;
    final int BONUS_DECREASE_SPEED = 1;
    final int BONUS_MIRE = 2;
    final int BONUS_EXTRA_LIFE = 3;
    final int BONUS_SHIELD = 4;
    final int BONUS_BOMB = 5;
    final int BONUS_LIGHT = 6;
    final int BONUS_RADAR = 7;
    final int BONUS_ELECTRO_CUTE  = 8;
    final int BONUS_IGNORE_THE_LINE  = 9;
    final int BONUS_FLY = 10;
		
	Bonus bonus;
	BonusVisualStatus bonusVisualStatus = BonusVisualStatus.BonusVisualStatusWaiting;
    BonusVisualStatus oldBonusVisualStatus = BonusVisualStatus.BonusVisualStatusWaiting;
    String textureName;
    
	public BonusVisual(Bonus _bonus, CGSize _gameField) {
		super();		 
		
		// nextInt() may be negative, so the remainder lies between -(width-1) and width-1, and
		// Math.abs folds it into 0..width-1. For example, -1234 % 480 = -274, which becomes 274.
		// The width is truncated to int first and must be at least 1, since % 0 throws
		// ArithmeticException.
		int _xRandom = Math.abs(new Random().nextInt() % (int)_gameField.width);
		int _yRandom = Math.abs(new Random().nextInt() % (int)_gameField.height);
		
		// The caller's position is ignored: only type, start and duration are copied into a new
		// Bonus, and the passed object is left unchanged.
		bonus = new Bonus(_bonus.getType(), _xRandom, _yRandom, _bonus.getStart(), _bonus.getDuration());
		// A type value outside 0..10 matches no case and leaves textureName null.
		switch (bonus.getType().getValue()) {
            case BONUS_INCREASE_SPEED:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_increase_speed.png");
            	break;
            case BONUS_DECREASE_SPEED:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_decrease_speed.png");
            	break;
            case BONUS_MIRE:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_scissors.png");
            	break;
            case BONUS_EXTRA_LIFE:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_extra_life.png");
            	break;
            case BONUS_SHIELD:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_shield.png");
            	break;
            case BONUS_BOMB:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_bomb.png");
            	break;
            case BONUS_LIGHT:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_light.png");
            	break;
            case BONUS_RADAR:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_radar.png");
            	break;
            case BONUS_ELECTRO_CUTE:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_electro_cute.png");
            	break;
            case BONUS_IGNORE_THE_LINE:
                textureName = ResourceManager.getPrefixedFileName("game_objects/bonus/bonus_ignore_the_line.png");
            	break;	
            case BONUS_FLY:
                // The fly shows its first animation frame as the still texture, the same file
                // startAnimation loads for i = 0.
                textureName = ResourceManager.getPrefixedFileName("game_objects/fly/fly_001.png");
            	break;	
        }
		   
        bonusVisualStatus = BonusVisualStatus.BonusVisualStatusWaiting;
        oldBonusVisualStatus = BonusVisualStatus.BonusVisualStatusWaiting;
        
		setBonusSprite(CCSprite.sprite(textureName));
		// The single setScale call scales both axes by the y component of
		// PlayScene.scaleDeltaPoint.
		getBonusSprite().setScale(PlayScene.scaleDeltaPoint.y);
		addChild(getBonusSprite());
	}
	
	/**
	 * Only the Bonus data changes; the sprite's on-screen position is not moved by this call.
	 */
	public void setBonusPosition(CGPoint _position) {
    	bonus.x = _position.x;
    	bonus.y = _position.y;
    }
	
	public void startAnimation() {
		if (bonus.getType().equals(Enums.BonusType.BonusFly)) {
			// Each frame is loaded through the shared texture cache and covers the whole texture
			// with a zero offset.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(2);
			for (int i = 0; i < 2; ++i) {
				// The prefix is applied before formatting, so %d must pass through
				// getPrefixedFileName unchanged. For i = 0 and 1 this gives fly_001.png and
				// fly_002.png.
				String file = String.format(ResourceManager.getPrefixedFileName("game_objects/fly/fly_00%d.png"), i + 1);		
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
				CGSize size = texture.getContentSize();
				CGRect rect = CGRect.make(0, 0, size.width, size.height);
				CCSpriteFrame frame = CCSpriteFrame.frame(texture, rect, CGPoint.zero());
				frames.add(frame);
			}
			// Each frame lasts 0.1 s, so the two frames cycle every 0.2 s.
			CCAnimation animation = CCAnimation.animation("", 0.1f, frames);
			CCAnimate animate = CCAnimate.action(animation);
			CCRepeatForever repeat = CCRepeatForever.action(animate);
			getBonusSprite().runAction(repeat);	
		} else {
			// One pulse fades to opacity 100 over 1 s with an exponential ease-in, then back to
			// full 255 over 0.5 s with an ease-out, giving a 1.5 s cycle.
			CCEaseExponentialIn expin = CCEaseExponentialIn.action_3(CCFadeTo.action(1, 100));		
			CCEaseExponentialOut expout = CCEaseExponentialOut.action_3(CCFadeTo.action(0.5f, 255));
			CCSequence seq = CCSequence.actions(expin, expout);
			CCRepeatForever pulse = CCRepeatForever.action(seq);
			getBonusSprite().runAction(pulse);
		}
	}
	
	public void stopAnimation() {
		// This removes every action on the sprite, not only the ones from startAnimation, and
		// leaves the opacity or frame wherever it stopped.
		getBonusSprite().stopAllActions();
	}
	
	public Bonus getBonus() {
		return bonus;
	}

	public BonusVisualStatus getBonusVisualStatus() {
		return bonusVisualStatus;
	}

	public void setBonusVisualStatus(BonusVisualStatus bonusVisualStatus) {
		// Only the field changes; nothing on screen reacts to the new status here.
		this.bonusVisualStatus = bonusVisualStatus;		
	}

	@Override
	public String toString() {
		return String.format("BV: bonus=%s vstat=%s", bonus, bonusVisualStatus);
	}

	public void setBonusSprite(CCSprite bonusSprite) {
		this.bonusSprite = bonusSprite;
	}

	public CCSprite getBonusSprite() {
		return bonusSprite;
	}
	
	private CCSprite bonusSprite;
}
