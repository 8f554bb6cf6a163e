/*
 * Lazily creates a shared holder for the sound and tilt flags, reading both from the same
 * preferences file that Player writes and defaulting each to true when absent.
 */
package com.ralverix.spiderrider.dataclasses;

import android.content.SharedPreferences;

import com.ralverix.spiderrider.utility.Constants;
import com.ralverix.spiderrider.utility.MySoundManager;

import org.cocos2d.nodes.CCDirector;

public class Settings {
	static Settings settings;
	boolean         soundOn ;
    boolean         tiltOn;

	    public static Settings sharedSettings()
	    {
	        if (settings == null)
	        {
	        	settings = new Settings();

	SharedPreferences preferences = CCDirector.theApp.getSharedPreferences(Constants.PREF_NAME, CCDirector.theApp.MODE_PRIVATE);
	preferences.contains(Constants.SOUND_PREF_NAME);
	settings.setSoundOn(preferences.getBoolean(Constants.SOUND_PREF_NAME, true));
	
	settings.setTiltOn(preferences.getBoolean(Constants.TILT_PREF_NAME, true));
	}

	        return settings;
	    
	}




	public boolean getSoundOn() {
		return soundOn;
	}


	public boolean getTiltOn() {
		return tiltOn;
	}

	/**
	 * Applies the change to MySoundManager at once: on restores the last music and sound volumes,
	 * off sets both to 0. The first sharedSettings() call also goes through here, so loading the
	 * setting also sets the volume.
	 */
	public void setSoundOn(boolean aSoundOn) {
		this.soundOn = aSoundOn;
		if (aSoundOn) {
	         MySoundManager.setLastVolumeOfMusic();
	         MySoundManager.setLastVolumeOfSounds();
		}
		else {
			 MySoundManager.setVolumeOfMusic(0);
	         MySoundManager.setVolumeOfSounds(0);
			
		}
	}

	public void setTiltOn(boolean aTiltOn) {
		this.tiltOn = aTiltOn;
	}
	    
	   
}
