/*
 * Builds the on-screen layer for one level obstacle: a tiled wall bar, or an electrical barrier
 * made of two root sprites with a repeating discharge strip between them. Building converts the
 * obstacle's percentage coordinates to play-field points and lays the sprites out along the longer
 * span. When x1 equals x2 the whole layer is rotated a quarter turn so that the strip runs
 * vertically. For barriers, startAnimation and stopAnimation switch the discharge strip between a
 * looping three-frame animation and the still texture, and record the matching electrical status;
 * for walls both calls do nothing. The status, previous status and switch time are only stored
 * here for callers to drive.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccBlendFunc;

public class ObstacleVisual extends CCLayer
{
	public Obstacle         obstacle;
	/**
	 * Play, Pause and Stop get the values 0, 1 and 2 through the int constructor, and getValue
	 * returns them.
	 */
	public enum ObstacleVisualElectricalStatus {
		ObstacleVisualElectricalStatusPlay(0),
		ObstacleVisualElectricalStatusPause(1),
		ObstacleVisualElectricalStatusStop(2);
		
		int value;
	
	    ObstacleVisualElectricalStatus() {
	        value++;
	    }

	    ObstacleVisualElectricalStatus(int value) {
	        this.value = value;
	    }

	    public int getValue() {
	        return value;
	    }

	}
	/**
	 * Set on each wall build: 1 when ResourceManager.getIndex() is 1, otherwise 0.5.
	 */
	public static float scaleWall;

	/**
	 * These sizes are static, so every instance shares them. They start from the scene scale
	 * factors at class load and are overwritten each time a wall or barrier is built, so they hold
	 * the values of the last one built.
	 */
	public static float spriteWallWidth = 64 * PlayScene.scaleOriginalDeltaPoint.y;
    public static float spriteWallHeight = 10  * PlayScene.scaleOriginalDeltaPoint.y;
    public static float spriteElectricalBarrierWidth = 64 * PlayScene.scaleOriginalDeltaPoint.x;
	public static float spriteElectricalBarrierHeight = 18  * PlayScene.scaleOriginalDeltaPoint.y;
  
	/**
	 * Room left at each end of a barrier for the root sprites before the discharge sections start;
	 * this class never reassigns it.
	 */
	public static float spriteRootWidth = 30.4f * PlayScene.scaleDeltaPoint.y;
    public static float spriteRootHeight = 30.4f  * PlayScene.scaleDeltaPoint.y;
    public static float depthObstacle = 1.0f;
    
	public CCSprite spriteLeftDischarge = null;
	public CCSprite spriteRightDischarge = null;
	/**
	 * The sprites that startAnimation and stopAnimation act on; a barrier adds only its single
	 * discharge strip.
	 */
	ArrayList<CCSprite> spritesForDischargeSections = new ArrayList<CCSprite> ();
	ccBlendFunc additiveBlend = null;
	ccBlendFunc alphaBlend = null;
	 /**
	  * Animation frames, built on the first startAnimation and reused by every later call.
	  */
	 private ArrayList<CCSpriteFrame> frames;
	 double timeToSwitchStatus;
	 ObstacleVisualElectricalStatus oldElectricalStatus;
	
	 ObstacleVisualElectricalStatus electricalStatus;
	 CCSprite spriteDischarge;
	 /**
	  * Fraction left over after the whole discharge sections, e.g. 0.7375 when count is 3.7375.
	  */
	 float partOfSection;
	 /**
	  * Must run before initElectricalBarrierWithObstacle, because the root sprites take alphaBlend
	  * from here. Walls never call it, so for walls both blend fields stay null.
	  */
	 public void reBlend() {
		  additiveBlend = new ccBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		  alphaBlend = new ccBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		 
	 }
	
	/**
	 * Only ObstacleTypeWall builds a wall; every other obstacle type becomes an electrical
	 * barrier.
	 */
	public ObstacleVisual(Obstacle aObstacle, CGSize playFieldSize) {
		if (aObstacle.getType().equals(Enums.ObstacleType.ObstacleTypeWall))
         {
			initWallWithObstacle(aObstacle,playFieldSize);
         }
         else
         {
        	 reBlend();
                 
        	 initElectricalBarrierWithObstacle(aObstacle,playFieldSize);
        	
         }
		
	}

	
	/**
	 * Worked example with scaleWall 1 and a scale delta of 1: a horizontal span of 320 and a 64x10
	 * texture give count 5 and a texture rect 320 + 10 = 330 wide. Shifting the sprite left by 5
	 * makes the bar overhang each end by half its thickness.
	 */
	private void initWallWithObstacle(Obstacle aobstacle, CGSize playFieldSize)  {
		// obstacle coordinates are given in percent of the play field
		obstacle = new Obstacle(aobstacle.getType(), (playFieldSize.width * aobstacle.x1 * 0.01f), (playFieldSize.width * aobstacle.x2 * 0.01f), (playFieldSize.height * aobstacle.y1 * 0.01f), (playFieldSize.height * aobstacle.y2 * 0.01f));
		
		String s = ResourceManager.getPrefixedFileName( "game_objects/obstacle/sr_obstacle_wall_horizontal.png");
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(s);
		scaleWall = ResourceManager.getIndex() == 1 ? 1f : 0.5f;
		 spriteWallWidth = texture.getWidth() * PlayScene.scaleDeltaPoint.y;
		 spriteWallHeight = texture.getHeight() * PlayScene.scaleDeltaPoint.y;
			 
		float count = (float) Math.max(obstacle.x2 - obstacle.x1, obstacle.y2 - obstacle.y1) / (spriteWallWidth);
		CCSprite sprite = CCSprite.sprite(texture);
		sprite.setScale(scaleWall);
		// REPEAT wrapping lets the texture rect below be wider than the image, so the image tiles
		// along the bar instead of stretching.
		texture.setTexParameters(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT);
		
        // The length is divided by scaleWall because setScale shrinks the rect again. The added
        // thickness makes the bar overlap its end points.
        sprite.setTextureRect(CGRect.make(0,0, spriteWallWidth * count / scaleWall + spriteWallHeight  * scaleWall, spriteWallHeight ));
     
        sprite.setAnchorPoint(0.0f,0.0f);
        addChild(sprite);
        // A zero horizontal extent marks a vertical wall; every other wall is laid out
        // horizontally along its longer span.
        if (obstacle.getX2() - obstacle.getX1() == 0)
        {
        	// vertical wall: rotate the horizontal texture
        	setAnchorPoint(0.0f,0.0f);
            setRotation(-90);
            sprite.setPosition(0, -(spriteWallHeight  * scaleWall)/2);
        }
        else
        {
            
            // The horizontal bar shifts along its length by half its scaled thickness, while the
            // vertical branch above shifts across the bar instead.
            sprite.setPosition( -(spriteWallHeight  * scaleWall) / 2, 0);
        }
      // Overwrites the shared statics with the scaled, laid-out size of this wall's sprite.
      spriteWallHeight = sprite.getBoundingBox().size.height;
      spriteWallWidth = sprite.getBoundingBox().size.width;


	}


	private void initElectricalBarrierWithObstacle( Obstacle aObstacle,  CGSize playFieldSize) {
		
		obstacle = new Obstacle(aObstacle.getType(), (playFieldSize.width * aObstacle.x1 * 0.01f), (playFieldSize.width * aObstacle.x2 * 0.01f), (playFieldSize.height * aObstacle.y1 * 0.01f), (playFieldSize.height * aObstacle.y2 * 0.01f), aObstacle.getOn(), aObstacle.getOff(), aObstacle.getStart());
        spritesForDischargeSections = new ArrayList<CCSprite> ();
        CCTexture2D textureRootLeft = CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName( "game_objects/discharge/0_root_left.png"));
        CCTexture2D textureRootRight = CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName( "game_objects/discharge/0_root_right.png"));

        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName( "game_objects/discharge/0_discharge.png"));
        // Resource index 1 gives the roots a scale of 0.8 x 1.0 = 0.8; any other index gives 1 x
        // 0.45 = 0.45.
        float scaleSpriteRoot =  ResourceManager.getIndex() == 1 ? 0.8f: 1f;
        float scaleDischarge =  ResourceManager.getIndex() == 1 ? 1.0f: 0.45f;
        spriteLeftDischarge = CCSprite.sprite(textureRootLeft);
        spriteLeftDischarge.setScale(scaleSpriteRoot * scaleDischarge);
        spriteLeftDischarge.setBlendFunc(alphaBlend);
        spriteRightDischarge = CCSprite.sprite(textureRootRight);
        spriteRightDischarge.setScale(scaleSpriteRoot * scaleDischarge);
        spriteRightDischarge.setBlendFunc(alphaBlend);
        
        spriteLeftDischarge.setAnchorPoint(0.0f, 0.5f );
        spriteLeftDischarge.setPosition(0,0);
        addChild(spriteLeftDischarge);
       
        spriteElectricalBarrierWidth = texture.getWidth() * IntroScene.scaleDeltaPoint.x;
        spriteElectricalBarrierHeight = texture.getHeight() * IntroScene.scaleDeltaPoint.y;

        // Sections fill the span minus both root lengths. For example, a span of 300, a root
        // length of 30.4 and a section width of 64 give (300 - 60.8) / 64 = 3.7375, which is 3
        // whole sections plus a part of 0.7375.
        float count = (float) (Math.max(obstacle.getX2() - obstacle.getX1(), obstacle.getY2() - obstacle.getY1()) - (spriteRootWidth * 2.0f)) / (spriteElectricalBarrierWidth );
        partOfSection = count - (int)(count);
        
        int countInt = (int)count;
           
        spriteRightDischarge.setAnchorPoint(CGPoint.ccp(0.0f, 0.5f ));
        // countInt + partOfSection equals count, so the right root lands one root length short of
        // the span's end: 30.4 + 3.7375 * 64 = 269.6 in the example.
        spriteRightDischarge.setPosition(spriteRootWidth + (countInt + partOfSection ) * spriteElectricalBarrierWidth, 0);
        addChild(spriteRightDischarge);

        spriteDischarge = CCSprite.sprite(texture);
        texture.setTexParameters(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT);
         // The strip length covers every section, including the fractional one, plus one
         // right-root width; the REPEAT wrapping set just above tiles the texture along it.
         spriteDischarge.setTextureRect(CGRect.make(0, 0, spriteElectricalBarrierWidth * count  + spriteRightDischarge.getBoundingBox().size.width,  spriteElectricalBarrierHeight));
         
        spriteDischarge.setAnchorPoint(0, 0.5f );
        // With anchor x at 0, the strip starts half a right-root width in from the layer origin.
        spriteDischarge.setPosition(spriteRightDischarge.getBoundingBox().size.width / 2.0f, 0);
        
          spriteDischarge.setScaleY(0.8f * scaleDischarge);

        spritesForDischargeSections.add(spriteDischarge);
        addChild(spriteDischarge);

        // Same vertical test as for walls: rotating about the (0,0) anchor turns the strip so it
        // runs along the vertical span.
        if (obstacle.getX2() - obstacle.getX1() == 0)
        {
            setAnchorPoint(CGPoint.ZERO_POINT);
            setRotation(-90);
        }
       
        // Both statuses start at Stop until startAnimation or a caller changes them.
        electricalStatus = ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusStop;
        oldElectricalStatus = ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusStop;
    }

    
    /**
     * Puts every discharge section on the looping animation of discharge frames 1 to 3, at 0.1 per
     * frame. Calling stopAllActions first keeps a second loop from running on the same sprite.
     */
    void startAnimation()
    {
        if (obstacle.getType() != Enums.ObstacleType.ObstacleTypeWall)
        {
            for (CCSprite sprite: spritesForDischargeSections)
            {
                sprite.stopAllActions();
                CCRepeatForever animation = createAnimationForSection("discharge", 1.0f, 1, 1, 1, 3, 0.1f);
                sprite.runAction(animation);
               
            }
          
            electricalStatus = ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay;
     
        }
    }

    /**
     * Freezes the strip by stopping its actions and restoring the still 0_discharge texture with
     * the same rect size the frames use, so the strip keeps its length. The status becomes Pause,
     * not Stop.
     */
    void stopAnimation()
    {
        if (obstacle.getType() != Enums.ObstacleType.ObstacleTypeWall)
        {
            for (CCSprite sprite: spritesForDischargeSections)
            {
               sprite.stopAllActions();
                

                String s = ResourceManager.getPrefixedFileName("game_objects/discharge/0_discharge.png");
                CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(s);
                texture.setTexParameters(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT);
               
                CGRect rect = CGRect.make(0, 0, spriteDischarge.getBoundingBox().size.width, spriteElectricalBarrierHeight);
                		
 		        sprite.setTexture(texture);
                sprite.setTextureRect(rect);
            }
         
                electricalStatus = ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause;
 
        }
    }

    private CCRepeatForever createAnimationForSection( String prefix, float duration, int startNumber, int start, int finishNumber, int finish, float animationDuration) {
    	  // frames are built once and reused for all sections
    	  if (frames == null)
          {
        	int i = start;
              frames = new ArrayList<CCSpriteFrame>(finish - start + 1);
              String s;
              String pre;
              for (i = start; i <= finish; i++)
              {
                     // File names are number_prefix.png, so prefix "discharge" with start 1 and
                     // finish 3 loads 1_discharge.png through 3_discharge.png.
                     pre = "game_objects/discharge/%d_%s.png";
                     s = ResourceManager.getPrefixedFileName(String.format( pre, i, prefix));
                     CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(s);
                   
                     // Each frame's rect takes the strip's width at the time the frames are first
                     // built, matching the rect stopAnimation restores.
                     CGRect rect = CGRect.make(0, 0, spriteDischarge.getBoundingBox().size.width, spriteElectricalBarrierHeight);
                     CCSpriteFrame frame = CCSpriteFrame.frame(texture, rect, CGPoint.ZERO_POINT);
                  	 texture.setTexParameters(GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT);
                    
                     frames.add(frame);
                 
              }
              
             
          }

      // animationDuration is passed as the per-frame delay; CCRepeatForever loops the animation
      // until stopAllActions ends it.
      CCAnimation animation = CCAnimation.animation( "", animationDuration,frames);
         CCAnimate animate = CCAnimate.action(animation);
          CCRepeatForever repeat = CCRepeatForever.action(animate);
          return repeat;

    }
	public Obstacle getObstacle() {
		return obstacle;
	}


	public ObstacleVisualElectricalStatus getElectricalStatus() {
		return electricalStatus;
	}


	public void setElectricalStatus(ObstacleVisualElectricalStatus aElectricalStatus) {
		electricalStatus = aElectricalStatus;
	}


	public double getTimeToSwitchStatus() {
		return timeToSwitchStatus;
	}


	public void setTimeToSwitchStatus(double timeToSwitchStatus) {
		this.timeToSwitchStatus = timeToSwitchStatus;
	}


	public ObstacleVisualElectricalStatus getOldElectricalStatus() {
		return oldElectricalStatus;
	}


	public void setOldElectricalStatus(ObstacleVisualElectricalStatus oldElectricalStatus) {
		this.oldElectricalStatus = oldElectricalStatus;
	}
	
	

}
