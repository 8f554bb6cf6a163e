/*
 * Moves and draws one enemy on the play field. It is either a flapping bat built from an
 * EnemyType, or a spinning stone that falls straight down, built from a single point, with
 * isAsteroid set. Position and velocity are held as doubles in x, y and velocityX/Y, read and
 * written through the accessors, and changeAngle turns the layer to face the velocity.
 * processKeyPoint records recent key points that inCorridor, returnBeforeCorridor and isStuck use
 * to spot an enemy bouncing in a narrow gap and send it back. Cloak, jump and throw timers and
 * statuses are only stored and exposed here, while the death animation detaches the layer when its
 * frames end.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.ResourceManager;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialIn;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Implementing CCRGBAProtocol lets fade and tint actions run on the whole layer, with the colour
 * methods below passing the values on to the sprite.
 */
public class EnemyVisual extends CCLayer implements CCRGBAProtocol {
    static public final float kCloakedDuration = 1;
    static public final float kUncloakedDuration = 1;
    static public final float kWillJumpDuration = 0.5f;
    static public final float kDidJumpDuration = 0.5f;
    static public final float kNotJumpDuration = 3;
    static public final float kThrowStoneDuration = 2;
    static public final float spriteBatWidth = 48.0f;
    static public final float spriteBatHeight = 19.0f;
    /**
     * Per-enemy copies of the k durations; the bat constructor multiplies each by 1 + nextInt(100)
     * * 0.01, a factor from 1.00 to 1.99, so enemies drift out of step.
     */
    public float cloakedDuration = EnemyVisual.kCloakedDuration;
    public float uncloakedDuration = EnemyVisual.kUncloakedDuration;
    public float willJumpDuration = EnemyVisual.kWillJumpDuration;
    public float didJumpDuration = EnemyVisual.kDidJumpDuration;
    public float notJumpDuration = EnemyVisual.kNotJumpDuration;
    /**
     * The bat constructor replaces this with kThrowStoneDuration times a random factor, for
     * example 2 * 1.37 = 2.74; only the stone constructor leaves the 5.0 in place.
     */
    public float throwStoneDuration = 5.0f;
    public float depthEnemy = 2.5f;
    /**
     * Both constructors overwrite this start value with scaleOriginalDeltaPoint.y * scale.
     */
    public float kScale = 1.0f * PlayScene.scaleDeltaPoint.y;
    public CCSprite enemySprite;
    EnemyVisualStatus enemyVisualStatus = EnemyVisualStatus.Alive;
    EnemyVisualStatus jumpStatus = EnemyVisualStatus.Alive;
    /**
     * The jump status GameView last acted on for this enemy, so that its pre-teleport pulse starts
     * once a jump.
     */
    EnemyVisualStatus oldEnemyStatus = EnemyVisualStatus.Alive;
    ArrayList<CCSpriteFrame> framesAnim = new ArrayList<CCSpriteFrame>();
    Random rand = new Random();
    ArrayList<CCSpriteFrame> frames = null;
    CCAnimate start = null;
    CCCallFuncN callFunc = null;
    ArrayList<KeyPoint> keyPoints = new ArrayList<KeyPoint>();
    /**
     * Distance within which the two stored key points count as a corridor; inCorridor compares
     * squared distances against 24 * 24 = 576.
     */
    float kChannel = 24;
    public boolean isAsteroid = false;
    ArrayList<CGPoint> availablePoints = new ArrayList<CGPoint>();
    Random r = new Random();
    CGPoint pointAPFE = CGPoint.zero();
    /**
     * Multiplies kScale, the sprite scale and the flap frame delay.
     */
    private float scale = ResourceManager.getIndex() == 1 ? 1.0f : 1.1707317f;
    EnemyType enemyType;
    CGPoint startPoint;
    int startAngle;
    double x;
    double y;
    double oldX;
    double oldY;
    double velocityX;
    double velocityY;
    double cloakTime;
    double jumpTime;
    double throwTime;

