/*
 * Runs one level of the game as a cocos2d layer. It draws the background, a left panel (level
 * name, pause button, timer, progress, lives and flies) and a right panel of bonus buttons, then
 * builds a game field whose GameModel and GameView share the same spider, obstacle, enemy and
 * bonus objects. One static instance is made by layer(Level) and reused through setLevel, which
 * tears down the old field and view, builds new ones and schedules the per-frame callback that
 * drives update. The static pause flag gates every frame, and dialog results come back through
 * dialogDidCloseWithStatus.
 */
package com.ralverix.spiderrider.scenes;

import static org.cocos2d.types.ccColor3B.ccRED;
import static org.cocos2d.types.ccColor3B.ccc3;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralverix.spiderrider.Configuration;
import com.ralverix.spiderrider.SpiderRiderActivity;
import com.ralverix.spiderrider.dataclasses.Bonus;
import com.ralverix.spiderrider.dataclasses.BonusInfo;
import com.ralverix.spiderrider.dataclasses.BonusVisual;
import com.ralverix.spiderrider.dataclasses.EnemyType;
import com.ralverix.spiderrider.dataclasses.EnemyVisual;
import com.ralverix.spiderrider.dataclasses.Enums;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.GameField;
import com.ralverix.spiderrider.dataclasses.GameModel;
import com.ralverix.spiderrider.dataclasses.GameView;
import com.ralverix.spiderrider.dataclasses.Level;
import com.ralverix.spiderrider.dataclasses.Obstacle;
import com.ralverix.spiderrider.dataclasses.ObstacleVisual;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.dataclasses.SpiderVisual;
import com.ralverix.spiderrider.dialogs.BaseDialog;
import com.ralverix.spiderrider.dialogs.CloseDialogProtocol;
import com.ralverix.spiderrider.dialogs.FailDialog;
import com.ralverix.spiderrider.dialogs.IntroDialog;
import com.ralverix.spiderrider.dialogs.PauseDialog;
import com.ralverix.spiderrider.dialogs.SuccessDialog;
import com.ralverix.spiderrider.sneakyjoystick.SneakyJoystick;
import com.ralverix.spiderrider.sneakyjoystick.SneakyJoystickSkinnedBase;
import com.ralverix.spiderrider.utility.Constants;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.opengl.CCTextureAtlas;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class PlayScene extends CCLayer implements CloseDialogProtocol, SensorEventListener
{
    /**
     * Rotation codes matched against Configuration.getRotate() in onSensorChanged. A code with no
     * case here, such as 2, leaves gx and gy as they were after the previous event.
     */
    private static final int angle_0 = 0;
    private static final int angle_270 = 3;
    private static final int angle_90 = 1;
    
    public static CCScene scene = null;
    /**
     * Gates the per-frame work in update. In this file, only the resume branch of
     * dialogDidCloseWithStatus sets it to false. Every other path that touches it sets it to true.
     */
    public static boolean pause; 
    
	/**
	 * The single shared instance, assigned by layer(Level) after its constructor returns and kept
	 * for later levels.
	 */
	private static PlayScene layer = null;
	public static boolean isShop = false;	
	public static MovieScene movieScene = null;
	
    /**
     * scaleDeltaPoint is screen size divided by the branches background texture size, and it
     * scales the panel sprites. scaleOriginalDeltaPoint is screen size divided by 800×480, and it
     * scales font sizes. On a 1280×720 screen the second is (1.6, 1.5), so a 36-point label is
     * drawn at 54.
     */
    public static CGPoint scaleDeltaPoint = CGPoint.zero();
	public static CGPoint scaleOriginalDeltaPoint = CGPoint.zero();
	
    // Accelerometer
    static Sensor sensor;
    /**
     * Static, so one accelerometer registration is shared by whatever instance registered it. When
     * isSensorNull is true, update builds its input from the activity's key flags instead.
     */
    static SensorManager sensorManager;
    private static boolean isSensorNull = false;
        
    public static CCSprite background;
    /**
     * Filled by initGameObjects. The offset is the field's margin from the screen's lower-left
     * corner, and the size is the screen minus that margin on both sides.
     */
    public static CGPoint gameFieldOffset = CGPoint.zero();
    public static CGSize gameFieldSize = CGSize.zero();
    public static int currentLevelsBlock = 0;
    float accelX;
    float accelY;

    /**
     * Margins that keep randomly placed enemies this far from the field edges on each axis.
     */
    final float spriteBatWidth = 48;
    final float spriteBatHeight = 19;
    
    public GameModel gameModel;
    GameView gameView;    
    public CCMenu bonusItems;    
    
    CCLabel lblFlies;
    CCLabel lblLives;
    private CCSprite lfBack;
    private CGSize lblLivesSize;
	
    private CCLabel lblLevelName;
    Level level;
    boolean needTimer;
    /**
     * Indexed by coeffIndex, taken from ResourceManager.getIndex(). Only indices 0 and 1 hold
     * nonzero values, so other indices give a zero font size and no field margin.
     */
    int[] fontSize = { 30, 30, 0, 0, 0 };
    float[] fieldOffsetHCoeff = {0.235f, 0.230f, 0, 0, 0};
    float[] fieldOffsetVCoeff = {0.045f, 0.040f, 0, 0, 0};

    /**
     * Each dialog is hidden by shifting it down by its own height and shown by moving it to (0,
     * 0).
     */
    private BaseDialog failDialog = null;
    private BaseDialog successDialog = null;
    private BaseDialog pauseDialog = null;
    private BaseDialog introDialog = null;
    
    /**
     * Every background is loaded once in the constructor, and setLevel swaps the background
     * sprite's texture among them by the level's background name.
     */
    CCTextureAtlas branchesTexture = null;
    CCTextureAtlas flowersTexture = null;
    CCTextureAtlas leafTexture = null;
    CCTextureAtlas nestTexture = null;
    CCTextureAtlas webTexture = null;
    CCTextureAtlas wallTexture = null;
    
    public PlayScene(Level level)
    {            	
        failDialog = new FailDialog();
        // Starts the dialog one height below its default position so it is off screen until
        // something moves it to (0, 0).
        failDialog.setPosition(failDialog.getPosition().x, failDialog.getPosition().y - failDialog.getBoundingBox().size.height);
        failDialog.setDelegate(this);
        
        successDialog = new SuccessDialog();
        successDialog.setPosition(successDialog.getPosition().x, successDialog.getPosition().y - successDialog.getBoundingBox().size.height);
        successDialog.setDelegate(this);
        
        pauseDialog = new PauseDialog();
        pauseDialog.setPosition(pauseDialog.getPosition().x, pauseDialog.getPosition().y - pauseDialog.getBoundingBox().size.height);
        pauseDialog.setDelegate(this);
        
        introDialog = new IntroDialog(level.getName(), level.getIntroText());
        introDialog.setPosition(introDialog.getPosition().x, introDialog.getPosition().y - introDialog.getBoundingBox().size.height);
        introDialog.setDelegate(this);
        
        this.level = level;
        timeIsUp = false;
        // A level time of 0 means the level has no countdown. In that case the timer stays off and
        // the time label is left blank.
        time = level.getTime();
        
        if (time == 0)
        	timer = false;
        else
        	timer = true;
        
        coeffIndex = ResourceManager.getIndex();
        screenSize = CCDirector.sharedDirector().winSize();
        
        branchesTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_branches.png"), 0);
        background = CCSprite.sprite(branchesTexture.getTexture());
        // A uniform scale that makes the background exactly as tall as the screen. Its scaled
        // bounding box then sets the width of both side panels.
        background.setScale(screenSize.height / background.getTexture().getHeight());
        flowersTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_flowers.png"), 0);
        leafTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_leaf.png"), 0);
        nestTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_nest.png"), 0);
        webTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_spiders_web.png"), 0);
        wallTexture = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName("game_zone_background/sr_game_background_wall.png"), 0);
  
        background.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.5f));
        addChild(background);
        
        // Derived from the branches texture, which is the first background loaded.
        scaleDeltaPoint.set(screenSize.width / background.getTexture().getWidth(), screenSize.height / background.getTexture().getHeight());
    	scaleOriginalDeltaPoint.set(screenSize.width / 800.0f, screenSize.height / 480.0f);

        // The game objects are built before the panels. initLeftPanel and initBonusButtons size
        // their sprites from the background's bounding box, and setLevel later re-adds both panels
        // after the newly built field so they stay in front of it.
        initGameObjects();
                
        initLeftPanel();        
        initBonusButtons();
        
        if (Settings.sharedSettings().getTiltOn())
            initAccelerometer();
        
        // The intro dialog is visible from the start, and the game stays paused until it is
        // dismissed with the resume status.
        introDialog.setPosition(0,  0);
        
        // Remembers the last bonus count per type after a button press. Every type starts at 0.
        lastBonusValues = new HashMap<Integer, Integer>();
        
        lastBonusValues.put(Enums.BonusType.BonusBomb.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusDecreaseSpeed.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusElectroCute.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusExtraLife.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusFly.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusIgnoreTheLine.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusIncreaseSpeed.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusLight.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusRadar.getValue(), 0);
        lastBonusValues.put(Enums.BonusType.BonusShield.getValue(), 0);
        
        // The scheduled callback ignores the real frame time and always advances the game by 1/60
        // s while holding lock. The countdown therefore follows call count, not wall time: at 30
        // calls per second, a 60-second level timer lasts two real minutes.
        clb = new UpdateCallback()
        {        	
			@Override
			public void update(float d) {
				synchronized (lock) {
					PlayScene.this.update(1/60f);
				}        		
			}
		};
		
		// Gives every bonus type below BonusMAX an entry, so update and the reset loops never read
		// a missing color. The two seeds differ from each other and from every tint the code uses,
		// so the first pass always pushes a color to each icon.
		for (int i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
		{
			color.put(i, ccc3(10, 10, 10));
			oldColor.put(i, ccc3(11, 11, 11));
		}
        
		// The dialogs are added after the background, field and panels at the same z order, so
		// they are drawn on top of them.
		pause = true;   
		addChild(pauseDialog);  	
        addChild(failDialog);   
        addChild(successDialog);
        addChild(introDialog);
        
        // Registers this new layer itself: layer() is still null here, because layer(Level)
        // assigns it only after the constructor returns.
        if (sensor != null && sensorManager != null)
        	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);        	
    }
    
    /**
     * Returns the shared instance. This is null until layer(Level) has run once.
     */
    public static PlayScene layer()
    {
    	return layer;
    }
    
    /**
     * The first call builds the layer and places it one screen height below the origin, but does
     * not call setLevel, so the update callback is not yet scheduled. Later calls reuse the same
     * layer and load the given level into it.
     */
    public static PlayScene layer(Level level)
    {
    	if (layer == null)
    	{
    		layer = new PlayScene(level);
			CGSize s = CCDirector.sharedDirector().winSize();
			layer.setPosition(0, - s.height);
    	}
    	else
    	{
    		layer.setLevel(level);
    	} 
    	
        return layer;
    }
 
    /**
     * Loads a level into the existing layer. It detaches the old field and view, resets the timer
     * and progress labels, picks the background and builds new game objects. It then re-adds the
     * panels and dialogs above them, shows the intro dialog paused, and reschedules the update
     * callback.
     */
    public void setLevel(final Level level)
    {
		MySoundManager.setVolumeOfMusic(0);
		CCDirector.sharedDirector().onPause();
		CCDirector.sharedDirector().onResume();
		this.level = level;
        
        // A movie plays before levels whose identity ends in 1, except level 1, and not after a
        // restart. For example, levels 11 and 21 play one. The stage image is indexed by
        // difficulty minus one, so difficulty 3 loads stage_2, as .jpg when the resource index is
        // 1 and .png otherwise.
        if (!isRestarted && level.getIdentity() != 1 && level.getIdentity() % 10 == 1)
        {	
			String movieName = Configuration.textName(String.format(ResourceManager.getPrefixedFileName("sr_final/stage_%d" + ((ResourceManager.getIndex() == 1) ? ".jpg" : ".png")), level.getDifficulty() - 1));
			
			pause = true;
			          	        	
        	if (Settings.sharedSettings().getSoundOn())
        		MySoundManager.setLastVolumeOfMusic();    
        	
        	LoadingScene.hideAll();
										
			movieScene = new MovieScene(this, movieName, false);									        	
			
			IntroScene.scene().addChild(movieScene);		
        }

        
		isRestarted = false;
        
		// The old field and view are unscheduled and removed before initGameObjects adds new ones.
		// Otherwise they would stay in the layer and keep running beside the new pair.
		gameModel.gameField.unscheduleAllSelectors();
		gameModel.gameField.unscheduleUpdate();
		gameModel.gameField.removeAllChildren(false);
		gameModel.gameField.removeFromParentAndCleanup(false);    	
		gameModel.gameField.removeSelf();
		
		gameView.unscheduleAllSelectors();
		gameView.unscheduleUpdate();
		gameView.removeAllChildren(false);
		gameView.removeFromParentAndCleanup(false);    	
		gameView.removeSelf();
		
        // Unscheduling here and scheduling again below keeps a single registration of the
        // callback, however many times a level is loaded.
        unschedule(clb);
        
        // Restores the normal label color, since updateTimeLabel turns it red near the end of the
        // previous level.
        lblTime.setColor(ccc3(126, 76, 0));
        timeIsUp = false;
        time = level.getTime();

        if (time == 0)
        	timer = false;
        else
        	timer = true;
        
        if (timer)
        	updateTimeLabel((int)time);
        else
        	lblTime.setString("");
        
        lblProgress.setString("0%");
        
        coeffIndex = ResourceManager.getIndex();
        screenSize = CCDirector.sharedDirector().winSize();
        
        // A background name that matches none of these keeps whatever texture the sprite showed
        // last.
        if (level.getBackground().equals("branches.png"))
        	background.setTexture(branchesTexture.getTexture());
        else if (level.getBackground().equals("flowers.png"))
        	background.setTexture(flowersTexture.getTexture());
        else if (level.getBackground().equals("leaf.png"))
        	background.setTexture(leafTexture.getTexture());
        else if (level.getBackground().equals("nest.png"))
        	background.setTexture(nestTexture.getTexture());
        else if (level.getBackground().equals("spiders_web.png"))
        	background.setTexture(webTexture.getTexture());
        else if (level.getBackground().equals("wall.png"))
        	background.setTexture(wallTexture.getTexture());

		initGameObjects();
		lblLevelName.setString(String.format("%s", level.getAbbreviatedName()));
		updateBonuses();
		
		// Each panel and dialog is removed and added back at z 0 after the new field and view.
		// Later children at the same z order draw over earlier ones, so the HUD and dialogs stay
		// in front of the new field.
		panelLeft.removeFromParentAndCleanup(false);
		addChild(panelLeft, 0);
		
		panelRight.removeFromParentAndCleanup(false);
		addChild(panelRight, 0);
		
		pauseDialog.removeFromParentAndCleanup(false);
		addChild(pauseDialog, 0);
		
		successDialog.removeFromParentAndCleanup(false);
		addChild(successDialog, 0);
		
		failDialog.removeFromParentAndCleanup(false);
		addChild(failDialog, 0);
		
		introDialog.removeFromParentAndCleanup(false);
		addChild(introDialog, 0);
		
		((IntroDialog)introDialog).setNameAndDescription(level.getName(), level.getIntroText());
		introDialog.setPosition(0,  0);
        
		pause = true;
		
    	// Scheduled with an interval of 0, so the callback runs every frame. It only does game
    	// work once pause is cleared.
    	schedule( clb, 0);
    	
    	// The new visuals are frozen directly. The pause branch of update only freezes when once
    	// is false, and once may still be true from an earlier pause.
    	for (EnemyVisual enemy : gameView.enemies)
    		enemy.stopAnimation();
    	
    	for (ObstacleVisual obst : gameView.obstacles)
    		obst.pauseSchedulerAndActions();
    	
    	for (BonusVisual bon : gameView.bonuses)
    		bon.stopAnimation();
    	
        gameView.spider.stopMoving();
        if (gameView.snow != null) 
            gameView.snow.pauseSchedulerAndActions();
            
		isSuccess = false;
    }

    /**
     * The per-frame callback built in the constructor. setLevel unschedules and reschedules it.
     */
    private UpdateCallback clb = null;
    
	/**
	 * Spends one of the pressed bonus type while the game is running. The type is the button's tag
	 * minus kBonusButtonTags. For a player with a count above zero, the count is lowered in the
	 * Player map, in lastBonusValues and on the button label, and the bonus is added to the
	 * spider.
	 */
	public void btnBonusClick(final Object sender)
	{
		if (!pause)
		{
			CCMenuItemSprite chosenBonus = null;
			int bonusType = 0;
			CCLabel lblChosenBonus = null;
			int count = 0;
			
			MySoundManager.playEffect("powerupactivated.ogg");
			
			chosenBonus = (CCMenuItemSprite)sender;
			bonusType =  chosenBonus.getTag() - Constants.kBonusButtonTags;
			// This child and the button's user data are the same count label built in
			// initBonusButtons. One receives the new text and the other the new number.
			lblChosenBonus = (CCLabel)chosenBonus.getChildByTag(bonusType + Constants.kBonusLabelsTags);
			// A player who never had this bonus has no entry for it, which counts as none left.
			if (Player.sharedPlayer().getBonuses().containsKey(bonusType))
				count = Player.sharedPlayer().getBonuses().get(bonusType);
			
			if (count > 0)
			{
				gameModel.spider.addBonus(bonusType);
				 
				lastBonusValues.put(bonusType, count - 1);
				Player.sharedPlayer().getBonuses().put(bonusType, count - 1);
				((CCLabel)chosenBonus.getUserData()).setString(new String(count - 1 + ""));
				lblChosenBonus.setUserData(new Integer(count - 1));
				
				// Maps the int type back to its enum by scanning the values. Types come from
				// BonusInfo values, so a match is expected. If none matched, null would be passed
				// on.
				Enums.BonusType bonus = null; 		
				
				for (Enums.BonusType tmpBonus : Enums.BonusType.values())
					if (tmpBonus.getValue() == bonusType)
					{
						bonus = tmpBonus;
						break;
					}
													
				// While the spider is dying, activation is skipped, but the bonus has already been
				// added and its count already spent.
				if (!gameModel.spider.visualStatus.equals(SpiderVisual.SpiderVisualStatus.SpiderVisualStatusDying))
          		  gameModel.activateSpiderBonus(bonus);
 	
			}
		}
	}

	/**
	 * Refreshes every bonus button label from the stored preferences, using the key
	 * BONUSES_PREF_NAME plus the bonus type and a default of 0. It also refreshes the lives and
	 * flies labels from Player. It works on the shared instance returned by layer(), not
	 * necessarily on this object.
	 */
	private void updateBonuses()
	{
		SharedPreferences prefs = null;
		
		if (PlayScene.layer().bonusItems != null)		
		{
			CCMenuItemSprite item = null;
			int tag = 0;
			
			prefs = CCDirector.theApp.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

			for (CCNode it : PlayScene.layer().bonusItems.getChildren())
			{
				item = (CCMenuItemSprite)it;
				tag = it.getTag();			

				((CCLabel)item.getUserData()).setString(prefs.getInt(Constants.BONUSES_PREF_NAME + (tag - Constants.kBonusButtonTags), 0) + "");
			}
			
			layer().lblLives.setString(Player.sharedPlayer().getLifeCount() + "");
			layer().lblFlies.setString(Player.sharedPlayer().getFlyCount() + "");
		}
	}
	
	/**
	 * Shows 0 on every bonus button without changing any stored count. The lives and flies labels
	 * are refreshed from Player as in updateBonuses.
	 */
	public void clearBonuses()
	{
		if (PlayScene.layer().bonusItems != null)		
		{
			CCMenuItemSprite item = null;
			
			for (CCNode it : PlayScene.layer().bonusItems.getChildren())
			{
				item = (CCMenuItemSprite)it;
				((CCLabel)item.getUserData()).setString("0");
			}
			
			layer().lblLives.setString(Player.sharedPlayer().getLifeCount() + "");
			layer().lblFlies.setString(Player.sharedPlayer().getFlyCount() + "");			
		}
	}

	/**
	 * Drops textures the cache no longer uses and asks the JVM to collect garbage.
	 */
	protected void clearUpdate() {
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		System.gc();
	}
	
	/**
	 * Held by the update callback around each frame. No other method in this file takes it.
	 */
	Object lock = new Object();
 
    CCNode panelLeft = CCNode.node();
    CCLabel lblProgress;
    CCLabel lblTime;
    /**
     * Builds the left panel as a column of sprites anchored at their top-left corners. From the
     * top down they are: level info, pause button, time, progress, then the double lives-and-flies
     * panel. Each sprite is placed at the previous one's y minus its scaled height. The horizontal
     * scale makes each sprite as wide as the strip left of the background.
     */
    public void initLeftPanel()
    {
    	screenSize = CCDirector.sharedDirector().winSize();    	
    	CGSize dims = null;
        
    	String filename = ResourceManager.getPrefixedFileName(String.format("sr_left_panel/panel.png", Configuration.getSuffix()));
    	
        CCTexture2D panelTexture = CCTextureCache.sharedTextureCache().addImage(filename);        
        CCSprite levelinfoBack = CCSprite.sprite(panelTexture);

        levelinfoBack.setScaleY(scaleDeltaPoint.y);
        // The strip width is the background's centre x minus half its scaled width. For example, a
        // centre of 640 and a scaled width of 1000 give 140, and a 70-pixel-wide panel is then
        // scaled by 2.
        levelinfoBack.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / levelinfoBack.getContentSize().width);
        levelinfoBack.setAnchorPoint(0, 1.0f);
        levelinfoBack.setPosition(0, screenSize.height);
        panelLeft.addChild(levelinfoBack);
        
        // The level name box is the panel's width and half its height, and it is centred on the
        // panel's middle line.
        dims = CGSize.make(levelinfoBack.getBoundingBox().size.width, levelinfoBack.getBoundingBox().size.height * 0.5f);
        
        // The font size is the size for the resource index times the vertical scale. For example,
        // 30 × 1.5 gives 45 points on a 720-pixel-tall screen.
        lblLevelName = CCLabel.makeLabel(String.format("%s", level.getAbbreviatedName()), dims, CCLabel.TextAlignment.CENTER, "BerlinsansDemi.ttf", fontSize[coeffIndex] * scaleOriginalDeltaPoint.y);
        lblLevelName.setAnchorPoint(CGPoint.ccp(0, 0.7f));
        lblLevelName.setColor(ccc3(126, 76, 0));
        lblLevelName.setPosition(CGPoint.ccp(0, levelinfoBack.getPosition().y - levelinfoBack.getBoundingBox().size.height * 0.5f));
        panelLeft.addChild(lblLevelName);
        
        String filenameActive = ResourceManager.getPrefixedFileName(String.format("sr_left_panel/button_pause_active.png", Configuration.getSuffix()));
        String filenameInactive = ResourceManager.getPrefixedFileName(String.format("sr_left_panel/button_pause_inactive.png", Configuration.getSuffix()));
        
        CCMenuItemImage pauseItem = CCMenuItemImage.item(filenameInactive, filenameActive, this, "btnPauseClick");
        pauseItem.setAnchorPoint(CGPoint.ccp(0, 1));
        pauseItem.setScaleY(scaleDeltaPoint.y);
        pauseItem.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / levelinfoBack.getContentSize().width);
        pauseItem.setPosition(CGPoint.ccp(0, levelinfoBack.getPosition().y - levelinfoBack.getBoundingBox().size.height));
        CCMenu menu = CCMenu.menu(pauseItem);
        menu.setPosition(CGPoint.zero());
        panelLeft.addChild(menu);

        CCSprite timeBack = CCSprite.sprite(panelTexture);
        timeBack.setAnchorPoint(CGPoint.ccp(0, 1));
        timeBack.setScaleY(scaleDeltaPoint.y);
        timeBack.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / levelinfoBack.getContentSize().width);
        timeBack.setPosition(CGPoint.ccp(0, pauseItem.getPosition().y - pauseItem.getBoundingBox().size.height));
        panelLeft.addChild(timeBack);
        
        CGSize lblTimeSize = CGSize.make(timeBack.getBoundingBox().size.width, timeBack.getBoundingBox().size.height * 0.5f);
        lblTime = CCLabel.makeLabel(String.format("%d", (int) time), lblTimeSize, 
    			CCLabel.TextAlignment.CENTER, "Helvetica", 36 * scaleOriginalDeltaPoint.y);
        // The label's user data holds the starting time as text, for example "60.0". update parses
        // it back to decide whether to redraw the label.
        lblTime.setUserData(time + "");
        lblTime.setAnchorPoint(CGPoint.ccp(0, 0.4f));
        lblTime.setColor(ccc3(126, 76, 0));
        lblTime.setPosition(CGPoint.ccp(0, timeBack.getPosition().y - timeBack.getBoundingBox().size.height * 0.5f));
        panelLeft.addChild(lblTime);
        
        if (timer)
        	updateTimeLabel((int)time);
        else
        	lblTime.setString("");

        CCSprite progressBack = CCSprite.sprite(panelTexture);
        progressBack.setAnchorPoint(CGPoint.ccp(0, 1));
        progressBack.setScaleY(scaleDeltaPoint.y);
        progressBack.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / levelinfoBack.getContentSize().width);
        progressBack.setPosition(CGPoint.ccp(0, timeBack.getPosition().y - timeBack.getBoundingBox().size.height));
        panelLeft.addChild(progressBack);
        
        CGSize lblProgressSize = CGSize.make(progressBack.getBoundingBox().size.width, 
        		progressBack.getBoundingBox().size.height * 0.5f);
        lblProgress = CCLabel.makeLabel("0 %", lblProgressSize, 
    			CCLabel.TextAlignment.CENTER, "Helvetica", 36 * scaleOriginalDeltaPoint.y);
        lblProgress.setAnchorPoint(CGPoint.ccp(0, 0.4f));
        lblProgress.setColor(ccc3(126, 76, 0));
        lblProgress.setPosition(CGPoint.ccp(0, progressBack.getPosition().y - progressBack.getBoundingBox().size.height * 0.5f));
        panelLeft.addChild(lblProgress);
        
        lfBack = CCSprite.sprite(ResourceManager.getPrefixedFileName(String.format("sr_left_panel/double_panel.png", Configuration.getSuffix())));
        lfBack.setAnchorPoint(CGPoint.ccp(0, 1));
        lfBack.setScaleY(scaleDeltaPoint.y);
        lfBack.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / levelinfoBack.getContentSize().width);
        lfBack.setPosition(CGPoint.ccp(0, progressBack.getPosition().y - progressBack.getBoundingBox().size.height));
        panelLeft.addChild(lfBack);
        
        int lives = Player.sharedPlayer().getLifeCount();
        // The lives and flies labels each take half the double panel's width. Flies is placed
        // directly to the right of lives at the same height.
        lblLivesSize = CGSize.make(lfBack.getBoundingBox().size.width * 0.5f, screenSize.height * 0.1f);
        // A life count of -1 is shown as 0.
        lblLives = CCLabel.makeLabel(String.format("%d", (lives == -1) ? 0 : lives), lblLivesSize, 
    			CCLabel.TextAlignment.CENTER, "Helvetica", 24 * scaleOriginalDeltaPoint.y);
        lblLives.setAnchorPoint(CGPoint.ccp(0, 0.5f));
        lblLives.setPosition(CGPoint.ccp(0, lfBack.getPosition().y - lfBack.getBoundingBox().size.height * 0.7f));
        lblLives.setColor(ccc3(225, 224, 124));
        panelLeft.addChild(lblLives);
        
        int flies = Player.sharedPlayer().getFlyCount();
        lblFlies = CCLabel.makeLabel(String.format("%d", flies), lblLivesSize, 
    			CCLabel.TextAlignment.CENTER, "Helvetica", 24 * scaleOriginalDeltaPoint.y);
        lblFlies.setAnchorPoint(CGPoint.ccp(0, 0.5f));
        lblFlies.setPosition(CGPoint.ccp(lblLives.getPosition().x + lblLives.getBoundingBox().size.width, lfBack.getPosition().y - lfBack.getBoundingBox().size.height * 0.7f));
        lblFlies.setColor(ccc3(225, 224, 124));
        panelLeft.addChild(lblFlies);
        
        addChild(panelLeft);
        
        // Baselines for change detection in update, which rewrites a label only when its value
        // differs from these.
        lastProgress = 0;
        lastLives = lives;
        lastFlies = flies;
		
    }
    
    
    CCNode panelRight = CCNode.node();
    /**
     * Path prefixes without state or suffix. The button backgrounds all share one prefix, and the
     * icons have one each.
     */
    HashMap<Integer, String> bonusImages;
    HashMap<Integer, String> bonusIcons; 
    
    /**
     * Builds the right panel: a backing sprite, one menu button per bonus type except ExtraLife,
     * each with its count label, and a matching icon sprite. Buttons and icons come from two
     * passes over the same BonusInfo list, so row i has y = height × (0.92 − 0.14 i): 0.92, 0.78,
     * 0.64 and so on. Tags are the type plus kBonusButtonTags, kBonusLabelsTags and
     * kBonusIconsTags, which btnBonusClick and the tint loops use to find them.
     */
    public void initBonusButtons()
    {
    	screenSize = CCDirector.sharedDirector().winSize();
    	
    	//      Bonus buttons panel
        bonusImages = new HashMap<Integer, String>();    
        bonusImages.put(Enums.BonusType.BonusBomb.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background"));
        bonusImages.put(Enums.BonusType.BonusIncreaseSpeed.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background"));
        bonusImages.put(Enums.BonusType.BonusLight.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background"));
        bonusImages.put(Enums.BonusType.BonusElectroCute.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background"));
        bonusImages.put(Enums.BonusType.BonusRadar.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background")); 
        bonusImages.put(Enums.BonusType.BonusShield.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background")); 
        bonusImages.put(Enums.BonusType.BonusIgnoreTheLine.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_background")); 
   
        bonusIcons = new HashMap<Integer, String>();     
        bonusIcons.put(Enums.BonusType.BonusBomb.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_bomb"));
        bonusIcons.put(Enums.BonusType.BonusIncreaseSpeed.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_foot"));
        bonusIcons.put(Enums.BonusType.BonusLight.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_lamp"));
        bonusIcons.put(Enums.BonusType.BonusElectroCute.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_lightning"));
        bonusIcons.put(Enums.BonusType.BonusRadar.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_radar")); 
        bonusIcons.put(Enums.BonusType.BonusShield.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_shield")); 
        bonusIcons.put(Enums.BonusType.BonusIgnoreTheLine.getValue(), ResourceManager.getPrefixedFileName("sr_bonus_panel/sr_game_weapon")); 
   
        CCSprite backPanel = CCSprite.sprite(ResourceManager.getPrefixedFileName(String.format("sr_bonus_panel/sr_game_background_item%s.png", Configuration.getSuffix())));        
        backPanel.setAnchorPoint(1.0f, 1.0f);
        backPanel.setScaleY(scaleDeltaPoint.y);
        backPanel.setScaleX((background.getPosition().x - background.getBoundingBox().size.width / 2.0f) / backPanel.getContentSize().width);
        backPanel.setPosition(screenSize.width, screenSize.height);                
        panelRight.addChild(backPanel);        

        String normalImage = "";
        String selectionImage = "";
        int i = 0;        
        String filename = "";
        
        bonusItems = CCMenu.menu();
        
        for (BonusInfo bonusInfo : Game.sharedGame().getBonusInfos())
        {
            if (!bonusInfo.getType().equals(Enums.BonusType.BonusExtraLife))
            {
                String suffix = String.format("%s.png", Configuration.getSuffix());
                
                // Names the two button states. For example, the base "…/sr_game_background"
                // becomes "…/sr_game_background_inactive" plus the configuration suffix plus
                // ".png".
                normalImage = String.format("%s_%s%s", bonusImages.get(bonusInfo.getType().getValue()), "inactive", suffix);
                selectionImage = String.format("%s_%s%s", bonusImages.get(bonusInfo.getType().getValue()), "active", suffix);
                
                CCMenuItemImage bonusItem = CCMenuItemImage.item(normalImage, selectionImage, this, "btnBonusClick");
                bonusItem.setTag(bonusInfo.getType().getValue() + Constants.kBonusButtonTags);
                bonusItem.setAnchorPoint(1.0f, 0.5f);
                bonusItem.setScaleY(scaleDeltaPoint.y);
                // Uses 0.999 of the backing panel's own horizontal scale, since its bounding width
                // divided by its content width is that scale.
                bonusItem.setScaleX(backPanel.getBoundingBox().size.width * 0.999f / backPanel.getContentSize().width);
                bonusItem.setPosition(screenSize.width * 0.999f, screenSize.height * (0.92f - i * 0.14f));
                
                 int count = 0;
                 HashMap<Integer, Integer> bonuses = Player.sharedPlayer().getBonuses();
                    
                 // A type missing from the player's map starts with a count of 0.
                 if (bonuses.containsKey(bonusInfo.getType().getValue()))        
                     count = bonuses.get(bonusInfo.getType().getValue());
                
                CCLabel lblBonusCount = CCLabel.makeLabel(count + "",  "Helvetica", 26 * scaleOriginalDeltaPoint.y);
                lblBonusCount.setAnchorPoint(1.0f, 0.5f);
                lblBonusCount.setUserData(count);
                lblBonusCount.setColor(ccc3(126, 76, 0));
                lblBonusCount.setPosition(bonusItem.getContentSize().width * 0.85f,
                	   bonusItem.getContentSize().height * 0.5f);
                lblBonusCount.setTag(bonusInfo.getType().getValue() + Constants.kBonusLabelsTags);                

                bonusItem.setUserData(lblBonusCount);
                bonusItem.addChild(lblBonusCount);
                
                bonusItems.addChild(bonusItem);                
                
                i++;
            }
        }

        bonusItems.setPosition(CGPoint.zero());
        
        panelRight.addChild(bonusItems);
        addChild(panelRight);

        // The row index is reset so each icon lands on the same row as its button.
        i = 0;
                
        for (BonusInfo bonusInfo : Game.sharedGame().getBonusInfos())
        {
            if (!bonusInfo.getType().equals(Enums.BonusType.BonusExtraLife))
            {            
                filename = String.format("%s%s.png", bonusIcons.get(bonusInfo.getType().getValue()), Configuration.getSuffix());
                
                CCSprite icon = CCSprite.sprite(filename);
                
                icon.setTag(bonusInfo.getType().getValue() + Constants.kBonusIconsTags);
                icon.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
                icon.setScale(scaleDeltaPoint.y);
                icon.setPosition(CGPoint.ccp(screenSize.width * 0.87f, screenSize.height * (0.92f - i * 0.14f)));        
          
                panelRight.addChild(icon);
            
                i++;
            }
        }
    }
    
    /**
     * Adds a skinned four-direction pad at the given position. Its touch area is a square one
     * tenth of the screen width on each side, placed at 10% of the width and 30% of the height.
     * Afterwards, the joystick field points at the pad's own joystick.
     */
    public void initJoystickWithPosition(CGPoint _position)
    {
    	screenSize = CCDirector.sharedDirector().winSize();
        joystick = new SneakyJoystick(CGRect.zero());
        addChild(joystick);
        SneakyJoystickSkinnedBase leftJoy = new SneakyJoystickSkinnedBase();
        leftJoy.setPosition(CGPoint.ccp(_position.x, _position.y));
        leftJoy.setBackgroundSprite(CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_game_joystick_background_circle.png")));
        leftJoy.setThumbSprite(CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_game_joystick_ball.png")));
        
        leftJoy.setJoystick(new SneakyJoystick(CGRect.make(screenSize.width * 0.1f, screenSize.height * 0.3f, screenSize.width * 0.1f, screenSize.width * 0.1f)));
        
        joystick = leftJoy.getJoystick();
        joystick.setThumbRadius(0);
        joystick.setIsDPad(true);
        joystick.setNumberOfDirections(4);
        
        addChild(leftJoy);
    }
    
    SneakyJoystick joystick;
    
    /**
     * Fetches the sensor service from the activity and its default accelerometer. The result, kept
     * in static fields, decides isSensorNull. The constructor registers the listener after this
     * runs.
     */
    public void initAccelerometer()
    {
    	screenSize = CCDirector.sharedDirector().winSize();
    	
        isAccelerometerEnabled_ = true;
        
        sensorManager = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
            
        SensorManager.getRotationMatrix(tempRot, null, gravVals, geoMagVals);
        SensorManager.remapCoordinateSystem(tempRot, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rot);
        
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        if (sensor == null)        
            isSensorNull = true;
        else
            isSensorNull = false;
    }
    
    /**
     * Registers the shared instance, not a given object, and only when a manager, an instance and
     * a sensor all exist.
     */
    public static void registerSensor()
    {
    	if (sensorManager != null && layer != null && sensor != null)
        	sensorManager.registerListener(layer(), sensor, SensorManager.SENSOR_DELAY_NORMAL);    
    }
    
    public static void unregisterSensor()
    {
    	if (sensorManager != null && layer != null)
        	sensorManager.unregisterListener(layer());
    }
    
    /**
     * Stops accelerometer events whenever the layer leaves the running scene.
     */
    @Override
    public void onExit()
    {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        super.onExit();
    }
    
    ArrayList<CGPoint> points = new ArrayList<CGPoint>();

    /**
     * Computes the field margin and size, then builds the enemies, the level's bonuses, the
     * rectangular field and the obstacles. Both the model and the view are built from the same
     * spider and lists. The field and the view get the same offset, so field-local coordinates
     * line up on screen.
     */
    public void initGameObjects()
    {
    	screenSize = CCDirector.sharedDirector().winSize();
    	
        SpiderVisual spider = SpiderVisual.spider();

        // Margins are rounded up. On an 800×480 screen with index 0: ceil(188) = 188 horizontally
        // and ceil(21.6) = 22 vertically. That gives a 424×436 field.
        gameFieldOffset.set((float) Math.ceil(screenSize.width * fieldOffsetHCoeff[coeffIndex]), (float) Math.ceil(screenSize.height * fieldOffsetVCoeff[coeffIndex]));
        gameFieldSize.set((float) Math.ceil(screenSize.width - gameFieldOffset.x * 2.0f), (float) Math.ceil(screenSize.height - gameFieldOffset.y * 2.0f));
                
        // Initialize each object
        ArrayList<EnemyVisual> enemies = new ArrayList<EnemyVisual>();
        
        // Enemies
        for (int enemyId : level.getEnemies().keySet())
        {
        	ArrayList<EnemyType> enemyTypes = Game.sharedGame().getEnemyTypes();
            EnemyType currentEnemyType = null;
            
            // When no enemy type has this identity, null is passed to EnemyVisual.
            for (EnemyType enemyType : enemyTypes)
            {
                if (enemyType.getIdentity() == enemyId)
                {
                    currentEnemyType = enemyType;
                    break;
                }
            }
            
            int enemyCount = level.getEnemies().get(enemyId);
            int angle = 0;
            float x = 0;
            float y = 0;
            
            for (int j = 0; j < enemyCount; j++)
            {                
                // Positions fall in [48, width − 48) and [19, height − 19). On a 424-wide field,
                // nextInt(328) + 48 gives 48 to 375. Random.nextInt throws
                // IllegalArgumentException when its bound is not positive, which happens if the
                // field is no wider than 96 or no taller than 38.
                x = new Random().nextInt((int)(gameFieldSize.width - 2 * spriteBatWidth)) + spriteBatWidth;
                y = new Random().nextInt((int)(gameFieldSize.height - 2 * spriteBatHeight)) + spriteBatHeight;             
                // Every enemy starts at 45 degrees.
                angle = 45;
                
                if (angle == 90)
                	angle -= 5;
                
                EnemyVisual enemyVisual = new EnemyVisual(currentEnemyType, gameFieldSize, CGPoint.make(x,y), angle);                
                enemies.add(enemyVisual);
            }
        }
        
        // Bonuses
        ArrayList<BonusVisual> bonuses = new ArrayList<BonusVisual>();
        
        // Bonuses are placed only on the highest unlocked level, or on any level once all levels
        // are unlocked. Replaying an earlier level gives an empty list.
        if (level.getIdentity() == Player.sharedPlayer().getLevelUnlocked()  || Player.sharedPlayer().levelsUnlocked)
	        for (Bonus bonus : level.getBonuses())
	        {
	            BonusVisual bonusVisual = new BonusVisual(bonus, gameFieldSize);
	            bonuses.add(bonusVisual);
	        }
            
        // The field outline is its four corners in field-local coordinates, counter-clockwise from
        // the origin. The shared list is cleared first so each rebuild starts from exactly these
        // four points.
        points.clear();
        points.add(CGPoint.ccp(0, 0));
        points.add(CGPoint.ccp(gameFieldSize.width, 0));
        points.add(CGPoint.ccp(gameFieldSize.width, gameFieldSize.height));
        points.add(CGPoint.ccp(0, gameFieldSize.height));
        
        GameField gameField = new GameField(points, gameFieldSize);
        gameField.setPosition(gameFieldOffset);
        addChild(gameField);
        
        ArrayList<ObstacleVisual> obstacles = new ArrayList<ObstacleVisual>();

        // Obstacles
        for (Obstacle obstacle : level.getObstacles())
        {
            ObstacleVisual obstacleVisual = new ObstacleVisual(obstacle, gameFieldSize);
            obstacles.add(obstacleVisual);
        }
        
        gameModel = new GameModel(spider, gameField, obstacles, enemies, bonuses); 
        gameView = new GameView(spider, gameField, obstacles, enemies, bonuses, level.getMode()); 
        
        gameView.setPosition(gameFieldOffset);
        addChild(gameView);
    }

    /**
     * True once the pause branch of update has frozen the visuals. A true value on an unpaused
     * frame triggers the resume pass.
     */
    boolean once = false;
    public boolean isSuccess = false;
    private boolean isRestarted = false;
    /**
     * The dead-zone width used by onSensorChanged.
     */
    float sensorThreshold = 1.25f;
    float sensorDeltaX = 0;
    boolean isSensorStay = true;
    
    /**
     * The per-frame step, called by the callback with a fixed delta. While running, it resumes
     * frozen visuals if needed, feeds input to the model, updates the model and then the view, and
     * refreshes progress, lives, flies and the timer. It then tints the bonus icons. While paused,
     * it freezes the visuals once. Any exception is printed and swallowed, so the callback stays
     * scheduled.
     */
    public void update(float delta)
    {
      try
      {
        if (!pause)
        {
            // The first running frame after a pause restarts everything the pause branch stopped.
            // Dead enemies stay stopped, and asteroid enemies resume but do not restart their
            // animation.
            if (once)
            {
                for (EnemyVisual enemy : gameView.enemies)
                {
                   if (enemy == null) continue;
                   if (enemy.getEnemyVisualStatus() == EnemyVisual.EnemyVisualStatus.Dead) continue;
                   enemy.resumeSchedulerAndActions();
                    
                   if (enemy.enemySprite != null)
                	   enemy.enemySprite.resumeSchedulerAndActions();
                   
                   if (!enemy.isAsteroid && enemy.enemySprite != null)
                	   enemy.startAnimation();
                }
                
                for (ObstacleVisual obst : gameView.obstacles)
                	if (obst != null)
                		obst.resumeSchedulerAndActions();
                
                for (BonusVisual bon : gameView.bonuses)
	                if (bon != null && bon.getBonusSprite() != null)
	                    bon.startAnimation();
                
                gameView.spider.startMoving();
                if (gameView.snow != null) 
                	gameView.snow.resumeSchedulerAndActions();
                
                once = false;
            }         
                 
            // With an accelerometer, accelX and accelY come from onSensorChanged. Without one,
            // they are rebuilt each frame from the activity's key flags, each -1, 0 or 1. Right
            // wins over left and up over down, and up gives 1 (y grows upwards).
            if (!isSensorNull)
                gameModel.setInput(accelX, accelY);                
            else
            {
            	if (((SpiderRiderActivity) CCDirector.sharedDirector().getActivity()).keyRight)
            		accelX = 1;
            	else if (((SpiderRiderActivity) CCDirector.sharedDirector().getActivity()).keyLeft)
            		accelX = -1;
            	else
            		accelX = 0;
            	
            	if (((SpiderRiderActivity) CCDirector.sharedDirector().getActivity()).keyUp)
            		accelY = 1;
            	else if (((SpiderRiderActivity) CCDirector.sharedDirector().getActivity()).keyDown)
            		accelY = -1;
            	else
            		accelY = 0;
            		
            gameModel.setInput(accelX, accelY);
            }
            
            gameModel.update(delta);
            gameView.update();
            
            if (gameModel.perCentCut() != lastProgress)
            {
            	lastProgress = gameModel.perCentCut();
            	
            	// The level completes one percent early: with a target of 80 it ends once 79
            	// percent is cut. isSuccess, set at once by completeLevel, keeps a further change
            	// from completing it again.
            	if (lastProgress >= level.getPercentToComplete() - 1 && !isSuccess)            		
            		completeLevel();  
            	
            	// Rounded up for display, so 45.2 percent shows as "46%".
            	String progress = (int)Math.ceil(lastProgress) + "%";
            	
            	lblProgress.setString(progress);
            }
            
            if (Player.sharedPlayer().getLifeCount() != lastLives)
            {
            	lastLives = Player.sharedPlayer().getLifeCount();
            	
            	if (lastLives >= 0)            		
                	lblLives.setString(String.format("%d", lastLives));
            	
            	// Zero or fewer lives schedules failLevel 0.5 s later on this layer's scheduler, so it
            	// runs between frames like update. Each further change in the life count while at or
            	// below zero schedules it again.
            	if (lastLives <= 0)
            		schedule(new UpdateCallback()
                	{
						public void update(float d)
						{
							unschedule(this);
							failLevel(timeIsUp);
		            	}
                	}, 0.5f);            		
            }
            
            if (Player.sharedPlayer().getFlyCount() != lastFlies) 
            {
            	lastFlies = Player.sharedPlayer().getFlyCount();
            	
            	lblFlies.setString(String.format("%d", lastFlies));
            }
            
            // Counts down by delta. With the fixed 1/60, a 60-second level needs 3600 frames.
            if (time > 0 && timer)
            {
            	time -= delta;
            	// The parsed value is the time the label was built with. The label is redrawn
            	// whenever the current time differs from it.
            	double tmp = Float.parseFloat((String)lblTime.getUserData());
            	if (tmp != time)
            	{
            		updateTimeLabel(time);
            	}
            }
            else if (time <= 0 && timer)
            {
            	// Clamped to 0 and shown as 0:00. lastLives is refreshed before
            	// gameModel.timeIsUp, so a life change it makes is seen on the next frame.
            	// Clearing timer makes this branch run once per level.
            	time = 0;
            	updateTimeLabel(time);
            	
            	lastLives = Player.sharedPlayer().getLifeCount();
            	
            	if (timer)
            	{
            		timeIsUp = true;
            		gameModel.timeIsUp();
            		timer = false;
            	}
            }
            
            int i = 0;
            double percents = 0;

            // Tint the bonus icons by the remaining time of the active bonus
            for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
            {                
                // Only types with a panel icon are tinted. Bomb, DecreaseSpeed, ExtraLife, Fly and
                // Mire are skipped.
                if (i != Enums.BonusType.BonusBomb.getValue() &&
                    i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
                    i != Enums.BonusType.BonusExtraLife.getValue() &&
                    i != Enums.BonusType.BonusFly.getValue() &&
                    i != Enums.BonusType.BonusMire.getValue())
                {
                	
                    if (gameModel.spider.isBonusActive(i))
                    {                    	
                    	// Tints by the remaining share of the bonus time: 50 or more is green,
                    	// above 10 and below 50 is yellow, above 0.1 up to 10 is red, and 0.1 or
                    	// below is white. For example, 30 percent is yellow and exactly 10 is red.
                    	percents = gameModel.getBonusTimeInPercents(i);
                    	
                    	if (percents >= 50.0)
                    	{
                            if (color.get(i).r != 0 || color.get(i).g != 255 || color.get(i).b != 0)
                    		{
                    			color.remove(i);
                    			color.put(i, ccc3(0, 255, 0));
                    		}
                    	}
                    	else if (percents > 10.0 && percents < 50.0)
                    	{
                            if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 0)
                    		{
                    			color.remove(i);
                    			color.put(i, ccc3(255, 255, 0));
                    		}
                    	}
                    	else if (percents > 0.1 && percents <= 10.0)
                    	{
                            if (color.get(i).r != 255 || color.get(i).g != 0 || color.get(i).b != 0)
                    		{
                    			color.remove(i);
                    			color.put(i, ccc3(255, 0, 0));
                    		}
                    	}
                    	else
                    	{
                            if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
                    		{
                    			color.remove(i);
                    			color.put(i, ccc3(255, 255, 255));
                    		}
                    	}
                    }
                    else
                    {
                        if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
                    	{
                		    color.remove(i);
                			color.put(i, ccc3(255, 255, 255));
                    	}
                    }
                    
                    // The sprite is recolored only when the tint differs from the last one
                    // applied, so a steady tint costs no setColor call per frame.
                    if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
                    {
                	   oldColor.remove(i);
                	   oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
                	   CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
                       
                	   if (icon != null)
                		   icon.setColor(color.get(i));
                    }
                }
                else if (i == Enums.BonusType.BonusDecreaseSpeed.getValue() && gameModel.spider.isBonusActive(i))
                {
                    // While DecreaseSpeed is active, IncreaseSpeed is removed on every frame, so
                    // the two never stay active together.
                    gameModel.spider.removeBonus(Enums.BonusType.BonusIncreaseSpeed.getValue());
                }
            }        
        }
        else if (!once)
        {
            // Freezes enemies, their sprites, obstacles, bonus animations, the spider and the
            // snow. Setting once makes this happen a single time per pause.
            for (EnemyVisual enemy : gameView.enemies)
            {
                enemy.pauseSchedulerAndActions();
                
                if (enemy.enemySprite != null)
                	enemy.enemySprite.pauseSchedulerAndActions();
            }
            
            for (ObstacleVisual obst : gameView.obstacles)
                obst.pauseSchedulerAndActions();
            
            for (BonusVisual bon : gameView.bonuses)
            	bon.stopAnimation();
                
            gameView.spider.stopMoving();
            
            if (gameView.snow != null) 
            	gameView.snow.pauseSchedulerAndActions();
            
            once = true;
        }
      }
      catch (Exception e)
      {
    	  e.printStackTrace();
      }
    }   

    /**
     * The last lives, flies and progress values shown on the panel, compared each frame to decide
     * whether a label needs rewriting.
     */
    int lastFlies;
    HashMap<Integer, Integer> lastBonusValues;
    
    int lastLives;
    float lastProgress;
    /**
     * timer is whether the countdown runs. time is the seconds left. timeIsUp records that the
     * countdown reached zero, for the fail dialog title.
     */
    boolean timer;
    public boolean timeIsUp;
    double time;
    /**
     * Index into the font-size and field-margin tables, refreshed from ResourceManager.getIndex().
     */
    int coeffIndex;
    private CGSize screenSize;
    /**
     * Resets the bonus icon tints, plays the fail sound, reloads the player, pauses, and shows the
     * fail dialog titled by whether time ran out. When called from update, this runs 0.5 s later
     * from this layer's scheduler.
     */
    public void failLevel(final boolean _isTimeUp)
    {      
    	int i = 0;
    	
        // Same reset as in completeLevel and dialogDidCloseWithStatus: every icon-bearing type is
        // set to white, and the sprite is recolored only if that differs from its last applied
        // tint.
        for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
        {    
        	
            if (i != Enums.BonusType.BonusBomb.getValue() &&
                    i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
                    i != Enums.BonusType.BonusExtraLife.getValue() &&
                    i != Enums.BonusType.BonusFly.getValue() &&
                    i != Enums.BonusType.BonusMire.getValue())
            {
                    if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
            	   {
            		   color.remove(i);
            		   color.put(i, ccc3(255, 255, 255));
            	   }
            	
                if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
            	   {
            		   oldColor.remove(i);
            		   oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
            		   
            		   CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
            		   
            		   if (icon != null)
            			   icon.setColor(color.get(i));
            	   }
            }
        }
        
        MySoundManager.playEffect("levelfailed.ogg");
        Player.sharedPlayer().reload();
                
        pause = true;           
        
        failDialog.setPosition(0, 0);
        ((FailDialog) failDialog).setTitle(_isTimeUp);
        
        // Cleared after the title is set, so the next level's fail dialog starts from a
        // non-timeout title unless time runs out again.
        timeIsUp = false;
    }

    public void completeLevel()
	{
    	// The flag is set at once, while the rest of the completion runs 0.5 s later from this
    	// layer's scheduler.
    	isSuccess = true;
    	
		schedule(new UpdateCallback()
	    {
			public void update(float d)
			{
				unschedule(this);
				// Completion pauses the game half a second after it was detected. During that half
				// second the game keeps running, and isSuccess keeps update from completing the
				// level again.
				pause = true;
				
				int i = 0;
				
		        for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
		        {
		            if (i != Enums.BonusType.BonusBomb.getValue() &&
		                i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
		                i != Enums.BonusType.BonusExtraLife.getValue() &&
		                i != Enums.BonusType.BonusFly.getValue() &&
		                i != Enums.BonusType.BonusMire.getValue())
		            {
                        if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
		                {
		            		color.remove(i);
		            		color.put(i, ccc3(255, 255, 255));
		                }
		            	
                        if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
		            	{
		            		oldColor.remove(i);
		            		oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
		            		
		            		CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
		            		
		            		if (icon != null)
		            			icon.setColor(color.get(i));
		            	}
		            }
		        }
				
				// Unlocks the next level only when the finished level is the highest unlocked one.
				// Finishing level 7 with 7 unlocked unlocks 8, while replaying level 5 changes
				// nothing.
				if (level.getIdentity() == Player.sharedPlayer().getLevelUnlocked())
				{
					int maxLevel = level.getIdentity() + 1;
					
					Player.sharedPlayer().setLevelUnlocked(maxLevel);
				}
				
				Player.sharedPlayer().save();
				
				MySoundManager.playEffect("levelsuccessfullycompleted.ogg");
												
				// A level whose identity equals the number of levels goes to the congratulations
				// scene. Any other level shows the success dialog.
				if (Game.sharedGame().getLevels().size() == level.getIdentity())
				{
					pause = true;			
					
					LoadingScene.hideAll();
					LoadingScene.setScene(LoadingScene.TargetScene.CongratulationsScene, PlayScene.this, 0);				
				}
				else
				{
					successDialog.setPosition(0, 0);
					pause = true;					
				}
			}}, 0.5f);
	}

	/**
	 * Ignored while already paused. Otherwise it shows the pause dialog and pauses. Resuming later
	 * goes through dialogDidCloseWithStatus with status 4.
	 */
	public void btnPauseClick(final Object sender)
    {
    	if (!pause)    	
    	{
    		MySoundManager.playBtnClick();
	        pauseDialog.setPosition(0, 0);
	        pause = true;
    	}
    }

	/**
	 * Hides every dialog by moving each one down by its height, whether it was shown or not.
	 * Showing any dialog later resets it to (0, 0). The status value then picks the action: 0 main
	 * menu, 1 shop, 2 next level, 3 restart, 4 resume.
	 */
	public void dialogDidCloseWithStatus(DialogStatus status)
	{
		isShop = false;

    	pause = true;
    	
		failDialog.setPosition(failDialog.getPosition().x, failDialog.getPosition().y - failDialog.getBoundingBox().size.height);
		successDialog.setPosition(successDialog.getPosition().x, successDialog.getPosition().y - successDialog.getBoundingBox().size.height);
		pauseDialog.setPosition(pauseDialog.getPosition().x, pauseDialog.getPosition().y - pauseDialog.getBoundingBox().size.height);
		introDialog.setPosition(introDialog.getPosition().x, introDialog.getPosition().y - introDialog.getBoundingBox().size.height);
		
		int i = 0;
		
		switch (status.getValue())
        {
			case 0: // Ok button pressed			
				// Removes the movie scene that setLevel attached, if any, before leaving for the
				// main menu.
				if (movieScene != null)
				{
					movieScene.setPosition(0, -screenSize.height);					
					movieScene.removeAllChildren(true);
					movieScene.removeFromParentAndCleanup(true);
					movieScene = null;
				}
				
	        	if (Settings.sharedSettings().getSoundOn())
	        		MySoundManager.setLastVolumeOfMusic();

	        	for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
                {
                    if (i != Enums.BonusType.BonusBomb.getValue() &&
                    		i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
                    		i != Enums.BonusType.BonusExtraLife.getValue() &&
                    		i != Enums.BonusType.BonusFly.getValue() &&
                    		i != Enums.BonusType.BonusMire.getValue())
                    {
                           if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
        		    	   {
        		    		   color.remove(i);
        		    		   color.put(i, ccc3(255, 255, 255));
        		    	   }
                    	
                           if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
                    	   {
                    		   oldColor.remove(i);
                    		   oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
                    		   
                    		   CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
                    		   
                    		   if (icon != null)
                    			   icon.setColor(color.get(i));
                    	   }
                    }
                }
				
				Player.sharedPlayer().reload();
				updateBonuses();
				
				// Fog, night and snow overlays are hidden before leaving the level's scene.
				if (gameView.spriteFog != null)        			
					gameView.spriteFog.setVisible(false);
				
				if (gameView.spriteNight != null)        			
					gameView.spriteNight.setVisible(false);
				
				if (gameView.snow != null)        			
					gameView.snow.setVisible(false);                
				
    		    isSuccess = false;
        		MySoundManager.playMainMenuSound();
        		LoadingScene.setScene(LoadingScene.TargetScene.MainScene, this, 0);
        		break;
        		
        	case 1: // Shop button pressed        		
				if (Settings.sharedSettings().getSoundOn())
	        		MySoundManager.setLastVolumeOfMusic();
            	
				for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
                {
                    if (i != Enums.BonusType.BonusBomb.getValue() &&
                    		i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
                    		i != Enums.BonusType.BonusExtraLife.getValue() &&
                    		i != Enums.BonusType.BonusFly.getValue() &&
                    		i != Enums.BonusType.BonusMire.getValue())
                    {
                           if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
        		    	   {
        		    		   color.remove(i);
        		    		   color.put(i, ccc3(255, 255, 255));
        		    	   }
                    	
                           if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
                    	   {
                    		   oldColor.remove(i);
                    		   oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
                    		   
                    		   CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
                    		   
                    		   if (icon != null)
                    			   icon.setColor(color.get(i));
                    	   }
                    }
                }
				
				if (gameView.spriteFog != null)        			
					gameView.spriteFog.setVisible(false);	        			
				
				if (gameView.spriteNight != null)        			
					gameView.spriteNight.setVisible(false);                
				
				if (gameView.snow != null)        			
					gameView.snow.setVisible(false);                
				
        		LoadingScene.setScene(LoadingScene.TargetScene.ShopScene, this, 0);            	
        	
        		MySoundManager.playShopSceneSound();
        		isShop = true;
        		break;

            case 2: // Next level button pressed
            	
    			// Loads the level whose identity is one above the current one into this same
    			// layer.
    			setLevel(Game.sharedGame().levelByID(level.getIdentity() + 1));
        		break;

            case 3: // Restart level button pressed
            	
				for (i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
                {
                    if (i != Enums.BonusType.BonusBomb.getValue() &&
                    		i != Enums.BonusType.BonusDecreaseSpeed.getValue() &&
                    		i != Enums.BonusType.BonusExtraLife.getValue() &&
                    		i != Enums.BonusType.BonusFly.getValue() &&
                    		i != Enums.BonusType.BonusMire.getValue())
                    {
                           if (color.get(i).r != 255 || color.get(i).g != 255 || color.get(i).b != 255)
        		    	   {
        		    		   color.remove(i);
        		    		   color.put(i, ccc3(255, 255, 255));
        		    	   }
                    	
                           if (color.get(i).r != oldColor.get(i).r || color.get(i).g != oldColor.get(i).g || color.get(i).b != oldColor.get(i).b)
                    	   {
                    		   oldColor.remove(i);
                    		   oldColor.put(i, ccc3(color.get(i).r, color.get(i).g, color.get(i).b));
                    		   
                    		   CCSprite icon = (CCSprite) panelRight.getChildByTag(i + Constants.kBonusIconsTags);
                    		   
                    		   if (icon != null)
                    			   icon.setColor(color.get(i));
                    	   }
                    }
                }
				
				Player.sharedPlayer().reload();
        		updateBonuses();
        		// Setting isRestarted before setLevel skips the stage movie. setLevel clears the
        		// flag again.
        		isRestarted = true;
        		setLevel(level);
        		break;
        		
        	case 4: // Resume game
        		
        		// The next update sees once already set by the freeze pass and restarts enemies,
        		// obstacles, bonuses, the spider and the snow. This case falls through to default,
        		// which does nothing more.
        		pause = false;
        		
        	default:
        		            	
            	break;
        }        
	}
	
    /**
     * Formats seconds as m:ss after truncating to whole seconds. For example, 125.7 becomes 125,
     * which gives "2:05". The label turns red once the field time is at or below a tenth of the
     * level's time, so for a 60-second level that is at 6 seconds or less.
     */
    public void updateTimeLabel(double _seconds)
	{
		int seconds = 0;
		int minutes = 0;
		String text = null;
		
		minutes = (int)_seconds / 60;
		seconds = (int)_seconds % 60;
		
		if (seconds < 10)
			text = String.format("%d:0%d", minutes, seconds);
		else 
			text = String.format("%d:%d", minutes, seconds);
		
		if (lblTime != null)
			lblTime.setString(text);
		
		if (time <= 0.1 * level.time)
			lblTime.setColor(ccRED);
	}

    /**
     * The last remapped accelerometer readings. They persist between events, so an unmatched
     * rotation code reuses the previous pair.
     */
    public static float gx = 0f, gy = 0f;
    
    @Override
    public void onSensorChanged(SensorEvent event)
        
    {  
      // Remaps the raw x and y readings to the game axes by screen rotation. At rotation 0 on a
      // landscape screen, the axes swap and x is negated. At rotation 0 in portrait and at 90, the
      // readings pass through unchanged. At 270, both are negated.
      switch (Configuration.getRotate())
      {
      case angle_0:
    	  if (screenSize.width > screenSize.height)
    	  {
    		  gx = event.values[SensorManager.DATA_Y];   		  
    		  gy = -event.values[SensorManager.DATA_X];
    	  }
    	  else
    	  {
	    	  gx = event.values[SensorManager.DATA_X];
	    	  gy = event.values[SensorManager.DATA_Y];
    	  }
    	  
      	break;
      case angle_90:
    	  gx = event.values[SensorManager.DATA_X];
    	  gy = event.values[SensorManager.DATA_Y];
    	  break;
      case angle_270:
    	  gx = -event.values[SensorManager.DATA_X];
    	  gy = -event.values[SensorManager.DATA_Y];       
        }      
        
        // Input starts at zero on every event, so any reading that decides neither axis leaves the
        // spider still.
        accelX = 0;
        accelY = 0;

        // Tilt along gx outside the calibrated range moves vertically, tilt along gy moves horizontally
        if (Math.abs(gx - (IntroDialog.calibrationValue - sensorThreshold)) > Math.abs(gy))
        {
        	// The dead zone on gx runs from calibrationValue minus sensorThreshold up to
        	// calibrationValue. With a calibration of 5 and the default 1.25, gx above 5 gives
        	// accelY -1, gx below 3.75 gives +1, and values in between give no vertical movement.
        	if ((gx < IntroDialog.calibrationValue - sensorThreshold) || (gx > IntroDialog.calibrationValue))
        	{
        		accelY = (gx > IntroDialog.calibrationValue) ? -1.0f : 1.0f;
        		
        		accelX = 0;
        	}
        	else
        		accelY = 0;
        }
        else if (Math.abs(gy) > sensorThreshold)
        {
        	// Horizontal movement needs gy beyond plus or minus sensorThreshold, which is 1.25 by
        	// default.
        	accelX = (gy > 0) ? 1.0f : -1.0f;
        	accelY = 0;
        }
        else
        {
        	// Neither axis passed its test. accelY is already 0 from the reset above.
        	accelX = 0;        	
        }
        
        // Keeps the last vertical-axis reading.
        sensorDeltaX = gx;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    /**
     * color holds the target tint per bonus type, and oldColor the tint last applied to that
     * type's icon. Comparing the two avoids redundant setColor calls.
     */
    HashMap<Integer, ccColor3B> color = new HashMap<Integer, ccColor3B>();
    HashMap<Integer, ccColor3B> oldColor = new HashMap<Integer, ccColor3B>();
  
    /**
     * Scratch 3×3 matrices passed to SensorManager.getRotationMatrix and remapCoordinateSystem in
     * initAccelerometer.
     */
    float[] tempRot = new float[9];    //value for rototation matrix    

    float[] gravVals = new float[9];    
    float[] geoMagVals = new float[9];    
    float[] rot = new float[9];
}
