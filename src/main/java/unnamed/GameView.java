package unnamed;

import com.db2.DBAgameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that owns the game loop thread. Each frame runs logic, then repaints and waits for the
 * paint to finish before timing and sleeping.
 */
public class GameView extends Canvas implements Runnable {

	private Thread thread;
	GameScreen2 game = new GameScreen2(AnimationIds.viewWidth, AnimationIds.viewHeight);
	public static boolean running = true;

	public GameView(Display display) {
		setFullScreenMode(true);
	}

	public void run() {

		while (GameView.running) {
			long startTime = System.currentTimeMillis();
			game.runFrame();
			game.updateGame();

			repaint();
			serviceRepaints();
			long executionTime = System.currentTimeMillis() - startTime;
			if (GameScreen2.running) {
				// Sleeps only for what is left of the frameMillis frame budget. A frame that overran
				// gets no sleep, and nothing is carried over to later frames.
				if (executionTime < GameScreen2.frameMillis) {
					try {
						Thread.sleep(GameScreen2.frameMillis - executionTime);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			// Measured from the frame start and includes the sleep, so this is the real frame
			// period. For example, 50 ms gives tickCount 1000 / 50 = 20.
			int frameTime = (int) (System.currentTimeMillis() - startTime);
			// A frame shorter than 1 ms measures 0, and this check keeps that from dividing by
			// zero. tickCount keeps its last value in that case.
			if (frameTime != 0) {
				GameScreen2.tickCount = 1000 / frameTime;
			}

			// A frame with more than 15 s of work is treated as a stall, and the engine is paused.
			if (executionTime > 15000) {
				GameScreen2.gameEngine.pause();
			}
		}
		// Reached once running is cleared, so ending the loop also exits the midlet, unless
		// exit() already ran and cleared instance.
		if (DBAgameMidlet.instance != null) {
			DBAgameMidlet.instance.exit();
		}
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void keyPressed(int key) {
		game.pressKey(key);
	}

	protected void keyReleased(int key) {
		game.releaseKey(key);
	}

	public void paint(Graphics g) {
		game.paintGame(g);
	}

	public void hideNotify()
	{
		GameScreen2.gameEngine.pause();

	}

	public void startThread() {
		// Repeated calls never start a second loop thread.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

}