    /**
     * Builds its own EnemyType from the given one's fields and derives the starting velocity from
     * the angle, given in degrees.
     */
    public EnemyVisual(EnemyType _enemyType, CGSize _fieldSize, CGPoint _startPoint, int _angle) {
        kScale = PlayScene.scaleOriginalDeltaPoint.y * scale;
        enemyType = new EnemyType(_enemyType.getIdentity(), _enemyType.getGraphics(), _enemyType.getSpeed(),
                _enemyType.getSpecialActions(), _enemyType.getSound(), _enemyType.getRepeat());
        startPoint = _startPoint;
        startAngle = _angle;
        x = startPoint.x;
        y = startPoint.y;
        oldX = x;
        oldY = y;
        // Speed is scaled by 0.1 * kScale; for example, angle 90, speed 20 and kScale 1 give
        // velocityX ≈ 0 and velocityY = 2.
        velocityX = Math.cos(startAngle * Math.PI / 180) * enemyType.getSpeed() * 0.1 * kScale;
        velocityY = Math.sin(startAngle * Math.PI / 180) * enemyType.getSpeed() * 0.1 * kScale;

        cloakTime = 0;
        jumpTime = 0;
        throwTime = 0;

        throwStoneDuration = EnemyVisual.kThrowStoneDuration * (1 + rand.nextInt(100) * 0.01f);
        cloakedDuration *= (1 + rand.nextInt(100) * 0.01f);
        uncloakedDuration *= (1 + rand.nextInt(100) * 0.01f);

        willJumpDuration *= (1 + rand.nextInt(100) * 0.01f);
        didJumpDuration *= (1 + rand.nextInt(100) * 0.01f);
        notJumpDuration *= (1 + rand.nextInt(100) * 0.01f);

        setAnchorPoint(CGPoint.ZERO_POINT);
        // Loads frame 1 of the bat art, which is the same file that startAnimation loads for its
        // first frame.
        String file = String.format(ResourceManager.getPrefixedFileName("game_objects/bat/1%s"), enemyType.getGraphics());

        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
        enemySprite = CCSprite.sprite(texture);
        enemySprite.setAnchorPoint(0.5f, 0.5f);

        enemySprite.setScale(PlayScene.scaleDeltaPoint.y * scale);

        addChild(enemySprite);

        enemyVisualStatus = EnemyVisualStatus.Alive;
        jumpStatus = EnemyVisualStatus.Alive;

        // Turns the layer to the start heading before the flap loop begins.
        changeAngle();
        startAnimation();
    }

    /**
     * Builds a stone that falls straight down at -speed * 0.1 * kScale, for example -2 for speed
     * 20 and kScale 1, and spins 90 degrees every half second instead of flapping; changeAngle is
     * never called, so the layer stays unrotated.
     */
    public EnemyVisual(CGPoint _point) {
        kScale = PlayScene.scaleOriginalDeltaPoint.y * 1 * scale;
        enemyType = new EnemyType(-2, ResourceManager.getPrefixedFileName("game_objects/stone.png"), 20, new ArrayList<Integer>(), "", 0);
        startPoint = _point;
        x = startPoint.x;
        y = startPoint.y;
        oldX = x;
        oldY = y;
        velocityX = 0;
        velocityY = (-enemyType.speed) * 0.1 * kScale;

        CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(enemyType.getGraphics());
        enemySprite = CCSprite.sprite(texture);
        enemySprite.setAnchorPoint(0.5f, 0.5f);
        enemySprite.setScale(PlayScene.scaleDeltaPoint.y * scale);
        enemySprite.runAction(CCRepeatForever.action(CCRotateBy.action(0.5f, 90)));
        addChild(enemySprite);

        enemyVisualStatus = EnemyVisualStatus.Alive;
        isAsteroid = true;
    }

    /**
     * Rebuilds the velocity from the start angle, dropping any reversals made by changeVelocities
     * or returnBeforeCorridor.
     */
    public void setOriginalVelocity() {
        velocityX = Math.cos(startAngle * Math.PI / 180) * enemyType.getSpeed() * 0.1 * kScale;
        velocityY = Math.sin(startAngle * Math.PI / 180) * enemyType.getSpeed() * 0.1 * kScale;
    }

