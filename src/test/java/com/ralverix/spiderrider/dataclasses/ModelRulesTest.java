package com.ralverix.spiderrider.dataclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralverix.spiderrider.GameTestBase;
import com.ralverix.spiderrider.dataclasses.BonusVisual.BonusVisualStatus;
import com.ralverix.spiderrider.dataclasses.EnemyVisual.EnemyVisualStatus;
import com.ralverix.spiderrider.dataclasses.Enums.BonusType;
import com.ralverix.spiderrider.dataclasses.ObstacleVisual.ObstacleVisualElectricalStatus;
import com.ralverix.spiderrider.dataclasses.SpiderVisual.SpiderVisualStatus;
import com.ralverix.spiderrider.scenes.PlayScene;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.junit.Test;

/**
 * The rules under play and its bonuses (GameModel and GameField): cutting (area, percent, what a cut
 * takes), the checks that cost a life, barrier and wall rules, bonus and enemy timers. The model
 * of level 1 (432 x 440 field, spider at its corner (0, 0)) is stepped directly while play waits
 * behind the main menu.
 */
public class ModelRulesTest extends GameTestBase {
	private GameModel m;
	private Player player;

	private void setUpModel() {
		startAtMainMenu();
		player = Player.sharedPlayer();
		m = PlayScene.layer().gameModel;
		m.update(1 / 60f); // the fly of level 1 appears
	}

	private void move(int x, int y, int steps) {
		m.setInput(x, y);
		for (int i = 0; i < steps; i++)
			m.update(1 / 60f);
		m.setInput(0, 0);
	}

	/** Puts an enemy still, or moving by vx a step, at a point. */
	private EnemyVisual place(EnemyVisual e, float x, float y, double vx) {
		e.x = e.oldX = x;
		e.y = e.oldY = y;
		e.velocityX = vx;
		e.velocityY = 0;
		e.setPosition(x, y);
		return e;
	}

	private BonusVisual bonus(BonusType type, int start, int duration) {
		BonusVisual b = new BonusVisual(new Bonus(type, 0, 0, start, duration), m.gameField.size);
		m.bonuses.add(b);
		return b;
	}

	/** Ends the spider's death as its death animation does. */
	private void revive() {
		m.spider.deathAnimationWasStopped(null, CGPoint.zero());
	}

	private boolean dying() {
		return m.spider.getVisualStatus() == SpiderVisualStatus.SpiderVisualStatusDying;
	}

	@Test
	public void cutsTakeTheSmallerPartWithWhatIsInIt() throws Exception {
		setUpModel();
		float w = m.gameField.size.width, h = m.gameField.size.height;
		EnemyVisual bird = place(m.enemies.get(0), 50, 100, 0);
		BonusVisual fly = m.bonuses.get(0);
		fly.setPosition(50, 300);
		BonusVisual shieldIn = bonus(BonusType.BonusShield, 0, 30), shieldOut = bonus(BonusType.BonusShield, 0, 30);
		BonusVisual life = bonus(BonusType.BonusExtraLife, 0, 30), slow = bonus(BonusType.BonusDecreaseSpeed, 0, 30);
		m.update(1 / 60f);
		shieldIn.setPosition(50, 200);
		shieldOut.setPosition(300, 200);
		life.setPosition(50, 400);
		slow.setPosition(325, 400);

		// A strip from the bottom border to the top one at x = 100
		move(1, 0, 50);
		assertEquals(0, m.gameField.getCutPath().size());
		move(0, 1, 220);
		assertEquals(SpiderVisual.SpiderCutStatus.SpiderCutStatusNormal, m.spider.getCutStatus());
		assertEquals(0, m.gameField.getCutPath().size());
		assertEquals(100 * 100 / w, m.perCentCut(), 0.01f);
		assertTrue(!m.gameField.pointInsideField(50, 200) && m.gameField.pointInsideField(300, 200));
		assertEquals(EnemyVisualStatus.DeadStrted, bird.getEnemyVisualStatus());
		assertEquals("a caught bird and an extra life give two lives", 5, player.getLifeCount());
		assertEquals(1, player.getFlyCount());
		assertEquals(BonusVisualStatus.BonusVisualStatusDead, shieldIn.getBonusVisualStatus());
		assertEquals(BonusVisualStatus.BonusVisualStatusActive, shieldOut.getBonusVisualStatus());
		assertEquals(1, (int) player.getBonuses().get(BonusType.BonusShield.getValue()));
		CCLabel count = (CCLabel) PlayScene.layer().bonusItems.getChildByTag(BonusType.BonusShield.getValue() + 100).getUserData();
		assertEquals("1", count.getString());

		// A notch 50 x 100 out of the top border: it leaves and comes back on the same border
		move(1, 0, 100);
		move(0, -1, 50);
		move(1, 0, 25);
		move(0, 1, 50);
		assertEquals(100 - (332 * h - 5000) * 100 / (w * h), m.perCentCut(), 0.01f);
		assertTrue(!m.gameField.pointInsideField(325, 400) && m.gameField.pointInsideField(325, 330));
		assertEquals("a caught slow-down slows the spider", GameModel.kSlowSpeed, m.spiderSpeedTemp, 0f);

		// With Mire the cut is dropped
		m.spider.addBonus(BonusType.BonusMire.getValue());
		float before = m.perCentCut();
		move(1, 0, 25);
		move(0, -1, 50);
		move(1, 0, 25);
		move(0, 1, 50);
		assertEquals(SpiderVisual.SpiderCutStatus.SpiderCutStatusNormal, m.spider.getCutStatus());
		assertEquals(0, m.gameField.getCutPath().size());
		assertEquals(before, m.perCentCut(), 0f);
	}

