/*
 * Builds the level-complete overlay: a stretched shadow, a centred panel, a title and buttons for
 * menu, shop and next level, then pauses the shared director. Each button's tag holds a
 * CloseDialogProtocol.DialogStatus value. btnClick plays the click sound, maps the tag back to the
 * enum, passes it to the inherited delegate and only then resumes the director. It matches
 * PauseDialog in layout and scaling, with the shop and next-level buttons in the restart and
 * resume slots.
 */
package com.ralverix.spiderrider.dialogs;

import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class SuccessDialog extends BaseDialog {
	public SuccessDialog() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		
		// shadow
		CCSprite sprShadow = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_shadow_screen.png"));
		sprShadow.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		sprShadow.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		sprShadow.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		addChild(sprShadow);
		
		//load the panel image
		CCSprite sprPanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_background.png"));
		// Every image after the shadow takes the shadow texture's screen ratio, so all of them
		// scale by one shared factor; a 512-high shadow texture on a 768-high screen gives each of
		// them scaleY 1.5.
		sprPanel.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		sprPanel.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		sprPanel.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		addChild(sprPanel);
		
		CCSprite title = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_title_level_successfully_completed.png"));
		title.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		title.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		title.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.8f));
		addChild(title);
		
		CCMenuItemImage btnMenu = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_active.png"), this, "btnClick");
		btnMenu.setTag(CloseDialogProtocol.DialogStatus.DialogStatusMenu.getValue());
		btnMenu.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnMenu.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		btnMenu.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.62f));
		
		CCMenuItemImage btnShop = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_shop_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_shop_active.png"), this, "btnClick");
		btnShop.setTag(CloseDialogProtocol.DialogStatus.DialogStatusShop.getValue());
		btnShop.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnShop.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		// Button heights are fractions of the window: on a 720-high screen menu is at y 446, shop
		// at 311 and next level at 176.
		btnShop.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.432f));
		
		CCMenuItemImage btnNextLevel = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_next_level_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_next_level_active.png"), this, "btnClick");
		btnNextLevel.setTag(CloseDialogProtocol.DialogStatus.DialogStatusNextLevel.getValue());
		btnNextLevel.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnNextLevel.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		btnNextLevel.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.245f));
		
		
		CCMenu menu = CCMenu.menu(btnNextLevel, btnMenu, btnShop);
		// With the menu at the origin, each item's set position counts from the dialog's origin
		// rather than from the menu's default spot.
		menu.setPosition(CGPoint.zero());
		addChild(menu);
		
		// The director stays paused until a button press reaches btnClick.
		CCDirector.sharedDirector().pause();
	}
	
	
	public void btnClick(Object obj) {
		MySoundManager.playBtnClick();
		CCMenuItemImage btn = (CCMenuItemImage)obj;
		CloseDialogProtocol.DialogStatus status = null;
		// Finds the status whose value equals the tag; an unmatched tag leaves status null, and
		// null goes to the delegate.
		for (CloseDialogProtocol.DialogStatus tmpStatus : CloseDialogProtocol.DialogStatus.values()) {
			if (tmpStatus.getValue() == btn.getTag()) {
				status = tmpStatus;
				break;
			}
		}
		delegate.dialogDidCloseWithStatus(status);
		
		// Resumes only after dialogDidCloseWithStatus returns, so the delegate's reaction runs
		// while the director is still paused.
		CCDirector.sharedDirector().resume();
	}
}
