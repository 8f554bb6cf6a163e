/*
 * Shows the level-failed pop-up. The constructor builds a full-screen shadow, a background, two
 * title sprites and three buttons, then pauses the director. setTitle chooses which title is
 * visible. btnClick maps the pressed button's tag back to a DialogStatus, reports it to the
 * delegate and resumes the director. The delegate must be set before any button can be pressed.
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

public class FailDialog extends BaseDialog {
    private CCSprite titleLevelFailed, titleTimeIsUp;

    /**
     * Puts one title at 80% of screen height and parks the other at x 0, one title-height below
     * the screen's bottom edge, so only one is visible.
     */
    public void setTitle(boolean isTimeUp) {
        CGSize screenSize = CCDirector.sharedDirector().winSize();
        if (isTimeUp) {
            titleLevelFailed.setPosition(0, -titleLevelFailed.getContentSize().height);
            titleTimeIsUp.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.8f));
        } else {
            titleTimeIsUp.setPosition(0, -titleTimeIsUp.getContentSize().height);
            titleLevelFailed.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.8f));
        }
    }

    public FailDialog() {
        CGSize screenSize = CCDirector.sharedDirector().winSize();

        CCSprite fadePanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_shadow_screen.png"));
        // Stretches the shadow to cover the whole screen; for example, an 800-wide screen over a
        // 480-wide texture gives an x scale of about 1.67.
        fadePanel.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        fadePanel.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        fadePanel.setPosition(screenSize.width * 0.5f, screenSize.height * 0.5f);
        addChild(fadePanel);

        CCSprite panel = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_background.png"));
        // Every other element reuses the shadow's texture ratio, so they all stretch by the same
        // factors as the shadow.
        panel.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        panel.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        panel.setPosition(screenSize.width * 0.5f, screenSize.height * 0.5f);
        addChild(panel);

        titleLevelFailed = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_title_level_failed.png"));
        titleLevelFailed.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        titleLevelFailed.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        // Both titles start below the screen until setTitle moves one into view.
        titleLevelFailed.setPosition(0, -titleLevelFailed.getContentSize().height);
        addChild(titleLevelFailed, 0);

        titleTimeIsUp = CCSprite.sprite(ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_title_level_time_is_up.png"));
        titleTimeIsUp.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        titleTimeIsUp.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        titleTimeIsUp.setPosition(0, -titleTimeIsUp.getContentSize().height);
        addChild(titleTimeIsUp, 0);

        CCMenuItemImage menuItem = CCMenuItemImage.item(
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_inactive.png"),
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_menu_active.png"),
                this, "btnClick");

        // The tag stores the DialogStatus number that btnClick turns back into a status.
        menuItem.setTag(CloseDialogProtocol.DialogStatus.DialogStatusMenu.getValue());

        menuItem.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        menuItem.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        // The buttons sit at 62%, 43.2% and 24.5% of screen height, from top to bottom.
        menuItem.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.62f));

        CCMenuItemImage restartItem = CCMenuItemImage.item(
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_restart_inactive.png"),
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_restart_active.png"),
                this, "btnClick");

        restartItem.setTag(CloseDialogProtocol.DialogStatus.DialogStatusRestart.getValue());

        restartItem.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        restartItem.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        restartItem.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.432f));

        CCMenuItemImage shopItem = CCMenuItemImage.item(
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_shop_fail_inactive.png"),
                ResourceManager.getPrefixedFileName("pop_up_menu/sr_pop_up_menu_button_shop_fail_active.png"),
                this, "btnClick");

        shopItem.setTag(CloseDialogProtocol.DialogStatus.DialogStatusShop.getValue());

        shopItem.setScaleX(screenSize.width / fadePanel.getTexture().getWidth());
        shopItem.setScaleY(screenSize.height / fadePanel.getTexture().getHeight());
        shopItem.setPosition(CGPoint.ccp(screenSize.width * 0.5f, screenSize.height * 0.245f));

        CCMenu menu = CCMenu.menu(restartItem, shopItem, menuItem);
        // With the menu at the origin, the item positions above are screen coordinates.
        menu.setPosition(CGPoint.zero());
        addChild(menu);

        // The game stays paused until btnClick resumes it.
        CCDirector.sharedDirector().pause();
    }

    public void btnClick(Object sender) {
        MySoundManager.playBtnClick();

        CCMenuItemImage btn = (CCMenuItemImage) sender;
        CloseDialogProtocol.DialogStatus status = null;

        // Finds the first status whose number equals the tag; if none matches, status stays null
        // and null is passed on.
        for (CloseDialogProtocol.DialogStatus st : CloseDialogProtocol.DialogStatus.values()) {
            if (st.getValue() == btn.getTag()) {
                status = st;
                break;
            }
        }

        delegate.dialogDidCloseWithStatus(status);
        CCDirector.sharedDirector().resume();
    }
}
