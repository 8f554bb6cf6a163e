package com.ralverix.spiderrider.utility;

/**
 * Preference key strings must stay unchanged, because values already saved on a device are read
 * back under these exact keys. The shop tag bases are spaced 100 apart so that button, label and
 * icon tags fall in separate ranges while each group has fewer than 100 tags. Unlocked levels run
 * from 1 to 100.
 */
public class Constants {
	
	/** name of the preference file from which the state of the app will be read/written*/
	public static final String PREF_NAME = "SpiderRider_Prefs";
	/** sound preferences state */
	public static final String SOUND_PREF_NAME = "sound_e16";
	/** tilt preferences state */
	public static final String TILT_PREF_NAME = "TiltOn";
	/** level unlocked preferences name */
	public static final String LEVEL_UNLOCKED_PREF_NAME = "LevelUnlocked";
	/** bonuses purchased preferences name */
	public static final String BONUSES_PREF_NAME = "Bonus";
	/** fly count preferences name */
	public static final String FLY_COUNT_PREF_NAME = "FlyCount";
	/** life count preferences name */
	public static final String LIFE_COUNT_PREF_NAME = "LifeCount";
	
	/** debug tag - can be used to find debug messages via LogCat */
	public static final String DEBUG_TAG = "@+@+@SpiderRider@+@+@";
	/** tag for all the buttons in the shop scene - can be used to identify them later */
	public static final int kBonusButtonTags = 100;
	/** tag for all the labels in the shop scene - can be used to identify them later */
	public static final int kBonusLabelsTags = 200;
	/** tag for all the icons in the shop scene - can be used to identify them later */	
	public static final int kBonusIconsTags = 300;
	/** level to start the game on after a fresh installation */
	public static final int kInitialLevelUnlocked = 1;
	/** maximum level that can be unlocked */
	public static final int kMaxLevelUnlocked = 100;	
	/** initial number of flies when a user starts to play the game after installing it */
	public static final int kInitialFlyCount = 0;	
	/** initial number of lives when a user starts to play the game after installing it */
	public static final int kInitialLifeCount = 3;	
	
}