    public void startAnimation() {
        // A dying or dead enemy keeps whatever actions it has, so the flap loop cannot replace the
        // death frames.
        if (enemyVisualStatus != EnemyVisualStatus.Dead && enemyVisualStatus != EnemyVisualStatus.DeadStrted) {
            // The two frames are built on the first call and reused by later calls.
            if (framesAnim.size() == 0) {
                for (int i = 0; i < 2; i++) {
                    String file = String.format(
                            ResourceManager.getPrefixedFileName("game_objects/bat/%d%s"), (i + 1), enemyType.getGraphics());
                    CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);

                    CGSize texSize = texture.getContentSize();
                    CGRect texRect = CGRect.make(0, 0, texSize.width, texSize.height);
                    CCSpriteFrame frame = CCSpriteFrame.frame(texture, texRect, CGPoint.zero());
                    framesAnim.add(frame);
                }
            }
            // The 0.3 second frame delay grows or shrinks with the screen scale and the resource
            // scale.
            CCAnimation anim = CCAnimation.animation("", 0.3f * PlayScene.scaleDeltaPoint.y * scale, framesAnim);
            CCAnimate animate = CCAnimate.action(anim);
            CCRepeatForever repeatAnimation = CCRepeatForever.action(animate);
            // Stopping first makes a repeated call replace the loop instead of adding a second
            // one.
            enemySprite.stopAllActions();
            enemySprite.runAction(repeatAnimation);
        }
    }

    public void stopAnimation() {
        enemySprite.stopAllActions();
    }

    /**
     * Converts the velocity into a rotation in degrees, then adds 90; for example, (1, 0) gives
     * 90, (-1, 0) gives 270 and (0, 1) gives 0.
     */
    public void changeAngle() {
        double rotat;
        // The threshold keeps atan from dividing by a near-zero velocityX; such cases take the
        // fixed ±90 branch.
        if (Math.abs(velocityX) > 0.0001) {
            double rad = Math.atan(velocityY / velocityX);
            rotat = 180 * rad / Math.PI;
            // atan only spans -90 to 90 degrees, so leftward motion is folded into the other half;
            // for example, (-1, 1) gives atan -45, then 180 + 45 = 225, and 315 after the offset.
            if (velocityX < 0) {
                rotat = 180 - rotat;
            } else {
                rotat = -rotat;
            }
        } else {
            double rad;
            // Same sign as the atan branch: heading up (vy > 0) gives -90.
            if (velocityY > 0) {
                rad = -Math.PI / 2;
            } else {
                rad = Math.PI / 2;
            }
            rotat = 180 * rad / Math.PI;
        }
        setRotation((float) (rotat + 90));
    }

    /**
     * A repeated point only raises its count, while a new point stores the current velocity for
     * returnBeforeCorridor; at most two points are kept, and the oldest is dropped when a third
     * arrives.
     */
    public void processKeyPoint(CGPoint point) {
        boolean flagExist = false;
        for (KeyPoint kp : keyPoints) {
            if (CGPoint.equalToPoint(kp.point, point)) {
                kp.count++;
                flagExist = true;
                break;
            }
        }

        if (!flagExist) {
            KeyPoint kp = new KeyPoint(point, 0);
            kp.velX = (float) velocityX;
            kp.velY = (float) velocityY;
            keyPoints.add(kp);

            if (keyPoints.size() > 2) {
                keyPoints.remove(0);
            }
        }
    }

    /**
     * Needs at least one key point, or get(0) throws. It jumps back to the oldest point with that
     * point's velocity reversed, keeps only that point, and bumps its count toward the isStuck
     * limit.
     */
    public void returnBeforeCorridor() {
        KeyPoint kp = keyPoints.get(0);
        x = kp.point.x;
        y = kp.point.y;
        oldX = x;
        oldY = y;
        velocityX = -kp.velX;
        velocityY = -kp.velY;
        keyPoints.clear();
        keyPoints.add(kp);
        kp.count++;
    }

    public boolean isStuck() {
        for (KeyPoint kp : keyPoints) {
            // Each returnBeforeCorridor adds one, so the sixth return at the same point reports
            // stuck.
            if (kp.count > 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fewer than two points never counts as a corridor. For example, points (0,0) and (20,10) give
     * 400 + 100 = 500 ≤ 576, which is a corridor, while (0,0) and (24,1) give 577, which is not.
     */
    public boolean inCorridor() {
        if (keyPoints.size() >= 2) {
            KeyPoint kp1 = keyPoints.get(0);
            KeyPoint kp2 = keyPoints.get(1);

            return !(Math.pow(Math.abs(kp1.point.x - kp2.point.x), 2)
                    + Math.pow(Math.abs(kp1.point.y - kp2.point.y), 2) > Math.pow(kChannel, 2));
        }
        return false;
    }

    public void startDeathAnimation() {
        // The pulse runs on the layer and the flap loop on the sprite, so both are stopped before
        // the death frames start.
        stopPreTeleportAnimation();
        enemySprite.stopAllActions();
        // The five frames, the animation and the callback are built once and reused on later
        // deaths.
        if (frames == null) {
            frames = new ArrayList<CCSpriteFrame>(5);
            for (int i = 0; i < 5; i++) {
                String file = String.format(ResourceManager.getPrefixedFileName("game_objects/bat/death_bat_00%d.png"), (i + 1));

                CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);

                CGSize texSize = texture.getContentSize();
                CGRect texRect = CGRect.make(0, 0, texSize.width, texSize.height);
                CCSpriteFrame frame = CCSpriteFrame.frame(texture, texRect, CGPoint.zero());
                frames.add(frame);
            }
            start = CCAnimate.action(CCAnimation.animation("", 0.15f, frames));
            callFunc = CCCallFuncN.action_2(this, "deathAnimationWasStopped");
        }
        enemySprite.setRotation(this.getRotation());
        // Five frames at 0.15 seconds each play for about 0.75 seconds, then
        // deathAnimationWasStopped runs.
        enemySprite.runAction(CCSequence.actions(start, callFunc));
    }

    /**
     * Horizontal flips the vertical speed, Vertical flips the horizontal speed and Both flips
     * both; any other result leaves the velocity as it is.
     */
    public void changeVelocities(GameField.IntersectionResult intersectionResult) {
        if(intersectionResult.equals(GameField.IntersectionResult.Horizontal)) {
            velocityY = -velocityY;
        }else if (intersectionResult.equals(GameField.IntersectionResult.Vertical)){
            velocityX = -velocityX;
        }else if (intersectionResult.equals(GameField.IntersectionResult.Both)){
            velocityY = -velocityY;
            velocityX = -velocityX;
        }
    }

    /**
     * CCCallFuncN calls this by name at the end of the death sequence, so renaming it breaks the
     * lookup; it marks the enemy Dead and removes the layer and its actions from its parent.
     */
    public void deathAnimationWasStopped(Object sender) {
        setEnemyVisualStatus(EnemyVisualStatus.Dead);
        enemySprite.stopAllActions();
        removeFromParentAndCleanup(true);
    }

    public void startPreTeleportAnimation() {

        // One cycle fades to 0 and back to 255 in 0.2 seconds, and the layer's setOpacity passes
        // each step on to the sprite.
        CCSequence seq = CCSequence.actions(
                CCEaseExponentialIn.action_3(CCFadeTo.action(0.1f, 0)),
                CCEaseExponentialOut.action_3(CCFadeTo.action(0.1f, 255)));

        CCRepeatForever pulse = CCRepeatForever.action(seq);
        // Tag 10 is the handle that stopPreTeleportAnimation uses to find this pulse.
        pulse.setTag(10);
        runAction(pulse);
    }

    public void stopPreTeleportAnimation() {
        stopAction(10);
    }


    /**
     * Forwards to every child that supports opacity, since the layer has none of its own. This
     * lets fade actions, such as the pre-teleport pulse, run on the layer.
     */
    public void setOpacity(int op) {
        for (CCNode ch : getChildren())
            if (ch instanceof CCRGBAProtocol)
                ((CCRGBAProtocol) ch).setOpacity(op);
    }

    /**
     * Reads the first child that supports opacity, and returns 1 when there is none.
     */
    public int getOpacity() {
        for (CCNode ch : getChildren())
            if (ch instanceof CCRGBAProtocol)
                return ((CCRGBAProtocol) ch).getOpacity();
        return 1;
    }

    /**
     * Forwards to every child that supports colour, as setOpacity does.
     */
    public void setColor(ccColor3B color) {
        for (CCNode ch : getChildren())
            if (ch instanceof CCRGBAProtocol)
                ((CCRGBAProtocol) ch).setColor(color);
    }

    /**
     * Reads the first such child. With no such child it returns null.
     */
    public ccColor3B getColor() {
        for (CCNode ch : getChildren())
            if (ch instanceof CCRGBAProtocol)
                return ((CCRGBAProtocol) ch).getColor();
        return null;
    }

    public EnemyVisualStatus getEnemyVisualStatus() {
        return enemyVisualStatus;
    }

    public void setEnemyVisualStatus(EnemyVisualStatus status) {
        enemyVisualStatus = status;
    }

    public EnemyType getEnemyType() {
        return enemyType;
    }

    public double getCloakTime() {
        return cloakTime;
    }

    public void setCloakTime(double time) {
        cloakTime = time;
    }

    public double getJumpTime() {
        return jumpTime;
    }

    public void setJumpTime(double time) {
        jumpTime = time;
    }

    public EnemyVisualStatus getJumpStatus() {
        return jumpStatus;
    }

    public void setJumpStatus(EnemyVisualStatus status) {
        jumpStatus = status;
    }

    public double getThrowTime() {
        return throwTime;
    }

    public void setThrowTime(double time) {
        throwTime = time;
    }

    public double getVelocityX() {
        return velocityX;
    }

    public double getOldX() {
        return oldX;
    }

    public void setOldX(double val) {
        oldX = val;
    }

    public double getOldY() {
        return oldY;
    }

    public void setOldY(double val) {
        oldY = val;
    }

    public double getX() {
        return x;
    }

    public void setX(double val) {
        x = val;
    }

    public double getY() {
        return y;
    }

    public void setY(double val) {
        y = val;
    }

    /**
     * Draws random candidate points until one is found with its four diagonal neighbours inside
     * the field and no overlap with the spider at newPoint. It stores that point and returns, so
     * the list holds at most one point. The loop bounds cap the tries at about (height/10) ×
     * (width/10).
     */
    public void generateAvailablePointsForEnemies(GameModel gm, CGPoint newPoint) {
        availablePoints.clear();
        for (int yi = 0; yi < gm.gameField.size.height; yi += 10) {
            for (int xi = 0; xi < gm.gameField.size.width; xi += 10) {
                if (availablePoints.size() >= 1) {
                    return;
                }
                // The random range narrows as xi and yi grow, so later tries are drawn nearer the
                // lower-left corner.
                int x = r.nextInt((int) (gm.gameField.size.width - xi));
                int y = r.nextInt((int) (gm.gameField.size.height - yi));
                boolean onePart = (gm.gameField.pointInsideField(x, y) && gm.gameField.pointInsideField(x - 1, y - 1));
                boolean otherCorners = gm.gameField.pointInsideField(x + 1, y - 1) && gm.gameField.pointInsideField(x - 1, y + 1) && gm.gameField.pointInsideField(x + 1, y + 1);

                if (onePart && otherCorners) {
                    pointAPFE.set(x, y);
                    if (!gm.intersectSpiderWithPoint(newPoint, pointAPFE)) {
                        availablePoints.add(pointAPFE);
                    }
                }
            }
        }
    }

    /**
     * Statuses are shared by enemyVisualStatus and jumpStatus; every constant passes its own code,
     * 1 to 6, through the int constructor.
     */
    public enum EnemyVisualStatus {
        Alive(1), Dead(2), Cloaked(3), WillJump(4), DidJump(5), DeadStrted(6);
        int val;

        EnemyVisualStatus() {
            val++;
        }

        EnemyVisualStatus(int _v) {
            val = _v;
        }

        public int getValue() {
            return val;
        }
    }
}
