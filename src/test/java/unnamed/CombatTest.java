/*
 * Plays whole stages through GameHarness and checks combat: monsters chasing, hitting and
 * respawning, record-6 waves released while the world is held, the boss bar and the event its
 * death fires, kill rewards and drops, chests and devices, and the revive prompt. Each test enters
 * a stage with toStage, places actors by writing their positions directly, then steps frames or
 * taps keys. The helpers kill, unhurt and holdBoss cap the target at 1 health or refill the hero,
 * so one landed hit decides an outcome and stray hits cannot end a run.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CombatTest extends GameHarness {

	/** Swings at the monster standing beside the hero until it dies. */
	private void kill(Fighter hero, Fighter m) {
		// Each round puts the hero 20 px left of the monster with facing 0, caps the monster at 1
		// health and refills the hero. The 200-tap bound turns a swing that never lands into a
		// failed assert instead of a hang.
		for (int i = 0; i < 200 && !m.dead; i++) {
			hero.posX = m.posX - 20;
			hero.facing = 0;
			m.health = Math.min(m.health, 1);
			hero.health = hero.maxHealth;
			tap(FIRE);
		}
		assertTrue(m.dead);
	}

	/** Steps n frames with the hero's health kept full, so that no stray hit ends the run. */
	private void unhurt(int n) {
		for (int i = 0; i < n; i++) {
			GameScreen.hero.health = GameScreen.hero.maxHealth;
			frame();
		}
	}

	@Test
	public void monstersChaseAndHitTheHeroAndRespawn() throws Exception {
		// Monster 101 starts away from the hero. Frames run until the hero first loses health, up
		// to 400.
		Fighter hero = toStage(4, 0);
		Fighter m = (Fighter) GameScreen.findMonsterById(101);
		int x = m.posX;
		int hp = hero.health;
		for (int i = 0; i < 400 && hero.health == hp; i++) {
			frame();
		}
		// The monster must end more than 50 px to the left of its start, and the first hit must
		// take more than 4 health.
		assertTrue("chased " + m.posX, m.posX < x - 50);
		assertTrue("a hit passes the hero's armor", hero.health < hp - 4);
		// A type-64 actor anywhere in the monsters array counts as the damage number.
		boolean number = false;
		for (int i = 0; i < GameScreen.monsters.length; i++) {
			number |= GameScreen.monsters[i] != null && GameScreen.monsters[i].type == 64;
		}
		assertTrue("damage number", number);
		kill(hero, m);
		assertEquals(1, GameCanvas.killCount);
		frames(5);
		// Writing 0 into the private lastDeathTime makes the death look older than any respawn
		// delay, so within the next 3 frames the monster must come back at full health.
		java.lang.reflect.Field f = Fighter.class.getDeclaredField("lastDeathTime");
		f.setAccessible(true);
		f.setLong(m, 0); // 8 s after the death
		hero.posX = 48;
		frames(3);
		assertFalse(m.dead);
		assertEquals(m.maxHealth, m.health);
		assertNull(GameCanvas.lastError);
	}

	@Test
	public void waveTriggerReleasesRecord6WaveWhilePlayWaits() {
		Fighter hero = toStage(3, 0);
		// Monster 601 belongs to a record-6 wave and is absent until the trigger at x 745 queues
		// that wave.
		assertNull(GameScreen.findMonsterById(601));
		hero.posX = 745;
		frames(2);
		assertTrue(MonsterPool.hasTasks());
		Actor m = GameScreen.findMonsterById(102);
		int x = m.posX;
		// MonsterPool.process adds one actor every 3 frames, so 20 frames allow 7 adds. Monster
		// 102 must not move on any of them, because the world is held.
		for (int i = 0; i < 20 && MonsterPool.hasTasks(); i++) {
			frame();
			assertEquals("world held", x, m.posX);
		}
		assertFalse(MonsterPool.hasTasks());
		assertNotNull(GameScreen.findMonsterById(601));
		assertNotNull(GameScreen.findMonsterById(602));
		frames(10);
		assertTrue("world runs again", x != m.posX);
	}

	@Test
	public void bossShowsRedBarAndItsDeathFiresItsEvent() {
		// Moving the hero to x 800 wakes the boss. The pixel at x 120, 36 px above the bottom of
		// the 240x320 frame must be pure red, which is the boss bar.
		Fighter hero = toStage(3, 0);
		Fighter boss = GameScreen.boss;
		assertEquals(20, boss.type);
		hero.posX = 800;
		frames(10);
		assertTrue(boss.isActive);
		Image img = Image.createImage(240, 320);
		game.paintGame(img.getGraphics());
		int[] px = new int[1];
		img.getRGB(px, 0, 1, 120, 320 - 36, 1, 1);
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
		// With experience at 5, the kill must give a total of 5 plus the boss's own value. Engine
		// actor 9 must then be gone, and the death event brings in actor 510.
		hero.experience = 5;
		kill(hero, boss);
		assertEquals(5 + boss.experience, hero.experience);
		assertNull(GameScreen2.gameEngine.world.findActor(9));
		frames(5);
		assertNotNull(GameScreen.findMonsterById(510));
		// A hero skill's kill pays the boss's experience too. Stage 6's boss has no shots that could
		// break the skill, and it sleeps off-screen while the skill charges at x 380.
		hero = toStage(6, 0);
		boss = GameScreen.boss;
		// Monster 101 is removed so the skill's kill can only be the boss. With experience 5 and
		// boss experience 50, the skill's kill is expected to give 55.
		GameScreen.removeActor(GameScreen.findMonsterById(101));
		hero.posX = 380;
		frames(10);
		hero.experience = 5;
		boss.experience = 50;
		// The charge must start animation 26. holdBoss then keeps the boss at 1 health for up to
		// 80 frames, until the skill kills it.
		chargeSkill();
		assertEquals(26, hero.getAnimation());
		holdBoss(hero, boss, 80);
		assertTrue(boss.dead);
		assertEquals(5 + boss.experience, hero.experience);
	}

	/** Steps frames with the boss held 100 px ahead: out of the swing's reach, on screen for a blast. */
	private void holdBoss(Fighter hero, Fighter boss, int n) {
		for (int i = 0; i < n && !boss.dead; i++) {
			boss.posX = hero.posX + 100;
			boss.health = Math.min(boss.health, 1);
			unhurt(1);
		}
	}

	@Test
	public void killsPayMoneyAndExpAndDropsFillTheBag() {
		// 251 = 90 + 160 + 1. These are the level-1 cost (20 + 1*70) and the level-2 cost (20 +
		// 2*70) plus one, so the kill lifts the hero to level 3, where the cost reads 20 + 3*70.
		Fighter hero = toStage(3, 2);
		Fighter m = (Fighter) GameScreen.findMonsterById(101);
		m.experience = 90 + 160 + 1;
		int money = hero.gold;
		kill(hero, m);
		assertEquals(3, hero.level);
		assertEquals(20 + 3 * 70, Fighter.expPerLevel);
		// The kill's gold arrives over frames. Up to 100 frames wait for exactly 3 more.
		for (int i = 0; i < 100 && hero.gold < money + 3; i++) {
			frame();
		}
		assertEquals(money + 3, hero.gold);
		Inventory bag = GameCanvas.inventory;
		int had = bag.getSlot(1002) == null ? 0 : bag.getSlot(1002).amount; // the kill may drop one
		// Two stones spawned 20 px above the hero are each picked up within 30 frames. They must
		// stack on one slot at tier 2.
		for (int i = 0; i < 2; i++) {
			Actor.spawnDrop(1002, hero.posX, hero.posY - 20);
			frames(30);
		}
		Item stone = bag.getSlot(1002);
		assertEquals(had + 2, stone.amount);
		assertEquals(2, stone.tier);
		// Ids from 0 up are added until the first id that addItem refuses. An unheld drop then
		// cannot be picked up, and bagFullTime must fall within the last 2 s.
		for (int id = 0; bag.addItem(id, 1); id++) {
		}
		int unheld = bag.getSlot(1003) == null ? 1003 : 1013; // the kill may have dropped one of them
		Actor.spawnDrop(unheld, hero.posX, hero.posY - 20);
		frames(30);
		assertTrue(GameScreen.bagFullTime + 2000 > System.currentTimeMillis());
		assertNull(GameCanvas.lastError);
	}

	@Test
	public void chestStreamsLootAndDevicesAct() {
		Fighter hero = toStage(3, 0);
		Unit chest = (Unit) GameScreen.findMonsterById(508);
		// The hero stands on chest 508 for 20 frames, and FIRE opens it (animation 1). Resetting
		// its last action time each frame keeps it streaming loot until it removes itself.
		hero.posX = chest.posX;
		unhurt(20);
		int items = bagCount();
		tap(FIRE);
		assertEquals(1, chest.getAnimation());
		for (int i = 0; i < 40 && GameScreen.findMonsterById(508) != null; i++) {
			chest.setLastActionTime(0);
			unhurt(1);
		}
		assertNull(GameScreen.findMonsterById(508));
		// Sweeping x 700 to 880 in 8 px steps collects the loot, which must add more than 3 items.
		for (int x = 700; x < 880; x += 8, unhurt(1)) {
			hero.posX = x;
		}
		assertTrue(bagCount() > items + 3);
		int hp = hero.health = hero.maxHealth;
		// Near x 260 a device must take exactly 20 health within 30 frames.
		hero.posX = 260;
		for (int i = 0; i < 30 && hero.health == hp; i++) {
			frame();
		}
		assertEquals(hp - 20, hero.health);
		// At x 330 a spring must lift the hero above y 150 within 30 frames.
		hero.posX = 330;
		int top = hero.posY;
		for (int i = 0; i < 30; i++, unhurt(1)) {
			top = Math.min(top, hero.posY);
		}
		assertTrue("spring " + top, top < 150);
		Actor box = GameScreen.findMonsterById(504);
		int bx = box.posX;
		// The hero stands 30 px left of box 504, and RIGHT then FIRE must push the box to a larger
		// x.
		hero.posX = bx - 30;
		unhurt(20);
		tap(RIGHT);
		tap(FIRE);
		unhurt(10);
		assertTrue(box.posX > bx);
		// Monster 102 is removed so the 20-point loss at x 620 can only come from a device.
		GameScreen.removeActor(GameScreen.findMonsterById(102));
		hp = hero.health = hero.maxHealth;
		hero.posX = 620;
		for (int i = 0; i < 40 && hero.health == hp; i++) {
			frame();
		}
		assertEquals(hp - 20, hero.health);
		// The turret restarts its action every 32 frames, and a bolt stops only at its own wall.
		Unit turret = (Unit) GameScreen.findMonsterById(507);
		boolean restarted = false;
		// The turret's counter is read after each frame, and 0 marks a restart.
		for (int i = 0; i < 40 && !restarted; i++, frame()) {
			restarted = turret.counter == 0;
		}
		assertTrue(restarted);
		hero.posX = 300;
		// Two type-30 bolts fly at y 239. The one at x 20 must die at its wall within 3 frames,
		// while the one at x 500 keeps flying.
		Actor walled = new Actor(30, 20, 239, 1), flying = new Actor(30, 500, 239, 1);
		GameScreen.addMonster(walled);
		GameScreen.addMonster(flying);
		frames(3);
		assertFalse(walled.alive);
		assertTrue(flying.alive);
	}

	@Test
	public void eventDialogStartsAtItsOwnLine() {
		toStage(0, 0);
		// A type-63 area trigger carrying 77 lets applyEvent(77) find its event. The dialog must
		// open on the speaker named in that event's own line.
		short[] z = {63, 77, 0, 0, 0, 0, 0, 0, 0, 16, 320, 0, 2, 3, 0, -1, -1, 0, 0};
		GameScreen.addMonster(new Actor(z));
		GameCanvas.applyEvent(77, null);
		assertEquals("亚当", DialogPlayer.entryName);
	}

	private int bagCount() {
		int n = 0;
		Item[] slots = GameCanvas.inventory.getSlots();
		for (int i = 0; i < slots.length; i++) {
			n += slots[i] == null ? 0 : slots[i].amount;
		}
		return n;
	}

	@Test
	public void deathOffersReviveAndRocksEndTheGame() {
		Fighter hero = toStage(3, 0);
		// Standing at x 780 for 20 frames records chest 508 in Unit.touchedUnitId. At x 255 the
		// spikes must kill the hero and raise the revive prompt within 100 frames.
		hero.posX = 780;
		unhurt(20);
		assertEquals(508, Unit.touchedUnitId);
		hero.posX = 255;
		for (int i = 0; i < 100 && !GameScreen.reviveDialog; i++) {
			frame();
		}
		assertTrue("revive prompt after dying on spikes", GameScreen.reviveDialog);
		// RSK declines the revive and ends in state 2, the same state toMainMenu waits for.
		tap(RSK);
		assertEquals(2, GameCanvas.state);
		// The chest touched before dying is not armed in the next stage, where FIRE only swings.
		hero = toStage(2, 0);
		tap(FIRE);
		// Zero health with needsSync set makes the next frames treat the hero as dead. LSK accepts
		// the revive and must restore full health.
		hero.health = 0;
		hero.needsSync = true;
		for (int i = 0; i < 100 && !GameScreen.reviveDialog; i++) {
			frame();
		}
		tap(LSK);
		assertFalse(GameScreen.reviveDialog);
		assertEquals(hero.maxHealth, hero.health);
		assertFalse(hero.dead);
		hero = toStage(8, 0);
		hero.health = 1;
		// In stage 8, a type-28 actor dropped at the hero's x at y 2637 finishes a hero on 1
		// health. State 6 follows in one frame, and state 2 follows without input.
		GameScreen.addMonster(new Actor(28, hero.posX, 2637, 15));
		frame();
		assertEquals(6, GameCanvas.state);
		until(2);
	}
}
