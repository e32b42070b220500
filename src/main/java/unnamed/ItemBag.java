/*
 * Keeps the player's quest entries in 50 fixed slots and moves each entry through numbered states.
 * Entries are added once per data id and looked up by id, category or target value. tryAdvance
 * advances an entry when a kill or pickup matches it, and tryAutoUse turns an entry into a drop;
 * both apply the same stage, difficulty and prerequisite gates. clear() must run before any other
 * method, because the slot array is created only there.
 */
package unnamed;

public class ItemBag implements AnimationIds {

	private Quest[] items;

	public ItemBag() {
		// Loads the task definitions up front. The slot array itself is not created until clear()
		// runs.
		TaskRegistry.loadTasks();
	}

	/**
	 * 清空背包物品
	 */
	public void clear() {
		if (items != null) {
			items = null;
		}
		// Every call replaces all slots with 50 empty ones, dropping every entry held.
		items = new Quest[50];
	}

	/**
	 * 取的物品個數
	 */
	public int count() {

		int size = 0;
		for (short i = 0; i < items.length; i++) {
			if (items[i] != null)
				size++;
		}
		return size;

	}

	public Quest[] getItems() {
		return items;
	}

	public Quest findByItemId(short itemId) {

		for (short i = 0; i < items.length; i++) {

			if (items[i] == null) {
				continue;
			}

			if (items[i].getData().getId() == itemId) {
				return items[i];
			}
		}
		return null;

	}

	/**
	 * 是否成功新增
	 * 
	 * @param quest
	 * @return
	 */
	public boolean add(Quest quest) {

		// The first pass rejects a quest whose data id is already held, so adding the same task
		// again returns false and changes nothing.
		for (short i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			if (items[i].getData().getId() == quest.getData().getId()) {
				return false;
			}
		}

		for (short i = 0; i < items.length; i++) {
			if (items[i] == null) {
				items[i] = quest;

				// Type 4 entries start directly in state 2, skipping state 1, where tryAdvance
				// would count them.
				if (items[i].getData().getType() == 4) {
					items[i].state = 2;
				}
				return true;
			}
		}
		// Reached only when all 50 slots are full.
		return false;
	}

	/**
	 * Matches on getPrice() == category. It counts first and fills second, so the result has
	 * exactly one element per match and is empty, not null, when nothing matches.
	 */
	public Quest[] getByCategory(short category) {

		int count = 0;
		for (short i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			if (items[i].getData().getPrice() == category) {
				++count;
			}
		}

		Quest[] result = new Quest[count];

		int index = 0;
		for (short i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			if (items[i].getData().getPrice() == category) {
				result[index++] = items[i];
			}
		}
		return result;
	}

	public Quest findByKind(short npcId, byte maxState) {

		for (short i = 0; i < items.length; i++) {
			if (items[i] == null) {
				continue;
			}
			// Matches the first entry in a state at or below maxState, so in slot order, not by best
			// fit.
			if (items[i].getData().getEffectValue() == npcId && items[i].state <= maxState) {
				return items[i];
			}
		}
		return null;

	}

	/**
	 * Returns the first entry for id whose state is exactly 2, unlike findByKind, which also
	 * accepts lower states.
	 */
	public Quest findUsable(short id) {
		for (short i = 0; i < items.length; i++) {

			if (items[i] == null) {
				continue;
			}
			if (items[i].getData().getEffectValue() == id && items[i].state == 2) {
				return items[i];
			}
		}
		return null;
	}

