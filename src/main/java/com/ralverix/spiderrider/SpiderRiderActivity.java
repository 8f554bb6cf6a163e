/*
 * Hosts the game: sets up music and sound, a full-screen cocos2d GL view held awake by a wake
 * lock, and starts the intro scene. Android lifecycle events are then passed on to the director,
 * the sound manager and the play scene's sensor. D-pad presses are kept in four public flags.
 * Screen-off broadcasts, registered between onStart and onStop, pause the game and send it to the
 * background. Back opens an exit confirmation that shuts the director down, and a second dialog
 * resets player progress.
 */
package com.ralverix.spiderrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dalravik.music.MusicFactory;
import com.dalravik.sound.SoundFactory;
import com.bugsense.trace.BugSenseHandler;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.MySoundManager;

import org.cocos2d.config.ccMacros;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;

public class SpiderRiderActivity extends Activity {
    public static final int DIALOG_EXIT_ID = 1;
    public static final int DIALOG_RESET_ID = 2;
    /**
     * Defaults of 800x480; onCreate overwrites both with the director's window size and shrinks
     * the height on narrower screens.
     */
    public static float SCREEN_WIDTH = 800;
    public static float SCREEN_HEIGHT = 480;
    boolean resumedState = false;
    private CCGLSurfaceView mGLSurfaceView = null;

    /**
     * Public direction flags, set by onKeyDown and cleared by onKeyUp.
     */
    public boolean keyUp = false;
    public boolean keyDown = false;
    public boolean keyLeft = false;
    public boolean keyRight = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the four D-pad keys are consumed here (returning true); any other key falls through
        // to the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyUp = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDown = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyLeft = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyRight = false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press makes its direction the only flag set. Pressing up and then left leaves only
        // keyLeft true, and releasing up afterwards clears nothing that is still set.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            keyUp = true;
            keyDown = false;
            keyLeft = false;
            keyRight = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDown = true;
            keyUp = false;
            keyLeft = false;
            keyRight = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyLeft = true;
            keyUp = false;
            keyDown = false;
            keyRight = false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyRight = true;
            keyUp = false;
            keyDown = false;
            keyLeft = false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both factories load from the mfx/ asset folder, and MySoundManager is initialised here
        // before preloadSound uses it further down.
        MusicFactory.onCreate();
        MusicFactory.setAssetBasePath("mfx/");
        SoundFactory.onCreate();
        SoundFactory.setAssetBasePath("mfx/");
        MySoundManager.initMusic(this);
        MySoundManager.init();

        BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");

        // On a fresh instance the view is null and the full setup runs; otherwise onResume is
        // called directly and the existing view is reused.
        if(mGLSurfaceView == null)
        {
	        // requestWindowFeature must come before setContentView, which runs at the end of this
	        // method.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        ///* Setup Full screen */
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // These flags let the game window show over the lock screen, turn the screen on and
	        // keep it on while the window is visible.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
	        					 | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
	        					 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
	        // Partial wake lock held while the game is in front: onPause releases it and onResume
	        // takes it again. Not reference counted, so a second release or acquire does nothing.
	        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SpiderRiderWakeLock");
	        wl.setReferenceCounted(false);
	        wl.acquire();

	        // The shared director is bound to the new GL view before it is configured and before
	        // its window size is read.
	        mGLSurfaceView = new CCGLSurfaceView(this);
	        CCDirector director = CCDirector.sharedDirector();
	        director.attachInView(mGLSurfaceView);

	        /* Ensure landscape mode. */
	        director.setDeviceOrientation(2);
	        director.setDisplayFPS(false);

	        // Frame interval of 1/60 s, aiming at 60 frames per second.
	        director.setAnimationInterval(1.0f / 60.0f);
	        SCREEN_WIDTH = director.winSize().width;
	        SCREEN_HEIGHT = director.winSize().height;

	        // Screens narrower than 800x480 get a reduced height and bottom padding
	        if((SCREEN_WIDTH/SCREEN_HEIGHT) < 1.666f)
	        {
	        	SCREEN_WIDTH = director.winSize().width;
	        	// 800x480 gives a ratio of about 1.6667, which is not below 1.666f, so nothing
	        	// changes. For 1024x768 (ratio 1.333) the height becomes 768/1.166 ≈ 658.7, and
	        	// the bottom padding is (int)(768 - 658.7) = 109, halved by integer division to
	        	// 54.
	        	SCREEN_HEIGHT = director.winSize().height/1.166f;
	        	mGLSurfaceView.setPadding(0, 0, 0, (int)(director.winSize().height-(director.winSize().height/1.166f))/2);
	        }
	        MySoundManager.preloadSound("taponmenuitem.ogg");

	        // The intro scene is started only in this fresh-view branch.
	        CCDirector.sharedDirector().runWithScene(IntroScene.scene());
        }
        else
        {
        	onResume();
        }
        // This runs in both branches, so a reused view is also set as the content view.
        setContentView(mGLSurfaceView);

        // Records the current rotation as text, for example "Display rotation: 1".
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getOrientation();

