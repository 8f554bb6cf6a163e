/*
 * Shows a comic-style movie over an existing layer. It can be a still image, a single image that
 * scrolls, or, for resource index 0 or 1, a row of tiles that scrolls left. The constructor
 * chooses the path, adds a CONTINUE or SKIP label and starts a CCMoveTo sequence whose callbacks
 * are named by string: nextScrolling or runTint, then movieDidEnd. _movieDidEnd tears the layer
 * down once. For outros it unlocks levels and returns to the main scene; otherwise it restores the
 * covered layer. The public statics beginning and oldLayer hold state at class level.
 */
package com.ralverix.spiderrider.scenes;

import com.ralverix.spiderrider.Configuration;
import com.ralverix.spiderrider.dataclasses.Player;
import com.ralverix.spiderrider.dataclasses.Settings;
import com.ralverix.spiderrider.utility.Constants;
import com.ralverix.spiderrider.utility.MySoundManager;
import com.ralverix.spiderrider.utility.ResourceManager;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MovieScene extends CCLayer
{
    /**
     * True from construction until _movieDidEnd runs.
     */
    public static boolean beginning = false;
    /**
     * Layer the movie covers; set by the constructor and moved back to the origin when a non-outro
     * movie ends.
     */
    public static CCLayer oldLayer = null;
    CCSprite movieSprite;
    CCSprite movieSpriteHD1;
    CCSprite movieSpriteHD2;
    CCSprite movieSpriteHD3;
    CCSprite movieSpriteHD4;
    CCSprite moveLayer;
    /**
     * Scroll time in seconds, rescaled in the constructor by the x scale factor.
     */
    float DURATION = 35;
    /**
     * Label font sizes, indexed by coeffIndex (the ResourceManager index).
     */
    int[] fontSizes = new int[]{42, 42, 0, 0, 0};
    private boolean isOutro = false;
    /**
     * Set by whichever path builds the sprites; nextScrolling reads it to choose the follow-up
     * animation.
     */
    boolean isHD;
    int coeffIndex;
    CGPoint pointForNextScroll = CGPoint.zero();
    CGPoint actionPoint = CGPoint.zero();
    /**
     * Guards _movieDidEnd so that a label tap and the animation callback cannot both tear the
     * layer down.
     */
    private boolean isDidEndOnce = false;
    private String movieName;

    public MovieScene(CCLayer layer, String aName, boolean scroll)
    {
        this.movieName = aName;
        // For example, an x scale of 0.5 gives a 17.5 second scroll.
        DURATION = 35 * PlayScene.scaleOriginalDeltaPoint.x;
        oldLayer = layer;
        beginning = true;
        if (Settings.sharedSettings().getSoundOn())
        {
            // Music volume is restored only when sound is on, but the main menu track starts
            // either way.
            MySoundManager.setLastVolumeOfMusic();
        }
        MySoundManager.playMainMenuSound();

        // Any name containing outro switches the end handling to unlock levels and return to the
        // main scene.
        if (aName.contains("outro"))
            isOutro = true;
        CGSize s = CCDirector.sharedDirector().winSize();
        coeffIndex = ResourceManager.getIndex();
        // Scrolling movies on resource index 0 or 1 use tiles; every other case loads aName as a
        // single texture.
        if (scroll && ResourceManager.getIndex() == 1)
        {
            createScrollingMovie(1);
        }
        else if (scroll && ResourceManager.getIndex() == 0)
        {
            createScrollingMovie(0);
        }
        else
        {
            CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(aName);
            if (texture == null)
            {
                showWarning();
            }
            else
            {
                isHD = false;
                movieSprite = CCSprite.sprite(texture);
                // Scales the image to fill the screen width; a 1600-wide image on an 800-wide
                // screen gets a scale of 0.5.
                movieSprite.setScale(s.width / movieSprite.getBoundingBox().size.width);
                movieSprite.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
                movieSprite.setPosition(s.width / 2, s.height / 2);
                addChild(movieSprite);

                if (scroll)
                {
                    // First leg of the single-sprite scroll; nextScrolling starts the second leg
                    // when this move finishes.
                    CCMoveTo moveTo = CCMoveTo.action(DURATION, CGPoint.ccp(-s.width * 3, s.height));
                    CCCallFuncN func = CCCallFuncN.action(this, "nextScrolling");
                    CCSequence sequence = CCSequence.actions(moveTo, func);

                    movieSprite.runAction(sequence);
                }
            }
        }
        if (!scroll)
        {
            // A non-scrolling movie ends only through this label; both labels call movieDidEnd.
            CCMenuItemLabel cont = CCMenuItemLabel.item(CCLabel.makeLabel("CONTINUE", "BerlinsansDemi.ttf", fontSizes[coeffIndex] * PlayScene.scaleOriginalDeltaPoint.y), this, "movieDidEnd");

            CCMenu menu = CCMenu.menu(cont);
            menu.setPosition(CGPoint.ccp(s.width * 0.15f, s.height * 0.9f));
            addChild(menu);
        }
        else
        {

            CCMenuItemLabel skip = CCMenuItemLabel.item(CCLabel.makeLabel("SKIP", "BerlinsansDemi.ttf", fontSizes[coeffIndex] * PlayScene.scaleOriginalDeltaPoint.y), this, "movieDidEnd");
            CCMenu menu = CCMenu.menu(skip);
            menu.setPosition(CGPoint.ccp(s.width * 0.15f, s.height * 0.9f));
            addChild(menu);
        }
        // Frees cached textures that no node references once the sprites are built.
        CCTextureCache.sharedTextureCache().removeUnusedTextures();
    }

    /**
     * For index 1, builds tiles from two textures; for index 0, builds them from ten numbered
     * frames. The tiles go on moveLayer, which scrolls left until the last tile's right edge meets
     * the screen's right edge, and then runTint is called. Any other index does nothing.
     */
    public void createScrollingMovie(int resourceIndex)
    {
        CGSize s = CCDirector.sharedDirector().winSize();

        if (resourceIndex == 1)
        {
            String str = this.movieName;
            // split at the last dot into base name and extension
            String[] parseString = str.split("\\.(?=[^\\.]+$)");
            // The name must contain a dot, or split returns one element and this index throws. For
            // movie.png, the textures are movie1.png and movie2.png.
            String ext = parseString[1];
            String name = parseString[0];

            String tex0 = String.format("%s1.%s", name, ext);
            String tex1 = String.format("%s2.%s", name, ext);

            CCTexture2D texture1 = CCTextureCache.sharedTextureCache().
                    addImage(Configuration.textName(tex0));
            CCTexture2D texture2 = CCTextureCache.sharedTextureCache().
                    addImage(Configuration.textName(tex1));

            isHD = true;
            moveLayer = CCSprite.sprite("tint_rect.png");
            this.addChild(moveLayer);
            moveLayer.setPosition(0, 0);

            // Each texture holds two 1600x480 strips stacked vertically, and the row reads
            // texture1 top, texture2 top, texture1 bottom, texture2 bottom.
            movieSpriteHD1 = CCSprite.sprite(texture1, CGRect.make(0, 0, 1600, 480));
            movieSpriteHD1.setAnchorPoint(CGPoint.ccp(0, 1));
            movieSpriteHD1.setScale(PlayScene.scaleOriginalDeltaPoint.y);
            // Anchoring at the top-left hangs each strip from the top of the screen, and the small
            // negative offsets make neighbouring strips overlap by a pixel or two.
            movieSpriteHD1.setPosition(0, s.height - 1);

            movieSpriteHD2 = CCSprite.sprite(texture2, CGRect.make(0, 0, 1600, 480));
            movieSpriteHD2.setAnchorPoint(CGPoint.ccp(0, 1));
            movieSpriteHD2.setScale(PlayScene.scaleOriginalDeltaPoint.y);
            movieSpriteHD2.setPosition(1 * movieSpriteHD1.getBoundingBox().size.width - 1, s.height - 1);

            movieSpriteHD3 = CCSprite.sprite(texture1, CGRect.make(0, 480, 1600, 480));
            movieSpriteHD3.setAnchorPoint(CGPoint.ccp(0, 1));
            movieSpriteHD3.setScale(PlayScene.scaleOriginalDeltaPoint.y);
            movieSpriteHD3.setPosition(2 * movieSpriteHD1.getBoundingBox().size.width - 1, s.height - 1);

            movieSpriteHD4 = CCSprite.sprite(texture2, CGRect.make(0, 480, 1600, 480));
            movieSpriteHD4.setAnchorPoint(CGPoint.ccp(0, 1));
            movieSpriteHD4.setScale(PlayScene.scaleOriginalDeltaPoint.y);
            movieSpriteHD4.setPosition(3 * movieSpriteHD1.getBoundingBox().size.width - 2, s.height - 1);

            moveLayer.addChild(movieSpriteHD1);
            moveLayer.addChild(movieSpriteHD2);
            moveLayer.addChild(movieSpriteHD3);
            moveLayer.addChild(movieSpriteHD4);



            // With strips 800 wide on an 800-wide screen, this is -(3200 - 1 - 799) = -2400, which
            // leaves the last strip's right edge at the screen edge.
            float tmpWidth = -(movieSpriteHD1.getBoundingBox().size.width * 4 - 1 - (s.width - 1));
            CCMoveTo moveTo = CCMoveTo.action(DURATION, CGPoint.ccp(tmpWidth, 0));
            CCCallFuncN func = CCCallFuncN.action(this, "runTint");
            CCSequence seq = CCSequence.actions(moveTo, func);
            moveLayer.runAction(seq);

        }
        else if (resourceIndex == 0)
        {

            isHD = true;
            moveLayer = CCSprite.sprite(ResourceManager.getPrefixedFileName("sr_final/tint_rect.png"));
            this.addChild(moveLayer);
            moveLayer.setPosition(0, 0);
            String str = "";
            float tmpWidth = 1;
            if (isOutro)
                str = ResourceManager.getPrefixedFileName("sr_final/outro_");
            else
                str = ResourceManager.getPrefixedFileName("sr_final/intro_");

            for (int i = 0; i < 10; i++)
            {
                // Frames are named prefix plus index, from _0.png to _9.png, under the intro or
                // outro prefix.
                CCSprite spr = CCSprite.sprite(String.format(str + "%d.png", i));
                spr.setAnchorPoint(CGPoint.ccp(0, 1));
                // Each frame is scaled to the screen height, so its width follows its aspect
                // ratio.
                spr.setScale(s.height / spr.getBoundingBox().size.height);
                spr.setPosition(spr.getBoundingBox().size.width * i - 1, s.height - 1);
                moveLayer.addChild(spr);
                // Recomputed on each pass, so the last frame's width sets the scroll end. Frames
                // 960 wide on an 800-wide screen give -(9600 - 1 - 799) = -8800.
                tmpWidth = -(spr.getBoundingBox().size.width * 10 - 1 - (s.width - 1));
                // The last two frames are kept so that runTint can fade them.
                if (i == 8)
                    movieSpriteHD3 = spr;
                if (i == 9)
                    movieSpriteHD4 = spr;
            }

            CCMoveTo moveTo = CCMoveTo.action(DURATION, CGPoint.ccp(tmpWidth, 0));
            CCCallFuncN func = CCCallFuncN.action(this, "runTint");
            CCSequence seq = CCSequence.actions(moveTo, func);
            moveLayer.runAction(seq);

        }
        else
            return;
    }

    public static CCLayer sceneWithTargetScene(CCLayer layer, int aTag, String aName, boolean scroll)
    {
        // The instance is stored in PlayScene.movieScene as well as returned.
        PlayScene.movieScene = new MovieScene(layer, aName, scroll);
        return PlayScene.movieScene;
    }

    public void nextScrolling(Object sender)
    {
        if (isHD == false)
            this._nextScrolling();
        else
            this._nextScrollingHD();
    }

    /**
     * Second leg of the scroll: jumps the sprite to (0, 2h), scrolls it to (-3w, 2h), fades it to
     * black over 2 seconds and then ends the movie.
     */
    public void _nextScrolling()
    {
        CGSize s = CCDirector.sharedDirector().winSize();
        movieSprite.setPosition(0, s.height * 2);
        pointForNextScroll.set(-s.width * 3, s.height * 2);
        CCMoveTo moveTo = CCMoveTo.action(DURATION, pointForNextScroll);
        CCTintTo tintTo = CCTintTo.action(2, ccColor3B.ccc3(0, 0, 0));
        CCCallFuncN func = CCCallFuncN.action(this, "movieDidEnd");
        CCSequence seq = CCSequence.actions(moveTo, tintTo, func);
        movieSprite.runAction(seq);
    }

    public void _nextScrollingHD()
    {
    }

    public void movieDidEnd(Object sender)
    {
        this._movieDidEnd();
    }

    /**
     * Fades the last two tiles to black over 2 seconds. Only movieSpriteHD4's sequence calls
     * movieDidEnd; movieSpriteHD3 gets a copy so each sprite runs its own action instance.
     */
    public void runTint(Object sender)
    {
        CCTintTo tintTo = CCTintTo.action(2, ccColor3B.ccc3(0, 0, 0));
        CCCallFuncN func = CCCallFuncN.action(this, "movieDidEnd");
        CCSequence seq = CCSequence.actions(tintTo, func);
        movieSpriteHD3.runAction(tintTo.copy());
        movieSpriteHD4.runAction(seq);
    }

    /**
     * Mutes music, stops the scroll and removes this layer. For outros it also unlocks up to
     * Constants.kMaxLevelUnlocked, saves the player and loads the main scene with menu music.
     */
    public void _movieDidEnd()
    {
        if (!isDidEndOnce)
        {
            MySoundManager.setVolumeOfMusic(0f);
            MovieScene.beginning = false;
            if (moveLayer != null)
            {
                moveLayer.stopAllActions();
            }
            if (isOutro)
            {
                Player.sharedPlayer().setLevelUnlocked(Constants.kMaxLevelUnlocked);
                Player.sharedPlayer().save();
                Player.sharedPlayer().levelsUnlocked = false;
                LoadingScene.hideAll();
                LoadingScene.setScene(LoadingScene.TargetScene.MainScene, 0);
                if (Settings.sharedSettings().getSoundOn())
                {
                    MySoundManager.setLastVolumeOfMusic();
                }

                MySoundManager.playMainMenuSound();
                removeAllChildren(true);
                removeFromParentAndCleanup(true);
            }
            else
            {
                LoadingScene.hideAll();
                oldLayer.setPosition(0, 0);
                this.removeAllChildren(true);
                this.removeFromParentAndCleanup(true);
            }
            isDidEndOnce = true;
        }
    }

    /**
     * Shown instead of the movie when the texture for aName cannot be loaded.
     */
    public void showWarning()
    {
        CGSize s = CCDirector.sharedDirector().winSize();

        String lbl = String.format("COMICS WILL BE HERE SOON");

        CCLabel lblMovie = CCLabel.makeLabel(lbl, "BerlinsansDemi.ttf", fontSizes[coeffIndex]);
        lblMovie.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
        lblMovie.setPosition(CGPoint.ccp(s.width * 0.5f, s.height * 0.5f));
        addChild(lblMovie);
    }
}
