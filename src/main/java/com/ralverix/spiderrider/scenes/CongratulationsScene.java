/*
 * Builds the outro screen as a MovieScene that plays the configured outro image, and scene() wraps
 * a new instance in a fresh CCScene on every call.
 */
package com.ralverix.spiderrider.scenes;

import com.ralverix.spiderrider.Configuration;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;

public class CongratulationsScene extends MovieScene{

	final float animationFrequency = 0.1f;
	
	/**
	 * These are Z-order values for the outro layers; crown and flowers share depth 4, so these
	 * values alone do not decide which of them is drawn on top.
	 */
	final int kDepthBackground   = 0;
	final int kDepthSpotlights   = 1;
	final int kDepthGrass        = 2;
	final int kDepthSpider       = 3;
	final int kDepthCrown        = 4;
	final int kDepthFlowers      = 4;
	final int kDepthWords        = 5;
	final int kDepthMenu         = 6;
	final int kDepthBlack        = 7;
	
	public CongratulationsScene()
	{
		super(null, Configuration.textName("outro.png"), true);
	}
	
	/**
	 * Unlike the other scenes, nothing is cached here, so each call builds a new layer and scene.
	 */
	public static CCScene scene()
	{
		CCScene scene = CCScene.node();
	
		CCLayer layer = new CongratulationsScene();
	
		// add layer as a child to scene
		scene.addChild(layer);
		
		return scene;
	}
}
