/*
 * Builds the main menu layer and handles its five buttons. The constructor scales the background,
 * panel and buttons by the background's window-to-texture ratio, and stacks Play, Other games and
 * Shop downward from a per-device height. Play and Shop go through LoadingScene, which slides this
 * layer off screen and the target layer in. Sound swaps the button image and calls the sound
 * manager, while reset asks the activity for a dialog from the view's handler. A single cached
 * layer is created one window height below view and is only seen once LoadingScene moves it to the
 * origin.
 */
package com.ralverix.spiderrider.scenes;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ralverix.spiderrider.Configuration;
import com.ralverix.spiderrider.SpiderRiderActivity;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class MainScene extends CCLayer {

	private static CCScene scene = null;

	private static CCLayer layer = null;

	
	float [] bg_coeff_x = {1f, 1f, 1f, 1.27f, 1f};
	float [] bg_coeff_y = {1f, 1f, 1f, 1.24f, 1f};
	
	/**
	 * These are height fractions indexed by ResourceManager.getIndex(). Index 0 on a 720-pixel
	 * window puts Play at 527.76, while indices 2 and 4 give 0 and place it at the bottom edge.
	 */
	float [] playItemYCoeffs = {0.733f, 0.733f, 0f, 0.733f,0f};
	
	
	/**
	 * A new layer starts one window height below view; LoadingScene reveals it by moving it to
	 * (0,0).
	 */
	public static CCLayer layer() {
		if (layer == null){
			layer = new MainScene();
			CGSize winSize = CCDirector.sharedDirector().winSize();
			layer.setPosition(0f, -winSize.height);
		}

		return layer;
	}

	public static CCScene scene() {

		if (scene == null) {
			scene = CCScene.node();
			layer = layer();
			scene.addChild(layer);
		}
		return scene;

	}

	/**
	 * pause and resume act on the static field directly, so layer() must have run before either is
	 * called.
	 */
	public static void pause() {
		layer.pauseSchedulerAndActions();
	}

	public static void resume() {
		layer.resumeSchedulerAndActions();

	}

	public MainScene() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		int index = ResourceManager.getIndex();
		
		CCSprite background = CCSprite.sprite(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_background.png"));
		background.setPosition(winSize.width * 0.5f, winSize.height * 0.5f);
		
		// Every element uses the background's ratio, so a 1280x720 window over a 1024x768 texture
		// stretches all of them by 1.25 horizontally and 0.9375 vertically.
		background.setScaleX(winSize.width	/ background.getTexture().getWidth());
		background.setScaleY(winSize.height	/ background.getTexture().getHeight());
		addChild(background);
		
		// The panel file name takes its suffix from Configuration.getSuffix().
		String backgroundPanel = String.format("main_menu/sr_main_menu_panel%s.png", Configuration.getSuffix());
		CCSprite backPanel = CCSprite.sprite(ResourceManager.getPrefixedFileName(backgroundPanel));
		backPanel.setScaleX(winSize.width	/ background.getTexture().getWidth());
		backPanel.setScaleY(winSize.height	/ background.getTexture().getHeight());
		backPanel.setPosition(0.5f*winSize.width, 0.5f*winSize.height);
		addChild(backPanel);
		
		CCMenuItemImage play = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_play_inactive.png"),  
													ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_play_active.png"), this, "btnPlayClick");
		
		play.setScaleX(winSize.width	/ background.getTexture().getWidth());
		play.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		play.setPosition( winSize.width * 0.5f ,	winSize.height  * playItemYCoeffs[index]);
		
		CCMenuItemImage otherGames = CCMenuItemImage.item( ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_other_games_inactive.png"),
														   ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_other_games_active.png"), this, "btnOtherGamesClick");
		otherGames.setScaleX(winSize.width	/ background.getTexture().getWidth());
		otherGames.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		// Other games and Shop sit one and two Play heights below Play. The bounding box includes
		// the scale, so the spacing follows the screen size.
		otherGames.setPosition( winSize.width * 0.5f , winSize.height  * playItemYCoeffs[index] - 1.0f*play.getBoundingBox().size.height );
		
		CCMenuItemImage shopItem = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_shop_inactive.png"),  
				ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_shop_active.png"), this, "btnShopClick");
		
		shopItem.setScaleX(winSize.width	/ background.getTexture().getWidth());
		shopItem.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		shopItem.setPosition( winSize.width * 0.5f ,	winSize.height  * playItemYCoeffs[index] - 2.0f*play.getBoundingBox().size.height);
		
		// The starting icon reflects the stored sound flag, and the same file serves as both the
		// normal and the selected image.
		String soundItemImageFileName = ResourceManager.getPrefixedFileName( Settings.sharedSettings().getSoundOn() ? "main_menu/sr_main_menu_button_sound_on.png" : "main_menu/sr_main_menu_button_sound_off.png" );
		
		
		CCMenuItemImage soundItem = CCMenuItemImage.item(soundItemImageFileName,  
				soundItemImageFileName, this, "btnSoundClick");
		
		soundItem.setScaleX(winSize.width	/ background.getTexture().getWidth());
		soundItem.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		soundItem.setPosition(winSize.width * 0.33f,	winSize.height  * 0.19f);
		
		String resetItemImageFile = ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_reset.png");
		CCMenuItemImage resetItem = CCMenuItemImage.item(resetItemImageFile,  
				resetItemImageFile, this, "btnResetClick");
		
		resetItem.setScaleX(winSize.width	/ background.getTexture().getWidth());
		resetItem.setScaleY(winSize.height	/ background.getTexture().getHeight());
		
		resetItem.setPosition(winSize.width * 0.67f,	winSize.height  * 0.19f);

		
		CCMenu menu = CCMenu.menu(play, otherGames, shopItem, soundItem, resetItem);
		menu.setPosition(CGPoint.ZERO_POINT); 
		addChild(menu);
		
	}

	/**
	 * Switches to the selection layer first, then starts its music; once startup is done and sound
	 * is on, the last music volume is restored.
	 */
	public void btnPlayClick(Object sender) {
		MySoundManager.playBtnClick();
		LoadingScene.setScene(LoadingScene.TargetScene.SelectionScene, this, 0);
		MySoundManager.playSelectionSceneSound();
		if (IntroScene.isInited) {
			if (Settings.sharedSettings().getSoundOn()) {
				MySoundManager.setLastVolumeOfMusic();
			}
		}
	}

	/**
	 * Opens the same ACTION_VIEW link as the splash screen's link item, started from the
	 * director's activity.
	 */
	public void btnOtherGamesClick(Object sender) {
		MySoundManager.playBtnClick();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.games-vendor.example"));
		CCDirector.sharedDirector().getActivity().startActivity(intent);
	}
	
	/**
	 * Shop restores the music volume before switching layers, the reverse of the order in
	 * btnPlayClick.
	 */
	public void btnShopClick(Object sender) {
		MySoundManager.playBtnClick();
		if (IntroScene.isInited) {
			if (Settings.sharedSettings().getSoundOn()) {
				MySoundManager.setLastVolumeOfMusic();
			}
		}
		LoadingScene.setScene(LoadingScene.TargetScene.ShopScene, this, 0);
		MySoundManager.playShopSceneSound();

	}
	
	/**
	 * The image is picked from the flag as it stands before MySoundManager.btnSoundClick runs, so
	 * when sound is on the off icon is shown.
	 */
	public void btnSoundClick(Object sender) {
		CCMenuItemImage soundBtn = (CCMenuItemImage)sender;

		if( Settings.sharedSettings().getSoundOn())
		{
			soundBtn.setNormalImage(CCSprite.sprite(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_sound_off.png")));
		}
		else
		{
			soundBtn.setNormalImage(CCSprite.sprite(ResourceManager.getPrefixedFileName("main_menu/sr_main_menu_button_sound_on.png")));
		}
		
		MySoundManager.btnSoundClick();
	}
	
	/**
	 * The click sound plays first; only the dialog id is handed to the activity, and the post puts
	 * the call on the OpenGL view's handler queue.
	 */
	public void btnResetClick(Object sender) {
		MySoundManager.playBtnClick();
		// the dialog has to be shown from the UI thread
		Handler mHandler = CCDirector.sharedDirector().getOpenGLView().getHandler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CCDirector.theApp.showDialog(SpiderRiderActivity.DIALOG_RESET_ID);
			}
		});
		
	}
}
