/*
 * Switches between the game's screens, which all live as layers inside the intro scene's single
 * CCScene. A screen is shown by moving its layer to the origin and hidden by moving it one window
 * height below, so no scene replacement takes place. init attaches the main, shop, play and
 * selection layers at startup, setScene picks the layer to reveal, and hideAll moves the layers
 * off screen.
 */
package com.ralverix.spiderrider.scenes;

import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;

public class LoadingScene extends CCScene {

	/**
	 * Every constant passes an explicit number, so the no-argument constructor is never reached.
	 */
	public static enum TargetScene {
		INVALID(0), IntroScene(1), MainScene(2), SelectionScene(3), PlayScene(
				4), ShopScene(5), CongratulationsScene(6), MAX(7);

		private int val = 0;

		TargetScene() {
			val++;
		}

		TargetScene(int val) {
			this.val = val;
		}
	}

	public static CCLayer oldLayer = null; 
	
	/**
	 * The play layer is created for level 1 with PlayScene.pause set before the selection layer is
	 * attached.
	 */
	public static void init() {
		IntroScene.scene().addChild(MainScene.layer());
		IntroScene.scene().addChild(ShopScene.layer());
		IntroScene.scene().addChild(
				PlayScene.layer(Game.sharedGame().levelByID(1)));
		PlayScene.pause = true;
		IntroScene.scene().addChild(SelectionScene.layer());
	}

	/**
	 * This form also moves the outgoing layer off screen; for MainScene the main menu goes to
	 * (0,0) and old goes to (0,-height).
	 */
	public static void setScene(TargetScene targetScene, CCLayer old, int level) {

		CGSize winSize = CCDirector.sharedDirector().winSize();

		switch (targetScene) {

		case MainScene: {
			MainScene.layer().setPosition(0f, 0f);
			old.setPosition(0f, -winSize.height);

		}
			break;

		case SelectionScene: {

			// When the static field is null, layer() builds a new selection layer, so it is
			// attached and given its first action before it is positioned.
			if (SelectionScene.layer == null) {
				IntroScene.scene().addChild(SelectionScene.layer());
				
				SelectionScene.layer().actionFirst(SelectionScene.layer());
			}

			SelectionScene.layer().setPosition(0f, 0f);

			SelectionScene.layer().setStage();

			old.setPosition(0f, -winSize.height);
		}
			break;

		case PlayScene: {
			PlayScene.layer(Game.sharedGame().levelByID(level)).setPosition(0f,
					0f);
			old.setPosition(0f, -winSize.height);
		}
			break;

		case ShopScene: {
			ShopScene.layer().selectBonusClear();
			ShopScene.updateBonuses();
			ShopScene.layer().setPosition(0f, 0f);
			// Only the shop case records the outgoing layer in oldLayer.
			oldLayer = old;
			old.setPosition(0f, -winSize.height);

		}
			break;

		// Here old is left in place and a new outro movie layer is added on top each time.
		case CongratulationsScene: {
			MovieScene movie = new MovieScene(null,
					ResourceManager.getPrefixedFileName("sr_final/outro.png"),
					true);
			PlayScene.movieScene = movie;
			IntroScene.scene().addChild(PlayScene.movieScene);
		}

			break;

		default:
			break;

		}

	}

	public static void hideAll() {

		CGSize winSize = CCDirector.sharedDirector().winSize();
		MainScene.layer().setPosition(0f, -winSize.height);
		PlayScene.layer().setPosition(0f, -winSize.height);
		if (SelectionScene.layer != null)
			SelectionScene.layer().setPosition(0f, -winSize.height);
		ShopScene.layer().setPosition(0f, -winSize.height);
	}
	
	/**
	 * This form reveals a layer without hiding any other, and it has no shop or outro cases.
	 */
	public static void setScene(TargetScene targetScene, int level) {

		switch (targetScene) {

		case MainScene: {
			MainScene.layer().setPosition(0f, 0f);
		}
			break;
		case SelectionScene: {

			if (SelectionScene.layer == null) {
				IntroScene.scene().addChild(SelectionScene.layer());
			}

			SelectionScene.layer().setPosition(0f, 0f);

		}

			break;
		case PlayScene: {
			PlayScene.layer(Game.sharedGame().levelByID(level)).setPosition(0f,
					0f);
		}
			break;

		default:
			break;

		}

	}
}
