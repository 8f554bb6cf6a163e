/*
 * Builds a full-screen pause overlay: a dimming shadow stretched over the window, a centred panel,
 * a title and three image buttons, then pauses the shared director. Each button carries the int
 * value of a CloseDialogProtocol.DialogStatus as its tag. btnClick turns that tag back into the
 * enum, hands it to the inherited delegate and then resumes the director. The delegate must be set
 * before any button is pressed, because btnClick calls it directly.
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

public class PauseDialog extends BaseDialog {
	public PauseDialog() {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		
		
		// shadow
		CCSprite sprShadow = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_shadow_screen.png"));
		sprShadow.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		// The shadow's own scale stretches its texture to the window. For example, a 480-wide
		// texture on a 960-wide screen gives scaleX 2.
		sprShadow.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		sprShadow.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		addChild(sprShadow);
		
		//load the panel image
		CCSprite sprPanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_background.png"));
		// Panel, title and buttons reuse the shadow texture's ratio rather than their own size, so
		// every image grows by the same factor as the shadow; with the 2x example above a
		// 300-pixel-wide panel is drawn 600 wide.
		sprPanel.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		sprPanel.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		sprPanel.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		addChild(sprPanel);
		
		CCSprite title = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_title_game_paused.png"));
		title.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		title.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		// Heights are fractions of the window: on a 480-high screen the title sits at y 384 and
		// the buttons at about 298, 207 and 118.
		title.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.8f));
		addChild(title);
		
		CCMenuItemImage btnMenu = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_active.png"), this, "btnClick");
		// The tag is the only link between this button and the status that btnClick reports.
		btnMenu.setTag(CloseDialogProtocol.DialogStatus.DialogStatusMenu.getValue());
		btnMenu.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnMenu.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		btnMenu.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.62f));
		
		CCMenuItemImage btnRestart = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_restart_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_restart_active.png"), this, "btnClick");
		btnRestart.setTag(CloseDialogProtocol.DialogStatus.DialogStatusRestart.getValue());
		btnRestart.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnRestart.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		btnRestart.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.432f));
		
		CCMenuItemImage btnResume = CCMenuItemImage.item(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_resume_inactive.png"), ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_resume_active.png"), this, "btnClick");
		btnResume.setTag(CloseDialogProtocol.DialogStatus.DialogStatusResume.getValue());
		btnResume.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		btnResume.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		btnResume.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.245f));
		
		
		CCMenu menu = CCMenu.menu(btnResume, btnRestart, btnMenu);
		// Placing the menu at the origin makes each item's set position count from the dialog's
		// origin rather than from the menu's default spot.
		menu.setPosition(CGPoint.zero());
		addChild(menu);
		
		// The director stays paused until btnClick resumes it.
		CCDirector.sharedDirector().pause();
	}
	
	
	public void btnClick(Object obj) {
		MySoundManager.playBtnClick();
		CCMenuItemImage btn = (CCMenuItemImage)obj;
		CloseDialogProtocol.DialogStatus status = null;
		// Searches all statuses for the one whose value equals the pressed button's tag; if none
		// matches, status stays null and null is passed on.
		for (CloseDialogProtocol.DialogStatus tmpStatus : CloseDialogProtocol.DialogStatus.values()) {
			if (tmpStatus.getValue() == btn.getTag()) {
				status = tmpStatus;
				break;
			}
		}
		delegate.dialogDidCloseWithStatus(status);
		
		// Resume runs after the delegate returns, so anything the delegate does happens while the
		// director is still paused.
		CCDirector.sharedDirector().resume();
	}
}
