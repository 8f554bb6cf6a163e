/*
 * Runs the per-frame rules of one level. It moves the spider from stored joystick input, records
 * the cut line the spider draws across the field, times electrical barriers and bonuses, drives
 * enemy cloaking, jumping, stone dropping and bouncing, and checks the collisions that kill the
 * spider or enemies. The constructor places every sprite, and setInput stores input that update
 * applies on its next call. update runs its stages in a fixed order (spider, cut path, barriers,
 * enemies, active bonuses, bonus spawns, collisions, ambient sounds) and returns early once the
 * spider dies. It shares state with GameField (cut path, dashed lines, areas), the static points
 * in SpiderData, the Player singleton and the PlayScene layer.
 */
package com.ralverix.spiderrider.dataclasses;

import com.ralverix.spiderrider.scenes.PlayScene;
import com.ralverix.spiderrider.utility.Constants;
import com.ralverix.spiderrider.utility.Geometry;
import com.ralverix.spiderrider.utility.MySoundManager;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class GameModel {

    // Normal speed
    static final float kNormalSpeed = (float) Math.ceil(PlayScene.scaleOriginalDeltaPoint.y * 2);

    // Faster speed
    static final float kExtraSpeed = kNormalSpeed * 2;

    // Slower speed
    static final float kSlowSpeed = (float) (kNormalSpeed * 0.5);

    /**
     * Latest joystick axes set by setInput; update uses the sign of each one to pick the step
     * direction on that axis.
     */
    float inputX, inputY;

    /**
     * Set by spiderDie and cleared by update right after the barrier loop has read it, so the
     * barrier pause it triggers applies to one pass only.
     */
    private boolean spiderDying;

    /**
     * Scratch lists refilled with every enemy and bonus when a cut closes and handed to
     * processCutAreaWithEnemies. Each enemy still in the list afterwards is killed, and each
     * active bonus still in it is collected.
     */
    ArrayList<EnemyVisual> currentEnemies=new ArrayList();

    ArrayList<BonusVisual> currentBonuses=new ArrayList();

    /**
     * Lets the ambient-sound loop handle each enemy object once per frame, even if the list holds
     * it twice.
     */
    private ArrayList processedEnemies=new ArrayList();

    /**
     * Fixed step of one sixtieth of a second, used for the proportional move and for bonus timers.
     * gameTime and the cloak, jump, stone and ambient timers use the real frame delta instead.
     */
    private float deltaUpdate=1.0f/60.0f;

    /**
     * Per-frame step in whole points. Because these are ints, adding the float speed truncates it,
     * so a slow speed of 1.5 steps 1 point while a speed of 3 steps 3.
     */
    int dX=0;
    int dY=0;
    /**
     * Reused holder for the random spawn point of a bonus.
     */
    CGPoint pnt = CGPoint.zero();

    Random rand = new Random();

    /**
     * Expired bonus keys are gathered here and removed after the loop over the active-bonus keys,
     * not during it.
     */
    ArrayList<Integer> bonusesForRemove=new ArrayList<Integer>();

    // The visual representation
    public SpiderVisual spider;

    public GameField gameField;

    public ArrayList<ObstacleVisual> obstacles;

    /**
     * Live enemy list shared with the caller. Stones are appended to it each frame and removed
     * from it when they are killed.
     */
    public ArrayList<EnemyVisual> enemies;
    /**
     * Stones created during the enemy loop wait here and join enemies only after the loop, because
     * adding to an ArrayList while a for-each walks it throws a ConcurrentModificationException.
     */
    private ArrayList<EnemyVisual> stones=new ArrayList<EnemyVisual>();

    ArrayList<BonusVisual> bonuses;
    /**
     * Reused holder for the landing point chosen in enemyJump.
     */
    CGPoint randomPoint=CGPoint.zero();

    /**
     * Seconds of play, summed from frame deltas; barrier and bonus schedules compare its
     * whole-second part.
     */
    double gameTime;
    /**
     * Current spider speed: kExtraSpeed or kSlowSpeed while a speed bonus runs, and kNormalSpeed
     * otherwise and after a death.
     */
    float spiderSpeedTemp;
    /**
     * Places the spider at its initial position, each obstacle at its first endpoint, each enemy
     * at its start point and each bonus at its configured coordinates. It then starts the clock at
     * zero with normal speed. The list references are stored as given, so later removals from
     * enemies are seen through the caller's list too.
     */
    public GameModel(SpiderVisual _spider, GameField _gameField, ArrayList<ObstacleVisual> _obstacles, ArrayList<EnemyVisual> _enemies, ArrayList<BonusVisual> _bonuses) {
        spider = _spider;
        gameField = _gameField;
        obstacles = _obstacles;
        enemies = _enemies;
        bonuses = _bonuses;

        // Update the spider
        spider.moveToInitialPosition(CGPoint.zero());

        for (ObstacleVisual obstacle : obstacles) {
            obstacle.setPosition((float) obstacle.getObstacle().getX1(), (float) obstacle.getObstacle().getY1());
        }

        for (EnemyVisual enemy : enemies) {
            enemy.setPosition(enemy.startPoint.x, enemy.startPoint.y);
        }

        // Place the bonuses
        for (BonusVisual bonus : bonuses) {
            bonus.setPosition(CGPoint.ccp((float) bonus.getBonus().getX(),
					(float) bonus.getBonus().getY()));
        }

        gameTime = 0;
        spiderSpeedTemp = kNormalSpeed;
    }

    /**
     * Returns a percentage computed as (bonusDurations value − activeBonuses value) × 100 /
     * initialDurations value, with a negative first or second value treated as 0. For example,
     * values 10, 4 and 10 give 60. Each lookup is unboxed directly, so all three collections must
     * hold bonusType.
     */
    public double getBonusTimeInPercents(int bonusType) {
        double current = 0;
        double currentTime = spider.activeBonuses.get(bonusType).doubleValue();
        if (currentTime > 0) {
            current = currentTime;
        }

        double overall = 0;
        double overallTime = spider.bonusDurations.get(bonusType).doubleValue();
        if (overallTime > 0) {
            overall = overallTime;
        }

        double initialPeriod = spider.initialDurations.get(bonusType)
                .doubleValue();

        // A zero initial duration returns 0 instead of dividing by zero.
        if (initialPeriod == 0) {
            return 0;
        }

        return ((overall - current) * 100) / initialPeriod;
    }

	/**
	 * Only stores the axes; nothing moves until the next update call.
	 */
	public void setInput(float x, float y) {
		inputX = x;
		inputY = y;
	}

    /**
     * Advances one frame. The order matters: the spider's new position must exist before the cut
     * path, barrier and collision checks read SpiderData.newPoint, and enemies must move before
     * their old-to-new segments are tested against the cut path.
     */
    public void update(float delta) {
        // While the spider is dying nothing advances: there is no movement, no timer, enemy or
        // bonus update, and gameTime stands still.
        if (spider.getVisualStatus().equals(SpiderVisual.SpiderVisualStatus.SpiderVisualStatusDying)) {
            return;
        }

        SpiderData.oldPoint = spider.getPosition();

        // Proportional move. For example, input 1 at speed 3 gives 1 × 1/60 × 50 × 3 = 2.5 points.
        SpiderData.addPoint.set(inputX * deltaUpdate * 50 * spiderSpeedTemp, inputY * deltaUpdate * 50 * spiderSpeedTemp);

        SpiderData.newPoint = CGPoint.ccpAdd(SpiderData.oldPoint, SpiderData.addPoint);
        // Rounds each coordinate to the nearest whole point, so 12.5 becomes 13.
        SpiderData.newPoint.set(Math.round(SpiderData.newPoint.x), Math.round(SpiderData.newPoint.y));
        SpiderData.point.set(SpiderData.oldPoint.x, SpiderData.oldPoint.y);

        // The move that is actually tried uses only the sign of each axis: dX and dY are ±speed or
        // 0, so a half-tilted stick moves as far as a full one.
        dX = 0;
        dY = 0;
        if (inputX > 0) {
            dX += spiderSpeedTemp;
        } else if (inputX < 0) {
            dX -= spiderSpeedTemp;
        }
        if (inputY > 0) {
            dY += spiderSpeedTemp;
        } else if (inputY < 0) {
            dY -= spiderSpeedTemp;
        }

        // Tries the full step, then half, then a quarter, stopping at the first point
        // spiderCanMoveToPoint accepts. With integer division a step of 3 becomes 1 and then 0,
        // and if every try fails the point ends back at the old position.
        if (Math.abs(dX) > 0 || Math.abs(dY) > 0) {
            SpiderData.point.x += dX;
            SpiderData.point.y += dY;
            // NotMoving is the default; it becomes Moving only when one of the trial points is
            // accepted.
            spider.setVisualStatus(SpiderVisual.SpiderVisualStatus.SpiderVisualStatusNotMoving);
            if (!spiderCanMoveToPoint(SpiderData.point)) {
                SpiderData.point.x -= dX;
                SpiderData.point.y -= dY;
                SpiderData.point.x += dX / 2;
                SpiderData.point.y += dY / 2;
                spider.
                        setVisualStatus(SpiderVisual.
                                SpiderVisualStatus.
                                        SpiderVisualStatusNotMoving);
                if (!spiderCanMoveToPoint(SpiderData.point)) {
                    SpiderData.point.x -= dX / 2;
                    SpiderData.point.y -= dY / 2;
                    SpiderData.point.x += dX / 4;
                    SpiderData.point.y += dY / 4;
                    spider.
                            setVisualStatus(SpiderVisual.
                                    SpiderVisualStatus.
                                            SpiderVisualStatusNotMoving);
                    if (!spiderCanMoveToPoint(SpiderData.point)) {
                        SpiderData.point.x -= dX / 4;
                        SpiderData.point.y -= dY / 4;
                        spider.
                                setVisualStatus(SpiderVisual.
                                        SpiderVisualStatus.
                                                SpiderVisualStatusNotMoving);
                    } else {
                        spider.
                                setVisualStatus(SpiderVisual.
                                        SpiderVisualStatus.
                                                SpiderVisualStatusMoving);
                    }
                } else {
                    spider.
                            setVisualStatus(SpiderVisual.
                                    SpiderVisualStatus.
                                            SpiderVisualStatusMoving);
                }
            } else {
                spider.
                        setVisualStatus(SpiderVisual.
                                SpiderVisualStatus.
                                        SpiderVisualStatusMoving);
            }
            // A fresh point is made so the position given to the spider, and later stored in the
            // cut path, is not the SpiderData.point that the next frame overwrites.
            SpiderData.newPoint = CGPoint.make(SpiderData.point.x, SpiderData.point.y);

        }
        else {
            // With no input addPoint is zero, so newPoint equals the old position.
            spider.setVisualStatus(SpiderVisual.SpiderVisualStatus.SpiderVisualStatusNotMoving);
        }

        spider.setPosition(SpiderData.newPoint);

        // Cutting the field
        if (!CGPoint.equalToPoint(SpiderData.oldPoint, SpiderData.newPoint)) {

            // Only a real move can start, extend or close a cut. In Normal state, a move that
            // crosses the field border starts cutting: oldPoint becomes the first path point and
            // newPoint the moving end.
            if (spider.getCutStatus().equals(SpiderVisual.SpiderCutStatus.SpiderCutStatusNormal)) {
                if (gameField.pointsIntersectBorders(SpiderData.oldPoint, SpiderData.newPoint)) {

                    // Starting cutting process
                    spider.setCutStatus(SpiderVisual.SpiderCutStatus.SpiderCutStatusCutting);

                    // Add cut start point
                    gameField.getCutPath().add(SpiderData.oldPoint);
                    // Add last point
                    gameField.setCutPathLastPoint(SpiderData.newPoint);

                }
            }
            else if (spider.getCutStatus().equals(SpiderVisual.SpiderCutStatus.SpiderCutStatusCutting)) {
                // Set last point
                gameField.setCutPathLastPoint(SpiderData.newPoint);

                // Cutting always begins by adding a start point, and spiderDie clears the path
                // while resetting the cut state, so the path is non-empty here and the last index
                // is valid.
                int cutPathSize = gameField.getCutPath().size();
                CGPoint lastCutPathPoint = gameField.getCutPath().get(cutPathSize - 1);


                // Crossing the border again closes the cut, unless newPoint equals the last stored
                // corner, which would add a zero-length segment.
                if (gameField.pointsIntersectBorders(SpiderData.oldPoint, SpiderData.newPoint)
                        && (SpiderData.newPoint.x != lastCutPathPoint.x ||
                        SpiderData.newPoint.y != lastCutPathPoint.y)) {

                    // Closing appends both ends of the crossing move and returns the spider to
                    // Normal before the area is processed.
                    spider.setCutStatus(SpiderVisual.SpiderCutStatus.SpiderCutStatusNormal);
                    gameField.getCutPath().add(SpiderData.oldPoint);
                    gameField.getCutPath().add(SpiderData.newPoint);
                    gameField.setCutPathLastPoint(SpiderData.newPoint);

                    // Refilled from the full lists, so the cut-area test sees every enemy and
                    // bonus, including ones caught on earlier cuts.
                    currentEnemies.clear();
                    currentBonuses.clear();

                    currentEnemies.addAll(enemies);
                    currentBonuses.addAll(bonuses);

                    // With Mire active the cut is discarded instead of filled; otherwise the area
                    // is filled and whatever it traps is handled below.
                    if (!spider.
                            getActiveBonuses().
                            containsKey(Enums.
                                    BonusType.BonusMire.getValue())) {

                        gameField.
                                processCutAreaWithEnemies(currentEnemies,
                                        currentBonuses);

                        // These flags let each kind of sound play at most once per cut, even when
                        // many items are caught.
                        boolean voicedPositiveBonus = false;
                        boolean voicedNegativeBonus = false;
                        boolean voiceFly = false;
                        boolean voiceEnemy = false;

                        // Each trapped enemy stops. Removing a stone from enemies here works
                        // because the loop walks the separate currentEnemies list.
                        for (EnemyVisual enemy : currentEnemies) {
                            enemy.velocityX = 0;
                            enemy.velocityY = 0;
                            // Stones carry user data 16 and are deleted outright. Other enemies
                            // start their death animation and stay in the list with status
                            // DeadStrted.
                            if (enemy.getUserData() != null && (Integer) enemy.getUserData() == 16) {
                                // Stones are simply removed
                                enemies.remove(enemy);
                                enemy.removeFromParentAndCleanup(true);
                            } else {
                                enemy.setEnemyVisualStatus(EnemyVisual.EnemyVisualStatus.DeadStrted);
                                enemy.startDeathAnimation();
                                MySoundManager.playEffect("birddies.ogg");
                            }

                            // Each trapped enemy other than a stone adds one life, so a cut
                            // trapping two non-stone enemies and one stone adds two.
                            if (enemy.getUserData() == null || (Integer) enemy.getUserData() != 16) {
                                Player.sharedPlayer().setLifeCount(Player.sharedPlayer().getLifeCount() + 1);
                            }

                            // Only play the sound effect once.
                            if (!voiceEnemy) {
                                MySoundManager.playEffect("birddies.ogg");
                                voiceEnemy = true;
                            }
                        }


                        // Only Active bonuses count, so a bonus that has not spawned yet or has
                        // already expired is ignored even if it lies inside the cut.
                        for (BonusVisual bonus : currentBonuses) {
                            // Check the bonus status. If it is active then kill it otherwise do nothing
                            if (bonus.
                                    getBonusVisualStatus().
                                    equals(BonusVisual.
                                            BonusVisualStatus.
                                                    BonusVisualStatusActive)) {

                                // By type: flies add to the fly count, DecreaseSpeed and Mire are
                                // applied to the spider at once, ExtraLife adds a life and plays
                                // its sound every time, and any other type goes into the player's
                                // bonus stock.
                                bonus.setBonusVisualStatus(BonusVisual.BonusVisualStatus.BonusVisualStatusDead);

                                // Check if the bonus is fly and increase the number of flies
                                if (bonus.getBonus().getType().equals(Enums.BonusType.BonusFly)) {
                                    Player.sharedPlayer().setFlyCount(Player.sharedPlayer().getFlyCount() + 1);

                                    // Only play the sound effect once if this is a fly
                                    if (!voiceFly) {
                                        MySoundManager.playEffect("flycollected.ogg");
                                        voiceFly = true;
                                    }

                                } else if (bonus.
                                        getBonus().
                                        getType().
                                        equals(Enums.
                                                BonusType.BonusDecreaseSpeed) ||
                                        bonus.
                                                getBonus().
                                                getType().
                                                equals(Enums.
                                                        BonusType.BonusMire)) {

                                    // Add the bonus to the Spider and activate it by setting the appropriate timers
                                    spider.addBonus(bonus.
                                            bonus.
                                            getType().
                                            getValue());

                                    // Now have the Visual activate the spider bonuses
                                    activateSpiderBonus(bonus.
                                            bonus.
                                            getType());

                                    // Only play the sound effect once.
                                    if (!voicedNegativeBonus) {
                                        MySoundManager.playEffect("powerdowncollected.ogg");
                                        voicedNegativeBonus = true;
                                    }
                                } else if (bonus.
                                        getBonus().
                                        getType().
                                        equals(Enums.
                                                BonusType.BonusExtraLife)) {
                                    Player.sharedPlayer().setLifeCount(Player.sharedPlayer().getLifeCount() + 1);
                                    MySoundManager.playEffect("bonuscollected.ogg");
                                } else {

                                    // Only play the sound effect once.
                                    if (!voicedPositiveBonus) {
                                        MySoundManager.playEffect("bonuscollected.ogg");
                                        voicedPositiveBonus = true;
                                    }

                                    // Other types are counted per type value in the player's bonus
                                    // map, starting from 0 when the key is absent; a stored count
                                    // of 2 becomes 3.
                                    int bonusValue = bonus.
                                            bonus.
                                            getType().
                                            getValue();

                                    int bonusCount = 0;

                                    if (Player.sharedPlayer().getBonuses().containsKey(bonusValue)) {
                                        bonusCount = Player.sharedPlayer().getBonuses().get(bonusValue);
                                    }

                                    Player.sharedPlayer().getBonuses().
                                            put(bonusValue,
                                                    bonusCount + 1);

                                    // The HUD button is found by the type value plus
                                    // kBonusButtonTags, and its user data holds the CCLabel
                                    // showing the count. The label's own user data is kept equal
                                    // to the number shown.
                                    CCLabel label = (CCLabel) PlayScene.layer().
                                            bonusItems.
                                            getChildByTag(bonus.
                                                    bonus.
                                                    getType().
                                                    getValue() + Constants.kBonusButtonTags).
                                            getUserData();

                                    label.setString(String.valueOf(bonusCount + 1));
                                    label.setUserData(bonusCount + 1);
                                }
                            }
                        }

                        // Plays once per filled cut.
                        MySoundManager.playEffect("areacut.ogg");
                    } else {
                        // If the MIRE bonus is active then just reset all the cutting data and don't fill the cut area
                        gameField.updateLeftBottomPoint();
                        // The cut path is cleared without any area fill; the spider was already
                        // set back to Normal above.
                        gameField.clearCutPath();
                    }
                } else {
                    // Moved in a field
                    SpiderVisual.SpiderMovementDirection oldDirection = spider.getDirection();
                    // Still cutting, so the direction is recomputed from this frame's move. A turn
                    // closes the current dashed segment and adds oldPoint, where the turn
                    // happened, as a new corner.
                    spider.setDirection(calculateSpiderDirectionFrom(
                            SpiderData.oldPoint,
                            SpiderData.newPoint));

                    if (gameField.getCutPath().size() > 1
                            && !spider.getDirection().equals(oldDirection)) {
                        if (gameField.isDashedLineCreating) {
                            // Adds the last dashed segment's length as |dx| + |dy|. Along an axis
                            // one term is zero, so a segment from (10,5) to (30,5) adds 20.
                            gameField.lastLineLengthFirst += Math.abs(gameField.lastDashedPoint.x - gameField.preLastDashedPoint.x);
                            gameField.lastLineLengthFirst += Math.abs(gameField.lastDashedPoint.y - gameField.preLastDashedPoint.y);
                            gameField.createDashedLine();
                        }
                    }

                    // The corner is skipped when oldPoint already is the last corner, so the path
                    // never stores the same point twice in a row.
                    if (!spider.
                            getDirection().
                            equals(oldDirection)
                            && (SpiderData.oldPoint.x != lastCutPathPoint.x ||
                            SpiderData.oldPoint.y != lastCutPathPoint.y)) {

                        gameField.getCutPath().add(SpiderData.oldPoint);
                        gameField.setCutPathLastPoint(SpiderData.newPoint);
                    }
                }

                // Crossing its own cut line kills the spider. Returning here also skips this
                // frame's gameTime, barrier, enemy and bonus updates.
                if (gameField.pointsIntersectCutPath(SpiderData.oldPoint, SpiderData.newPoint)) {
                    // Spider intersected it's cutLine
                    spiderDie();
                    MySoundManager.playEffect("spidereatsitsline.ogg");
                    return;
                }
            }
        }

        // Recomputed for every move, whether cutting or not; a zero move keeps the current
        // direction. When the cutting branch above already set this direction, the values match
        // and the dashed segment is not closed twice.
        SpiderVisual.SpiderMovementDirection direction = calculateSpiderDirectionFrom(
                SpiderData.oldPoint,
                SpiderData.newPoint);

        if (gameField.getCutPath().size() > 1 &&
                spider.
                        getDirection().
                        getValue() != direction.getValue()) {
            if (gameField.isDashedLineCreating) {
                gameField.lastLineLengthFirst += Math.abs(gameField.lastDashedPoint.x - gameField.preLastDashedPoint.x);
                gameField.lastLineLengthFirst += Math.abs(gameField.lastDashedPoint.y - gameField.preLastDashedPoint.y);
                gameField.createDashedLine();
            }
        }

        // Whenever a path exists, the current dashed end point is recorded each frame.
        if (gameField.
                getCutPath().
                size() > 0) {
            gameField.setLastDashedPoint();
        }


        spider.setDirection(direction);

        // Reached only on frames that neither began with a dying spider nor ended in
        // self-intersection, so the clock stops on those frames.
        gameTime += delta;

        for (ObstacleVisual barrier : obstacles) {

            if (barrier.
                    getObstacle().
                    getType().
                    equals(Enums.
                            ObstacleType.ObstacleTypeElectricalBarrier)) {
                // While the dying flag is set, each barrier that has started is forced into Pause.
                // If it switches back to Play in that frame, the next switch time is pushed 25.5
                // seconds later.
                float timeout = 0;
                // The 25.5-second timeout only affects a Pause-to-Play switch made in this same
                // frame.
                if (isSpiderDying()) {
                    timeout = 25.5f;
                    if (!barrier.electricalStatus.equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusStop))
                        barrier.setElectricalStatus(ObstacleVisual.
                                ObstacleVisualElectricalStatus.
                                        ObstacleVisualElectricalStatusPause);
                }
                // A Stopped barrier turns on once gameTime passes its start, and its first switch
                // falls at start + on.
                if (gameTime > barrier.getObstacle().getStart() &&
                        barrier.electricalStatus.equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusStop)) {
                    barrier.setElectricalStatus(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay);
                    barrier.setTimeToSwitchStatus(barrier.getObstacle().getStart() + barrier.getObstacle().getOn());
                }
                // Switches fire when the whole-second part of gameTime equals that of the stored
                // switch time. They then alternate Play for "on" seconds and Pause for "off"
                // seconds. For example, start 3, on 2 and off 1 give Play from just after 3, Pause
                // at 5, and Play at 6.
                if((int) gameTime == (int) barrier.getTimeToSwitchStatus()) {

                    // Each switch moves the stored switch time forward by off after Play, or by on
                    // after Pause. It adds to the stored value rather than to gameTime, so a frame
                    // landing late in a second does not shift the cycle.
                    if (barrier.getElectricalStatus().equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay)) {
                        barrier.setElectricalStatus(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause);
                        double timeToSwitch=barrier.getTimeToSwitchStatus();
                        timeToSwitch=timeToSwitch+barrier.getObstacle().getOff();
                        barrier.setTimeToSwitchStatus(timeToSwitch);


                    } else if (barrier.getElectricalStatus().equals(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause)) {
                        barrier.setElectricalStatus(ObstacleVisual.ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay);
                        double timeToSwitch=barrier.getTimeToSwitchStatus();
                        timeToSwitch=timeToSwitch+barrier.getObstacle().getOn();
                        barrier.setTimeToSwitchStatus(timeout+timeToSwitch);

                    }
                }


            }
        }
        // Cleared only after every barrier has seen it.
        setSpiderDying(false);

        // Emptied each frame; stones dropped in the loop below are collected here.
        stones.clear();
        for (EnemyVisual enemy : enemies) {

            // Handle the enemy cloak action
            if (enemy.getEnemyType().getSpecialActions().
                    contains(Enums.EnemySpecialAction.EnemySpecialActionCloak.getValue())) {
                // The cloak timer grows every frame. Alive flips to Cloaked after
                // uncloakedDuration seconds and Cloaked flips back to Alive after cloakedDuration,
                // with the timer reset on each flip. Enemies in other states keep accumulating
                // time without flipping.
                double cloakTime= enemy.getCloakTime();
                cloakTime+=delta;
                enemy.setCloakTime(cloakTime);
                if (enemy.getEnemyVisualStatus().equals(EnemyVisual.EnemyVisualStatus.Alive) && enemy.getCloakTime() >= enemy.uncloakedDuration) {
                    // Make the enemy be cloaked

                    MySoundManager.playEffect("birdcloaks.ogg");

                    enemy.setCloakTime(0.f);
                    enemy.setEnemyVisualStatus(EnemyVisual.EnemyVisualStatus.Cloaked);
                } else if (enemy.getEnemyVisualStatus().equals(EnemyVisual.EnemyVisualStatus.Cloaked) && enemy.getCloakTime() >= enemy.cloakedDuration) {
                    // Make the enemy be visible again
                    enemy.setCloakTime(0.f);
                    enemy.setEnemyVisualStatus(EnemyVisual.EnemyVisualStatus.Alive);
                }
            }

            // Handle the enemy jump action
            if (enemy.getEnemyType().getSpecialActions().
                    contains(Enums.EnemySpecialAction.EnemySpecialActionJump.getValue())
					&& !enemy.getEnemyVisualStatus().equals(EnemyVisual.
					EnemyVisualStatus.
							DeadStrted)) {

                // Jumping cycles through the jump status. Alive waits notJumpDuration, WillJump
                // waits willJumpDuration, the enemy then moves to a landing point and becomes
                // DidJump, and after didJumpDuration it is Alive again. Enemies in DeadStrted skip
                // this.
                double jumpTime= enemy.getJumpTime();
                jumpTime+=delta;
                enemy.setJumpTime(jumpTime);
                if (enemy.getJumpStatus().equals(EnemyVisual.EnemyVisualStatus.Alive) && enemy.getJumpTime() >= enemy.notJumpDuration) {
                    // Make enemy jump next
                    MySoundManager.playEffect("birdjumps.ogg");
                    enemy.setJumpTime(0.f);
                    enemy.setJumpStatus(EnemyVisual.EnemyVisualStatus.WillJump);
                } else if (enemy.getJumpStatus().equals(EnemyVisual.EnemyVisualStatus.WillJump) && enemy.getJumpTime() >= enemy.willJumpDuration) {
                    // Generate random point where enemy shall jump
                    enemy.generateAvailablePointsForEnemies(this,SpiderData.newPoint);
                    // Candidate points are built using the spider's new position, and jump then
                    // picks one of them at random.
                    jump(enemy);

                } else if (enemy.getJumpStatus().equals(EnemyVisual.EnemyVisualStatus.DidJump) && enemy.getJumpTime() >= enemy.didJumpDuration) {
                    // Now he has to wait again before he can jump again
                    enemy.setJumpTime(0.f);
                    enemy.setJumpStatus(EnemyVisual.EnemyVisualStatus.Alive);
                }
            }

            // Handle the drop stone special action
            if (!enemy.getEnemyVisualStatus().equals(EnemyVisual.EnemyVisualStatus.Dead) &&
                    enemy.getEnemyType().
                            getSpecialActions().
                            contains(Enums.EnemySpecialAction.EnemySpecialActionDropStone.getValue()) &&
                    !enemy.getEnemyVisualStatus().equals(EnemyVisual.EnemyVisualStatus.DeadStrted)) {

                // Every throwStoneDuration seconds, a dropping enemy that is neither Dead nor
                // DeadStrted leaves a new stone at its own position.
                double throwTime = enemy.getThrowTime();
                throwTime += delta;
                enemy.setThrowTime(throwTime);
                if (enemy.getThrowTime() >= enemy.throwStoneDuration) {
                    enemy.setThrowTime(0.f);
                    MySoundManager.playEffect("birddropsstone.ogg");

                    enemy.setThrowTime(0.f);

                    // Stones are enemies marked with user data 16
                    EnemyVisual stone = new EnemyVisual(CGPoint.make((float) enemy.x, (float) enemy.y));
                    // The new stone joins enemies only after the loop, so it first moves on the
                    // next frame.
                    stone.setUserData(16);
                    stones.add(stone);
                }
            }

            // Now do the processing
            GameField.IntersectionResult intersectionResult = intersectEnemyBorder(enemy);

            // An enemy with a negative identity that hits a horizontal border is marked Dead and
            // not moved. Every other enemy has its velocity changed by the border result and then
            // moves.
            if (!intersectionResult.equals(GameField.IntersectionResult.Horizontal) || enemy.enemyType.identity >= 0) {
                // Change enemy speed according to intersectionResult
                enemy.changeVelocities(intersectionResult);
                // Change enemy rotation angle according to two velocities
                enemy.changeAngle();
                // Any border contact is recorded as a key point. The enemy is moved back if that
                // point is in a corridor. A stuck enemy is turned along the other axis, or along a
                // random axis after a corner hit, which also calls setOriginalVelocity.
                if (intersectionResult != GameField.IntersectionResult.None) {
                    // Something stopped the enemy.
                    // Now remember the point that stopped him
                    enemy.processKeyPoint(CGPoint.ccp((float) enemy.x, (float) enemy.y));
                    // The point can be in a corridor - move the enemy back out of it
                    if (enemy.inCorridor()) {
                        enemy.returnBeforeCorridor();
                    }
                    // If stuck, start bouncing
                    if (enemy.isStuck()) {
                        if (intersectionResult == GameField.IntersectionResult.Horizontal) {
                            enemy.changeVelocities(GameField.IntersectionResult.Vertical);
                            enemy.changeAngle();
                        } else if (intersectionResult == GameField.IntersectionResult.Vertical) {
                            enemy.changeVelocities(GameField.IntersectionResult.Horizontal);
                            enemy.changeAngle();
                        } else if (intersectionResult == GameField.IntersectionResult.Both) {
                            // Random vertical/horizontal
                            if (rand.nextFloat() > 0.5) {
                                enemy.changeVelocities(GameField.IntersectionResult.Vertical);
                            } else {
                                enemy.changeVelocities(GameField.IntersectionResult.Horizontal);
                            }
                            enemy.changeAngle();
                            enemy.setOriginalVelocity();
                        }
                    }
                }
                // The pre-move position is kept so intersectEnemySpiderPath can test this frame's
                // old-to-new segment against the cut path.
                enemy.oldX = enemy.x;
                enemy.oldY = enemy.y;
                enemy.x += enemy.velocityX;
                enemy.y += enemy.velocityY;

                // A step that would leave the field is undone, so the enemy stays inside.
                if (!gameField.
                        pointInsideField((float) enemy.
                                getX(), (float) enemy.
                                getY())) {
                    enemy.setX(enemy.getOldX());
                    enemy.setY(enemy.getOldY());
                }
            } else {
                enemy.setEnemyVisualStatus(EnemyVisual.EnemyVisualStatus.Dead);
            }
        }

        // Stones dropped this frame join the live list here.
        enemies.addAll(stones);

        // Check active bonuses in case we need to remove them
        for (Integer bonus : spider.getActiveBonuses().keySet()) {
            // continueBonus advances each active non-bomb bonus by the fixed step. A bonus that
            // has ended is queued for removal, and if it was a speed bonus the speed returns to
            // normal. A Bomb key runs the bomb effect through activateSpiderBonus.
            if (bonus != Enums.BonusType.BonusBomb.getValue()) {
                if (spider.isBonusActive(bonus)) {
                    spider.continueBonus(bonus,deltaUpdate);
                } else {
                    if (bonus == Enums.BonusType.BonusIncreaseSpeed.getValue() ||
                            bonus == Enums.BonusType.BonusDecreaseSpeed.getValue()) {
                        spiderSpeedTemp = kNormalSpeed;
                    }
                    // Add the bonus for removal
                    bonusesForRemove.add(bonus);
                }
            } else {
                // Now have the Visual activate the spider bonuses
                activateSpiderBonus(Enums.BonusType.BonusBomb);
            }
        }

        // Removal happens only after the key loop has finished.
        for (Integer b : bonusesForRemove) {
            spider.removeBonus(b);
        }
        bonusesForRemove.clear();



        // The whole second matching a bonus's start spans many frames, so the status check makes
        // the bonus spawn only once. With start 5 and duration 4, it appears during second 5 and
        // is marked Dead once the whole second reaches 9. With duration 0 the Dead branch is never
        // reached, because the start branch is checked first.
        for (BonusVisual bonus : bonuses) {
            if (bonus.getBonus().getStart() ==
                    (int) gameTime) {

                if (!bonus.
                        getBonusVisualStatus().
                        equals(BonusVisual.
                                BonusVisualStatus.
                                        BonusVisualStatusActive)) {
                    // Bonus starts, so set its random start position
                    bonus.setBonusVisualStatus(BonusVisual.
                            BonusVisualStatus.
                                    BonusVisualStatusActive);

                    int x, y;
                    // Draws x in 1..width and y in 1..height until pointInsideField accepts the
                    // point. The field must contain such a point and be at least 1 point wide and
                    // high, because Random.nextInt rejects 0.
                    do {
                        x = rand.nextInt((int) gameField.size.width) + 1;
                        y = rand.nextInt((int) gameField.size.height) + 1;
                        pnt.set(x,y);
                    } while (!gameField.pointInsideField(pnt.x, pnt.y));
                    bonus.setBonusPosition(pnt);
                    bonus.setPosition(pnt);
                }


            } else if ((int) gameTime ==
                    bonus.
                            getBonus().
                            getStart() +
                            bonus.
                                    getBonus().
                                    getDuration()) {
                bonus.setBonusVisualStatus(BonusVisual.BonusVisualStatus.BonusVisualStatusDead);
            }
        }


        // Now check if the cutter intersects an electrical barrier. It is just as bad as if it hit an enemy
        if (intersectElectricalBarrier(SpiderData.newPoint)) {
            // The collision checks run in this order: spider on a live barrier, cut path crossing
            // a live barrier, enemy contact, then enemies crossing the cut path. The first one
            // that holds kills the spider and ends the frame.
            MySoundManager.playEffect("spiderhitelectricalwire.ogg");
            spiderDie();
            return;
        }

        // A live barrier crossing any part of the cut, including its moving end, kills the spider
        // even when the spider itself is away from the barrier.
        if (intersectPathWithElectricalBarrier()) {
            MySoundManager.playEffect("spiderhitelectricalwire.ogg");
            spiderDie();
            return;
        }

        // intersectEnemy runs first, so its marking of identity -1 and -2 enemies happens even
        // under the shield or in Normal state. Contact kills the spider only while it is cutting
        // without the shield.
        if (intersectEnemy(SpiderData.newPoint) &&
				!spider.isBonusActive(Enums.
                        BonusType.BonusShield.
                        getValue()) && !spider.
                getCutStatus().
                equals(SpiderVisual.
                        SpiderCutStatus.
                                SpiderCutStatusNormal)) {
            // Spider intersected Enemy
            MySoundManager.playEffect("spiderdies.ogg");
            spiderDie();
            return;
        }

        // With ElectroCute active, enemies crossing the path are killed instead, and
        // intersectEnemySpiderPath then returns false.
        boolean enemyMustDie = spider.
                isBonusActive(Enums.
                        BonusType.BonusElectroCute.
                        getValue());

        // intersectEnemySpiderPath is evaluated first, so ElectroCute kills still happen while
        // IgnoreTheLine is active.
        if (intersectEnemySpiderPath(enemyMustDie) &&
				!spider.isBonusActive(Enums.
                        BonusType.BonusIgnoreTheLine.
						getValue())) {
            // Spider intersected Enemy Path
            MySoundManager.playEffect("spiderdies.ogg");
            spiderDie();
            return;
        }

        // Play enemy ambient sounds, repeated after a fixed time
        processedEnemies.clear();
        // Only enemies with identity 0 or above are timed. Each one plays its type's sound once
        // ambientTime reaches repeat, then restarts the count. If several enemies share one
        // enemyType object, each of them adds delta to the same ambientTime.
        for (EnemyVisual enemy : enemies) {
            if (enemy.getEnemyType().getIdentity() > -1 && !processedEnemies.contains(enemy)) {
                processedEnemies.add(enemy);

                if (enemy.enemyType.ambientTime >= enemy.enemyType.repeat) {
                    enemy.enemyType.ambientTime = 0.f;

                    // The sound is skipped when its name has one character or fewer, when
                    // getEffectIdByString returns 666, or when it is one of the three listed
                    // names.
                    if(enemy.enemyType.sound.length()>1){
                        if(enemy.enemyType.getEffectIdByString(enemy.enemyType.sound)!=666){
                            if(!enemy.enemyType.sound.equals("s6.ogg") && !enemy.enemyType.sound.equals("s4.ogg") && !enemy.enemyType.sound.equals("s2.ogg")){
                                MySoundManager.playEffect(enemy.enemyType.sound);
                            }

                        }
                    }



                }

                enemy.enemyType.ambientTime+=delta;
            }
        }
    }



    /**
     * Resets the jump timer and marks the enemy DidJump before moving it.
     */
    private void jump(EnemyVisual enemy) {
        enemy.setJumpTime(0.f);
        enemy.setJumpStatus(EnemyVisual.EnemyVisualStatus.DidJump);
        enemyJump(enemy,SpiderData.newPoint);
    }


    /**
     * Share of the field removed, in percent: 100 minus the remaining area's percentage of the
     * total. A total of 0 or less throws instead of dividing.
     */
    public float perCentCut() throws Exception {
        if (gameField.totalArea > 0) {
            return (100 - ((gameField.currentArea /  gameField.totalArea) * 100));
        }
        else{
            throw new Exception("GameModel perCentCut gameField.totalArea = "  + gameField.totalArea);
        }
    }



    /**
     * While Mire is active, any other bonus except IgnoreTheLine and ElectroCute is passed to
     * spider.addBonus. Speed bonuses then set the spider's speed, and Bomb kills nearby enemies
     * and removes itself from the spider.
     */
    public void activateSpiderBonus(Enums.BonusType bonusType) {
        if (!bonusType.
                equals(Enums.
                        BonusType.BonusIgnoreTheLine) &&
                !bonusType.
                        equals(Enums.
                                BonusType.BonusElectroCute) &&
				spider.isBonusActive(Enums.
						BonusType.BonusMire.
						getValue())) {
            spider.addBonus(bonusType.getValue());
        }

        // Now if that's the speed bonus then action should be taken
        if (bonusType.equals(Enums.BonusType.BonusIncreaseSpeed)) {
            spiderSpeedTemp = kExtraSpeed;
        } else if (bonusType.equals(Enums.BonusType.BonusDecreaseSpeed)) {
            spiderSpeedTemp = kSlowSpeed;
        } else if (bonusType.equals(Enums.BonusType.BonusBomb)) {
            // Kill the enemies within range of the spider by setting their velocity to 0
            for (EnemyVisual enemy : new ArrayList<EnemyVisual>(enemies)) {
                // The bomb reaches 30% of the field width from the spider, for example 144 points
                // on a 480-wide field. Enemies with negative identity and those already in
                // DeadStrted are spared. The loop walks a copy, so stones can be removed from
                // enemies.
                if (enemy.enemyType.identity > -1 &&
						!enemy.
						enemyVisualStatus.
						equals(EnemyVisual.
                                EnemyVisualStatus.
                                        DeadStrted) &&
                        distanceBetweenPoint(enemy.
                                getPosition(), spider.
                                getPosition()) <=
                        gameField.size.width * 0.3f) {
                    enemy.velocityX = 0;
                    enemy.velocityY = 0;
                    if (enemy.getUserData() != null && (Integer) enemy.getUserData() == 16) {
                        // Stones are simply removed
                        enemies.remove(enemy);
                        enemy.removeFromParentAndCleanup(true);
                    } else {
                        enemy.setEnemyVisualStatus(EnemyVisual.EnemyVisualStatus.DeadStrted);
                        enemy.
                                startDeathAnimation();
                        MySoundManager.playEffect("birddies.ogg");

                    }
                }
            }

            spider.
                    removeBonus(Enums.
                            BonusType.BonusBomb.getValue());
        }
    }

    /**
     * Straight-line distance between the two points.
     */
    private double distanceBetweenPoint(CGPoint firstPoint, CGPoint secondPoint) {
        return Math.sqrt((firstPoint.x - secondPoint.x) * (firstPoint.x - secondPoint.x) + (firstPoint.y - secondPoint.y) * (firstPoint.y - secondPoint.y));
    }

    /**
     * Kills the spider, which already costs a life, and then sets the life count to -1 outright.
     */
    public void timeIsUp() {
        MySoundManager.playEffect("timeisup.ogg");
        PlayScene.layer().timeIsUp = true;
        spiderDie();
        Player.sharedPlayer().setLifeCount(-1);
    }

    /**
     * A point is rejected if it lies on the live segment from the last corner to the cut path's
     * last point, if it touches a wall, or if it falls outside the field.
     */
    public boolean spiderCanMoveToPoint(CGPoint point) {
        int cutPathSize = gameField.
                getCutPath().
                size();

        if (gameField.
                getCutPath().
                size() > 0 &&
                Geometry.
                        belongsToLineWithPoint1(point,
                                gameField.
                                        getCutPath().
                                        get(cutPathSize - 1),
                                gameField.getCutPathLastPoint())) {
            return false;
        }

        if (intersectWall(point)) {
            return false;
        }

        return gameField.
                pointInsideField(point.x, point.y);
    }


    /**
     * Horizontal movement wins, so a move right and up returns Right. With no change the current
     * direction is kept.
     */
    private SpiderVisual.SpiderMovementDirection calculateSpiderDirectionFrom
            (CGPoint oldPosition, CGPoint newPosition) {
        if (oldPosition.x - newPosition.x < 0) {
            return SpiderVisual.SpiderMovementDirection.Right;
        }

        if (oldPosition.x - newPosition.x > 0) {
            return SpiderVisual.SpiderMovementDirection.Left;
        }

        if (oldPosition.y - newPosition.y < 0) {
            return SpiderVisual.SpiderMovementDirection.Up;
        }

        if (oldPosition.y - newPosition.y > 0) {
            return SpiderVisual.SpiderMovementDirection.Down;
        }

        return spider.getDirection();
    }

    /**
     * Raises the dying flag on the scene's model, drops the dashed lines and the cut path, takes
     * one life, plays the death sound, returns the spider to Normal cut state, resets its bonuses
     * and restores normal speed. Clearing the path together with setting Normal keeps the rule
     * that a cutting spider always has a path.
     */
    private void spiderDie() {
        PlayScene.layer().gameModel.setSpiderDying(true);
        gameField.dashedLines.clear();
        Player.sharedPlayer().setLifeCount(Player.sharedPlayer().getLifeCount() - 1);
        gameField.
                updateLeftBottomPoint();
        gameField.
                clearCutPath();
        spider.
                setVisualStatus(SpiderVisual.
                        SpiderVisualStatus.
                                SpiderVisualStatusDying);
        MySoundManager.playEffect("spiderdies.ogg");
        spider.
                setCutStatus(SpiderVisual.
                        SpiderCutStatus.
                                SpiderCutStatusNormal);
        spider.
                resetBonuses();
        spiderSpeedTemp = kNormalSpeed;
    }

    /**
     * Does nothing when no landing points were found; otherwise both the current and old positions
     * are set to a randomly chosen landing point.
     */
    private void enemyJump(EnemyVisual enemy, CGPoint point) {
        if (enemy.availablePoints.size() != 0) {
            int randomPointNumber = rand.nextInt(enemy.availablePoints.size());
            randomPoint.set(enemy.availablePoints.get(randomPointNumber));
            enemy.x = randomPoint.x;
            enemy.y = randomPoint.y;
            enemy.oldX = enemy.x;
            enemy.oldY = enemy.y;
        }
    }


    CGPoint oldPointIEB=CGPoint.zero();
    CGPoint curPointIEB=CGPoint.zero();
    /**
     * oldPointIEB holds the position after one more velocity step and curPointIEB the present one.
     * GameField reports which border, if any, lies between them.
     */
    private GameField.IntersectionResult intersectEnemyBorder(EnemyVisual enemyVisual) {

        // Next position of the enemy and its current position
        oldPointIEB.set((float) (enemyVisual.x + enemyVisual.velocityX),
				(float) (enemyVisual.y + enemyVisual.velocityY));
        curPointIEB.set((float) enemyVisual.x, (float) enemyVisual.y);


        GameField.IntersectionResult res = gameField.pointsIntersectBordersForEnemies(oldPointIEB, curPointIEB);
        if (res.equals(GameField.IntersectionResult.None)) {
            res = GameField.IntersectionResult.None;
        }
        return res;
    }


    /**
     * Scratch endpoints reused for each barrier line.
     */
    CGPoint point1IPWEB=CGPoint.zero();
    CGPoint point2IPWEB=CGPoint.zero();
    /**
     * Only barriers in Play count; see intersectObstacle.
     */
    public boolean intersectElectricalBarrier(CGPoint point) {
        return intersectObstacle(point, Enums.ObstacleType.ObstacleTypeElectricalBarrier);
    }


    /**
     * The segment between each Play barrier's two endpoints is tested against the cut path,
     * including its last point.
     */
    private boolean intersectPathWithElectricalBarrier() {

        for (ObstacleVisual obstacle : obstacles) {
            if (obstacle.
					getObstacle().
					getType().equals(Enums.
                            ObstacleType.ObstacleTypeElectricalBarrier)) {

                if (obstacle.
						getElectricalStatus().equals(ObstacleVisual.
                        ObstacleVisualElectricalStatus.
								ObstacleVisualElectricalStatusPlay)) {

                    point1IPWEB.set((float) obstacle.getObstacle().getX1(), (float) obstacle.getObstacle().getY1());
                    point2IPWEB.set((float) obstacle.getObstacle().getX2(), (float) obstacle.getObstacle().getY2());

                    // Check if the cut path, including its last point, crosses the barrier line
                    if (gameField.pointsIntersectCutPathWithLastPoint(point1IPWEB,point2IPWEB)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    CGPoint pointIE=CGPoint.zero();
    /**
     * Returns true at the first enemy whose box touches the spider's, unless that enemy is
     * DeadStrted or Dead. Identity -1 and -2 enemies that touch are set to DeadStrted directly,
     * without a death animation call, and then no longer count. The early return means later
     * enemies are not checked that frame.
     */
    private boolean intersectEnemy(CGPoint point) {
        for (EnemyVisual enemy : enemies) {
            pointIE.set((float) enemy.x, (float) enemy.y);

            if (intersectSpiderWithPoint(point, pointIE)) {
                if (enemy.
                        getEnemyType().getIdentity() == -2
						|| enemy.
						getEnemyType().getIdentity() == -1) {
                    if ((!enemy.enemyVisualStatus.equals(EnemyVisual.EnemyVisualStatus.DeadStrted))
                            && (!enemy.enemyVisualStatus.equals(EnemyVisual.EnemyVisualStatus.Dead))) {
                        enemy.enemyVisualStatus = EnemyVisual.EnemyVisualStatus.DeadStrted;
                    }
                }
                if (!enemy.enemyVisualStatus.equals(EnemyVisual.EnemyVisualStatus.DeadStrted)
                        && !enemy.enemyVisualStatus.equals(EnemyVisual.EnemyVisualStatus.Dead)) {
                    return true;
                }
            }
        }

        return false;
    }

    CGPoint oldPointIESP=CGPoint.zero();
    CGPoint curPointIESP=CGPoint.zero();
    /**
     * Identity -1 and -2 enemies are ignored. Without enemyMustDie, the first enemy whose last
     * move crosses the cut path makes the method return true. With it, every crossing enemy is
     * killed and the method returns false. The loop walks a copy so stones can be removed.
     */
    private boolean intersectEnemySpiderPath(boolean enemyMustDie) {

        for (EnemyVisual enemy : new ArrayList<EnemyVisual>(enemies)) {

            if (enemy.
                    getEnemyType().getIdentity() == -2 ||
                    enemy.
                            getEnemyType().getIdentity() == -1) {
                continue;
            }

            // These are the positions before and after this frame's movement step, so the tested
            // segment is the enemy's latest move.
            oldPointIESP.set((float) enemy.getOldX(), (float) enemy.getOldY());
            curPointIESP.set((float) enemy.getX(), (float) enemy.getY());

            // Check if the enemy movement crosses the cut path, including its last point
            if (gameField.
                    pointsIntersectCutPathWithLastPoint(
                            oldPointIESP,
                            curPointIESP)) {
                if (!enemyMustDie) {
                    return true;
                }

                enemy.velocityX = 0;
                enemy.velocityY = 0;

                if (enemy.getUserData()!=null && (Integer)enemy.getUserData()==16) {
                    // Stones are simply removed
                    enemies.remove(enemy);
                    enemy.removeFromParentAndCleanup(true);
                } else {
                    enemy.setEnemyVisualStatus(EnemyVisual.
                            EnemyVisualStatus.
									DeadStrted);
                    enemy.
                            startDeathAnimation();
                    MySoundManager.playEffect("birddies.ogg");
                }
            }
        }

        return false;
    }

    boolean intersectSpiderWithPoint(CGPoint spiderPoint, CGPoint enemyPoint) {
        // The enemy rect uses half the spider sprite size
        double spiderWidth = 24;
        // The spider box is a fixed 24 by 9.5 centred on the spider. The enemy box is half the
        // spider sprite in each dimension, centred on the enemy; a 48 by 40 sprite gives 24 by 20.
        double spiderHeight = 9.5;
        double enemyWidth = spider.spiderSize.width / 2.f;
        double enemyHeight = spider.spiderSize.height / 2.f;

        // Spider related rect
        CGRect spiderRect = CGRect.make((float) (spiderPoint.x - spiderWidth / 2), (float) (spiderPoint.y - spiderHeight / 2), (float) spiderWidth, (float) spiderHeight);

        // Enemy related rect
        CGRect enemyRect = CGRect.make((float) (enemyPoint.x - enemyWidth / 2), (float) (enemyPoint.y - enemyHeight / 2), (float) enemyWidth, (float) enemyHeight);

        return CGRect.intersects(spiderRect, enemyRect);
    }

    /**
     * Tests a 2 by 2 box around the point against each obstacle of the given type, and barriers
     * count only in Play. The obstacle box starts as the bounding box of its endpoints and is
     * widened below for axis-aligned lines.
     */
    private boolean intersectObstacle(CGPoint point, Enums.ObstacleType obstacleType) {
        double height;

        for (ObstacleVisual obstacle : obstacles) {
            if (obstacle.
					getObstacle().
					getType().equals(obstacleType)) {

                if (obstacleType.equals(Enums.
                        ObstacleType.ObstacleTypeElectricalBarrier) &&
						!obstacle.
						getElectricalStatus().
						equals(ObstacleVisual.
                                ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay)) {
                    continue;
                }

                // Walls and barriers each use their own sprite thickness.
                height = obstacleType.equals(Enums.
                        ObstacleType.ObstacleTypeWall) ?
						ObstacleVisual.
								spriteWallHeight :
						ObstacleVisual.
								spriteElectricalBarrierHeight;

                Obstacle obstcl = obstacle.getObstacle();

                // The spider related rect
                CGRect spiderRect = CGRect.make(point.x - 1, point.y - 1, 2, 2);

                // The obstacle related rect
                CGRect obstacleRect = CGRect.make(
                        Math.min((float) obstcl.getX1(), (float) obstcl.getX2()),
                        Math.min((float) obstcl.getY1(), (float) obstcl.getY2()),
                        Math.abs((float) obstcl.getX1() - (float) obstcl.getX2()),
                        Math.abs((float) obstcl.getY1() - (float) obstcl.getY2()));

                // A vertical line gets a box as wide as the thickness, centred on x and lengthened
                // by it: (100,50) to (100,150) with thickness 10 gives origin (95,50) and size 10
                // by 110. Horizontal lines are handled the same way below. A single point becomes
                // a thickness-sized square, because this block already makes the height nonzero.
                if (obstacleRect.size.width == 0) {
                    obstacleRect.origin.x -= height / 2;
                    obstacleRect.size.width = (float) height;
                    obstacleRect.size.height += height;
                }

                if (obstacleRect.size.height == 0) {
                    obstacleRect.origin.y -= height / 2;
                    obstacleRect.size.height = (float) height;
                    obstacleRect.size.width += height;
                }


                // Check if the obstacle collides with the spider related rect
                if (CGRect.intersects(spiderRect, obstacleRect)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walls always count, with no status check.
     */
    private boolean intersectWall(CGPoint point) {
        return intersectObstacle(point, Enums.ObstacleType.ObstacleTypeWall);
    }

    /**
     * Set true by spiderDie and reset by update after the barrier loop.
     */
    public void setSpiderDying(boolean spiderDying) {
        this.spiderDying = spiderDying;
    }

    public boolean isSpiderDying() {
        return spiderDying;
    }

}
