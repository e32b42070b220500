package unnamed;

import java.io.IOException;

/**
 * Scripted waves from stage record 6: groups laid out like the actor script (a count byte, then
 * little-endian 16-bit values), each led by its wave id. acquire builds a wave, give queues it,
 * and process adds one actor to the world every 3 frames while the world is held.
 */
public class MonsterPool {
	public static Actor[] actors = new Actor[20];
	public static int count;
	private static short[] waveIds = new short[0];
	private static short[][] groups;
	private static int queued, next, frames;

	/** Also loads the sprites the waves need, as markNeededSprites does for the script. */
	public static void load(byte[] record6) throws IOException {
		reset();
		int n = 0;
		// The first pass only counts groups. Each group takes its count byte plus two bytes per
		// value.
		for (int i = 0; i < record6.length; i += 1 + 2 * record6[i]) {
			n++;
		}
		waveIds = new short[n];
		groups = new short[n][20];
		PackReader.open("/1");
		for (int g = 0, i = 0; g < n; g++) {
			int size = record6[i++];
			waveIds[g] = -1;
			for (int k = 0; k < size; k++) {
				// The low byte is masked and the high byte kept signed, so values span
				// -32768..32767.
				short v = (short)((record6[i++] & 0xFF) + (record6[i++] << 8));
				if (k == 0) {
					// A group holding only its id gets wave id -1.
					waveIds[g] = size > 1 ? v : -1;
				} else {
					// Values after the id shift down one slot, so groups[g][0] is the actor type
					// and must lie in 0..99.
					groups[g][k - 1] = v;
				}
			}
			if (AnimationIds.animationByType[groups[g][0]] != -1) {
				GameCanvas.loadCachedSprite(AnimationIds.animationByType[groups[g][0]]);
			}
		}
		PackReader.close();
	}

	public static void reset() {
		for (int i = 0; i < actors.length; i++) {
			actors[i] = null;
		}
		count = queued = next = frames = 0;
	}

	/** Builds the actors of wave id (classes as in GameCanvas.loadScript) and returns the first. */
	public static Actor acquire(int id) {
		// Starts again from slot 0 on every call, overwriting the previous wave's actors.
		count = 0;
		// At most 20 actors, the length of actors. Matching groups beyond that are dropped.
		for (int g = 0; g < waveIds.length && count < actors.length; g++) {
			if (waveIds[g] != id) {
				continue;
			}
			short[] v = groups[g];
			// Types 25..40 and 60..64 fall through to a plain Actor.
			if (v[0] < 25) {
				actors[count++] = new Fighter(v);
			} else if (40 < v[0] && v[0] < 60) {
				actors[count++] = new Unit(v);
			} else if (65 <= v[0] && v[0] < 100) {
				actors[count++] = new TriggerEvent(v);
			} else {
				actors[count++] = new Actor(v);
			}
		}
		return count > 0 ? actors[0] : null;
	}

	/** Queues the wave that acquire built; null (no such wave) queues nothing. */
	public static void give(Actor first) {
		if (first != null) {
			queued = count;
			next = frames = 0;
		}
	}

	public static boolean hasTasks() {
		return next < queued;
	}

	public static void process() {
		// Adds an actor on calls 0, 3, 6 and so on, so a 7-actor wave takes 19 calls. Callers
		// check hasTasks first, or next runs past the queue.
		if (frames++ % 3 == 0) {
			GameScreen.addMonster(actors[next++]);
		}
	}
}
