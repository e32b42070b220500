/*
 * Drives the pause menu with GameHarness key taps and checks what each page shows and changes: LSK
 * opens the tabs and freezes the world, then the stats, skill, socket, bag and system pages.
 * drawn() paints through a Graphics whose drawString records each string and its x instead of
 * drawing, so tests can search the painted text. moneyPixels() copies an 80x20 area of a real
 * paint, so a change can be seen without reading any digits.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.db2.DBAgameMidlet;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class PauseMenuTest extends GameHarness {
	private final StringBuffer texts = new StringBuffer();

	/** The logo's frame counter is static: each test's logo starts from frame 0 again. */
	@Before
	public void logoFromStart() {
		GameCanvas.logoFrame = 0;
	}

	/** Paints one frame and returns the strings drawn, each as "text@x|". */
	private String drawn() {
		texts.setLength(0);
		J2SEMutableImage img = new J2SEMutableImage(240, 320);
		Graphics2D g2 = ((BufferedImage) img.getImage()).createGraphics();
		g2.setClip(0, 0, 240, 320);
		game.paintGame(new J2SEDisplayGraphics(g2, img) {
			public void drawString(String s, int x, int y, int anchor) {
				texts.append(s).append('@').append(x).append('|');
			}
		});
		return texts.toString();
	}

	private int[] moneyPixels() {
		Image img = Image.createImage(240, 320);
		game.paintGame(img.getGraphics());
		int[] rgb = new int[80 * 20];
		img.getRGB(rgb, 0, 80, ScreenLayout.centerX + 125, ScreenLayout.centerY + 207, 80, 20);
		return rgb;
	}

	@Test
	public void lskOpensTheTabsFreezesTheWorldRskResumes() {
		newGame();
		Fighter hero = GameScreen.hero;
		// Lifting the hero 60 px makes falling visible. While the menu is open, y must stay still
		// for 20 frames, and after it closes, y must grow.
		hero.posY -= 60;
		tap(LSK);
		assertEquals(0, GameScreen.screenMode);
		assertEquals(-1, GameScreen.menuPage);
		int y = hero.posY;
		frames(20);
		assertEquals(y, hero.posY);
		// LEFT on tab 0 stays at 0, and seven RIGHTs stop at tab 5, so the tab index is held in
		// range, not wrapped.
		tap(LEFT);
		assertEquals(0, GameScreen.subMenu);
		for (int i = 0; i < 7; i++) {
			tap(RIGHT);
		}
		assertEquals(5, GameScreen.subMenu);
		tap(LEFT);
		tap(FIRE);
		assertEquals(4, GameScreen.subMenu);
		assertEquals(0, GameScreen.menuPage);
		// RSK backs out one level at a time: first menuPage goes to -1, then screenMode goes to -1
		// and play resumes.
		tap(RSK);
		assertEquals(-1, GameScreen.menuPage);
		tap(RSK);
		assertEquals(-1, GameScreen.screenMode);
		frames(20);
		assertTrue(hero.posY > y);
	}

	@Test
	public void statsAndSkillLevelsAreShown() {
		newGame();
		tap(LSK);
		assertEquals(0, GameScreen.subMenu);
		// The area must change once gold is set to 987, so the money readout is taken from
		// hero.gold on each paint.
		int[] before = moneyPixels();
		GameScreen.hero.gold = 987;
		assertFalse(Arrays.equals(before, moneyPixels()));
		assertNull(GameCanvas.lastError);
		tap(RIGHT);
		tap(RIGHT);
		tap(RIGHT);
		tap(FIRE);
		// Skill levels are set after the skill page opens, and each drawn() call repaints them
		// into the labels.
		Fighter.skillLevels[1] = 2;
		Fighter.skillLevels[6] = 3;
		assertTrue(drawn().indexOf("幻影斩击（2级)") >= 0);
		tap(RIGHT);
		assertTrue(drawn().indexOf("护佑 （3级)") >= 0);
		tap(FIRE);
		// Five DOWNs then one UP ending on 2 means the selection stopped at 3 rather than
		// wrapping.
		for (int i = 0; i < 5; i++) {
			tap(DOWN);
		}
		tap(UP);
		assertEquals(2, GameScreen.selectedSlot);
		tap(RSK);
		tap(RSK);
		assertEquals(-1, GameScreen.menuPage);
	}

	@Test
	public void socketingAStoneSwapsItAndChangesTheStat() {
		newGame();
		Fighter hero = GameScreen.hero;
		// Ten stones 1002..1011 plus 1013 go into the bag. Socketing 1002 in place of the starting
		// 1001 must add 3 attack and return 1001 to the bag.
		for (int id = 1002; id <= 1011; id++) {
			GameCanvas.inventory.addItem(id, 1);
		}
		GameCanvas.inventory.addItem(1013, 1);
		int attack = hero.getAttack();
		openTab(1);
		tap(RIGHT); // socket 1 lists the magic defence stones only
		assertEquals(1013, GameScreen.slots[0].getItemId());
		assertNull(GameScreen.slots[1]);
		tap(LEFT);
		tap(FIRE);
		tap(FIRE);
		assertEquals(1002, Fighter.equip[0].getItemId());
		assertEquals(attack + 3, hero.getAttack());
		assertTrue(GameCanvas.inventory.hasItem(1001, 1));
		assertFalse(GameCanvas.inventory.hasItem(1002, 1));
		// page 2 scrolls one row: its first row is slots 8..15 (1003..1011, 1001 packed)
		tap(FIRE);
		tap(DOWN);
		tap(DOWN);
		assertEquals(1, GameScreen.slotPage);
		assertEquals(0, GameScreen.selectedSlot);
		String text = drawn();
		// The tooltip's x is taken 3 px left of slot 8's name. A 165-px-wide box starting there
		// must fit inside the 240-px screen.
		int at = text.indexOf(GameScreen.slots[8].getDisplayName() + "@");
		assertTrue(text, at >= 0);
		int x = Integer.parseInt(text.substring(text.indexOf('@', at) + 1, text.indexOf('|', at))) - 3;
		assertTrue("tooltip at " + x, x >= 0 && x + 165 <= 240);
		// FIRE sockets slot 8, stone 1011, which must put attack 30 above its value before any
		// socketing.
		tap(FIRE);
		assertEquals(1011, Fighter.equip[0].getItemId());
		assertEquals(attack + 30, hero.getAttack());
	}

	@Test
	public void bagUsesAPotionAndDiscardsAChosenNumber() {
		newGame();
		Fighter hero = GameScreen.hero;
		// At health 10 the potion's heal is visible. FIRE twice reaches page 2, and FIRE again
		// opens page 3 with the item's description.
		hero.health = 10;
		openTab(2);
		tap(FIRE);
		tap(FIRE);
		assertEquals(2, GameScreen.menuPage);
		tap(FIRE);
		assertEquals(3, GameScreen.menuPage);
		assertTrue(drawn().indexOf(GameCanvas.inventory.getSlot(0).getEquipment().getDescription()) >= 0);
		tap(RSK);
		// Using one potion from the 10 in slot 0 must lift health to 60 and leave 9.
		tap(DOWN);
		tap(FIRE);
		assertEquals(3, GameScreen.menuPage);
		assertEquals(60, hero.health);
		assertEquals(9, GameCanvas.inventory.getSlot(0).amount);
		tap(RSK);
		// Four RIGHTs pick the number to discard, and FIRE must leave 5 of the 9 and return to the
		// grid on page 1.
		tap(DOWN);
		tap(FIRE);
		for (int i = 0; i < 4; i++) {
			tap(RIGHT);
		}
		tap(FIRE);
		assertEquals(1, GameScreen.menuPage);
		assertEquals(5, GameCanvas.inventory.getSlot(0).amount);
	}

	@Test
	public void buffFromTheBagWearsOff() {
		newGame();
		GameCanvas.inventory.addItem(6, 1);
		openTab(2);
		tap(RIGHT);
		tap(RIGHT);
		tap(FIRE);
		tap(RIGHT);
		tap(FIRE);
		// Using item 6 sets hitValue3 to 10 and empties its stack. Moving its start time 61 s back
		// makes the next frame end it.
		tap(DOWN);
		tap(FIRE);
		assertEquals(10, Fighter.hitValue3);
		assertFalse(GameCanvas.inventory.hasItem(6, 1));
		assertEquals(1, GameScreen.menuPage); // the last one used: back to the grid
		Fighter.hitStartTimes[3] -= 61000;
		frame();
		assertEquals(0, Fighter.hitValue3);
	}

	@Test
	public void systemMenuHelpSoundResumeMainMenuAndExit() throws Exception {
		GameView view = new GameView(null);
		newGame();
		openTab(5);
		tap(FIRE);
		// On the help page DOWN turns to control page 1. In the sound setting, RIGHT turns sound
		// on and LEFT turns it off.
		tap(DOWN);
		assertEquals(1, GameScreen.controlPage);
		tap(RSK);
		tap(DOWN);
		tap(FIRE);
		tap(RIGHT);
		assertTrue(GameCanvas.soundEnabled);
		tap(LEFT);
		assertFalse(GameCanvas.soundEnabled);
		tap(RSK);
		tap(DOWN);
		tap(FIRE);
		assertEquals(-1, GameScreen.screenMode);
		// Quitting to the main menu through the confirm page must leave the record store version
		// unchanged, so that path writes no save.
		int version = GameCanvas.recordStore.getVersion(); // any save bumps it
		openTab(5);
		tap(DOWN);
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		tap(RIGHT);
		tap(FIRE);
		assertEquals(0, GameScreen.menuPage);
		tap(FIRE);
		tap(LEFT);
		tap(FIRE);
		assertEquals(2, GameCanvas.state);
		assertEquals(version, GameCanvas.recordStore.getVersion());
		newGame();
		// With running set to true, the exit option must clear it. view.run() must then return and
		// leave DBAgameMidlet.instance null.
		GameView.running = true;
		openTab(5);
		tap(UP);
		for (int i = 0; i < 4; i++) {
			tap(DOWN);
		}
		tap(FIRE);
		tap(RSK);
		assertEquals(0, GameScreen.menuPage);
		tap(FIRE);
		tap(LSK);
		assertFalse(GameView.running);
		view.run();
		assertNull(DBAgameMidlet.instance);
	}
}
