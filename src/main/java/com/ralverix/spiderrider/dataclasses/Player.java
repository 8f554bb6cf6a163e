/*
 * Keeps the player's fly count, highest unlocked level, life count and bonus counts in a lazily
 * created shared instance backed by the app's SharedPreferences file. On the very first run
 * sharedPlayer() writes the defaults, then reload() reads the stored values and writes them
 * straight back through save(). save() clears the whole preferences file before rewriting it, so
 * it also rewrites the sound flag from Settings and always stores tilt as true. reset() restores
 * the defaults, clears bonuses in the shop and play scenes, and discards the selection scene layer
 * before reloading.
 */
package com.ralverix.spiderrider.dataclasses;

import android.content.SharedPreferences;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;
import com.ralverix.spiderrider.utility.Constants;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;

public class Player
{
	static Player sharedPlayer;
	
	int       flyCount = Constants.kInitialFlyCount;
	int       levelUnlocked = Constants.kInitialLevelUnlocked;
	int       lifeCount = Constants.kInitialLifeCount;
	/**
	 * Bonus counts keyed by bonus type number, 0 to BonusMAX - 1, each saved as its own int key.
	 */
	public   	HashMap<Integer,Integer>  bonuses = new  HashMap<Integer,Integer> ();

	  /**
	   * Neither save() nor reload() persists these two flags.
	   */
	  public boolean  levelsUnlocked = false;
	  public boolean normalKeyboard = false;
	 
	 public static Player sharedPlayer()
	{
		
	    if (sharedPlayer == null)
	    {
	    	// Assigned before save() and reload() run, so their own sharedPlayer() calls return
	    	// this instance instead of creating another.
	    	sharedPlayer = new Player();
	        
	        // first start: write the default values
	        if (!CCDirector.theApp.getSharedPreferences( Constants.PREF_NAME, CCDirector.theApp.MODE_PRIVATE).contains(Constants.FLY_COUNT_PREF_NAME))
	        {
	            sharedPlayer.bonuses =   new  HashMap<Integer,Integer> ();
	            sharedPlayer.lifeCount = Constants.kInitialLifeCount;
	            sharedPlayer.flyCount = Constants.kInitialFlyCount;
	            sharedPlayer.levelUnlocked = Constants.kInitialLevelUnlocked;
	            sharedPlayer.save();
	        }
	        sharedPlayer.reload();
	    }
	    
	    return sharedPlayer;
	}

	
	public void save()
	{
		SharedPreferences preferences = CCDirector.theApp.getSharedPreferences(Constants.PREF_NAME, CCDirector.theApp.MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences.edit();
		// clear() drops every key in the file, so any value not written back below is lost on
		// commit.
		edit.clear();

		
		edit.putInt(Constants.FLY_COUNT_PREF_NAME, flyCount);
		edit.putInt(Constants.LEVEL_UNLOCKED_PREF_NAME, levelUnlocked);
		edit.putInt(Constants.LIFE_COUNT_PREF_NAME, lifeCount);
		
		for (Integer key: bonuses.keySet())
		{
			// The key is the prefix followed by the bonus number, e.g. the prefix plus 2 for bonus
			// type 2.
			edit.putInt(Constants.BONUSES_PREF_NAME + key, sharedPlayer().getBonuses().get(key));
		}
		edit.putBoolean(Constants.SOUND_PREF_NAME,  Settings.sharedSettings().getSoundOn());
		edit.putBoolean(Constants.TILT_PREF_NAME,  true);
		
		edit.commit();
		
	}
	
	public void reload()
	{
		SharedPreferences preferences = CCDirector.theApp.getSharedPreferences(Constants.PREF_NAME, CCDirector.theApp.MODE_PRIVATE);
		flyCount = preferences.getInt(Constants.FLY_COUNT_PREF_NAME, Constants.kInitialFlyCount);
		levelUnlocked = preferences.getInt(Constants.LEVEL_UNLOCKED_PREF_NAME, Constants.kInitialLevelUnlocked);
		lifeCount = preferences.getInt(Constants.LIFE_COUNT_PREF_NAME, Constants.kInitialLifeCount);
		
		sharedPlayer().getBonuses().clear();
		for (int i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
	        {
	            if (preferences.contains(Constants.BONUSES_PREF_NAME + i))
	            {
	                sharedPlayer().getBonuses().put(i, preferences.getInt(Constants.BONUSES_PREF_NAME + i, -1));
	            }
	        }
		
	    // Writing back straight after reading leaves the file holding exactly the keys that save()
	    // writes.
	    save();
	}
	
	public void reset()
	{
        sharedPlayer.bonuses.clear();;
        sharedPlayer.bonuses =   new  HashMap<Integer,Integer> ();
        sharedPlayer.lifeCount = Constants.kInitialLifeCount;
        sharedPlayer.flyCount = Constants.kInitialFlyCount;
        sharedPlayer.levelUnlocked = Constants.kInitialLevelUnlocked;
        ShopScene.clearBonuses();
        PlayScene.layer().clearBonuses();
        // Saved before reload() so that reload reads back the defaults just written.
        sharedPlayer.save();
        
        SelectionScene.layer().removeAllChildren(true);
        SelectionScene.layer().removeFromParentAndCleanup(true);
        CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(null);  
        SelectionScene.layer = null;
        
        sharedPlayer.reload();

	}

	
	 public void setFlyCount(int flyCount) {
		this.flyCount = flyCount;
	}
	 
	 public int getFlyCount() {
		return flyCount;
	}
	 
	 public void setLevelUnlocked(int levelUnlocked) {
		this.levelUnlocked = levelUnlocked;
	}
	 public int getLevelUnlocked() {
		return levelUnlocked;
	}

	 public HashMap<Integer,Integer>  getBonuses() {
		return bonuses;
	 }

	
	 public void setLifeCount(int lifeCount) {
		this.lifeCount = lifeCount;
	}
	 public int getLifeCount() {
		return lifeCount;
	}

	public void setInitialLevelUnlocked()
	{
	    levelUnlocked = Constants.kInitialLevelUnlocked;
	}

}
