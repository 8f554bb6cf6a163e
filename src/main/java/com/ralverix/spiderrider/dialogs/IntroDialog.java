/*
 * Shows a level-intro pop-up with a title, description text and a Start button. The constructor
 * lays out a scaled panel with a single wrapped description label. setNameAndDescription replaces
 * that label with one label per line of marked-up text, stacked downward. Pressing Start stores
 * PlayScene.gx in calibrationValue, reports DialogStatusResume to the delegate, unpauses the game
 * and removes the dialog.
 */
package com.ralverix.spiderrider.dialogs;

import com.ralverix.spiderrider.Configuration;
import com.ralverix.spiderrider.scenes.IntroScene;
import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class IntroDialog extends BaseDialog {
    public static float calibrationValue = 0;
    private int fontSize = 19;

    /**
     * Captured once when the dialog is created; every size and position below is derived from it.
     */
    private CGSize screenSize = CCDirector.sharedDirector().winSize();
    private CCSprite fadePanel;
    private CCLabel lblName, lblDescription;
    private CGSize lblDescSize;
    private CCNode nod;

    public IntroDialog(String name, String text) {
        fadePanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_background_dialog.png"));

        // Scales the panel to the screen size over the texture size plus 20% of the screen. For
        // example, an 800-wide screen and a 600-wide texture give 800 / (600 + 160) ≈ 1.05.
        fadePanel.setScaleX(screenSize.width / (fadePanel.getTexture().getWidth() + (screenSize.width / 100.0f) * 20.0f));
        fadePanel.setScaleY(screenSize.height / (fadePanel.getTexture().getHeight() + (screenSize.height / 100.0f) * 20.0f));
        fadePanel.setPosition(screenSize.width * 0.5f, screenSize.height * 0.5f);
        addChild(fadePanel);

        // Font sizes are relative to a 480-high screen; at 720 high the name font is 28 × 720 /
        // 480 = 42.
        lblName = CCLabel.makeLabel(name, "Verdana", 28 * screenSize.height / 480, 1);
        lblName.setColor(ccColor3B.ccc3(255, 204, 0));
        lblName.setPosition(fadePanel.getPosition().x, fadePanel.getPosition().y + fadePanel.getBoundingBox().size.height * 0.4f);
        addChild(lblName);

        nod = CCNode.node();
        // The description box is 85% of the panel's width and half the screen's height.
        lblDescSize = CGSize.make(fadePanel.getBoundingBox().size.width - ((fadePanel.getBoundingBox().size.width / 100.0f) * 15.0f),
                screenSize.height * 0.5f);
        lblDescription = CCLabel.makeLabel(text, lblDescSize, CCLabel.TextAlignment.LEFT, "Verdana", 18 * screenSize.height / 480);
        lblDescription.setColor(ccColor3B.ccc3(255, 255, 255));
        lblDescription.setAnchorPoint(0, 1);
        lblDescription.setPosition(
                fadePanel.getPosition().x - fadePanel.getBoundingBox().size.width * 0.4f,
                fadePanel.getPosition().y + fadePanel.getBoundingBox().size.height * 0.3f);
        lblDescription.setContentSize(lblDescSize);
        nod.addChild(lblDescription);
        addChild(nod);

        // The same image is used for both button states, so pressing it causes no visible change.
        String active = ResourceManager.getPrefixedFileName(String.format("pop_up_menu/sr_dialog_button_start%s.png", Configuration.getSuffix()));
        CCMenuItemImage btnStart = CCMenuItemImage.item(active, active, this, "btnStartClick");
        btnStart.setScale(IntroScene.scaleDeltaPoint.y);

        CCMenu menu = CCMenu.menu(btnStart);
        menu.setAnchorPoint(0.5f, 0.0f);
        menu.setPosition(
                fadePanel.getPosition().x,
                fadePanel.getPosition().y - fadePanel.getBoundingBox().size.height * 0.4f);
        addChild(menu);
    }

    public void setNameAndDescription(String name, String text) {
        lblName.setString(name);

        // The int cast truncates; at 720 high, 19 × 1.5 = 28.5 becomes 28.
        fontSize = (int) (19 * screenSize.height / 480);
        // "#qout;" becomes a double quote, and "#newline;" splits the text into separate labels.
        String origin = text.replaceAll("#qout;", "\"");

        String[] lines = origin.split("#newline;");
        // Also removes the single description label added by the constructor.
        nod.removeAllChildren(true);

        // The first line's top edge starts 30% of the panel height above its centre, plus 0.3 of a
        // font height.
        float h = fadePanel.getPosition().y + fadePanel.getBoundingBox().size.height * 0.3f + (fontSize * 0.3f);

        for (int i = 0; i < lines.length; i++) {
            CGSize lblDescSize = CGSize.make(fadePanel.getBoundingBox().size.width * 0.8f, screenSize.height * 0.5f);
            CCLabel lbl = CCLabel.makeLabel(lines[i], lblDescSize, CCLabel.TextAlignment.LEFT, "Verdana", fontSize);
            lbl.setColor(ccColor3B.ccc3(255, 255, 255));
            lbl.setAnchorPoint(CGPoint.ccp(0.0f, 1.0f));

            // Estimated wrapped line count, rounded up. For example, a 480 px box with a 19 px font
            // fits about 25 characters, so 60 characters count as 3 lines.
            int lineCount = (int) Math.ceil(lines[i].length() / (lblDescSize.width / fontSize));

            lbl.setPosition(CGPoint.ccp(fadePanel.getPosition().x - fadePanel.getBoundingBox().size.width * 0.4f, 0.0f + h));

            // Lines shorter than two characters would count as zero lines, so they still move down
            // one line. Each line also leaves a gap of 0.3 of a font height; at font 19 a 3-line
            // entry drops 57 + 5.7 = 62.7.
            if (lines[i].length() < 2) {
                h = h - fontSize * 1 - fontSize * 0.3f;
            } else {
                h = h - (fontSize * lineCount) - fontSize * 0.3f;
            }

            nod.addChild(lbl);
        }
    }

    public void btnStartClick(Object sender) {
        MySoundManager.playBtnClick();
        // The calibration reading is taken when Start is pressed, before play resumes.
        IntroDialog.calibrationValue = PlayScene.gx;
        delegate.dialogDidCloseWithStatus(CloseDialogProtocol.DialogStatus.DialogStatusResume);
        PlayScene.pause = false;
        CCDirector.sharedDirector().resume();
        // The resume happens before the dialog takes itself out of the scene.
        removeSelf();
    }
}