        dispRot = "Display rotation: " + rotation;
    }

    /**
     * Results from activities started by this one are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

    }

    /**
     * Stops sensor input, pauses sound and the director, then releases the wake lock. It is also
     * called from onDestroy and from the screen-off receiver, so it can run more than once.
     */
    public void onPause()
    {
    	super.onPause();

    	PlayScene.unregisterSensor();

        MySoundManager.onPause(false);
        CCDirector.sharedDirector().onPause();
        wl.release();
    }

    /**
     * Reverses onPause: takes the wake lock, resumes the director and sound, and re-registers the
     * sensor only once IntroScene.isInited is true. It is also reached from onCreate when the view
     * already exists.
     */
    public void onResume()
    {
    	super.onResume();

    	wl.acquire();
    	CCDirector.sharedDirector().onResume();

    	MySoundManager.onResume();

    	/* Register Accelerometer */
        if(IntroScene.isInited)
        {
    		PlayScene.registerSensor();
        }

        /* Re-apply the sound setting after resume */
        if(Settings.sharedSettings().getSoundOn())
        {
        	// Both branches write back the value getSoundOn just returned, so whatever setSoundOn
        	// applies is redone after a pause.
        	Settings.sharedSettings().setSoundOn(true);
        }
        else
        {
        	Settings.sharedSettings().setSoundOn(false);
        }


        // When the play layer sits exactly at (0, 0), the music volume is set to 0.
        if(IntroScene.isInited)
        {
	        if(PlayScene.layer().getPosition().x==0)
	        {
	        	if(PlayScene.layer().getPosition().y==0){
	        		MySoundManager.setVolumeOfMusic(0.0f);
	        	}
	        }
		}
    }


	@Override
	public void onDestroy() {
		// Runs the full pause sequence, moves the task to the back and ends the process with
		// System.exit(0).
		onPause();
		// onPause has released the wake lock already; this release does nothing.
		wl.release();

	    moveTaskToBack(true);
	    System.exit(0);
		super.onDestroy();
	}


    protected void onStart()
    {
        // Screen on/off broadcasts reach only receivers registered in code; onStop unregisters
        // both, so registration stays paired with this start/stop cycle.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiverOFF, filter);
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiverON, filter);

        super.onStart();
    }

    protected void onStop()
    {
    	// The sensor is unregistered here as well as in onPause.
    	PlayScene.unregisterSensor();
    	unregisterReceiver(mReceiverOFF);
        unregisterReceiver(mReceiverON);

        super.onStop();
    }


    //Screen status (off/on) recognizer.
    // Pauses the game and moves it to the background when the screen turns off
    public BroadcastReceiver mReceiverOFF = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            // Check action just to be on the safe side
            if(Intent.ACTION_SCREEN_OFF.equals(action))
            {
            	// Runs this activity's own pause steps directly and then sends the task to the
            	// back. The lifecycle's own onPause may also run, so these pause steps can repeat.
            	SpiderRiderActivity.this.onPause();
            	SpiderRiderActivity.this.moveTaskToBack(true);
            }
            }
    };

    //Screen status (off/on) recognizer.
    // Nothing is done when the screen turns on
    public BroadcastReceiver mReceiverON = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            Intent.ACTION_SCREEN_ON.equals(action);
    }
    };

    @Override
    public void onBackPressed() {
    	// The director stays paused while the exit dialog is open: "No" resumes it and "Yes" ends
    	// it.
    	CCDirector.sharedDirector().pause();

    	showDialog(DIALOG_EXIT_ID);
      }


    @Override
    public Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
    	if (id == DIALOG_EXIT_ID){
            AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.theApp);
            // Not cancelable, so the back key cannot close the dialog and leave the director
            // paused; only the two buttons close it.
            builder.setMessage("Are you sure you want to exit the game?")
            	.setTitle("Spider Rider")
            	.setCancelable(false)
            	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {

            		   // Releases audio, detaches the GL view's drawing cache, surface callback
            		   // and touch listener, and ends the director before finish(), which leads on
            		   // to onDestroy and the process exit.
            		   MySoundManager.releaseAll();

            		   CCDirector.sharedDirector().getOpenGLView().clearAnimation();

					   CCDirector.sharedDirector().getOpenGLView().destroyDrawingCache();
					   CCDirector.sharedDirector().getOpenGLView().getHolder().removeCallback(CCDirector.sharedDirector().getOpenGLView());
					   CCDirector.sharedDirector().getOpenGLView().setOnTouchListener(null);
            		   ccMacros.CC_DIRECTOR_END();
            		   finish();
            	   }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   CCDirector.sharedDirector().resume();
                        dialog.dismiss();
                   }
		       });
             dialog = builder.create();
         }
    	else if (id == DIALOG_RESET_ID){
    		AlertDialog.Builder builder = new AlertDialog.Builder(CCDirector.theApp);
            builder.setMessage("Are you sure you want to reset the game? All power-ups, flies and unlocked levels will be lost!")
                .setTitle("Spider Rider")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   // The reset dialog does not pause the director and stays cancelable; "Yes"
                	   // clears progress through Player.sharedPlayer().reset().
                	   Player.sharedPlayer().reset();
                   }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                   }
               });
	         dialog = builder.create();
    	}
         // Any id other than the two constants returns null.
         return dialog;
    }


    String dispRot = "";

    class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable ex) {
        }
    }
    /**
     * Both are created only in onCreate's fresh-view branch, while onPause, onResume and onDestroy
     * use wl without a null check.
     */
    PowerManager pm = null;
    PowerManager.WakeLock wl = null;
}
