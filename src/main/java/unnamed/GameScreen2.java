/*
 * Holds one GameCanvas and the screen settings in static fields. The constructor stores the size,
 * sets ready, and creates and initialises the engine. Key events then go to GameCanvas.input, and
 * the update, input and paint calls each forward to the engine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 {
   public static GameCanvas gameEngine;
   public static int screenWidth = 320;
   public static int screenHeight = 240;
   public static boolean ready = false;
   public static int tickCount = 0;
   public static int frameMillis = 80;
   public static Graphics graphics;
   public static boolean running = true;

   public GameScreen2(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      ready = true;
      this.createGame();
   }

   public void pressKey(int keyCode) {
      GameCanvas.input.handleKey(true, keyCode);
   }

   public void releaseKey(int keyCode) {
      GameCanvas.input.handleKey(false, keyCode);
   }

   public void createGame() {
      gameEngine = new GameCanvas();
      gameEngine.init();
   }

   public void updateGame() {
      gameEngine.update();
   }

   public void runFrame() {
      gameEngine.handleInput();
   }

   public void paintGame(Graphics g) {
      // The Graphics passed in is kept in a static field before the engine renders with it.
      graphics = g;
      gameEngine.render(graphics);
   }
}
