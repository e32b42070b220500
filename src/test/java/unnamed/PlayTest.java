/*
 * Plays stages through GameHarness and checks movement, attacks, skills, the HUD and timed
 * effects: new-game loading, camera follow and clamping, walking, jumps, the crouch dash, combo
 * and air attacks, energy costs and the low-energy hint, bar widths, and regeneration and buff
 * expiry. Rules based on time are driven by moving the game's stored timestamps back instead of
 * waiting.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest extends GameHarness {

	/**
	 * The key stays down for n frames, then one more frame runs after the release so the game sees
	 * it.
	 */
	private void hold(int key, int n) {
		game.pressKey(key);
		frames(n);
		game.releaseKey(key);
		frame();
	}

	@Test
	public void newGameLoadsStageZeroWithAFreshHero() {
		GameCanvas.logoFrame = 0;
		toMainMenu();
		tap(FIRE);
		int loading = 0;
		for (; GameCanvas.state == 4 && loading < 500; loading++) {
			frame();
		}
		assertTrue("loading steps " + loading, loading >= 84);
		assertEquals(5, GameCanvas.state);
		assertEquals(0, GameCanvas.stage);
		Fighter hero = GameScreen.hero;
		assertEquals(1, hero.level);
		assertEquals(48, hero.posX);
		assertEquals(hero.maxHealth, hero.health);
		long[] ids = {1001, 1012, 1023, 1034};
		for (int i = 0; i < 4; i++) {
			assertEquals(ids[i], Fighter.equip[i].getItemId());
		}
		assertEquals(10, GameCanvas.inventory.getSlot(0).amount);
		assertTrue(GameScreen.titleShowTime + 7000 > System.currentTimeMillis());
		// With the hero at 500, follow targets 500 - 120 = 380 and closes a quarter of the gap
		// each frame. Integer division stops moving once the gap is under 4, hence the delta of 4.
		// At 560 the target 440 is past 640 - 240 = 400, so clamp holds x at 400.
		assertEquals(0, Camera.x);
		hero.posX = 500;
		frames(20);
		assertEquals(500 - 120, Camera.x, 4);
		hero.posX = 560;
		frames(20);
		assertEquals(640 - 240, Camera.x);
		assertEquals(5, GameCanvas.state);
		assertNull(GameCanvas.lastError);
	}

	@Test
	public void heroWalksJumpsCrouchesDashesAndStopsAtWalls() {
		Fighter hero = toStage(2, 0);
		hold(RIGHT, 3);
		assertTrue("walk " + hero.posX, hero.posX >= 70);
		int x = hero.posX;
		hold(LEFT, 20);
		// Holding LEFT for 20 frames must stop at a wall between x 16 and the starting x, facing
		// 1.
		assertTrue("wall " + hero.posX, hero.posX > 16 && hero.posX < x);
		assertEquals(1, hero.facing);
		int y = hero.posY;
		tap(UP);
		assertTrue(hero.posY < y);
		// A second UP in mid-air must raise the peak more than 100 px above the ground, and the
		// hero must land back on the same y.
		tap(UP);
		int top = y;
		for (int i = 0; i < 30; i++, frame()) {
			top = Math.min(top, hero.posY);
		}
		assertTrue("double jump " + top, top < y - 100);
		assertEquals(y, hero.posY);
		x = hero.posX;
		// Key '3' jumps and must carry the hero more than 20 px to the right.
		tap('3');
		assertTrue(hero.posY < y);
		frames(30);
		assertTrue("jump right", hero.posX > x + 20);
		// Two frames with DOWN held start charging. A RIGHT tap while charging must dash more than
		// 40 px.
		game.pressKey(DOWN);
		frames(2);
		assertTrue(hero.isCharging);
		x = hero.posX;
		tap(RIGHT);
		game.releaseKey(DOWN);
		assertTrue("dash " + (hero.posX - x), hero.posX - x > 40);
	}

	@Test
	public void fireSwingsTheComboAndHitsAMonster() {
		Fighter hero = toStage(3, 0);
		Actor m = GameScreen.findMonsterById(101);
		hero.posX = m.posX - 20;
		frames(2);
		int hp = m.health;
		int seen = 0;
		// A bit is set per animation seen over 12 swings. Animations 7..10 must all appear.
		for (int i = 0; i < 12; i++) {
			tap(FIRE);
			seen |= 1 << hero.getAnimation();
		}
		assertTrue("anims " + Integer.toBinaryString(seen), (seen & (1 << 7 | 1 << 8 | 1 << 9 | 1 << 10)) == (1 << 7 | 1 << 8 | 1 << 9 | 1 << 10));
		assertTrue(m.health < hp || m.dead);
		frames(20);
		KeyInput.lastEventTime -= 1000;
		// Two UPs then FIRE give air attack 16. A second FIRE 6 frames later, still in the air,
		// must not start it again.
		tap(UP);
		tap(UP);
		tap(FIRE);
		assertEquals(16, hero.getAnimation());
		frames(6);
		assertFalse(hero.onGround);
		tap(FIRE);
		assertTrue("one air attack per jump", hero.getAnimation() != 16);
	}

	@Test
	public void skillsCostMpOrShowTheHint() {
		Fighter hero = toStage(2, 0);
		int mp = hero.energy;
		// FIRE then UP must start 19 and cost at least 9 energy. '7' starts 20, FIRE then DOWN
		// starts 23, and a charge starts 26. With 5 energy, '7' only sets manaWarnTime, and in
		// stage 1 the hint shows even at full energy.
		tap(FIRE);
		tap(UP);
		assertEquals(19, hero.getAnimation());
		assertTrue(hero.energy <= mp - 9);
		frames(60);
		hero.energy = hero.maxEnergy;
		tap('7');
		assertEquals(20, hero.getAnimation());
		frames(60);
		tap(FIRE);
		tap(DOWN);
		assertEquals(23, hero.getAnimation());
		frames(60);
		hero.energy = hero.maxEnergy;
		chargeSkill();
		assertEquals(26, hero.getAnimation());
		frames(80);
		hero.energy = 5;
		tap('7');
		assertTrue(GameScreen.manaWarnTime + 100 > System.currentTimeMillis());
		assertEquals(5, hero.energy);
		hero = toStage(1, 0);
		GameScreen.manaWarnTime = 0;
		tap('7');
		assertTrue(GameScreen.manaWarnTime + 100 > System.currentTimeMillis());
		assertEquals(hero.maxEnergy, hero.energy);
	}

	@Test
	public void hudBarsFollowHpMpAndExp() throws Exception {
		Fighter hero = toStage(3, 0);
		Image img = Image.createImage(240, 320);
		game.paintGame(img.getGraphics());
		// At full health and energy, the bars from x 58 on rows 28 and 35 are equally wide. Half
		// health, a quarter energy and half experience must give 1/2, 1/4 and 1/2 of that width,
		// within 1, with experience on row 43 from x 62.
		int full = barWidth(img, 58, 28);
		assertEquals(full, barWidth(img, 58, 35));
		hero.health = hero.maxHealth / 2;
		hero.energy = Fighter.maxEnergy / 4;
		hero.experience = Fighter.expPerLevel / 2;
		game.paintGame(img.getGraphics());
		assertEquals(full / 2, barWidth(img, 58, 28), 1);
		assertEquals(full / 4, barWidth(img, 58, 35), 1);
		assertEquals(full / 2, barWidth(img, 62, 43), 1);
	}

	private int barWidth(Image img, int x, int y) {
		int[] row = new int[240];
		img.getRGB(row, 0, 240, 0, y, 240, 1);
		int w = 0;
		// The bar width is the run of pixels matching the one at x. The next differing colour ends
		// it.
		while (row[x + w] == row[x]) {
			w++;
		}
		return w;
	}

	@Test
	public void mpRegeneratesAndTimedEffectsEnd() {
		Fighter hero = toStage(3, 0);
		hero.energy = 10;
		// Moving lastEnergyRegenTime 3001 ms back makes one frame regain 1 energy, from 10 to 11.
		Fighter.lastEnergyRegenTime -= 3001;
		frame();
		assertEquals(11, hero.energy);
		hero.health = 10;
		// Item 4 heals nothing at once, and each 3-s tick adds 10. Once its start time is 31 s
		// back, a tick adds nothing more.
		assertTrue(hero.applyPacket((Equipment) ItemTable.findById(4)));
		frame();
		assertEquals(10, hero.health);
		Fighter.regenTickTimes[0] -= 3001;
		frame();
		assertEquals(20, hero.health);
		Fighter.hitStartTimes[0] -= 31000;
		Fighter.regenTickTimes[0] -= 3001;
		frame();
		assertEquals(20, hero.health);
		assertNull(GameCanvas.lastError);
	}
}