	@Test
	public void crossingTheOwnLineOrTouchingABirdWhileCuttingCostsALife() {
		setUpModel();
		EnemyVisual bird = m.enemies.get(0);
		place(bird, 0, 0, 0);
		m.update(1 / 60f);
		assertTrue("a bird on the border does no harm", !dying());
		place(bird, 400, 400, 0);

		// The own line: right, up, right, down, then left across the first upward part
		move(1, 0, 50);
		move(0, 1, 50);
		move(1, 0, 25);
		move(0, -1, 25);
		move(-1, 0, 24);
		assertTrue(!dying());
		move(-1, 0, 1);
		assertTrue(dying());
		assertEquals(2, player.getLifeCount());
		assertEquals(0, m.gameField.getCutPath().size());
		revive();

		// A bird touching the spider while it cuts, with and without a shield
		move(1, 0, 50);
		move(0, 1, 10);
		place(bird, 100, 22, 0);
		m.spider.addBonus(BonusType.BonusShield.getValue());
		m.update(1 / 60f);
		assertTrue(!dying());
		m.spider.removeBonus(BonusType.BonusShield.getValue());
		m.update(1 / 60f);
		assertTrue(dying());
		assertEquals(1, player.getLifeCount());
		revive();

		// A bird flying across the line: harmless with ignore-the-line, killed by electrocute
		player.setLifeCount(3);
		place(bird, 400, 400, 0);
		move(1, 0, 50);
		move(0, 1, 50);
		m.spider.addBonus(BonusType.BonusIgnoreTheLine.getValue());
		place(bird, 90, 50, 20);
		m.update(1 / 60f);
		assertTrue(!dying() && bird.getEnemyVisualStatus() == EnemyVisualStatus.Alive && bird.x > 100);
		m.spider.removeBonus(BonusType.BonusIgnoreTheLine.getValue());
		m.spider.addBonus(BonusType.BonusElectroCute.getValue());
		place(bird, 90, 50, 20);
		m.update(1 / 60f);
		assertTrue(!dying());
		assertEquals(EnemyVisualStatus.DeadStrted, bird.getEnemyVisualStatus());
		m.spider.removeBonus(BonusType.BonusElectroCute.getValue());
		bird.setEnemyVisualStatus(EnemyVisualStatus.Alive);
		place(bird, 90, 50, 20);
		m.update(1 / 60f);
		assertTrue(dying());
		assertEquals(2, player.getLifeCount());
		revive();

		// A stone that touches the spider while it cuts is used up and does no harm; at double
		// speed a step passes over the own line at x 100 without landing on it
		place(bird, 400, 400, 0);
		move(1, 0, 50);
		move(0, 1, 10);
		EnemyVisual stone = new EnemyVisual(CGPoint.make(100, 22));
		m.enemies.add(stone);
		m.update(1 / 60f);
		assertTrue(!dying());
		assertEquals(EnemyVisualStatus.DeadStrted, stone.getEnemyVisualStatus());
		m.enemies.remove(stone);
		move(0, 1, 40);
		move(1, 0, 13);
		move(0, -1, 25);
		m.spider.addBonus(BonusType.BonusIncreaseSpeed.getValue());
		m.activateSpiderBonus(BonusType.BonusIncreaseSpeed);
		move(-1, 0, 6);
		assertTrue(!dying() && m.spider.getPosition().x == 102);
		move(-1, 0, 1);
		assertTrue(dying());
		assertEquals(1, player.getLifeCount());
	}

