/*
 * Builds and runs the shop screen, where the player spends collected flies on bonuses. One shared
 * layer is created lazily and parked one screen height below the origin; other code shows it by
 * moving it to the origin, and the back button moves it down again. The constructor lays out a
 * grid of bonus buttons, each with a count label and a cost button; integer tags tie buttons,
 * labels and bonus types together. Selecting a bonus builds the description panel on first use,
 * and buying updates the player's saved fly and bonus counts. While the "not enough flies" dialog
 * is open, clicks are ignored until its delegate callback runs.
 */
package com.ralverix.spiderrider.scenes;

import com.ralverix.spiderrider.dataclasses.BonusInfo;
import com.ralverix.spiderrider.dataclasses.Enums.BonusType;
import com.ralverix.spiderrider.dataclasses.Game;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.dialogs.BaseDialog;
import com.ralverix.spiderrider.dialogs.CloseDialogProtocol;
import com.ralverix.spiderrider.dialogs.ShopDialog;
import com.ralverix.spiderrider.utility.Constants;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import static com.ralverix.spiderrider.dataclasses.Enums.BonusType.*;

import java.util.HashMap;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemFont;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The shared instance is reached through the static layer(), scene(), updateBonuses() and
 * clearBonuses(), so one set of labels reflects the player's state.
 */
public class ShopScene extends CCLayer implements CloseDialogProtocol
{
	/**
	 * Tag of the highlighted bonus button, which includes the kBonusButtonTags offset, or -1 when
	 * no bonus is selected.
	 */
	int lastSelected = -1;
	CCMenuItemImage btnBuy;
	CCLabel lblName;
	CCLabel lblDescription;
	int []closeLabelFontSizeCoeffs    = {48, 48, 0, 48, 0};
	
	/**
	 * Indexed by ResourceManager.getIndex(); sets how many cost-panel heights the cost button sits
	 * below its bonus button.
	 */
	float [] bg_coeff_shop_item_cost  = {1.3f, 1.3f, 1.0f, 1.27f, 1.0f};
	float [] bg_coeff_x               = {1.0f, 1.0f, 1.0f, 1.27f,  1.0f};
	float [] bg_coeff_y               = {1.0f, 1.0f, 1.0f, 1.24f,  1.0f};
	
	private CCSprite background;
	CCLabel lblFliesCount;
	
	CCLayer descriptionLayer;
	HashMap<Integer, String> bonusImages;
	
	private static CCScene scene = null;
	private static ShopScene layer = null;
	BaseDialog shopDialog;
	boolean dialogIsOpen;
	
	/**
	 * Holds one button per BonusInfo; its children are found by type value plus kBonusButtonTags.
	 */
	CCMenu bonusItems;
	CCMenu bonusCostItems;
	
	/**
	 * Creates the layer on first call and moves it one screen height down, so it starts hidden
	 * until other code sets its position to the origin.
	 */
	public static ShopScene layer(){
		if(layer == null){
			layer = new ShopScene();
			CGSize screenSize = CCDirector.sharedDirector().winSize();
			layer.setPosition(0,-screenSize.height);		
		}
		return layer;
	}
	
	/**
	 * Builds the scene once and adds the shared layer to it; later calls return the same scene.
	 */
	public static CCScene scene(){
		if(scene == null){
			scene = CCScene.node();
			layer = ShopScene.layer();
			scene.addChild(layer);
		}
			
		return scene;
	}
	
	/**
	 * Acts on the shared layer, so layer() or scene() must have run first.
	 */
	public static void pause(){
		layer.pauseSchedulerAndActions();
	}
	
	public static void resume(){
		layer.resumeSchedulerAndActions();
	}	
	
