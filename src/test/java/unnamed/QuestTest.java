package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Dialogs, NPCs, the NPC menu, tasks and the quest log, in the town (stage 2). */
public class QuestTest extends GameHarness {

	/** FIRE on a dialog page, once its 500 ms guard is over (the stamp is moved back). */
	private void page() {
		// A full second back, not just 500 ms, so the guard is over whatever the clock read at the
		// last event.
		GameCanvas.lastEventTime -= 1000;
		frame();
		tap(FIRE);
	}

	/** The monster's own hit path, from the hero, until it dies (a roll can miss). */
	private void kill(int id) {
		Fighter m = (Fighter) GameScreen.findMonsterById(id);
		// At 1 health any hit that lands kills, so the loop only has to outlast missed rolls.
		m.health = 1;
		for (int i = 0; i < 50 && !m.dead; i++) {
			m.receiveAttack(false, GameScreen.hero);
		}
		// If all 50 tries miss, the test fails here rather than later on the quest counts.
		assertTrue(m.dead);
		// The death is handled over the next frames, and the task progress is read only after
		// them.
		frames(3);
	}

	private Quest quest(int id) {
		return GameCanvas.itemTable.findByItemId((short) id);
	}

	@Test
	public void dialogPagesOnAndItsEventRuns() {
		newGame();
		walkTo(90); // stage 0's area trigger: Talk 0..2
		assertTrue(DialogPlayer.started);
		assertEquals("这里是梦境吗？", DialogPlayer.firstLine);
		page();
		assertEquals("亚当", DialogPlayer.entryName);
		page();
		page();
		assertFalse(DialogPlayer.started);
		// RSK skips the rest of stage 0, and play resumes in stage 1.
		tap(RSK);
		until(5);
		walkTo(100); // stage 1's ambush dialog queues zone 9: wave 1 with a red flash
		assertEquals("小心，有魔物埋伏！", DialogPlayer.firstLine);
		// The wave is queued by the dialog's event, so no monster exists before the page is
		// turned.
		assertNull(GameScreen.findMonsterById(104));
		page();
		frames(5);
		assertFalse(DialogPlayer.started);
		assertNotNull(GameScreen.findMonsterById(104));
		assertEquals(2, GameScreen.flashMode);
	}

	@Test
	public void npcsKeepTheirIdsMarkerAndPopup() {
		toTown();
		assertEquals(0, ((TriggerEvent) GameScreen.findMonsterById(11)).questMarker); // "!": tasks on offer
		assertEquals(-1, ((TriggerEvent) GameScreen.findMonsterById(12)).questMarker);
		walkTo(520);
		tap(FIRE); // the villager talks (Talk 3, 4); the dialog's end refreshes every NPC's marker
		assertEquals("村民", DialogPlayer.entryName);
		page();
		assertEquals(4, DialogPlayer.currentIndex);
		page();
		assertFalse(DialogPlayer.started);
		walkTo(200);
		Actor npc = GameScreen.findMonsterById(11);
		// The popup follows the NPC in screen coordinates: its world x minus the camera's x.
		assertEquals(npc.posX - Camera.x, TriggerEvent.popupX);
		assertTrue(TriggerEvent.popupY > 50 && TriggerEvent.popupY < 320); // the box is drawn 50 px above it
	}

	@Test
	public void npcMenuGivesTheRowsTheNpcServes() {
		toTown();
		walkTo(120);
		tap(FIRE);
		assertEquals(2, GameScreen.screenMode);
		assertEquals(2, GameScreen.getPopupOptionCount()); // tasks, learn
		tap(DOWN);
		tap(FIRE);
		assertEquals(8, GameScreen.screenMode);
		tap(RSK);
		walkTo(360);
		tap(FIRE);
		assertEquals(3, GameScreen.getPopupOptionCount()); // tasks, buy, sell
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		assertEquals(7, GameScreen.screenMode);
		tap(RSK);
		walkTo(200);
		tap(FIRE);
		assertEquals(1, GameScreen.getPopupOptionCount()); // tasks only
		tap(FIRE);
		assertEquals(1, GameScreen.menuPage);
	}

