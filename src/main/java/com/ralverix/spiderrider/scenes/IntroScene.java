/*
 * Shows the splash screen and runs the one-time startup load that builds every game layer. The
 * constructor scales the splash background to the window and places an invisible link item and a
 * Next button. Pressing Next pushes a temporary loading scene whose scheduled callback creates the
 * shared settings, game and layers once, then waits until all four layers exist, frees the splash
 * texture, moves to the main menu and pops back. The layer and scene are cached in statics, so
 * scene() is the one container that the other screens' layers are attached to.
 */
package com.ralverix.spiderrider.scenes;

import android.content.Intent;
import android.net.Uri;

import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemFont;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTextureAtlas;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class IntroScene extends CCLayer {
	
	public static CCTextureAtlas atlasBg;
	public static CCSprite background;
	
	final String BACKGROUND_FILE_NAME= "sr_splash_background.png";
	String  resourcesPrefix = "";
	
	public static CGPoint scaleDeltaPoint = CGPoint.zero();
	
	/**
	 * These are per-device coefficients indexed by ResourceManager.getIndex(); entries 2 and 4 are
	 * zero, which leaves the Next button at the background centre for those indices.
	 */
	float [] nextButtonXCoeffs = {0.34f, 0.35f, 0, 0.44f,0};
	float [] nextButtonYCoeffs = {0.2f, 0.2f, 0, 0.23f,0};
	
	float [] bg_coeff_x = {1f, 1f, 1f, 1.27f, 1f};
	float [] bg_coeff_y = {1f, 1f, 1f, 1.24f, 1f};
	
	/**
	 * This is the fraction of the background content height by which the link item sits below the
	 * centre, before conversion to screen pixels.
	 */
	float [] link_coeff = {0.4f, 0.4f, 0, 0.5f,0};
	float [] next_coeff = {1f, 1f, 0, 1.25f,0};

	/**
	 * These are cached singletons: layer() and scene() create them on first use, and later calls
	 * return the same objects.
	 */
	private static CCScene scene = null;
	private static CCLayer layer = null;

	/**
	 * isInited turns true once the loading callback has moved to the main menu; isOnceInit makes
	 * the layer creation in that callback run a single time.
	 */
	public static boolean isInited = false;
	public static boolean isOnceInit = false;

	public UpdateCallback callb = null;	
	
	public static CCLayer layer() {
		if (layer == null)
			layer = new IntroScene();

		return layer;
	}

	/**
	 * The same scene later receives the main, shop, play and selection layers through
	 * LoadingScene.init, so it is the root that holds every screen.
	 */
	public static CCScene scene() {
		if (scene == null) {
			scene = CCScene.node();
			layer = layer();
			layer.setPosition(0f, 0f);
			scene.addChild(layer);
		}
		return scene;
	}

	public IntroScene() {
		
		int index = ResourceManager.getIndex();
	
		CGSize winSize = CCDirector.sharedDirector().winSize();
		// The background texture is kept in the static atlas so the loading callback can release
		// it after startup.
		atlasBg = CCTextureAtlas.textureAtlas(ResourceManager.getPrefixedFileName(BACKGROUND_FILE_NAME), 0);
		background = CCSprite.sprite(atlasBg.getTexture());
		background.setScaleX(winSize.width	/ background.getTexture().getWidth());
		background.setScaleY(winSize.height	/ background.getTexture().getHeight());
		background.setPosition(0.5f*winSize.width, 0.5f*winSize.height);

		addChild(background);
		
		// This publishes the window-to-texture scale in a static point; a 1280x720 window over a
		// 1024x768 texture gives (1.25, 0.9375).
		scaleDeltaPoint.set(winSize.width	/ background.getTexture().getWidth(),winSize.height	/ background.getTexture().getHeight());
		
		// The font size follows the vertical scale: 66 texture pixels on a 720-pixel window over a
		// 768-pixel texture becomes 61 after truncation.
		CCMenuItemFont.setFontSize((int)((66.0f*winSize.height / background.getTexture().getHeight())));
		// invisible clickable area over the link printed on the splash background
		CCMenuItemFont home = CCMenuItemFont.item("           ",	this, "linkItemClick");
		// For example, with a content height of 800, a coefficient of 0.4, a texture height of 800
		// and a window height of 600, the offset is 800*0.4*600/800 = 240 pixels below the centre.
		home.setPosition(background.getPosition().x, background.getPosition().y - (background.getContentSize().height 
				* link_coeff[index]) * winSize.height / background.getTexture().getHeight());
	
		CCMenuItemImage nextButton = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("sr_splash_button_next_inactive.png"),
				ResourceManager.getPrefixedFileName("sr_splash_button_next_active.png"), this, "btnNextClick");

		nextButton.setScaleX(winSize.width / background.getTexture().getWidth());
		nextButton.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		// The offset from the centre is a fraction of the window, so 0.34 of a 1280 width puts the
		// button 435.2 pixels to the right.
		nextButton.setPosition(background.getPosition().x+ nextButtonXCoeffs[index]*winSize.width,
				background.getPosition().y- (nextButtonYCoeffs[index]*winSize.height));
				
		CCMenu menu = CCMenu.menu(home, nextButton);
		menu.setPosition(CGPoint.ZERO_POINT); 
		addChild(menu);
		
		MySoundManager.playIntroSound();
	}

	public void linkItemClick(Object sender) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.games-vendor.example"));
		CCDirector.sharedDirector().getActivity().startActivity(intent);
	}

	/**
	 * Pushes a scene with a centred label, then polls once per second from a callback scheduled on
	 * that scene; the startup load happens inside that callback.
	 */
	public void createLoadingScene()
	{
		CCLayer lay = CCLayer.node();
		CCLabel lb = CCLabel.makeLabel("Loading ...", "BerlinsansDemi.ttf", 64);
		CGSize size = CCDirector.sharedDirector().winSize();
		lb.setPosition(CGPoint.make(size.width * 0.5f, size.height * 0.5f));
		lay.addChild(lb);

		final CCScene sc = CCScene.node();
		sc.addChild(lay);
		CCDirector.sharedDirector().pushScene(sc);

		
		callb = new UpdateCallback() {

			@Override
			public void update(float delta) {

			
				// On the first tick this creates the shared settings and game, lets
				// LoadingScene.init attach the four layers to the intro scene, then pauses the
				// director.
				if(!isOnceInit)
				{
					Settings.sharedSettings();
					Game.sharedGame();
					
					LoadingScene.init();
					
					isOnceInit = true;
					CCDirector.sharedDirector().onPause();

					
				}
				// Later ticks do nothing until all four layers report non-null.
				if(MainScene.layer() != null && ShopScene.layer() != null && SelectionScene.layer() != null && PlayScene.layer() != null)
				{
					CCDirector.sharedDirector().onResume();

					// This writes the stored sound flag back unchanged, passing it through the
					// setter again.
					if (Settings.sharedSettings().getSoundOn())
						Settings.sharedSettings().setSoundOn(true);
					else
						Settings.sharedSettings().setSoundOn(false);
					
					// Releases the splash texture and drops the static references to its atlas and
					// sprite.
					background.getTexture().releaseTexture(CCDirector.gl);
					atlasBg.removeAllQuads();
					
					atlasBg.setTexture(null);
					
					atlasBg = null;
					background = null;
			
					
					CCDirector.sharedDirector().onPause();
					CCDirector.sharedDirector().onResume();

					
					// Hides every layer and runs the selection layer's level-selected handler. It
					// then moves the main menu to the origin and this layer one window height
					// down.
					LoadingScene.hideAll();
					SelectionScene.layer().btnClickTrue = true;
					SelectionScene.layer().btnLevelSelectedClick(null);
					LoadingScene.setScene(LoadingScene.TargetScene.MainScene, layer(), 0);

					
					isInited = true;
					
					// Unscheduling before popping stops further ticks; the pop returns to the
					// intro scene, which now shows the main menu.
					sc.unschedule(callb);
					callb = null;

				
					CCDirector.sharedDirector().popScene();
					
				}
				
			}
		
		};
		sc.schedule(callb, 1f);
		
	}
	
	public void btnNextClick(Object sender) {
		MySoundManager.playBtnClick();
		createLoadingScene();
	}

}