	/**
	 * Sizes every sprite by screen size divided by the background texture size, so the art keeps
	 * its layout on any screen.
	 */
	public ShopScene(){
		int index = ResourceManager.getIndex();
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		background =
			CCSprite.sprite(
				ResourceManager.getPrefixedFileName("sr_shop/sr_shop_background_screen.png"));
		
		background.setPosition(
			CGPoint.ccp(
				screenSize.width * 0.5f,
				screenSize.height * 0.5f));
		
		background.setScaleX(
			screenSize.width / background.getTexture().getWidth());
		
		background.setScaleY(
			screenSize.height / background.getTexture().getHeight());
		
		
		addChild(background);
		
		CCSprite chooseitems =
			CCSprite.sprite(
				ResourceManager.getPrefixedFileName("sr_shop/sr_shop_please_select_items.png"));
		
		chooseitems.setScaleX(
			screenSize.width /
			background.getTexture().getWidth());
			
		chooseitems.setScaleY(
			screenSize.height /
			background.getTexture().getHeight());
		
		chooseitems.setPosition(
			CGPoint.ccp( 
				screenSize.width * 0.68f,
				screenSize.height * 0.9f));
		
		addChild(chooseitems);
				
		CCSprite fly =
			CCSprite.sprite(
				ResourceManager.getPrefixedFileName("sr_shop/sr_shop_fly.png"));
		
		fly.setScale(
			screenSize.height / 
			background.getTexture().getHeight());
		
		fly.setPosition(
			CGPoint.ccp(
				screenSize.width * 0.5f, 
				screenSize.height * 0.4f));
		addChild(fly);
		
		// Snapshot of the fly count; buying, updateBonuses and clearBonuses later refresh this
		// label.
		int flyCount = Player.sharedPlayer().getFlyCount();
		
		lblFliesCount = 
			CCLabel.makeLabel(String.valueOf(flyCount), "Verdana", 72 * screenSize.height / 480);
		lblFliesCount.setPosition(
			CGPoint.make( 
				screenSize.width * 0.6f + 25,
				screenSize.height * 0.4f));
		// Left anchor keeps the number's start fixed as it gains digits.
		lblFliesCount.setAnchorPoint(CGPoint.ccp(0, 0.5f));
		lblFliesCount.setColor(ccColor3B.ccc3(84, 188, 76));
		addChild(lblFliesCount);
		
		// These are static settings of CCMenuItemFont, so they apply to the CLOSE item created
		// next and to any font item made later.
		CCMenuItemFont.setFontName("BerlinsansDemi.ttf");
		CCMenuItemFont.setFontSize((int) (48 * screenSize.height / 480));
		
		CCMenuItemFont btnBack = CCMenuItemFont.item("CLOSE", this, "btnBackClick");
		btnBack.setPosition(
			CGPoint.ccp(
				screenSize.width * 0.850f,
				screenSize.height * 0.14f));
		
		CCMenu m = CCMenu.menu(btnBack);
		m.setPosition(CGPoint.zero());
		addChild(m);
		
		CCSprite bonusPanel = CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_shop/sr_shop_background_item.png"));
		bonusPanel.setPosition(CGPoint.ccp(0, screenSize.height * 0.500f ));
		bonusPanel.setScaleX(screenSize.width / background.getTexture().getWidth());
		bonusPanel.setScaleY(screenSize.height / background.getTexture().getHeight());
		// With x at 0 and a left anchor, the panel's left edge is flush with the screen edge
		// behind the bonus grid.
		bonusPanel.setAnchorPoint(CGPoint.ccp(0, 0.5f));
		addChild(bonusPanel);
		
		// Maps a bonus type value to an image path prefix; "_inactive.png" or "_active.png" is
		// appended to get each state.
		bonusImages = new HashMap<Integer, String>();
		bonusImages.put(BonusBomb.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_bomb"));
		bonusImages.put(BonusIncreaseSpeed.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_foot"));
		bonusImages.put(BonusLight.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_lamp"));
		bonusImages.put(BonusElectroCute.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_lightning"));
		bonusImages.put(BonusExtraLife.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_live"));
		bonusImages.put(BonusRadar.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_radar"));
		bonusImages.put(BonusShield.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_shield"));
		bonusImages.put(BonusIgnoreTheLine.getValue(), ResourceManager.getPrefixedFileName("sr_shop/sr_shop_item_weapon"));
		
		int i = 0;
		bonusItems = CCMenu.menu();
		bonusCostItems = CCMenu.menu();
		// Lays buttons out in columns of four: i/4 picks the column and i%4 the row. For i = 5, x
		// = width * (0.097 + 0.157) = 0.254 * width and y = height * (0.887 - 0.239) = 0.648 *
		// height.
		for(BonusInfo bonusInfo : Game.sharedGame().getBonusInfos())
		{
			String normalImage = 
					String.format("%s_inactive.png", bonusImages.get(bonusInfo.getType().getValue()));
			
			String selectedImage = 
					String.format("%s_active.png", bonusImages.get(bonusInfo.getType().getValue()));
			
			CCMenuItemImage bonusItem = 
				CCMenuItemImage.item(
					normalImage, 
					selectedImage, 
					this, "btnBonusClick"); 
			// The offset keeps button tags apart from label tags; btnBuyClick and selectBonusClear
			// subtract it to get the type value back.
			bonusItem.setTag(bonusInfo.getType().getValue() + Constants.kBonusButtonTags);
			bonusItem.setPosition(
				CGPoint.ccp( 
					screenSize.width * (0.097f + (i/4 * 0.157f)),
					screenSize.height * (0.887f - (0.239f * (i%4)))));
			bonusItem.setScaleX(
				screenSize.width / 
				background.getTexture().getWidth());
				
			bonusItem.setScaleY(
				screenSize.height / 
				background.getTexture().getHeight());
			
			
			int bonusCount = 0;
			HashMap<Integer, Integer> bonusesMap = Player.sharedPlayer().getBonuses();
			// The map may lack a type the player never bought, so the count stays 0 rather than
			// unboxing a missing value.
			if(bonusesMap.containsKey(bonusInfo.getType().getValue()))
			{
				bonusCount = bonusesMap.get(bonusInfo.getType().getValue());
			}
			CCLabel lblBonusCount;
			// The extra-life entry shows the player's life count instead of a stored bonus count;
			// btnBuyClick, updateBonuses and clearBonuses keep the same rule.
			if(bonusInfo.getType() != BonusExtraLife)
			{
				 lblBonusCount = CCLabel.makeLabel(
					String.valueOf(bonusCount),
					CGSize.make(bonusItem.getBoundingBox().size.width * 0.5f, bonusItem.getBoundingBox().size.height * 0.5f),
					CCLabel.TextAlignment.LEFT,
					"Verdana",
					28.800001f * screenSize.height / 480);
			}
			else
			{
				 lblBonusCount = CCLabel.makeLabel(
					String.valueOf(Player.sharedPlayer().getLifeCount()),
					CGSize.make(bonusItem.getBoundingBox().size.width * 0.5f, bonusItem.getBoundingBox().size.height * 0.5f),
					CCLabel.TextAlignment.LEFT,
					"Verdana",
					28.800001f * screenSize.height / 480);
			}
			
			lblBonusCount.setColor(ccColor3B.ccc3(0, 0, 0));
			lblBonusCount.setAnchorPoint(CGPoint.ccp(0.0f, 0.0f));
			// Placed in the button's own unscaled coordinates, since the label is the button's
			// child.
			lblBonusCount.setPosition(
					CGPoint.ccp(bonusItem.getContentSize().width * 0.5f, bonusItem.getContentSize().height * 0.15f));
			lblBonusCount.setTag(bonusInfo.getType().getValue() + Constants.kBonusLabelsTags);
			// updateBonuses and clearBonuses read the label back through this user data.
			bonusItem.setUserData(lblBonusCount);
			bonusItem.addChild(lblBonusCount, 1);
			
			CCMenuItemImage costPanel = 
				CCMenuItemImage.item(
					ResourceManager.getPrefixedFileName("sr_shop/sr_shop_fly_counter.png"),
					ResourceManager.getPrefixedFileName("sr_shop/sr_shop_fly_counter.png"),
					this, "btnCostBonusClick");
			// Lets a click on the cost button act like a click on its bonus button, via
			// btnCostBonusClick.
			costPanel.setUserData(bonusItem);
			// Top-centre anchor puts the cost button's top edge at the computed offset below the
			// bonus button's centre.
			costPanel.setAnchorPoint(CGPoint.ccp(0.5f, 1));
			costPanel.setScaleX(
				screenSize.width / 
				background.getTexture().getWidth());
				
			costPanel.setScaleY(
				screenSize.height / 
				background.getTexture().getHeight());
			
			costPanel.setPosition(
				CGPoint.ccp( 
					bonusItem.getPosition().x, 
					bonusItem.getPosition().y - (costPanel.getBoundingBox().size.height * bg_coeff_shop_item_cost[index])));
			
			
			CCLabel lblBonusCost = CCLabel.makeLabel(
					String.valueOf(bonusInfo.getCost()),
					CGSize.make(costPanel.getBoundingBox().size.width * 0.5f, costPanel.getBoundingBox().size.height),
					CCLabel.TextAlignment.CENTER,
					"Verdana",
					18.0f * screenSize.height / 480);
			lblBonusCost.setAnchorPoint(0.5f, 0.5f);
			lblBonusCost.setPosition(
					costPanel.getBoundingBox().size.width * 0.825f,
					costPanel.getBoundingBox().size.height * 0.485f);
			costPanel.addChild(lblBonusCost);
			bonusCostItems.addChild(costPanel);			
			bonusItems.addChild(bonusItem);
			i++;
		}
		bonusItems.setPosition(CGPoint.zero());
		bonusCostItems.setPosition(CGPoint.zero());
		addChild(bonusItems);
		addChild(bonusCostItems);
	}
	
	
	/**
	 * Only acts once the description panel exists; blanks the texts with a single space and hides
	 * the buy button, but leaves the button images as they are.
	 */
	public void unselectItem(){
		if (btnBuy != null && lblName != null){
			lastSelected = -1;
			btnBuy.setVisible(false);
			lblName.setString(" ");
			lblDescription.setString(" ");
		}
	}
	
	/**
	 * Ignored while the shop dialog is open, so the dialog cannot be left over an unmodal screen.
	 */
	public void btnBackClick(Object sender){
		if (!dialogIsOpen){
			MySoundManager.playBtnClick();
			MySoundManager.playMainMenuSound();
			CGSize screenSize = CCDirector.sharedDirector().winSize();
			// When LoadingScene.oldLayer is set, it is brought back to the origin instead of the
			// main menu. The level is advanced after a success, or reloaded otherwise, as long as
			// the resulting identity is at most 100. When setLevel starts a stage comic, the comic
			// brings the layer back when it ends.
			if(LoadingScene.oldLayer != null){
				if (PlayScene.layer().isSuccess){
					if(PlayScene.layer().level.getIdentity()+1 <= Constants.kMaxLevelUnlocked )
						 PlayScene.layer().setLevel(Game.sharedGame().levelByID(PlayScene.layer().level.getIdentity()+1));
				}
				else{
					if(PlayScene.layer().level.getIdentity() <= Constants.kMaxLevelUnlocked)
						PlayScene.layer().setLevel(Game.sharedGame().levelByID(PlayScene.layer().level.getIdentity()));
				}
				LoadingScene.hideAll();			
				if (!MovieScene.beginning)
					LoadingScene.oldLayer.setPosition(0, 0);
			}else{
				// Without a layer to return to, the main menu comes back to the origin and the
				// shop goes back below the screen.
				MainScene.layer().setPosition(0,0);
				this.setPosition(0, -screenSize.height);
				if(Settings.sharedSettings().getSoundOn()){
					MySoundManager.setLastVolumeOfMusic();
				}
			}
			
			// Runs whenever the play layer is away from the origin, hiding its fog and night
			// overlays, each only if it exists.
			if(PlayScene.layer().getPosition().x != 0 || PlayScene.layer().getPosition().y != 0){
				if (PlayScene.layer().gameView.spriteFog != null)
					PlayScene.layer().gameView.spriteFog.setVisible(false);
				if (PlayScene.layer().gameView.spriteNight != null)
					PlayScene.layer().gameView.spriteNight.setVisible(false);
				if(Settings.sharedSettings().getSoundOn()){
					MySoundManager.setLastVolumeOfMusic();
				}
			}
			
			// Tears down a pending movie scene unless the shop was opened with isShop set, then
			// drops the reference.
			if(PlayScene.movieScene != null && !PlayScene.isShop){
				PlayScene.movieScene.setPosition(0, -screenSize.height);
				PlayScene.movieScene.removeAllChildren(true);
				PlayScene.movieScene.removeFromParentAndCleanup(true);
				PlayScene.movieScene = null;
			}
		}
	}
	
	
	/**
	 * Hides the description panel's controls and restores the inactive/active pair on the last
	 * selected button, then clears the selection.
	 */
	public void selectBonusClear(){
		int previousBonusType = 0;
		
		
		if (btnBuy != null)
			btnBuy.setVisible(false);
		if (lblName != null)
			lblName.setVisible(false);
		if (lblDescription != null)
			lblDescription.setVisible(false);
		
		if (lastSelected != -1){
			CCMenuItemImage lastSelectedItem = (CCMenuItemImage)bonusItems.getChildByTag(lastSelected);
			
			int pbVal = lastSelectedItem.getTag() - Constants.kBonusButtonTags;
			
			// Copies pbVal only if it lies in 0 to BonusMAX - 1; any other value leaves
			// previousBonusType at 0.
			for(int i = 0; i < BonusMAX.getValue(); i++)
			{
				if(pbVal == i)
					previousBonusType = i;
			}
			
			String normalImage = 
					String.format("%s_inactive.png", bonusImages.get(previousBonusType));
			
			String selectedImage = 
					String.format("%s_active.png", bonusImages.get(previousBonusType));
			
			lastSelectedItem.setNormalImage(CCSprite.sprite(normalImage));
			lastSelectedItem.setSelectedImage(CCSprite.sprite(selectedImage));
			lastSelected = -1;
		}
	}
	
	/**
	 * The sender is a cost button whose user data is its bonus button, set in the constructor.
	 */
	public void btnCostBonusClick(Object sender)
	{
		CCMenuItemImage btn = (CCMenuItemImage)sender;	
		btnBonusClick(btn.getUserData());
	}
	
	/**
	 * Un-highlights the previous selection, shows the clicked button in its active image, and
	 * fills the description panel with that bonus's name and text.
	 */
	public void btnBonusClick(Object sender)
	{
		if (!dialogIsOpen)
		{
			MySoundManager.playBtnClick();
		// These controls are null until initDescriptionLayer runs on the first selection, hence
		// the checks.
		if(btnBuy != null)
			btnBuy.setVisible(true);
		if(lblName != null)
			lblName.setVisible(true);
		if(lblDescription != null)
			lblDescription.setVisible(true);
		CCMenuItemImage btn = (CCMenuItemImage)sender;	
		if(lastSelected != -1){
			CCMenuItemImage lastSelectedItem = (CCMenuItemImage)bonusItems.getChildByTag(lastSelected);
			
			int previousBonusType = 0;
			int pbVal = lastSelectedItem.getTag() - Constants.kBonusButtonTags;
			
			for(int i = 0; i < BonusMAX.getValue(); i++)
			{
				if(pbVal == i)
					previousBonusType = i;
			}
			
			String normalImage = 
					String.format("%s_inactive.png", bonusImages.get(previousBonusType));
			
			String selectedImage = 
					String.format("%s_active.png", bonusImages.get(previousBonusType));
			
			lastSelectedItem.setNormalImage(CCSprite.sprite(normalImage));
			lastSelectedItem.setSelectedImage(CCSprite.sprite(selectedImage));				
		}
		
		BonusType bonusType = null;
			
			
		int pbVal = btn.getTag() - Constants.kBonusButtonTags;
			
			// Finds the BonusType whose value equals the tag minus the offset; the lookup below
			// needs a match.
			for(BonusType currentBt : BonusType.values())
			{
				if(pbVal == currentBt.getValue())
					bonusType = currentBt;
			}
			
		String selectedImage = 
				String.format("%s_active.png", bonusImages.get(bonusType.getValue()));
		// Setting both states to the active image keeps the button highlighted after the touch
		// ends.
		btn.setNormalImage(CCSprite.sprite(selectedImage));
		btn.setSelectedImage(CCSprite.sprite(selectedImage));				
		lastSelected = btn.getTag();	
		
		// The description panel is built lazily on the first selection and reused afterwards.
		if(descriptionLayer == null)
			initDescriptionLayer();
			BonusInfo bonusInfo = Game.sharedGame().getBonusInfoByType(bonusType);
			lblName.setString(bonusInfo.getName());
			lblDescription.setString(bonusInfo.getDesc());
			// The buy button carries the raw type value, without any offset, which btnBuyClick
			// relies on.
			btnBuy.setTag(bonusType.getValue());
		}
	}
	
	/**
	 * Spends flies on the bonus whose type value is the buy button's tag, or opens the shop dialog
	 * when flies are short.
	 */
	public void btnBuyClick(Object sender){
		if (!dialogIsOpen){
			CCMenuItemImage btn = (CCMenuItemImage)sender;	
			BonusType bonusType = null;
				
			int tag = btn.getTag();
			
			for(BonusType current : BonusType.values())
			{
				if(tag == current.getValue())
					bonusType = current;
			}
			
							
			int bonusCost = Game.sharedGame().getBonusInfoByType(bonusType).getCost();
						
			// Example: with 120 flies and a cost of 50, a stored count of 2 becomes 3 and 70 flies
			// remain.
			if(Player.sharedPlayer().getFlyCount() >= bonusCost){						
				int bonusCount = 0;
				if(Player.sharedPlayer().getBonuses().containsKey(tag))
					bonusCount = Player.sharedPlayer().getBonuses().get(tag);
					
					bonusCount++;
							
					// The bonuses map entry for the type value is replaced with the incremented
					// count.
					Player.sharedPlayer().getBonuses().remove(tag);
					Player.sharedPlayer().getBonuses().put(tag, bonusCount);
				
				Player.sharedPlayer().setFlyCount(Player.sharedPlayer().getFlyCount() - bonusCost);
				
				lblFliesCount.setString(Player.sharedPlayer().getFlyCount() + "");
				
				// Finds the count label through the button tag, then the label tag, both built
				// from the raw type value.
				CCLabel lblBonusCount =
						(CCLabel) ((CCMenuItemImage)bonusItems
								.getChildByTag(tag + Constants.kBonusButtonTags))
									.getChildByTag(tag + Constants.kBonusLabelsTags);
				
				if(Game.sharedGame().getBonusInfoByType(bonusType).getType() != BonusExtraLife)
				{
					lblBonusCount.setString(bonusCount + "");
				}
				else
				{
					// Shows the new life total ahead of the increment just below, so label and
					// stored count agree.
					lblBonusCount.setString((Player.sharedPlayer().getLifeCount() + 1) + "");
				}
				
				if(Game.sharedGame().getBonusInfoByType(bonusType).getType() == BonusExtraLife){
					Player.sharedPlayer().setLifeCount(Player.sharedPlayer().getLifeCount() + 1);
				}
				// Saves fly, bonus and life counts together after all changes are made.
				Player.sharedPlayer().save();
				
				MySoundManager.playEffect("itemboughtinshop.ogg");
				// Refreshes every count label from the player's data, not only the one bought.
				updateBonuses();
			}
			else {
				String message = "Sorry, you do not have enough flies. Go and earn some!";
				// dialogIsOpen and the disabled buy button block further clicks until
				// dialogDidCloseWithStatus runs.
				shopDialog = new ShopDialog(message);
				shopDialog.setDelegate(this);
				this.addChild(shopDialog);
				dialogIsOpen = true;
				btnBuy.setIsEnabled(false);
			}
		}
	}
	
	/**
	 * Builds a layer covering the right 65% of the screen, with the name, description and buy
	 * button placed at fractions of that layer's size.
	 */
	public void initDescriptionLayer(){
		CGSize screenSize = CCDirector.sharedDirector().winSize();
		descriptionLayer = CCLayer.node();
		descriptionLayer.setPosition(screenSize.width * 0.35f, screenSize.height * 0.0f);
		descriptionLayer.setContentSize(CGSize.make(screenSize.width * 0.65f, screenSize.height));		
		
		lblName = CCLabel.makeLabel(" ", "Arial", 30 * screenSize.height / 480);
		lblName.setPosition(
				descriptionLayer.getBoundingBox().size.width * 0.073f,
				descriptionLayer.getBoundingBox().size.height * 0.78f);
		lblName.setAnchorPoint(0, 0.5f);
		lblName.setColor(ccColor3B.ccc3(255, 209, 0));
		descriptionLayer.addChild(lblName);
		
		CGSize lblDescSize = CGSize.make(
				descriptionLayer.getBoundingBox().size.width * 0.8f,
				descriptionLayer.getBoundingBox().size.height * 0.5f);
		
		lblDescription = CCLabel.makeLabel(
				"", 
				lblDescSize, 
				CCLabel.TextAlignment.LEFT,
				"Arial", 
				20 * screenSize.height / 480);
		lblDescription.setPosition(
				descriptionLayer.getBoundingBox().size.width * 0.073f,
				descriptionLayer.getBoundingBox().size.height * 0.74f);
		// Top-left anchor makes the wrapped text flow downward from 74% of the layer height, just
		// under the name.
		lblDescription.setAnchorPoint(0, 1.0f);
		lblDescription.setContentSize(lblDescSize);
		descriptionLayer.addChild(lblDescription);	
		
		btnBuy = CCMenuItemImage.item(
				ResourceManager.getPrefixedFileName("sr_shop/sr_shop_button_buy.png"),
				ResourceManager.getPrefixedFileName("sr_shop/sr_shop_button_buy.png"),
				this, "btnBuyClick");
		btnBuy.setAnchorPoint(0.0f, 0.5f);
		btnBuy.setScaleX(
			screenSize.width / 
			background.getTexture().getWidth());
			
		btnBuy.setScaleY(
			screenSize.height /  
			background.getTexture().getHeight());
		
		btnBuy.setPosition(
				descriptionLayer.getBoundingBox().size.width * 0.073f,
				descriptionLayer.getBoundingBox().size.height * 0.14f);
				
		CCMenu buyMenu = CCMenu.menu(btnBuy);
		// With the menu at the origin, the buy button's position is in the description layer's
		// coordinates.
		buyMenu.setPosition(CGPoint.ZERO_POINT);
		descriptionLayer.addChild(buyMenu);
		addChild(descriptionLayer);
		
	}
	
	/**
	 * Called by ShopDialog when it closes; removes it and turns the buy button and other clicks
	 * back on.
	 */
	public void dialogDidCloseWithStatus(DialogStatus dialogStatus) {
		shopDialog.removeFromParentAndCleanup(false);
		btnBuy.setIsEnabled(true);
		dialogIsOpen = false;
	}
	
	
	/**
	 * Uses layer(), which builds the shop if it does not exist yet. A label whose type has no
	 * entry in the bonuses map keeps its current text; the extra-life label always shows the life
	 * count.
	 */
	public static void updateBonuses(){
		if (layer().bonusItems != null){
			for(CCNode it : layer().bonusItems.getChildren()){
				CCMenuItemImage item = (CCMenuItemImage)it;
				int tag = it.getTag();				
								
				if (tag - Constants.kBonusButtonTags != BonusExtraLife.getValue()){
					if (Player.sharedPlayer().getBonuses().get(tag - Constants.kBonusButtonTags) != null)
						((CCLabel)item.getUserData()).setString("" + String.valueOf(Player.sharedPlayer().getBonuses().get(tag - Constants.kBonusButtonTags)));
				}
				else{					
					((CCLabel)item.getUserData()).setString(Player.sharedPlayer().getLifeCount() + "");
				}				
			}			
			layer().lblFliesCount.setString(Player.sharedPlayer().getFlyCount() + "");
		}
	}
	
	/**
	 * Resets every bonus count label to "0" without touching the player's stored bonuses, except
	 * the extra-life label, which still shows the life count.
	 */
	public static void clearBonuses(){
		if (layer().bonusItems != null){
			for(CCNode it : layer().bonusItems.getChildren()){
				CCMenuItemImage item = (CCMenuItemImage)it;
				int tag = it.getTag();				
								
				if (tag - Constants.kBonusButtonTags != BonusExtraLife.getValue()){					
					((CCLabel)item.getUserData()).setString("0");
				}
				else{					
					((CCLabel)item.getUserData()).setString(Player.sharedPlayer().getLifeCount() + "");
				}				
			}			
			layer().lblFliesCount.setString(Player.sharedPlayer().getFlyCount() + "");
		}
	}
	
}