	@Test
	public void barriersKillOnlyWhileOnAndWallsBlock() {
		setUpModel();
		place(m.enemies.get(0), 400, 400, 0);
		ObstacleVisual barrier = new ObstacleVisual(new Obstacle(Enums.ObstacleType.ObstacleTypeElectricalBarrier, 0, 50, 50, 50, 2, 3, 0), m.gameField.size);
		m.obstacles.add(barrier);
		m.obstacles.add(new ObstacleVisual(new Obstacle(Enums.ObstacleType.ObstacleTypeWall, 50, 50, 0, 50), m.gameField.size));

		move(0, 1, 100); // up the left border to y 200; the barrier (y 220) is on from the start
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay, barrier.getElectricalStatus());
		m.update(0.5f); // after 2 s on it is off for 3 s
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause, barrier.getElectricalStatus());
		move(0, 1, 50);
		assertTrue("an off barrier lets the spider pass", !dying() && m.spider.getPosition().y == 300);
		m.update(1f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause, barrier.getElectricalStatus());
		m.update(1f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay, barrier.getElectricalStatus());
		move(0, -1, 50);
		assertTrue(dying());
		assertEquals(2, player.getLifeCount());
		revive();

		move(1, 0, 150); // along the bottom towards the wall at x 216
		float x = m.spider.getPosition().x;
		assertTrue("stopped by the wall at " + x, x > 180 && x < 216 && !dying());

		// A death before a barrier's start leaves it to start on time; a death in the frame it
		// turns on again delays its next switch by 25.5 s, and then it switches off
		int start = (int) m.gameTime + 2;
		ObstacleVisual late = new ObstacleVisual(new Obstacle(Enums.ObstacleType.ObstacleTypeElectricalBarrier, 80, 90, 90, 90, 2, 3, start), m.gameField.size);
		m.obstacles.add(late);
		m.setSpiderDying(true);
		m.update(1 / 60f);
		m.update(2f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay, late.getElectricalStatus());
		m.update(2f); // at start + 2 it is off for 3 s
		m.setSpiderDying(true);
		m.update(3f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay, late.getElectricalStatus());
		m.update(26f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPlay, late.getElectricalStatus());
		m.update(1f);
		assertEquals(ObstacleVisualElectricalStatus.ObstacleVisualElectricalStatusPause, late.getElectricalStatus());
	}

	@Test
	public void bonusesAndEnemyActionsFollowTheirTimers() {
		setUpModel();
		place(m.enemies.get(0), 400, 400, 0);
		BonusVisual speed = bonus(BonusType.BonusIncreaseSpeed, 3, 30);
		m.update(2f);
		assertEquals(BonusVisualStatus.BonusVisualStatusWaiting, speed.getBonusVisualStatus());
		m.update(1f);
		assertEquals(BonusVisualStatus.BonusVisualStatusActive, speed.getBonusVisualStatus());
		CGPoint p = speed.getPosition();
		assertTrue(m.gameField.pointInsideField(p.x, p.y));
		m.update(30f);
		assertEquals(BonusVisualStatus.BonusVisualStatusDead, speed.getBonusVisualStatus());

		// A bird flying into the right border turns back
		EnemyVisual bird = place(m.enemies.get(0), m.gameField.size.width - 5, 200, 20);
		m.update(1 / 60f);
		assertTrue(bird.velocityX < 0 && bird.x < m.gameField.size.width);

		EnemyVisual cloak = enemy(2), jumper = enemy(3), dropper = enemy(4);
		cloak.uncloakedDuration = cloak.cloakedDuration = 1;
		jumper.notJumpDuration = 1;
		jumper.willJumpDuration = jumper.didJumpDuration = 0.5f;
		dropper.throwStoneDuration = 1;
		int count = m.enemies.size();
		m.update(0.5f);
		m.update(0.5f);
		assertEquals(EnemyVisualStatus.Cloaked, cloak.getEnemyVisualStatus());
		assertEquals(EnemyVisualStatus.WillJump, jumper.getJumpStatus());
		assertEquals("a stone drops", count + 1, m.enemies.size());
		EnemyVisual stone = m.enemies.get(count);
		assertTrue(16 == (Integer) stone.getUserData() && stone.velocityY < 0);
		m.update(0.5f);
		assertEquals(EnemyVisualStatus.Cloaked, cloak.getEnemyVisualStatus());
		assertEquals(EnemyVisualStatus.DidJump, jumper.getJumpStatus());
		assertEquals("it jumps to a free point", jumper.availablePoints.get(0).x, jumper.x, 0.0);
		m.update(0.5f);
		assertEquals(EnemyVisualStatus.Alive, cloak.getEnemyVisualStatus());
		assertEquals(EnemyVisualStatus.Alive, jumper.getJumpStatus());

		// A bat heading straight up or down faces as one heading nearly so
		EnemyType bat = Game.sharedGame().getEnemyTypes().get(0);
		for (int angle : new int[] { 90, 270 })
			assertEquals(new EnemyVisual(bat, m.gameField.size, CGPoint.zero(), angle - 1).getRotation(),
					new EnemyVisual(bat, m.gameField.size, CGPoint.zero(), angle).getRotation(), 2f);
		// A waiting bonus lies in the field
		for (int i = 0; i < 20; i++) {
			Bonus b = new BonusVisual(new Bonus(BonusType.BonusFly, 0, 0, 0, 0), m.gameField.size).getBonus();
			assertTrue(b.getX() >= 0 && b.getY() >= 0);
		}
	}

	/** A still enemy of the game's type with this id at (200, 200). */
	private EnemyVisual enemy(int id) {
		for (EnemyType t : Game.sharedGame().getEnemyTypes())
			if (t.getIdentity() == id) {
				EnemyVisual e = place(new EnemyVisual(t, m.gameField.size, CGPoint.zero(), 45), 200, 200, 0);
				m.enemies.add(e);
				return e;
			}
		throw new AssertionError("no enemy type " + id);
	}
}