	@Test
	public void taskIsAcceptedAdvancedAndHandedIn() {
		toTown();
		walkTo(200);
		tap(FIRE);
		tap(FIRE);
		assertEquals("讨伐魔物", GameScreen.panelItems[0].getName());
		assertEquals("收集魔晶", GameScreen.panelItems[1].getName());
		assertNull(GameScreen.panelItems[2]); // task 3 needs level 2
		// Cleared first, so the check below proves that this accept set the stamp.
		GameScreen.questAcceptTime = 0;
		tap(FIRE);
		assertEquals(1, quest(1).state);
		assertTrue(GameScreen.questAcceptTime > 0); // the accept banner
		assertEquals("请消灭两只魔物。", DialogPlayer.firstLine);
		page();
		tap(RSK);
		walkTo(700); // portal: stage select, FIRE enters stage 3
		tap(FIRE);
		tap(FIRE);
		until(5);
		frames(3);
		assertEquals(3, GameCanvas.stage);
		kill(101);
		assertEquals(1, quest(1).progress);
		// The hero is placed directly, so no other trigger on the way fires.
		GameScreen.hero.posX = 740; // the wave trigger (short of the chest at 780)
		frames(8); // the wave comes one monster each 3 frames
		kill(602);
		assertEquals(2, quest(1).state);
		assertTrue(GameScreen.questReadyTime > 0); // the progress banner
		GameScreen.hero.posX = 920; // exit portal, key 5 back to town
		frames(3);
		tap(FIRE);
		until(5);
		frames(3);
		assertEquals(2, GameCanvas.stage);
		int level = GameScreen.hero.level, exp = GameScreen.hero.experience;
		int potions = GameCanvas.inventory.getSlot(1) == null ? 0 : GameCanvas.inventory.getSlot(1).amount;
		walkTo(200);
		tap(FIRE);
		assertEquals(3, quest(1).state);
		assertEquals("做得好，这是你的报酬。", DialogPlayer.firstLine);
		// A level-up may take the 50 experience, so either change counts as the reward.
		assertTrue(GameScreen.hero.level > level || GameScreen.hero.experience == exp + 50);
		assertEquals(potions + 2, GameCanvas.inventory.getSlot(1).amount);
		// With task 1 handed in, level 2 puts the level-2 task second in the list.
		GameScreen.hero.level = 2;
		assertEquals("讨伐魔物二", TaskRegistry.findAvailableTasks((short) 11)[1].getName());
	}

	@Test
	public void questLogListsAndShowsDetails() {
		toTown();
		walkTo(200);
		for (int i = 0; i < 2; i++) { // accept both tasks
			tap(FIRE);
			tap(FIRE);
			tap(FIRE);
			page();
			tap(RSK);
		}
		// Task 1 is marked done, so its details show the done badge.
		quest(1).state = 3;
		tap(LSK);
		for (int i = 0; i < 4; i++) {
			tap(RIGHT);
		}
		tap(FIRE);
		assertEquals(4, GameScreen.subMenu);
		// Both accepted tasks are listed.
		assertEquals(2, GameScreen.scrollMax);
		tap(DOWN);
		tap(DOWN);
		// Two DOWNs reach index 1: the cursor stops on the last of the 2 rows.
		assertEquals(1, GameScreen.selectedIndex);
		tap(FIRE);
		assertEquals(1, GameScreen.menuPage); // details of task 2
		tap(RSK);
		tap(UP);
		tap(FIRE); // details of task 1, with the done badge
		assertEquals(1, GameScreen.menuPage);
		assertEquals(3, GameCanvas.itemTable.getItems()[GameScreen.selectedIndex].state);
		tap(RSK);
		// Three backs close the details, the list and the menu, and play resumes.
		tap(RSK);
		tap(RSK);
		assertEquals(-1, GameScreen.screenMode);
	}
}
