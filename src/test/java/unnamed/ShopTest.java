package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The shops (NPC 12, 14, 15) and the skill trainer (NPC 10) in the town. */
public class ShopTest extends GameHarness {

	/** The town, with money as earned from kills. */
	private void toTown(int money) {
		toTown();
		GameScreen.hero.gold = money;
	}

	/** Walks to the NPC and takes row 'row' of its menu. */
	private void open(int x, int row) {
		walkTo(x);
		tap(FIRE);
		for (int i = 0; i < row; i++) {
			tap(DOWN);
		}
		tap(FIRE);
	}

	private int amount(long id) {
		Item item = GameCanvas.inventory.getSlot(id);
		return item == null ? 0 : item.amount;
	}

	@Test
	public void buyChargesThePriceShown() {
		toTown(100);
		open(280, 1); // consumables
		assertEquals(6, GameScreen.screenMode);
		int potions = amount(0);
		tap(FIRE);
		assertEquals(1, GameScreen.buyResult);
		// The consumable's price comes from getLevelRequired: 10 here, so 100 becomes 90.
		assertEquals(100 - ItemTable.getConsumables()[0].getLevelRequired(), GameScreen.hero.gold);
		assertEquals(90, GameScreen.hero.gold);
		assertEquals(potions + 1, amount(0));
		tap(FIRE); // dismisses "您已经购买"
		tap(RSK);
		open(360, 1); // stones
		tap(RIGHT);
		tap(FIRE);
		// The stone's price comes from getPower.
		assertEquals(90 - ItemTable.getEquips()[1].getPower(), GameScreen.hero.gold);
		assertEquals(1, amount(1002));
		tap(FIRE);
		tap(RSK);
		open(440, 1); // special items
		tap(FIRE);
		// 50 is left after the stone, so the stone cost 40.
		assertEquals(50 - ItemTable.getSpecialItems()[0].getLevelRequired(), GameScreen.hero.gold);
		assertEquals(1, amount(32));
		tap(FIRE);
		tap(RSK);
		assertEquals(-1, GameScreen.screenMode);
	}

	@Test
	public void buyIsRefusedWithTooLittleMoney() {
		toTown(5);
		open(280, 1);
		int potions = amount(0);
		tap(FIRE);
		assertEquals(2, GameScreen.buyResult); // "您无法购买"
		assertEquals(5, GameScreen.hero.gold);
		assertEquals(potions, amount(0));
		tap(FIRE);
		GameScreen.hero.gold = 100; // money enough, but no free bag slot
		// 40 items fill every free slot in the bag.
		for (int id = 13; id < 53; id++) {
			GameCanvas.inventory.addItem(id, 1);
		}
		tap(RIGHT);
		tap(FIRE);
		assertEquals(2, GameScreen.buyResult);
		assertEquals(100, GameScreen.hero.gold);
		// A full bag refuses the buy: no gold is taken and no item is added.
		assertEquals(0, amount(1));
		tap(FIRE);
		tap(RSK);
	}

	@Test
	public void sellCreditsTheListedValue() {
		toTown(0);
		GameCanvas.inventory.clear();
		GameCanvas.inventory.addItem(0, 3);
		GameCanvas.inventory.addItem(1001, 1);
		GameCanvas.inventory.addItem(56, 1); // the task item
		open(360, 2);
		assertEquals(7, GameScreen.screenMode);
		tap(FIRE);
		// The sell value comes from getSlot.
		assertEquals(ItemTable.getConsumables()[0].getSlot(), GameScreen.hero.gold);
		assertEquals(2, amount(0));
		tap(RIGHT);
		tap(FIRE);
		// The potion sold for 5, so the gold is 5 plus the stone's getDefense.
		assertEquals(5 + ItemTable.getEquips()[0].getDefense(), GameScreen.hero.gold);
		assertEquals(0, amount(1001));
		tap(RIGHT);
		tap(FIRE); // task items are not sold
		assertEquals(15, GameScreen.hero.gold);
		assertEquals(1, amount(56));
	}

	@Test
	public void trainerRaisesTheChosenSkill() {
		toTown(100);
		open(120, 1);
		assertEquals(8, GameScreen.screenMode);
		int rose = Fighter.skillLevels[0], piety = Fighter.skillLevels[5];
		tap(UP); // the cursor opens on row 1 (the menu row taken)
		tap(FIRE);
		assertEquals(rose + 1, Fighter.skillLevels[0]);
		// Skill 0's level costs 50, so 100 becomes 50.
		assertEquals(50, GameScreen.hero.gold);
		for (int i = 0; i < 5; i++) {
			tap(DOWN); // 4 rows shown: the list scrolls to skill 5
		}
		// The skill index is the scroll offset plus the visible row.
		assertEquals(5, GameScreen.scrollOffset + GameScreen.selectedIndex);
		tap(FIRE);
		assertEquals(piety + 1, Fighter.skillLevels[5]);
		// Skill 5's level costs 30. The next one costs 40, more than the 20 left.
		assertEquals(20, GameScreen.hero.gold);
		tap(FIRE); // 40 gold needed now
		assertEquals(piety + 1, Fighter.skillLevels[5]);
		tap(RSK);
		assertEquals(-1, GameScreen.screenMode);
	}
}
