package com.ralverix.spiderrider.dataclasses;

import android.content.SharedPreferences;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.scenes.SelectionScene;
import com.ralverix.spiderrider.scenes.ShopScene;
import com.ralverix.spiderrider.utility.Constants;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;

/**
 * Persistent player progress, stored in SharedPreferences.
 */
public class Player
{
	static Player sharedPlayer;
	
	int       flyCount = Constants.kInitialFlyCount;
	int       levelUnlocked = Constants.kInitialLevelUnlocked;
	int       lifeCount = Constants.kInitialLifeCount;
	public   	HashMap<Integer,Integer>  bonuses = new  HashMap<Integer,Integer> ();

	  public boolean  levelsUnlocked = false;
	  public boolean normalKeyboard = false;
	 
	 /**
	  * The instance is assigned before save and reload run. Both of those call sharedPlayer(), so
	  * assigning it later would recurse. A missing "FlyCount" key marks the first start.
	  */
	 public static Player sharedPlayer()
	{
		
	    if (sharedPlayer == null)
	    {
	    	sharedPlayer = new Player();
	        
	        // first start: write the default values
	        if (!CCDirector.theApp.getSharedPreferences( "SpiderRider_Prefs", CCDirector.theApp.MODE_PRIVATE).contains("FlyCount"))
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

	
	/**
	 * clear() removes every key, so any setting not written again below is lost. Sound and
	 * "TiltOn" are therefore rewritten here, and "TiltOn" is always stored as true.
	 */
	public void save()
	{
		SharedPreferences preferences = CCDirector.theApp.getSharedPreferences("SpiderRider_Prefs", CCDirector.theApp.MODE_PRIVATE);

		SharedPreferences.Editor edit = preferences.edit();
		edit.clear();

		
		edit.putInt("FlyCount", flyCount);
		edit.putInt("LevelUnlocked", levelUnlocked);
		edit.putInt("LifeCount", lifeCount);
		
		for (Integer key: bonuses.keySet())
		{
			edit.putInt("Bonus" + key, sharedPlayer().getBonuses().get(key));
		}
		edit.putBoolean("sound_e16",  Settings.sharedSettings().getSoundOn());
		edit.putBoolean("TiltOn",  true);
		
		edit.commit();
		
	}
	
	/**
	 * Only bonus keys from 0 to BonusMAX-1 are read, and missing keys are skipped. The reload ends
	 * with a save, which rewrites the store.
	 */
	public void reload()
	{
		SharedPreferences preferences = CCDirector.theApp.getSharedPreferences("SpiderRider_Prefs", CCDirector.theApp.MODE_PRIVATE);
		flyCount = preferences.getInt("FlyCount", Constants.kInitialFlyCount);
		levelUnlocked = preferences.getInt("LevelUnlocked", Constants.kInitialLevelUnlocked);
		lifeCount = preferences.getInt("LifeCount", Constants.kInitialLifeCount);
		
		sharedPlayer().getBonuses().clear();
		for (int i = 0; i < Enums.BonusType.BonusMAX.getValue(); i++)
	        {
	            if (preferences.contains("Bonus" + i))
	            {
	                sharedPlayer().getBonuses().put(i, preferences.getInt("Bonus" + i, -1));
	            }
	        }
		
	    save();
	}
	
	/**
	 * Order matters: fields are reset first, bonus displays are cleared, values are saved, and
	 * then the selection layer is torn down and set to null so that it is rebuilt. The touch
	 * listener is detached before the layer is released.
	 */
	public void reset()
	{
        sharedPlayer.bonuses.clear();;
        sharedPlayer.bonuses =   new  HashMap<Integer,Integer> ();
        sharedPlayer.lifeCount = Constants.kInitialLifeCount;
        sharedPlayer.flyCount = Constants.kInitialFlyCount;
        sharedPlayer.levelUnlocked = Constants.kInitialLevelUnlocked;
        ShopScene.clearBonuses();
        PlayScene.layer().clearBonuses();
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
