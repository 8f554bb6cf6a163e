/*
 * A base layer for pop-up dialogs. It claims touches while it is on screen, holds the delegate
 * that hears how the dialog closed, and shares one lazily made shadow sprite centred on the
 * screen.
 */
package com.ralverix.spiderrider.dialogs;

import android.view.MotionEvent;

import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class BaseDialog extends CCLayer {

	/**
	 * Subclasses call this when a button closes the dialog, so it must be set before any button is
	 * pressed.
	 */
	protected CloseDialogProtocol delegate;
	/**
	 * Static, so every dialog that calls getShadow gets the same sprite instance.
	 */
	private static CCSprite fadePanel = null;
	
	public static CCSprite getShadow()
	{
		if (fadePanel == null)
		{
			CGSize screenSize = CCDirector.sharedDirector().winSize();
			fadePanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_shadow_screen.png"));
			fadePanel.setPosition(screenSize.width * 0.5f, screenSize.height * 0.5f);
		}
		return fadePanel;
	}	
	
	public void setDelegate(CloseDialogProtocol delegate)
	{
		this.delegate = delegate;
	}
	
	@Override
	public void onEnter()
	{		
        // Registered with priority 0 and touch swallowing on, so touches this dialog claims are
        // not passed on to lower-priority handlers beneath it.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		super.onEnter();
	}
	
	@Override
    public void onExit()
    {
        // Unregisters on exit so a dialog that has been removed stops receiving touches.
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }
	
	public boolean ccTouchesBegan(MotionEvent event)
	{
		return super.ccTouchesBegan(event);
	}
	
	public boolean ccTouchesEnded(MotionEvent event)
	{
		return super.ccTouchesEnded(event);
	}
}
