/*
 * Builds a level-selection screen as a horizontal strip of panels, one per difficulty, held in the
 * `panels` layer. Each panel gets a grid of level buttons, a back button, a title label with arrow
 * buttons, and a row of page dots. The strip moves one screen width per page, either by a finger
 * drag handled by a touch listener on the OpenGL view or by the arrow buttons through
 * nextStage/prevStage and runEffectAction. currentLayerPart is the shared page index, and every
 * slide first calls actionFirst, which moves the white dot and page label. btnClickTrue and
 * isStageActive block clicks during drags and arrow animations, and a once-a-second schedule sets
 * btnClickTrue again.
 */
package com.ralverix.spiderrider.scenes;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralverix.spiderrider.Configuration;
import com.ralverix.spiderrider.SpiderRiderActivity;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Level;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;

import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public  class SelectionScene extends CCLayer {
	/**
	 * Static singletons: layer() and scene() build them lazily, and they are cleared again when a
	 * level is picked or setLayerNull runs.
	 */
	private static CCScene scene = null;
	public static SelectionScene layer = null;
	
	/**
	 * Arrow items and their menus are tagged 1000 or 2000 plus the page number, and panel sprites
	 * 20 plus the page number, so getChildByTag(page + kPanelsTag) finds the panel for a page.
	 */
	final int kMenusLeftTag = 1000;
	final int kMenusRightTag = 2000;
	final int kChosenSpriteTag = 500;
	final int kStageTag = 150;
	final int kPanelsTag = 20;
	
	float kLevelsOffset=0.48f;

	float lastLayerXPos = 0.0f;
	
	float xStart = 0.0f;
	/**
	 * Strip x offsets for each page, as whole multiples of minus the window width: with an
	 * 800-wide window, page 3 is at -2400.
	 */
	float firstXPos = - CCDirector.sharedDirector().winSize().width;
	float secondXPos = firstXPos*2.f;
	float thirdXPos = firstXPos*3.f;
	float fourthXPos = firstXPos*4.f;
	float fifthXPos = firstXPos*5.f;
	float sixthXPos = firstXPos*6.f;
	float seventhXPos = firstXPos*7.f;
	float eighthXPos = firstXPos*8.f;
	float ninthXPos = firstXPos*9.f;
	int currentLayerPart = 0;
	/**
	 * Page i is shown when panels.x is -i * screen width. The touch handler and setStage keep
	 * currentLayerPart within the pages built, one per difficulty (at most the ten entries of this
	 * table).
	 */
	float[] xLayerPositions = {0.f, firstXPos, secondXPos, thirdXPos, fourthXPos, fifthXPos, sixthXPos, seventhXPos, eighthXPos,
			ninthXPos};
	/**
	 * moved and btnClickTrue are set by the drag handler; ifMovingRight is true when the finger
	 * travels left, which brings the next page in.
	 */
	boolean moved = false;
	boolean ifMovingRight = true;
	boolean isValidMove = true;
	
	
	/**
	 * Recycled and set to null when each finger lifts, then obtained again on the next touch.
	 */
	VelocityTracker velocityTracker = VelocityTracker.obtain();
	
	/**
	 * Per-resolution tables indexed by coeffIndex. Only entries 0 and 1 hold non-zero values here.
	 */
	float[] mulCoeffs = {0.39f, 0.39f, 0.0f, 0.0f, 0.0f};
	int[] paddingVals = {48, 48, 0, 0, 0};
	int[] menuLblFontSize ={48, 48, 0, 0, 0};
	float[] menuYCoeffs = {-25.0f, -25.0f, 0.0f, 0.0f, 0.0f};
	float[] kNavCirclesOffset = {0.32f, 0.32f, 0.0f, 0.0f, 0.0f};
	float[] kNavStageOffset = {0.26f, 0.26f, 0.0f, 0.0f, 0.0f};
	float[] menuPosition = {191.0f, 191.0f, 0.0f, 0.0f, 0.0f};
	int[]   fontSize = {40, 40, 0, 0, 0};
	
	/**
	 * The label's tag records the last page highlighted; highlightCurrentPage returns early when
	 * it already matches currentLayerPart.
	 */
	private CCLabel stageTexture = null;
	
	/**
	 * A value of -1 means no finger is down; updateClickTrue and the lift handler rely on this.
	 */
	protected float xmOld = -1.0f;
	protected float ymOld = -1.0f;
	
	CGPoint newLayerPosition = CGPoint.zero();
	CGPoint newPoint = CGPoint.zero();
	boolean isStageActive = false;
	public boolean btnClickTrue = false;
	
	private CGSize screenSize;
	
	private CCSprite background;
	CCLayer panels;
	
	int coeffIndex;
	
	 public  CCMenu menu;
		private CCSprite spriteDot;
	/**
	 * Order matters: the panels are laid out first, then the touch listener is installed, then the
	 * page label is created, and finally setStage moves the strip to the page of the highest
	 * unlocked level.
	 */
	public  SelectionScene(){
		screenSize = CCDirector.sharedDirector().winSize();
		background = CCSprite.sprite(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_background.png"));
		background.setPosition(CGPoint.ccp( screenSize.width * 0.5f, screenSize.height * 0.5f ));
		background.setScaleX( screenSize.width / background.getTexture().getWidth());
		background.setScaleY( screenSize.height/ background.getTexture().getHeight());
		
		this.addChild( background );
		
		panels = CCLayer.node_2();
		
		coeffIndex = ResourceManager.getIndex();
		
		// The panel size is measured on an unscaled sprite, so every use below multiplies it by
		// the screen-to-background scale.
		float panelWidth = CCSprite.sprite(ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_background_menu.png")).getBoundingBox().size.width;
		float panelHeight = CCSprite.sprite(ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_background_menu.png")).getBoundingBox().size.height;
		int difficultiesCount = Game.sharedGame().getDifficulties().size();
		String[] difficultyWords = new String[difficultiesCount];
		for (int i = 0; i < difficultiesCount; i++) {
			difficultyWords[i] = Game.sharedGame().getDifficulties().get(i).getName();		
		}

		for (int i = 0; i < difficultiesCount; i++) {
			CCSprite panel = CCSprite.sprite(ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_background_menu.png"));
			panel.setScaleX( screenSize.width / background.getTexture().getWidth());
			panel.setScaleY( screenSize.height/ background.getTexture().getHeight());
			// The x position is padding + half the scaled panel + i × (scaled panel + two
			// paddings). With an 800-wide screen, a background texture 800 wide, a panel 704 wide
			// and padding 48, this gives 48 + 352 + 800·i. Each panel is therefore centred on its
			// own page.
			panel.setPosition(CGPoint.ccp( paddingVals[coeffIndex] * screenSize.width /800.f + panelWidth * 0.5f * screenSize.width /background.getTexture().getWidth() + ((screenSize.width*panelWidth)/(background.getTexture().getWidth())+paddingVals[coeffIndex]*2*screenSize.width/800.f)*i, screenSize.height * 0.5f ));  
			
			panel.setTag(i+kPanelsTag);
			panels.addChild(panel);
			
			this.menu = NMPanelMenu.menu();
			
			ArrayList<Level> levels = Game.sharedGame().getLevelsForDifficulty(i);
			for (int j = 0; j < levels.size(); j++) {
				Level currentLevel = levels.get(j);
				CCMenuItemImage menuItem;
				// Levels above the player's unlocked level get a disabled lock image unless the
				// player's levelsUnlocked flag is set. They keep their level identity as tag like
				// the others.
				if (currentLevel.getIdentity() > Player.sharedPlayer().getLevelUnlocked() && !Player.sharedPlayer().levelsUnlocked) {
					menuItem = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_button_lock.png"), 
							ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_button_lock.png"), this, "btnLevelSelectedClick");
					menuItem.setIsEnabled(false);
				}else{
					String formatActive = "level_menu/sr_level_menu_button_0%d_active.png";
					String formatInactive = "level_menu/sr_level_menu_button_0%d_inactive.png";
					
					// The default pattern adds a leading zero, so button 3 loads the _03_ images,
					// while 10 and above use the number as is, for example _10_.
					if(j + 1>= 10){
						formatInactive = "level_menu/sr_level_menu_button_%d_inactive.png";
						formatActive = "level_menu/sr_level_menu_button_%d_active.png";	
					}
					String activeImage = String.format(ResourceManager.getPrefixedFileName(formatActive), (j+1));
					String inActiveImage = String.format(ResourceManager.getPrefixedFileName(formatInactive), (j+1));
					menuItem = CCMenuItemImage.item(inActiveImage, 
							 activeImage, this, "btnLevelSelectedClick");
				}
				
				// Scales each button so its height is 1/3.85 of the panel's on-screen height.
				menuItem.setScale(((screenSize.height/background.getTexture().getHeight()*panelHeight)/3.85f)/menuItem.getBoundingBox().size.height);
				// The tag is the level identity, which btnLevelSelectedClick passes to
				// LoadingScene.
				menuItem.setTag(currentLevel.getIdentity());
				this.menu.addChild(menuItem);
			}
			// Two rows of up to five: 7 levels give rows of 5 and 2, and 3 levels give 3 and 0.
			int firstRow = Math.min(5, levels.size());
			int secondRow = Math.min(5,levels.size() - firstRow);
			this.menu.alignItemsInColumns(new int[] {firstRow, secondRow });

			float heightPos = menuYCoeffs[coeffIndex];
			float mulVal = mulCoeffs[coeffIndex];
			
			// Offsets the grid from the panel centre. With coeffIndex 0, x moves left by round(48
			// × 0.39) = 19. y subtracts -25 scaled by screen/background height, so the grid moves
			// up.
			this.menu.setPosition( CGPoint.ccpSub(panel.getPosition(), CGPoint.ccp(Math.round(paddingVals[coeffIndex] * mulVal), screenSize.height * heightPos/background.getTexture().getHeight()) ));
			
			panels.addChild(menu);

			// create a back button to navigate back
			String filename = ResourceManager.getPrefixedFileName("level_menu/sr_level_menu_button_menu.png");
			CCMenuItemImage backItem = CCMenuItemImage.item(filename, filename, this, "btnBackClick");
			CCMenu backMenu = NMPanelMenu.menu(backItem);
			// Puts the back button menuPosition (191) units below the panel centre, scaled by
			// screen height over 480, and slightly left by a tenth of the padding.
			backMenu.setPosition( CGPoint.ccpSub(panel.getPosition(), CGPoint.ccp(paddingVals[coeffIndex] * 0.1f * screenSize.width / background.getTexture().getWidth(), menuPosition[coeffIndex] * screenSize.height/ 480.f) ));
			panels.addChild(backMenu);
					
			// create difficulty name label
		    String text = String.format("%s", difficultyWords[i] );

		    CCLabel lblStageName = CCLabel.makeLabel(text, "BerlinsansDemi.ttf", fontSize[coeffIndex] * screenSize.height/ 480.f);
			lblStageName.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
			// The title sits 42% of the scaled panel height above the panel centre.
			lblStageName.setPosition(CGPoint.ccp(panel.getPosition().x, panel.getPosition().y + panelHeight * 0.42f * screenSize.height / background.getTexture().getHeight() ));
			panels.addChild(lblStageName);
			
			// setting arrows for menu
			if (i == 0) {
				createArrow(false, lblStageName, i, panel);
			} else if (i == difficultiesCount - 1) {
				createArrow(true, lblStageName, i, panel);
			} else {
				createArrow(false, lblStageName, i, panel);
				createArrow(true, lblStageName, i, panel);
			}
			
			// Every panel draws a black dot for every page at x offset width × (0.48 − 0.9/n ×
			// (0.8 + j)). With n = 2 and width 800, the dots sit 96 left and 264 right of the
			// panel centre, and 32% of the height below it.
			for (int j = 0; j < difficultiesCount; j++) {
				CCSprite sprite = CCSprite.sprite( CCTextureCache.sharedTextureCache().addImage( ResourceManager.getPrefixedFileName("level_menu/dot_black.png") ) );	
				sprite.setScale(screenSize.height/background.getTexture().getHeight()); 
				sprite.setPosition(CGPoint.ccpSub(panel.getPosition(),CGPoint.ccp(screenSize.width * (kLevelsOffset - 0.9f / difficultiesCount * (0.8f+j)) , screenSize.height * kNavCirclesOffset[coeffIndex])));
				panels.addChild(sprite);
			}
		}
		
		CCTexture2D _tex = CCTextureCache.sharedTextureCache().addImage(ResourceManager.getPrefixedFileName("level_menu/dot_white.png"));
		CCSprite _sprite = CCSprite.sprite(_tex);	
		_sprite.setScale(screenSize.height/background.getTexture().getHeight()); 
	     _sprite.setPosition(CGPoint.ccpSub(panels.getChildByTag(kPanelsTag).getPosition() ,CGPoint.ccp(screenSize.width * (kLevelsOffset - 0.9f / difficultiesCount * (0.8f)) * screenSize.width/background.getTexture().getWidth(), screenSize.height * kNavCirclesOffset[coeffIndex] * screenSize.height/background.getTexture().getHeight())));
		_sprite.setTag(kChosenSpriteTag);
		
		
		this.addChild(panels);	

		//SELECTION AND MOVE ENGINE
		CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(new View.OnTouchListener() {
			
			// Returns false on every path. Drags act only while this layer sits at (0,0).
			// Otherwise the touch just runs actionFirst on the strip.
			public boolean onTouch(View v, MotionEvent event) {
				if(layer().getPosition().x == 0.0f && layer().getPosition().y == 0.0f ){  
				   if (velocityTracker == null) {
					   velocityTracker = VelocityTracker.obtain();
				   }
				   velocityTracker.addMovement(event);
				   float x0 = 0.0f;
				   float xm = 0.0f;
				   float xu = 0.0f;
				   float d;
				   // A lift that has moved farther than 7.5% of the window width turns the page:
				   // 60 px on an 800-wide window.
				   float xc = CCDirector.sharedDirector().winSize().width * 0.075f;
				   
				   switch(event.getAction()){
				   case MotionEvent.ACTION_DOWN:
					   // While an arrow slide is running, touches are ignored so the drag origin
					   // is not reset mid-animation.
					   if(!isStageActive) 
					   {
						xmOld = event.getX();
						ymOld = event.getY();  
					   	moved = false;
					   	btnClickTrue = true;
					   	xStart = event.getX();
					   }
				    break;
				    
				   case MotionEvent.ACTION_UP:
					   xmOld = -1.0f;
					   ymOld = -1.0f;
					    if(!isStageActive)
					    {
					    	xu = event.getX();
					    	d = Math.abs(xStart - xu);
							
							// Example: on page 1 of an 800-wide window, a drag from x 500 to 400
							// gives d = 100 > 60 with ifMovingRight set, so the page becomes 2.
							// Shorter drags leave the page unchanged, and the slide below snaps
							// the strip back.
							if(d>xc){
								if(ifMovingRight && currentLayerPart != difficultiesCount - 1) currentLayerPart++;
								else if(currentLayerPart != 0) currentLayerPart--;
							}
						
						
							float x = xLayerPositions[currentLayerPart];
							newLayerPosition = CGPoint.make(x, panels.getPosition().y);
							
						    velocityTracker.computeCurrentVelocity(1, ViewConfiguration.get(CCDirector.theApp).getScaledMaximumFlingVelocity() / 4);
							
							
						
						    CCMoveTo move = CCMoveTo.action(0.5f, newLayerPosition );
						    CCEaseSineOut action = CCEaseSineOut.action_3(move);
						    CCCallFuncN call = CCCallFuncN.action_2(SelectionScene.this, "actionFirst");
						    // actionFirst runs before the 0.5 s eased slide, so the dot and label
						    // update as the slide starts.
						    CCSequence seq2 = CCSequence.actions(call, action);
						    panels.runAction(seq2);
							
						    if (velocityTracker != null) {
						    	velocityTracker.recycle();
								velocityTracker = null;
							}
							
					    }
					    
				  break;
				   case MotionEvent.ACTION_MOVE:
					   if(!isStageActive) 
					   {
					   // через 5 пикселей делаем активным
					   if(Math.abs(event.getX()-xmOld) > 5.0f){
							   moved = true;
							   btnClickTrue = false;
					   }
					   isValidMove = true;
						 xm = event.getX();
					   d = Math.abs(xm - xStart);
					   
					   // Returning here skips the strip update for movements of under 0.01 px from
					   // the drag origin.
					   if(d < 0.01) return false;
					   
					   ifMovingRight = xm < xStart;
					   
					   if(ifMovingRight)
					   {
						   	// x0 starts at zero, so the strip follows the finger from the current
						   	// page position. On page 1 with an 800-wide window, dragging left by
						   	// 100 puts the strip at -900.
						   	x0 = -x0 - d;
							x0 = x0 + xLayerPositions[currentLayerPart];
					   }
					   else
					   {	
							x0 = -x0 + d;
							x0 = x0 + xLayerPositions[currentLayerPart];
					   }
					   
					   // At the first or last page, dragging outward moves xStart along with the
					   // finger, so the strip stays put and the distance counts from here.
					   if((currentLayerPart == 0 && !ifMovingRight) || (currentLayerPart == difficultiesCount - 1 && ifMovingRight)) { xStart = xm;
					     isValidMove = false;
					   }else{
						    
					   newLayerPosition.set(x0, panels.getPosition().y);
					   panels.setPosition(newLayerPosition);
					   }
					   
					   }
				  break;
				   }

				}
				else
				{
					    // The layer is not at (0,0), so no drag happens and only the page
					    // highlight is refreshed.
					    CCCallFuncN call = CCCallFuncN.action_2(layer(), "actionFirst");
					    panels.runAction(call);
				}
				return false;
			}
			
		});
		
			
		
		stageTexture = CCLabel.makeLabel(Integer.toString(0), "BerlinsansDemi.ttf", 32 * screenSize.height/480.f, 1);
		panels.addChild(stageTexture);	
		// Ten levels per page. The int division already floors: unlocked 1..10 gives page 0,
		// 11..20 gives page 1, and 0 also gives page 0 because Java truncates toward zero. All
		// levels unlocked (100) gives the last page.
		currentLayerPart = (int)FloatMath.floor((Player.sharedPlayer().getLevelUnlocked()-1)/10);
		setStage();
		
		currentLayerPart = (int)FloatMath.floor((Player.sharedPlayer().getLevelUnlocked()-1)/10);
		this.schedule("updateClickTrue", 1);
		// Clamps the page so a high unlocked level cannot point past the last difficulty's page.
		currentLayerPart = Math.min((int)FloatMath.floor((Player.sharedPlayer().getLevelUnlocked()-1)/10), difficultiesCount - 1);
		
	}

	/**
	 * Called as the first step of every slide. It refreshes the highlight, or recreates the label
	 * if it was cleared; that new label is not added to the strip.
	 */
	public void actionFirst(Object sender){
		if(stageTexture != null){
			highlightCurrentPage(currentLayerPart);
		}else{
			stageTexture = CCLabel.makeLabel(Integer.toString(0), "BerlinsansDemi.ttf", 32 * screenSize.height/480.f, 1);
		}

	}
	
	/**
	 * Last step of an arrow slide; clearing the flag lets the arrows and drags act again.
	 */
	public void setIsStageActive(Object sender){
		isStageActive = false;
	}
	
	/**
	 * A new layer is placed one screen height below the view. The touch handler ignores drags
	 * until its position becomes (0,0).
	 */
	public static SelectionScene layer(){
		if (layer == null){
			layer = new SelectionScene();
			CGSize screenSize = CCDirector.sharedDirector().winSize();
			layer.setPosition(0.f, -screenSize.height);
		}

		return layer;
	}
	
	/**
	 * The listener is removed first so the dropped instance's handler no longer acts on touches.
	 * The cached scene holds the dropped layer, so it is dropped too and scene() builds both anew.
	 */
	public static void setLayerNull(){
		CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(null);
		layer = null;
		scene = null;
	}
	
	/**
	 * The scene is built once; later calls return the same scene holding the current layer.
	 */
	public static CCScene scene(){
		if(scene == null) {
			scene = CCScene.node_2();
			
			layer = layer();
			
			// add layer as a child to scene
			scene.addChild(layer);
		}
		
		// return the scene
		return scene;
	};
	
	/**
	 * Stops the layer's actions and the once-a-second click timer; resume starts both again. Both
	 * need layer to be built first.
	 */
	public static void pause(){
		layer.pauseSchedulerAndActions();
		layer.unschedule("updateClickTrue");
	};
	public static void resume(){
		layer.resumeSchedulerAndActions();
		layer.schedule("updateClickTrue", 1);
	};
	
	/**
	 * Runs once a second. Once no finger is down (a lift sets xmOld to -1), buttons take clicks
	 * again, so a drag that cleared btnClickTrue does not leave them dead.
	 */
	public void updateClickTrue(float dt){
		if (xmOld == -1.0f)
			btnClickTrue = true;
	}
	
	/**
	 * Computes each ratio and multiplies it back by the same screen width, so in effect it copies
	 * entry 0 into every later entry of the three tables.
	 */
	public void initCoeffArrays(){
		float kMenu = menuPosition[0]/SpiderRiderActivity.SCREEN_WIDTH;
		float kNavCirc = kNavCirclesOffset[0]/SpiderRiderActivity.SCREEN_WIDTH;
		float kNavkStage = kNavStageOffset[0]/SpiderRiderActivity.SCREEN_WIDTH;
		 
		for (int i = 1; i < menuPosition.length; i++){
			menuPosition[i] = SpiderRiderActivity.SCREEN_WIDTH*kMenu;
			kNavCirclesOffset[i] = SpiderRiderActivity.SCREEN_WIDTH*kNavCirc;
			kNavStageOffset[i] = SpiderRiderActivity.SCREEN_WIDTH*kNavkStage;
		}
		
	}
	/**
	 * Tags the item and its menu the same way and places the menu beside the label, half the label
	 * width plus one item width away on the chosen side. Taps on left arrows call prevStage and
	 * taps on right arrows call nextStage.
	 */
	public void createArrow(boolean isLeft, CCLabel label, int number, CCSprite panel)
	{	
		String leftArrow = ResourceManager.getPrefixedFileName(String.format("level_menu/sr_level_menu_button_left%s.png", Configuration.getSuffix()));
		String rightArrow = ResourceManager.getPrefixedFileName(String.format("level_menu/sr_level_menu_button_right%s.png", Configuration.getSuffix()));
		
		String s = isLeft ? leftArrow : rightArrow;
		
		CCMenuItemImage menuItem = CCMenuItemImage.item( s, s, this, isLeft ? "prevStage" : "nextStage" ); 
		menuItem.setTag( (isLeft ? kMenusLeftTag : kMenusRightTag) + number);
		menuItem.setScale(IntroScene.scaleDeltaPoint.y);
		CCMenu menu = NMPanelMenu.menu(menuItem);
		menu.setAnchorPoint(CGPoint.ccp(isLeft ? 0 : 1, 0.5f));
		
		float x = label.getPosition().x;
		menu.setPosition( CGPoint.ccp( 
				((isLeft? -1: 1) * (label.getBoundingBox().size.width*0.5f + menuItem.getBoundingBox().size.width)) + x,
				label.getPosition().y));
		
		menu.setTag( (isLeft ? kMenusLeftTag : kMenusRightTag) + number );
	
		panels.addChild(menu);
		
	}
	

	
	/**
	 * A 1.5 s eased slide framed by actionFirst before it and setIsStageActive after it, so the
	 * arrows stay blocked until the strip stops.
	 */
	private void runEffectAction(CGPoint point){
		CCMoveTo move = CCMoveTo.action(1.5f, point );
		CCEaseSineOut action = CCEaseSineOut.action_3(move);
		CCCallFuncN call = CCCallFuncN.action_2(this, "actionFirst");	  
		CCCallFuncN call2 = CCCallFuncN.action_2(this, "setIsStageActive");
		CCSequence seq2 = CCSequence.actions(call, action, call2);
		
		panels.runAction(seq2);
	}
/**
 * Jumps without animation. Unlocked level 23 gives (23 − 1)/10 = 2, so the strip moves to -2 ×
 * width, capped at the last difficulty's page.
 */
public void setStage(){
	
	currentLayerPart = Math.min((int)FloatMath.floor((Player.sharedPlayer().getLevelUnlocked()-1)/10), Game.sharedGame().getDifficulties().size() - 1);
	panels.setPosition(xLayerPositions[currentLayerPart], panels.getPosition().y);
}
	
/**
 * isStageActive is set after the slide starts and cleared by setIsStageActive when it ends, so
 * taps during the 1.5 s animation do nothing. A drag that cleared btnClickTrue also blocks it.
 */
public void nextStage(Object sender){
	if(!btnClickTrue || isStageActive) return;
	
	
	MySoundManager.playBtnClick();
	currentLayerPart++;
	
	newPoint.set(xLayerPositions[currentLayerPart], panels.getPosition().y);

	runEffectAction(newPoint);
	isStageActive = true;
}

public void prevStage(Object sender){
	if(!btnClickTrue || isStageActive) return;
	MySoundManager.playBtnClick();
	currentLayerPart--;
	newPoint.set(xLayerPositions[currentLayerPart], panels.getPosition().y);
	runEffectAction(newPoint);
	isStageActive = true;
}
	
public void highlightCurrentPage(int page){
	
	if(stageTexture!=null){
		// The tag is compared against currentLayerPart, which is what actionFirst passes in, so a
		// repeat call for the same page does nothing.
		if(("" + stageTexture.getTag()).equals("" + currentLayerPart)) return;
			
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		int difficultiesCount = Game.sharedGame().getDifficulties().size();
	     final CCSprite panel = (CCSprite)panels.getChildByTag(page + kPanelsTag);
	    
	    // One white dot is created on first use and then reused for every page.
	    if(spriteDot == null){
	    	spriteDot = CCSprite.sprite( ResourceManager.getPrefixedFileName("level_menu/dot_white.png") );
	    	panels.addChild(spriteDot);
	    }
	     
		spriteDot.setTag(kChosenSpriteTag);
		spriteDot.setScale(screenSize.height/background.getTexture().getHeight()); 
	     // Same formula as the black dots, with j = page, so the white dot covers that page's own
	     // black dot.
	     spriteDot.setPosition(CGPoint.ccpSub(panel.getPosition(), CGPoint.ccp(screenSize.width * (kLevelsOffset - 0.9f / difficultiesCount * (0.8f+page)) , screenSize.height * this.kNavCirclesOffset[coeffIndex])));

	     this.stageTexture.setTag(page);

	     this.stageTexture.setString(String.format("%d", page));
	     // The label shows the page number and uses entry 0 of kNavStageOffset whatever coeffIndex
	     // is.
	     this.stageTexture.setPosition(CGPoint.ccpSub(panel.getPosition(),CGPoint.ccp((float)(screenSize.width * (kLevelsOffset - 0.9 / difficultiesCount * (0.8+page)))  , screenSize.height * this.kNavStageOffset[0])));
	}
}
	
	 /**
	  * Ignored while a drag has cleared btnClickTrue. Both branches detach this layer, remove the
	  * touch listener and clear the static layer, so the next layer() call builds a fresh screen.
	  */
	 public void btnLevelSelectedClick(Object sender) {
		 if(!btnClickTrue) return;
		 if(IntroScene.isInited) MySoundManager.playBtnClick();
		 CCMenuItemImage item = null;
		 if (sender != null) 
			 item = (CCMenuItemImage)sender;
		 if (sender != null) {
			 // Level identity 1 first plays the intro movie: a MovieScene over PlayScene's layer
			 // is added to the intro scene after the loading screen is set up.
			 if(item.getTag() == 1) {
				 String movieName = Configuration.textName(ResourceManager.getPrefixedFileName("sr_final/intro.png"));
	      			LoadingScene.setScene(LoadingScene.TargetScene.PlayScene, this, item.getTag());
	      			LoadingScene.hideAll();
	      			PlayScene.movieScene = new MovieScene(PlayScene.layer(), movieName, true);
	      			IntroScene.scene().addChild(PlayScene.movieScene);
	            	removeAllChildren(true);
	            	removeFromParentAndCleanup(true);
	            	CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(null);
	   			    layer = null;
	            }
			 else
			 {
		 
        	LoadingScene.setScene(LoadingScene.TargetScene.PlayScene, this, item.getTag());
        	// A stage comic shown by setLevel keeps every layer hidden until it ends.
        	if (MovieScene.beginning)
        		LoadingScene.hideAll();
        	removeAllChildren(true);
        	removeFromParentAndCleanup(true);
        	CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(null);
 		    layer = null;
			 }
         }
     }


	/**
	 * setStage runs before the click check, so even an ignored tap returns the strip to the
	 * unlocked page. A counted tap plays the menu sounds and loads the main scene.
	 */
	public void btnBackClick(Object sender) {
		layer().setStage();
		if(!btnClickTrue) return;
		MySoundManager.playBtnClick();
		MySoundManager.playMainMenuSound();
		LoadingScene.setScene(LoadingScene.TargetScene.MainScene, this, 0);

	}

}
