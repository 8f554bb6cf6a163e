package com.ralverix.spiderrider.views;

import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.Random;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

/**
 * Snow falling from the top of the screen: a few flake sprites, spread over a screen-sized area
 * centred on this node, that fall and drift and start again at the top once below the bottom.
 * They move on this node's own schedule, so pausing its scheduler stops them.
 */
public class OSParticleSystemSnowTop extends CCNode {

	static final int kFlakesCount = 20;

	Random rand = new Random();
	CGSize screenSize;
	CCSprite[] flakes = new CCSprite[kFlakesCount];
	float[] flakesX = new float[kFlakesCount];
	float[] flakesY = new float[kFlakesCount];
	float[] speedsX = new float[kFlakesCount];
	float[] speedsY = new float[kFlakesCount];

	public OSParticleSystemSnowTop() {
		super();

		screenSize = CCDirector.sharedDirector().winSize();

		for (int i = 0; i < kFlakesCount; i++) {
			flakes[i] = CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_game_background_snow_flake.png"));
			// At first the flakes are spread over the whole height, later they start at the top.
			startFlake(i, screenSize.height * (rand.nextFloat() - 0.5f));
			addChild(flakes[i]);
		}

		schedule(new UpdateCallback() {
			@Override
			public void update(float d) {
				moveFlakes(d);
			}
		}, 0);
	}

	/**
	 * Puts a flake at a random x at the given height, with a fall of a tenth to a quarter of the
	 * screen height a second and a slight sideways drift.
	 */
	void startFlake(int i, float y) {
		flakesX[i] = screenSize.width * (rand.nextFloat() - 0.5f);
		flakesY[i] = y;
		speedsX[i] = screenSize.width * 0.02f * (rand.nextFloat() - 0.5f);
		speedsY[i] = -screenSize.height * (0.1f + 0.15f * rand.nextFloat());
		flakes[i].setPosition(flakesX[i], flakesY[i]);
	}

	void moveFlakes(float delta) {
		for (int i = 0; i < kFlakesCount; i++) {
			flakesX[i] += speedsX[i] * delta;
			flakesY[i] += speedsY[i] * delta;
			if (flakesY[i] < -screenSize.height * 0.5f)
				startFlake(i, screenSize.height * 0.5f);
			else
				flakes[i].setPosition(flakesX[i], flakesY[i]);
		}
	}
}
