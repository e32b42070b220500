/*
 * Tests start-up and the main menu: the sound prompt (state 1), whose RSK turns sound off and LSK
 * on before the logo (state 7) leads to the main menu (state 2), plus startApp running the game on
 * its own thread, the help and about pages, the two confirm pages that end the midlet, pausing on
 * hideNotify, the digit and arrow keys, and a menu key combo that must not carry into play. Most
 * tests step frames by hand through the harness; only the startApp test polls a live loop thread.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.db2.DBAgameMidlet;

public class StartTest extends GameHarness {

	/** The logo's frame counter is static: each test's logo starts from frame 0 again. */
	@Before
	public void logoFromStart() {
		GameCanvas.logoFrame = 0;
	}

	/** Main menu, DOWN to the entry, FIRE opens its page. */
	private void open(int entry) {
		toMainMenu();
		for (int i = 0; i < entry; i++) {
			tap(DOWN);
		}
		tap(FIRE);
		assertEquals(entry, GameScreen.selectedIndex);
		assertEquals(1, GameScreen.menuPage);
	}

	@Test
	public void soundPromptLogoAndMainMenu() {
		GameView view = new GameView(null);
		assertEquals(1, GameCanvas.state);
		// RSK at the prompt turns sound off and moves to the logo; the prompt is then restored to
		// try LSK with a press held across one frame.
		tap(RSK);
		assertFalse(GameCanvas.soundEnabled);
		assertEquals(7, GameCanvas.state);
		GameCanvas.setState((short) 1);
		view.keyPressed(LSK);
		frame();
		view.keyReleased(LSK);
		assertTrue(GameCanvas.soundEnabled);
		assertEquals(7, GameCanvas.state);
		frames(5);
		assertEquals(7, GameCanvas.state);
		until(2);
		frame();
		// Nine DOWNs leave the cursor on entry 6, so it stops at the last entry rather than
		// wrapping; two UPs give 4.
		for (int i = 0; i < 9; i++) {
			tap(DOWN);
		}
		assertEquals(6, GameScreen.selectedIndex);
		tap(UP);
		tap(UP);
		assertEquals(4, GameScreen.selectedIndex);
		tap(FIRE);
		assertEquals(1, GameScreen.menuPage);
	}

	/** Polls while the game's own loop thread runs, for at most 20 s. */
	private void await(int state) throws InterruptedException {
		for (int i = 0; i < 400 && GameCanvas.state != state; i++) {
			Thread.sleep(50);
		}
		assertEquals(state, GameCanvas.state);
	}

	@Test
	public void startAppShowsGameViewWhoseThreadRunsTheGame() throws Exception {
		// startApp is protected in MIDlet, so it is called by reflection.
		java.lang.reflect.Method start = DBAgameMidlet.class.getDeclaredMethod("startApp");
		start.setAccessible(true);
		// Set before starting so the loop thread keeps running until the test clears it.
		GameView.running = true;
		start.invoke(midlet);
		java.lang.reflect.Field canvas = DBAgameMidlet.class.getDeclaredField("canvas");
		canvas.setAccessible(true);
		GameView view = (GameView) canvas.get(midlet);
		for (int i = 0; i < 400 && GameScreen2.tickCount == 0; i++) {
			Thread.sleep(50); // until the loop has run a frame
		}
		assertEquals(1, GameCanvas.state);
		// Keys are sent from the test thread while the game thread handles them, so the state is
		// polled rather than stepped.
		view.keyPressed(RSK);
		await(7);
		view.keyReleased(RSK);
		await(2);
		// Clearing the flag ends the loop, after which the instance is cleared; this waits up to 5
		// s for that.
		GameView.running = false;
		for (int i = 0; i < 100 && DBAgameMidlet.instance != null; i++) {
			Thread.sleep(50);
		}
		assertNull(DBAgameMidlet.instance);
	}

	@Test
	public void helpAndAboutPagesFlipAndLskGoesBack() {
		open(3);
		tap(DOWN);
		assertEquals(1, GameScreen.controlPage);
		tap(UP);
		assertEquals(0, GameScreen.controlPage);
		tap(LSK);
		assertEquals(0, GameScreen.menuPage);
		open(4);
		assertEquals(0, GameScreen.pageIndex);
		tap(DOWN);
		tap(DOWN);
		assertEquals(2, GameScreen.pageIndex);
		// The about pages wrap: from 2, three UPs go 1, 0, then 3.
		tap(UP);
		tap(UP);
		tap(UP);
		assertEquals(3, GameScreen.pageIndex);
		tap(LSK);
		assertEquals(0, GameScreen.menuPage);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void moreGamesOpensTheUrlAndQuits() {
		open(5);
		tap(RSK);
		assertEquals(0, GameScreen.menuPage);
		assertNull(lastRequest);
		GameView.running = true;
		open(5);
		// LSK confirms: the request is recorded and the midlet ends, which the flag set above lets
		// the test observe.
		tap(LSK);
		assertEquals("http://wap.portal.example/game?cpId=CP_ID&contentID=CONTENT_ID", lastRequest);
		assertFalse(GameView.running);
		assertNull(DBAgameMidlet.instance);
	}

	@Test
	public void exitConfirmEndsTheMidlet() {
		GameView.running = true;
		open(6);
		tap(RSK);
		assertEquals(0, GameScreen.menuPage);
		assertTrue(GameView.running);
		open(6);
		tap(LSK);
		assertFalse(GameView.running);
		assertNull(DBAgameMidlet.instance);
	}

	@Test
	public void hideNotifyPausesUntilFire() {
		GameView view = new GameView(null);
		newGame();
		Fighter hero = GameScreen.hero;
		view.hideNotify();
		assertTrue(GameCanvas.paused);
		int x = hero.posX;
		game.pressKey(RIGHT);
		frames(10);
		game.releaseKey(RIGHT);
		// While paused, arrow keys do not move the hero, LSK opens no menu and render returns
		// false; only FIRE resumes.
		tap(LSK);
		assertTrue(GameCanvas.paused);
		assertEquals(x, hero.posX);
		assertEquals(-1, GameScreen.screenMode);
		assertFalse(GameScreen2.gameEngine.render(g));
		tap(FIRE);
		assertFalse(GameCanvas.paused);
		assertTrue(GameScreen2.gameEngine.render(g));
	}

	@Test
	public void upAndDownFollowTheArrowsAndStarHashAreIgnored() {
		newGame();
		tap('*');
		tap('#');
		openTab(5);
		tap(DOWN);
		tap(DOWN);
		tap(DOWN);
		tap(UP);
		assertEquals(2, GameScreen.selectedIndex);
		GameCanvas.setState((short) 2);
		frame();
		tap('*');
		tap('#');
		// Key code 56 moves like DOWN and 50 like UP; the asserts show '8' and DOWN reaching row
		// 2, then '2' going back one row.
		tap(56); // 8 = down
		tap(DOWN);
		assertEquals(2, GameScreen.selectedIndex);
		tap(50); // 2 = up
		assertEquals(1, GameScreen.selectedIndex);
	}

	@Test
	public void fireThenDownInMenusCastsNoSkillInPlay() {
		open(3);
		tap(DOWN); // FIRE then DOWN within 500 ms is the 福音风车 combo
		tap(LSK);
		tap(FIRE);
		until(5);
		frames(5);
		Fighter hero = GameScreen.hero;
		assertEquals(48, hero.posX);
		assertFalse(DialogPlayer.started);
		openTab(5);
		tap(DOWN);
		tap(DOWN);
		// FIRE here closes the menu; the hero left at 48 with full energy shows no skill was cast.
		tap(FIRE);
		assertEquals(-1, GameScreen.screenMode);
		frames(5);
		assertEquals(48, hero.posX);
		assertEquals(hero.maxEnergy, hero.energy);
	}
}
