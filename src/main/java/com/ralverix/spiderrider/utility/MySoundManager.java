package com.ralverix.spiderrider.utility;

import android.content.Context;

import com.dalravik.music.Music;
import com.dalravik.music.MusicFactory;
import com.dalravik.music.MusicManager;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.PlayScene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;

/**
 * All state is static. Music and effects use separate MusicManagers (mManager and sManager) so
 * that each can have its own master volume.
 */
public class MySoundManager {
	
	public static Music mMusicIntro;
	public static Music mMusicSelection;
	public static Music mMusicShop;
	private static ArrayList<HashMap<String, Music>> soundEffectsPool = null;
	/**
	 * Each effect is loaded into every one of the poolSize maps, so up to three copies of the same
	 * effect can play at once.
	 */
	private static final int poolSize = 3;
	private static MusicManager sManager = new MusicManager();
	private static MusicManager mManager = new MusicManager();
	private static float lastVolume = 1;
	private static String currentMusic = "intromenuscreenmorningworkout.ogg";
	private static String strMusicIntro = "intromenuscreenmorningworkout.ogg";
	private static String strMusicShop = "shopscreendancezone.ogg";
	private static String strMusicSelection = "levelselectionscreentechnodog.ogg";
	
	/**
	 * Set by initMusic. It must be set before init or any preload call, because every asset is
	 * created from this context.
	 */
	static Context context;
	
	/**
	 * preloads the sound effects
	 */
	public synchronized static void init(){
		// With the flag true, onPause stops and frees the effects from an earlier init but leaves
		// the current music alone. On the first call the pool is still null, and onPause's own
		// catch absorbs that.
		try{
			onPause(true);
		}catch(Exception e){
			
		}
			
		// explicitly clear out resources if previously active
		soundEffectsPool = null;
		
		// iterate according to pool size and re-initialize
		soundEffectsPool = new  ArrayList<HashMap<String, Music>>(poolSize);
		for(int i=0; i<poolSize; i++){
			soundEffectsPool.add(new HashMap<String, Music>());
		}

		// set the base path inside the assets' folder where sounds/music is stored
		MusicFactory.setAssetBasePath("mfx/");
				
		preloadSound("powerupactivated.ogg"); // sound to be played when powerup activates
		preloadSound("birddies.ogg");
		preloadSound("itemboughtinshop.ogg");
		preloadSound("levelsuccessfullycompleted.ogg");
		preloadSound("levelfailed.ogg");
		preloadSound("spiderdies.ogg");
		preloadSound("timeisup.ogg");
		preloadSound("spiderdies.ogg");
		preloadSound("flycollected.ogg");
		preloadSound("powerdowncollected.ogg");
		preloadSound("bonuscollected.ogg");
		preloadSound("areacut.ogg");
		preloadSound("birdcloaks.ogg");
		preloadSound("birdjumps.ogg");
		preloadSound("birddropsstone.ogg");
		preloadSound("spiderhitelectricalwire.ogg");
		preloadSound("s1.ogg");
		preloadSound("s3.ogg");
		preloadSound("s5.ogg");
		preloadSound("s7.ogg");
		
	}
	
	public synchronized static void initMusic(Context cont){
		context = cont;
	}

	
	/**
	 * plays the sound and provides a toggle to set looping or not on the sound
	 * @param filepath {@link String} to the sound
	 */
	public static void playSound(String filepath){
		if(Settings.sharedSettings().getSoundOn()){
			loadSound(filepath);
			musicMap.get(filepath).play();
		}
	}	
	public static void playSound(String filepath, boolean isLooping){
		if(Settings.sharedSettings().getSoundOn()){
			loadSound(filepath);
			musicMap.get(filepath).setLooping(isLooping);
			musicMap.get(filepath).play();
		}
	}	
	
