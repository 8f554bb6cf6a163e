/*
 * Shows a shop message box: a screen-wide shadow, a panel image, a yellow SHOP heading, the
 * caller's msg as left-aligned white text and an OK label button. Unlike the pause and success
 * dialogs it does not pause the director. Pressing OK always reports DialogStatusResume to the
 * delegate.
 */
package com.ralverix.spiderrider.dialogs;

import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class ShopDialog extends BaseDialog {
	/**
	 * Heading and OK font sizes for a 480-pixel-high screen, chosen by ResourceManager.getIndex();
	 * that index must be 0 to 4 or the lookups throw.
	 */
	int[] fontSizes = new int[]{48, 48, 0, 0, 0};
	int[] descFontSize = new int[]{32, 32, 0, 0, 0};
	
	public ShopDialog(String msg) {
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		
		int coeffIndex = ResourceManager.getIndex();
		
		String filename = ResourceManager.getPrefixedFileName(String.format("sr_background_dialog.png"));
		
		
		
		// shadow
		CCSprite sprShadow = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_shadow_screen.png"));
		sprShadow.setScaleX(screenSize.width/sprShadow.getTexture().getWidth());
		sprShadow.setScaleY(screenSize.height/sprShadow.getTexture().getHeight());
		sprShadow.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		addChild(sprShadow);
		
		CCSprite sprPanel = CCSprite.sprite(filename);
		// The panel is shrunk by adding 20% of the screen to its texture size before dividing. For
		// example, an 800-wide screen and a 600-wide texture give 800/(600+160), about 1.05.
		sprPanel.setScaleX(screenSize.width/(sprPanel.getTexture().getWidth() + screenSize.width/100.0f*20));
		sprPanel.setScaleY(screenSize.height/(sprPanel.getTexture().getHeight() + screenSize.height/100.0f*20));
		sprPanel.setPosition(CGPoint.ccp(screenSize.width*0.5f, screenSize.height*0.5f));
		addChild(sprPanel);
		
		// Font size scales with screen height from a 480-pixel base, so 48 on an 800-high screen
		// becomes 80.
		CCLabel lblName = CCLabel.makeLabel("SHOP", "BerlinsansDemi.ttf", fontSizes[coeffIndex]*screenSize.height/480);
        lblName.setColor(ccColor3B.ccc3(255, 204, 0));
        // Offsets use the scaled bounding box, so the heading sits 40% of the drawn panel height
        // above the panel's centre.
        lblName.setPosition(CGPoint.ccp(sprPanel.getPosition().x, sprPanel.getPosition().y + sprPanel.getBoundingBox().size.height*0.4f));
        addChild(lblName);
        
        CGSize lblDescSize = CGSize.make(screenSize.width*0.63f, screenSize.height*0.5f);
        CCLabel lblDescription = CCLabel.makeLabel(msg, lblDescSize, CCLabel.TextAlignment.LEFT, "Verdana", descFontSize[coeffIndex]*screenSize.height/480);
        lblDescription.setColor(ccColor3B.ccc3(255, 255, 255));
        // A top-left anchor makes the position the upper-left corner of the text box, which is 63%
        // of the screen wide and 50% high.
        lblDescription.setAnchorPoint(CGPoint.ccp(0, 1));
        lblDescription.setPosition(CGPoint.ccp(sprPanel.getPosition().x - sprPanel.getBoundingBox().size.width*0.4f, sprPanel.getPosition().y + sprPanel.getBoundingBox().size.height*0.3f));
        lblDescription.setContentSize(lblDescSize);
        addChild(lblDescription);
        
        CCLabel lblOK = CCLabel.makeLabel("OK", "BerlinsansDemi.ttf", fontSizes[coeffIndex]*screenSize.height/480);
        CCMenuItemLabel btnOK = CCMenuItemLabel.item(lblOK, this, "btnClick");
        
        CCMenu menu = CCMenu.menu(btnOK);
        menu.setAnchorPoint(CGPoint.ccp(0.5f, 0));
        menu.setPosition(CGPoint.ccp(sprPanel.getPosition().x, sprPanel.getPosition().y - sprPanel.getBoundingBox().size.height*0.4f));
        // btnClick ignores this tag and reports Resume regardless of it.
        menu.setTag(CloseDialogProtocol.DialogStatus.DialogStatusResume.getValue());
        addChild(menu);
	}
	
	
	public void btnClick(Object obj) {
		MySoundManager.playBtnClick();
		delegate.dialogDidCloseWithStatus(CloseDialogProtocol.DialogStatus.DialogStatusResume);
	}
	
}
