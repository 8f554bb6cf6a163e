/*
 * Short-lived activity that starts loading the game's scenes and shared game data. It waits until
 * the main, shop, selection and play layers all exist, then turns sound off and finishes with
 * RESULT_OK. All of this happens inside onCreate; the lifecycle overrides only call their
 * superclasses.
 */
package com.ralverix.spiderrider;

import android.app.Activity;
import android.os.Bundle;

import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.LoadingScene;
import com.ralverix.spiderrider.scenes.MainScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;

public class SupportLoadActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

					initSupport();
	}
	
	private void initSupport()
	{

		LoadingScene.init();
		IntroScene.isOnceInit = true;
		Game.sharedGame();
		
		/* Wait for the rest of the init before it finishes init process */
		boolean isInit = false;
		// Polls the four layer getters in a loop without sleeping, so onCreate does not return
		// until all of them are non-null; setting isInit next to finish() ends the loop.
		while(!(isInit==true))
		{
			if(	MainScene.layer()!=null &&
				ShopScene.layer()!=null &&
				SelectionScene.layer()!=null &&
				PlayScene.layer()!=null		)
			{
				Settings.sharedSettings().setSoundOn(false);
				isInit = true; 
				setResult(RESULT_OK);
				finish();
			}
		}
		
	}
	@Override 
	public void onPause()
	{
		super.onPause(); 
	}
	 
	@Override 
	public void onResume()
	{
		super.onResume(); 
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
