package unnamed;

/**
 * World position of the screen's top-left corner. The hero scrolls it (Fighter), follow eases it
 * towards centring the hero and plays a requested shake, and clamp keeps it on the map. A non-zero
 * zone (set by area triggers) holds the camera still until recenter.
 */
public class Camera {
	public static int x, y;
	public static byte zone;
	public static boolean shakeRequested;
	private static int shakeTicks, shake;

	public static void follow() {
		// Takes off last frame's shake first, so the easing works on the unshaken position and
		// shakes never add up.
		x -= shake;
		if (zone == 0) {
			// Closes a quarter of the gap per frame: 100 px off becomes 75. Integer division
			// leaves the view up to 3 px short.
			x += (GameScreen.hero.posX - GameScreen2.screenWidth / 2 - x) / 4;
			y += (GameScreen.hero.posY - GameScreen2.screenHeight / 2 - y) / 4;
		}
		if (shakeRequested) {
			shakeRequested = false;
			shakeTicks = 6;
		}
		// Six frames alternating: ticks 6, 4 and 2 give +4, ticks 5, 3 and 1 give -4, then 0.
		shake = shakeTicks > 0 ? (shakeTicks-- % 2 == 0 ? 4 : -4) : 0;
		x += shake;
	}

	/** Keeps the view on the map and stores it in Actor.probeBounds for checkHit. */
	public static void clamp() {
		// Max after min, so a map narrower than the screen pins the view at 0.
		x = Math.max(0, Math.min(x, Effects.pixelWidth - GameScreen2.screenWidth));
		y = Math.max(0, Math.min(y, Effects.pixelHeight - GameScreen2.screenHeight));
		Actor.probeBounds[0] = x;
		Actor.probeBounds[1] = y;
		Actor.probeBounds[2] = x + GameScreen2.screenWidth;
		Actor.probeBounds[3] = y + GameScreen2.screenHeight;
	}

	/** Snaps the hero to the centre of the view and releases the zone. */
	public static void recenter() {
		zone = 0;
		x = GameScreen.hero.posX - GameScreen2.screenWidth / 2;
		y = GameScreen.hero.posY - GameScreen2.screenHeight / 2;
		clamp();
	}

	public static void scroll(int dx, int dy) {
		if (zone == 0) {
			x += dx;
			y += dy;
		}
	}

	public static void clearEffects() {
		shakeRequested = false;
		shakeTicks = 0;
	}
}
