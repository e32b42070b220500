package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;

import com.db2.DBAgameMidlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator set up headless (memory record store) once per JVM, and the game's
 * own GameScreen2 stepped frame by frame as GameView's loop does.
 */
public abstract class GameHarness {
	/**
	 * Raw key codes passed to pressKey. Digit keys are passed as their chars, such as '3'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
	static String lastRequest;
	private static Common emulator;
	protected DBAgameMidlet midlet;
	protected GameScreen2 game;
	protected Graphics g;

	@Before
	public void boot() throws Exception {
		// Built once per JVM and shared by every test. Game statics also persist between tests,
		// which is why toStage resets some of them.
		if (emulator == null) {
			emulator = new Common(new EmulatorContext() {
				final DisplayComponent display = new NoUiDisplayComponent();
				final InputMethod input = new J2SEInputMethod();
				final DeviceDisplay device = new J2SEDeviceDisplay(this);
				final FontManager fonts = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return display; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return device; }
				public FontManager getDeviceFontManager() { return fonts; }
				// Game resources come from the test classpath.
				public java.io.InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
				// Records the URL and reports the request as not handled.
				public boolean platformRequest(String url) { lastRequest = url; return false; }
			});
			// "--rms memory" keeps saves in memory, so each JVM run starts with an empty record
			// store.
			emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		// Each test gets a fresh midlet and screen at 240x320, the size AnimationIds uses.
		g = Image.createImage(240, 320).getGraphics();
		midlet = new DBAgameMidlet();
		game = new GameScreen2(240, 320);
	}

	/**
	 * Same order as one loop pass: run, update, paint. Painting every frame also exercises the
	 * draw code.
	 */
	void frame() {
		game.runFrame();
		game.updateGame();
		game.paintGame(g);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/**
	 * One frame with the key down and one after release, so the game sees both edges.
	 */
	void tap(int key) {
		game.pressKey(key);
		frame();
		game.releaseKey(key);
		frame();
	}

	/** Holds FIRE past the 1 s charge and lets go: the hero's skill 26 when energy allows. */
	void chargeSkill() {
		game.pressKey(FIRE);
		frames(15);
		// Shifting lastEventTime back 1.1 s crosses the charge threshold without stepping a second
		// of frames.
		KeyInput.lastEventTime -= 1100;
		frames(2);
		game.releaseKey(FIRE);
	}

	/** Steps frames until the state is reached, failing after a bound. */
	void until(int state) {
		// 2000 frames bounds a state change that never comes.
		for (int i = 0; i < 2000 && GameCanvas.state != state; i++) {
			frame();
		}
		org.junit.Assert.assertEquals(state, GameCanvas.state);
	}

	void toMainMenu() {
		tap(RSK);
		until(2);
		frame();
	}

	void newGame() {
		toMainMenu();
		tap(FIRE);
		until(5);
		frames(5);
	}

	/** New game, RSK skips stage 0, then the stage-1 exit's advance() leads on to the town. */
	void toTown() {
		newGame();
		tap(RSK);
		until(5);
		org.junit.Assert.assertEquals(1, GameCanvas.stage);
		// Calls advance() directly rather than walking to the exit.
		GameScreen2.gameEngine.advance();
		until(5);
		frames(3);
		org.junit.Assert.assertEquals(2, GameCanvas.stage);
	}

	void walkTo(int x) {
		int key = GameScreen.hero.posX < x ? RIGHT : LEFT;
		game.pressKey(key);
		// Stops within 6 px of the target, or after 200 frames if blocked.
		for (int i = 0; i < 200 && Math.abs(GameScreen.hero.posX - x) > 6; i++) {
			frame();
		}
		game.releaseKey(key);
		frames(3);
	}

	/** Enters a stage the way the stage select does: difficulty, stage, save, loading state 4. */
	Fighter toStage(int s, int difficulty) {
		// A new screen on every call. The statics a test may carry over are reset below.
		game = new GameScreen2(240, 320);
		GameCanvas.logoFrame = 0;
		// statics a test may leave (a dialog or the revive prompt still up)
		GameScreen.reviveDialog = DialogPlayer.started = GameCanvas.needsReload = false;
		newGame();
		GameCanvas.lastError = null;
		GameCanvas.difficulty = (byte) difficulty;
		GameCanvas.stage = s;
		// Saving before state 4 lets the loading step read this difficulty and stage.
		GameScreen2.gameEngine.saveGame();
		GameCanvas.setState((short) 4);
		until(5);
		frames(3);
		return GameScreen.hero;
	}

	/** LSK in play, RIGHT to the tab, FIRE enters it. */
	void openTab(int tab) {
		tap(LSK);
		for (int i = 0; i < tab; i++) {
			tap(RIGHT);
		}
		tap(FIRE);
		org.junit.Assert.assertEquals(tab, GameScreen.subMenu);
		org.junit.Assert.assertEquals(0, GameScreen.menuPage);
	}
}