	/**
	 * 嘗試前進道具狀態
	 * 
	 * @param monsterType
	 * @param target
	 * @return
	 */
	public boolean tryAdvance(int monsterType, int target) {
		// Only entries in state 1 are considered. The first entry to reach its goal is set to
		// state 2, stamps GameScreen.questReadyTime and ends the call with true, so at most one
		// entry completes per call.
		for (int i = 0; i < items.length; i++) {

			if (items[i] == null) {
				continue;
			}
			if (items[i].state != 1) {

				continue;
			}

			// A monsterType of -1 never matches, so a target-only call skips this branch.
			if ((items[i].getData().getStartTurn() == monsterType) && monsterType != -1) {

				// In the kill-count branch, each matching call adds one to progress. With useCount
				// 3, the third qualifying call lifts progress to 3, which is clamped and completes
				// the entry.
				if (items[i].progress < items[i].getData().getUseCount()) {
					// Gate shared by every branch: a mapId of -1 allows any stage; otherwise it
					// must equal GameCanvas.stage.
					if (items[i].getData().getMapId() != -1) {
						if (GameCanvas.stage != items[i].getData().getMapId())
							continue;
					}

					// A grade of -1 allows any difficulty; otherwise the grade must not exceed
					// difficulty plus one, so with difficulty 1, grades up to 2 pass.
					if (items[i].getData().getGrade() != -1) {
						if (items[i].getData().getGrade() > (GameCanvas.difficulty + 1))
							continue;
					}

					short prerequisiteId = items[i].getData().getPrerequisiteId();
					Quest prerequisite = findByItemId(prerequisiteId);
					// The prerequisite must be in the bag and in state 3; an id of -1 means none
					// is required.
					if (prerequisiteId != -1) {
						if (prerequisite == null) {
							continue;
						}
						if (prerequisite.state != 3) {
							continue;
						}
					}

					items[i].progress++;

					if (items[i].progress >= items[i].getData().getUseCount()) {
						items[i].progress = (byte) items[i].getData().getUseCount();
						GameScreen.questReadyTime = System.currentTimeMillis();
						items[i].state = 2;

						return true;
					}

				}

			}
			else if ((items[i].getData().getTargetItemId() == target) && target != -1) {

				GameCanvas.inventory.getSlot(target);

				if (items[i].getData().getMapId() != -1) {
					if (GameCanvas.stage != items[i].getData().getMapId())
						continue;
				}

				if (items[i].getData().getGrade() != -1) {
					if (items[i].getData().getGrade() > (GameCanvas.difficulty + 1))
						continue;
				}

				short prerequisiteId = items[i].getData().getPrerequisiteId();
				Quest prerequisite = findByItemId(prerequisiteId);
				if (prerequisiteId != -1) {
					if (prerequisite == null) {
						continue;
					}
					if (prerequisite.state != 3) {
						continue;
					}
				}

				// The collect branch needs at least one of target in the inventory, then an amount
				// at least equal to the rarity value.
				if (GameCanvas.inventory.hasItem(target, 1)) {
					Item itm = GameCanvas.inventory.getSlot(target);
					if (itm.amount >= items[i].getData().getRarity()) {
						// The item amount is overwritten with the rarity value. It is not
						// reduced by that amount.
						itm.amount = (short) items[i].getData().getRarity();
						GameScreen.questReadyTime = System.currentTimeMillis();
						items[i].state = 2;

						return true;
					}
				}

			}
			else if ((items[i].getData().getDuration() == target) && target != -1) {

				GameCanvas.inventory.getSlot(target);

				if (items[i].getData().getMapId() != -1) {
					if (GameCanvas.stage != items[i].getData().getMapId())
						continue;
				}

				if (items[i].getData().getGrade() != -1) {
					if (items[i].getData().getGrade() > (GameCanvas.difficulty + 1))
						continue;
				}

				short prerequisiteId = items[i].getData().getPrerequisiteId();
				Quest prerequisite = findByItemId(prerequisiteId);
				if (prerequisiteId != -1) {
					if (prerequisite == null) {
						continue;
					}
					if (prerequisite.state != 3) {
						continue;
					}
				}

				if (GameCanvas.inventory.hasItem(target, 1)) {
					Item itm = GameCanvas.inventory.getSlot(target);
					// Counts one more than is held. For example, cost 5 passes with amount 4.
					if (itm.amount + 1 >= items[i].getData().getCost()) {
						itm.amount = (short) items[i].getData().getCost();
						GameScreen.questReadyTime = System.currentTimeMillis();
						items[i].state = 2;

						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Looks for state-1 entries of type 3 whose itemClass is monsterType or -1 and that pass the
	 * same stage, grade and prerequisite gates. Each such entry gets its own roll. The first to
	 * roll below 6 spawns its target item at x, y and that id is returned; otherwise the result is
	 * -1.
	 */
	public int tryAutoUse(int monsterType, int x, int y) {
		for (int m = 0; m < items.length; m++) {
			if (items[m] == null) {
				continue;
			}

			if (items[m].state != 1) {
				continue;
			}
			if (items[m].getData().getType() == 3
					&& (items[m].getData().getItemClass() == monsterType || items[m].getData().getItemClass() == -1)) {

				if (items[m].getData().getMapId() != -1) {
					if (GameCanvas.stage != items[m].getData().getMapId())
						continue;
				}
				if (items[m].getData().getGrade() != -1) {
					if (items[m].getData().getGrade() > (GameCanvas.difficulty + 1))
						continue;
				}
				short prerequisiteId = items[m].getData().getPrerequisiteId();
				Quest prerequisite = findByItemId(prerequisiteId);

				if (prerequisiteId != -1) {
					if (prerequisite == null) {
						continue;
					}
					if (prerequisite.state != 3) {
						continue;
					}

				}
				if (RandomUtil.randomInRange(0, 10) < 6) {
					Actor.spawnDrop(items[m].getData().getTargetItemId(), x, y);
					return items[m].getData().getTargetItemId();
				}
			}
		}
		return -1;
	}
}