	/**
	 * Creates the sound in musicMap when it is absent or its Music was released.
	 * @param filepath
	 */
	private static void loadSound(String filepath){
		try {
			if(!musicMap.containsKey(filepath) || musicMap.get(filepath).isReleased()){
				musicMap.put(filepath, MusicFactory.createMusicFromAsset(sManager, context, filepath));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pick up a sound from the pool which is not playing and use it to play the sound
	 * @param filepath
	 */
	public static void playEffect(String filepath){
		if(Settings.sharedSettings().getSoundOn()){
			// Plays the first copy, in pool order, that is not already playing. When all copies
			// are busy, the effect is skipped rather than restarting one.
			for(HashMap<String , Music> effectPool: soundEffectsPool){
				if(effectPool.containsKey(filepath)){ // if this pool is meant for this music file
					if(!effectPool.get(filepath).isPlaying()){
						effectPool.get(filepath).play();
						return;
					}
				}
				else
					preloadSound(filepath);				
			}
		}
	}
	
	
	
	public static void btnSoundClick(){
		CCDirector.sharedDirector().getActivity()
				.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		// Toggles the sound setting. Turning it on plays the click and restarts the menu music,
		// and the new state is persisted through Player.save.
		if (Settings.sharedSettings().getSoundOn()){
			Settings.sharedSettings().setSoundOn(false);
		}
		else {
			Settings.sharedSettings().setSoundOn(true);
			playBtnClick();
			playMainMenuSound();
		}
		Player.sharedPlayer().save();
	}		
	
	/**
	 * plays the button click effect when a button is pressed
	 */
	public static void playBtnClick(){
		if (Settings.sharedSettings().getSoundOn())
			playEffect("taponmenuitem.ogg");
			
	}
	
	/**
	 * plays sound when application starts
	 */
	public static void playIntroSound(){
		if (Settings.sharedSettings().getSoundOn())
			preloadMusic(mMusicIntro, strMusicIntro, true, false);
	}
	
	/**
	 * plays sound on main menu screen
	 */
	public static void playMainMenuSound(){
		if (Settings.sharedSettings().getSoundOn())
			preloadMusic(mMusicIntro, strMusicIntro, true, false);
	}	
	
	/**
	 * plays sound on level selection screen
	 */
	public static void playSelectionSceneSound(){
		if (Settings.sharedSettings().getSoundOn())
			preloadMusic(mMusicSelection, strMusicSelection, true, false);
	}
	
	/**
	 * plays sound on shop scene
	 */
	public static void playShopSceneSound(){
		if (Settings.sharedSettings().getSoundOn())
			preloadMusic(mMusicShop, strMusicShop, true, false);
	}
	
	/**
	 * preloads music
	 * @param music {@link Music} which needs to be preloaded
	 * @param filepath {@link String} file path
	 * @param isLooping {@link Boolean} whether looping is enabled or not
	 * @param isResuming {@link Boolean} specifies if it is the resumed state
	 */
	
	public static void preloadMusic(Music music, String filepath, boolean isLooping, boolean isResuming){
		
			if (Settings.sharedSettings().getSoundOn()){
				try {
					// Music is muted before the old track is released and the new one starts, so
					// every switch begins silent. Volume is restored only by the check below.
					setVolumeOfMusic(0);
					mManager.releaseAll();
					currentMusic = filepath;
					music = MusicFactory.createMusicFromAsset(mManager, context, filepath);
					music.setLooping(true);
					if(isResuming == true)
						setVolumeOfMusic(0);
					music.play();
					
					// Volume comes back unless IntroScene.isInited is true and the play layer sits
					// at (0,0). In that case the track keeps playing at volume 0.
					if(!(IntroScene.isInited == true && PlayScene.layer().getPosition().x == 0 && PlayScene.layer().getPosition().y == 0)){
						setLastVolumeOfMusic();
					}
						
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}
	
			}
	
	}
	
	/**
	 * preloads sound 
	 * @param filepath
	 */
	public static void preloadSound(String filepath){
		for(HashMap<String , Music> effectPool: soundEffectsPool){
			try {
				// A file is created in a pool only when it is absent or its Music was released.
				// Repeat calls therefore cost little, and they refill copies freed by onPause or
				// releaseAll.
				if(!effectPool.containsKey(filepath) || effectPool.get(filepath).isReleased() || effectPool.get(filepath) == null){
					effectPool.put(filepath, MusicFactory.createMusicFromAsset(sManager, context, filepath));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * sets the music volume, remembering the last non-zero sound volume
	 * @param volume
	 */
	
	public static void setVolumeOfMusic(float volume){
		// lastVolume is read from the effects manager, even when setting music volume, and only
		// when it is above 0. Muting twice therefore keeps the earlier level. Example: with
		// effects at 0.8, this call stores 0.8, and setLastVolumeOfMusic later sets music to 0.8.
		if(sManager.getMasterVolume() > 0)
			lastVolume = sManager.getMasterVolume();
		mManager.setMasterVolume(volume);
	}
	
	public static void setLastVolumeOfMusic(){
		// When lastVolume is 0, music stays at its current level.
		if(lastVolume > 0)
				mManager.setMasterVolume(lastVolume);
	}
	
	public static void setLastVolumeOfSounds(){
		sManager.setMasterVolume(lastVolume);
}
	
	public static void setVolumeOfSounds(float volume){
			if(sManager.getMasterVolume() > 0)
					lastVolume = sManager.getMasterVolume();
			sManager.setMasterVolume(volume);
	}
	
	private static HashMap<String, Music> musicMap = new HashMap<String, Music>();
	
	/**
	 * releases any MusicManager data
	 */
	
	public static void releaseAll (){
		sManager.releaseAll();
		for(HashMap<String , Music> effectPool: soundEffectsPool){
			effectPool.clear();
		}
		mManager.releaseAll();
	}
	
	/**
	 * called when the game goes into the paused state
	 */
	public static void onPause(boolean isIniting){
		// With isIniting false, music is released as well. Afterwards the pool list is empty, so
		// playEffect finds no pool until init runs again.
		try{
			if(isIniting == false)
				mManager.releaseAll();
			for(HashMap<String , Music> effectPool: soundEffectsPool){
				for (Music m : effectPool.values()) {
					// stop all
					if (m != null)
						m.stop();
				}
			}
			
			// free memory
			sManager.releaseAll();
			for(HashMap<String , Music> effectPool: soundEffectsPool){
				effectPool.clear();
			}
			soundEffectsPool.clear();
		
		}catch (Exception e){
			
		}
	}
	
	/**
	 * called when the game goes into the resume state
	 */
	public static void onResume(){

		// Restarts whichever of the three tracks was chosen last, starting it muted.
		if(currentMusic.equals(strMusicIntro))
			preloadMusic(mMusicIntro, strMusicIntro, true, true);
		if(currentMusic.equals(strMusicShop))
			preloadMusic(mMusicShop, strMusicShop, true, true);
		if(currentMusic.equals(strMusicSelection))
			preloadMusic(mMusicSelection, strMusicSelection, true, true);

		preloadSound("taponmenuitem.ogg");
		
		init();
	}

}
