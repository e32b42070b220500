/*
 * Tests saving at the town save point, restoring after a simulated restart, the continue entry
 * with no save, the stage-select locks, the per-group difficulty record and the kill and time
 * limits that end a stage. The helpers drive the game frame by frame: arrive steps until a stage
 * is loaded and in state 5, stand puts the hero at an x and lets triggers run, record reads the
 * leading ints of save record 1, and describe flattens the whole hero state into one string so a
 * restored game can be compared against the saved one in a single assert.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;

public class SaveTest extends GameHarness {

	/** A restarted game has no combo flags left from the previous test's keys. */
	@Before
	public void freshKeys() {
		KeyInput.clearComboFlags();
	}

	/** Steps until the stage is loaded and playing. */
	private void arrive(int stage) {
		// Bounded at 2000 frames so a stage that never loads fails at the assertEquals below
		// instead of hanging the run.
		for (int i = 0; i < 2000 && !(GameCanvas.stage == stage && GameCanvas.state == 5); i++) {
			frame();
		}
		assertEquals(stage, GameCanvas.stage);
		until(5);
		frames(5);
	}

	private void stand(int x) {
		GameScreen.hero.posX = x;
		frames(3);
	}

	/** New game, RSK skips stage 0, the stage-1 exit zone advances to the town. */
	void toTown() {
		newGame();
		tap(RSK);
		arrive(1);
		stand(600);
		arrive(2);
	}

	private int[] record(int n) throws Exception {
		// Record 1 is read as big-endian ints; a record shorter than 4 * n bytes makes readInt
		// throw, which fails the test.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.recordStore.getRecord(1)));
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			v[i] = in.readInt();
		}
		return v;
	}

	private static String describe() {
		Fighter h = GameScreen.hero;
		// Every one of the four equip slots must hold an item, since each is dereferenced; empty
		// bag slots print as "-" and null quests are skipped.
		StringBuffer s = new StringBuffer(h.level + " " + h.gold + " " + h.experience + " |");
		for (int i = 0; i < 4; i++) {
			s.append(" " + Fighter.equip[i].getItemId() + "/" + Fighter.equip[i].tier + "/" + Fighter.equip[i].amount);
		}
		s.append(" | " + Arrays.toString(Fighter.skillLevels) + Arrays.toString(Fighter.perkLevels) + " |");
		Item[] slots = GameCanvas.inventory.getSlots();
		for (int i = 0; i < slots.length; i++) {
			s.append(slots[i] == null ? " -" : " " + slots[i].getType() + ":" + slots[i].getItemId() + "x" + slots[i].amount + "t" + slots[i].tier);
		}
		Quest[] q = GameCanvas.itemTable.getItems();
		for (int i = 0; i < q.length; i++) {
			if (q[i] != null) {
				s.append(" q" + q[i].getData().getId() + "/" + q[i].state + "/" + q[i].progress);
			}
		}
		return s.append(" " + Fighter.timedHintShown + Fighter.killHintShown + Fighter.stage2HintShown).toString();
	}

	@Test
	public void savePointHealsSavesAndShowsNotice() throws Exception {
		toTown();
		GameScreen.hero.health = 5;
		GameScreen.hero.gold = 321;
		GameScreen.saveTime = 0;
		stand(600);
		// Standing at 600 in the town arms trigger target 73, which the FIRE below runs.
		assertEquals(73, TriggerEvent.pendingTarget);
		tap(FIRE);
		assertEquals(GameScreen.hero.maxHealth, GameScreen.hero.health);
		// Passes only if the save stamp is less than 2000 ms old.
		assertTrue(GameScreen.saveTime + 2000L > System.currentTimeMillis());
		// The record starts with the stage, 2 here, and carries the gold, 321, as its third int.
		assertArrayEquals(new int[] {2, 1, 321}, record(3));
	}

	@Test
	public void savedGameContinuesAfterRestart() throws Exception {
		toTown();
		Fighter h = GameScreen.hero;
		h.level = 7;
		h.gold = 999;
		h.experience = 55;
		Fighter.equip[2] = new Item((byte) 0, null, (EnhanceStone) ItemTable.findById(1025L));
		Fighter.equip[2].tier = 2;
		Fighter.skillLevels[3] = 4;
		Fighter.perkLevels[1] = 2;
		GameCanvas.inventory.addItem(1003L, 2);
		GameCanvas.inventory.getSlot(1003L).tier = 3;
		GameCanvas.inventory.addItem(5L, 4);
		Quest q = new Quest(TaskRegistry.findTask((short) 2));
		q.state = 2;
		q.progress = 1;
		GameCanvas.itemTable.add(q);
		// These flags are set opposite to the values the restart below writes, so matching strings
		// prove they came from the save and not from defaults.
		Fighter.timedHintShown = true;
		Fighter.killHintShown = false;
		stand(600);
		tap(FIRE);
		String saved = describe();

		// Restart: the statics a new JVM would not have, then new game classes.
		Fighter.equip = new Item[4];
		Arrays.fill(Fighter.skillLevels, (byte) 0);
		Arrays.fill(Fighter.perkLevels, (byte) 0);
		Fighter.timedHintShown = false;
		Fighter.killHintShown = true;
		Fighter.stage2HintShown = false;
		// Constructing a new game clears the hero, as the assert below checks.
		game = new GameScreen2(240, 320);
		assertNull(GameScreen.hero);
		toMainMenu();
		tap(DOWN);
		tap(FIRE);
		arrive(2);
		assertEquals(saved, describe());
	}

	@Test
	public void continueWithoutSaveShowsNoSavePage() throws Exception {
		// An RMS store opened several times needs as many closes, and deleteRecordStore fails on
		// an open store, so it is closed until it reports not open.
		try {
			while (true) {
				GameCanvas.recordStore.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
		}
		try {
			RecordStore.deleteRecordStore("gamesave");
		} catch (Exception e) {
		}
		game = new GameScreen2(240, 320);
		assertFalse(GameCanvas.hasSave);
		toMainMenu();
		tap(DOWN);
		tap(FIRE);
		frames(3);
		// With no save, continue stays on the main menu (state 2), showing page 1 for entry 1.
		assertEquals(2, GameCanvas.state);
		assertEquals(1, GameScreen.menuPage);
		assertEquals(1, GameScreen.selectedIndex);
		tap(LSK);
		assertEquals(0, GameScreen.menuPage);
		assertEquals(2, GameCanvas.state);
	}

	@Test
	public void stageSelectChecksLevelAndDifficulty() throws Exception {
		toTown();
		// The gold is checked again at the end: entering a stage costs nothing.
		GameScreen.hero.gold = 77;
		stand(700);
		tap(FIRE);
		assertEquals(1, GameScreen.screenMode);
		tap(DOWN); // stage 4 needs level 5
		tap(FIRE);
		assertTrue(GameScreen.levelLocked);
		tap(FIRE);
		assertFalse(GameScreen.levelLocked);
		tap(UP);
		// RIGHT raises the difficulty; the LEFT below returns to difficulty 0 before entering.
		tap(RIGHT); // difficulty 1 needs difficulty 0 cleared
		tap(FIRE);
		assertTrue(GameScreen.harderLocked);
		tap(FIRE);
		tap(LEFT);
		tap(FIRE);
		arrive(3);
		assertEquals(0, GameCanvas.difficulty);
		// Entering a stage saves it, so the record now starts with 3.
		assertEquals(3, record(1)[0]);
		assertEquals(77, GameScreen.hero.gold);
	}

	@Test
	public void dungeonPortalRecordsDifficultyInItsGroup() throws Exception {
		toTown();
		byte[] want = new byte[4];
		// Stage 5 maps to group 5 / 3 - 1 = 0 with difficulty 5 % 3 = 2, and stage 14 to group 3
		// with difficulty 2; each records 2 + 1 = 3, giving {3, 0, 0, 3}.
		int[] stages = {5, 14}; // groups stage / 3 - 1: 0 and 3
		for (int k = 0; k < stages.length; k++) {
			int s = stages[k];
			GameCanvas.stage = s;
			GameCanvas.difficulty = (byte) (s % 3);
			// State 4 loads whatever stage GameCanvas.stage names.
			GameCanvas.setState((short) 4);
			arrive(s);
			stand(920);
			tap(FIRE);
			arrive(2);
			// Keeps the highest difficulty cleared per group, stored plus one so that 0 means none
			// cleared.
			want[s / 3 - 1] = (byte) Math.max(want[s / 3 - 1], s % 3 + 1);
			assertArrayEquals("stage " + s, want, Fighter.perkLevels);
		}
	}

	@Test
	public void killsAndTimeEndStages() throws Exception {
		toTown();
		GameCanvas.stage = 4;
		GameCanvas.setState((short) 4);
		arrive(4);
		// 50 kills ends stage 4 and returns to the town.
		GameCanvas.killCount = 50;
		arrive(2);
		GameCanvas.stage = 5;
		GameCanvas.setState((short) 4);
		arrive(5);
		// Moving the start stamp back by more than 480000 ms ends stage 5 on time.
		GameCanvas.startTime -= 480001L;
		arrive(2);
	}

	@Test
	public void stageZeroRskSkipsOnlyInPlay() throws Exception {
		newGame();
		stand(90);
		assertTrue(DialogPlayer.started);
		// While a dialog runs, RSK does not skip the stage.
		tap(RSK);
		assertEquals(0, GameCanvas.stage);
		while (DialogPlayer.started) {
			tap(FIRE);
		}
		// LSK opens the menu (mode 0) and RSK closes it without leaving stage 0; only an RSK in
		// plain play skips, saving stage 1.
		tap(LSK);
		assertEquals(0, GameScreen.screenMode);
		tap(RSK);
		assertEquals(-1, GameScreen.screenMode);
		assertEquals(0, GameCanvas.stage);
		tap(RSK);
		arrive(1);
		assertEquals(1, record(1)[0]);
	}
}
