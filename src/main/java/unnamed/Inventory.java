package unnamed;

/**
 * The hero's bag: a fixed number of slots, one stack per item id.
 */
public class Inventory {
	private Item[] slots;

	public Inventory(int size) {
		slots = new Item[size];
	}

	/** The live slot array. */
	public Item[] getSlots() {
		return slots;
	}

	/**
	 * Adds n of the item: onto its stack if there is one, else into the first free slot. False when
	 * the bag is full or the id is unknown.
	 */
	public boolean addItem(long id, int n) {
		// An existing stack always takes the amount, even when every slot is full. amount is a
		// short, so += narrows silently past 32767.
		Item item = getSlot(id);
		if (item != null) {
			item.amount += n;
			return true;
		}
		ItemKind found = ItemTable.findById(id);
		if (found == null) {
			return false;
		}
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				// Stones become kind-0 entries. Any other kind found is cast to Equipment and
				// becomes kind 1.
				if (found instanceof EnhanceStone) {
					slots[i] = new Item((byte) 0, null, (EnhanceStone) found);
				} else {
					slots[i] = new Item((byte) 1, (Equipment) found, null);
				}
				// The (short) cast truncates counts over 32767.
				slots[i].amount = (short) n;
				return true;
			}
		}
		return false;
	}

	/** Takes n from the item's stack; the slot empties at 0. False if fewer than n are held. */
	public boolean removeItem(long id, int n) {
		// Only the first matching slot is looked at. Asking for n of 0 succeeds and changes
		// nothing.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].getItemId() == id) {
				if (slots[i].amount < n) {
					return false;
				}
				slots[i].amount -= n;
				// An exhausted stack frees its slot, so addItem can reuse it.
				if (slots[i].amount <= 0) {
					slots[i] = null;
				}
				return true;
			}
		}
		return false;
	}

	/** First slot holding the id, or null. */
	public Item getSlot(long id) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].getItemId() == id) {
				return slots[i];
			}
		}
		return null;
	}

	public boolean hasItem(long id, int n) {
		Item item = getSlot(id);
		return item != null && item.amount >= n;
	}

	/**
	 * The items of one kind, packed to the front of a new array as long as the bag. Stones (kind 0)
	 * match on stone kind, any stone when category < 0; equipment (kind 1) on equipment kind.
	 */
	public Item[] getItems(byte kind, byte category) {
		// Entries after the last match stay null.
		Item[] result = new Item[slots.length];
		int n = 0;
		for (int i = 0; i < slots.length; i++) {
			Item item = slots[i];
			if (item == null || item.getType() != kind) {
				continue;
			}
			// The "any" wildcard (category < 0) applies to stones only. Equipment must match its
			// kind exactly.
			if (kind == 0 ? (category < 0 || item.getStone().getKind() == category) : item.getEquipment().getKind() == category) {
				result[n++] = item;
			}
		}
		return result;
	}

	public void clear() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = null;
		}
	}
}
