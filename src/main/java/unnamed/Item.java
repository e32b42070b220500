package unnamed;

/**
 * One bag or socket entry: kind 0 is an enhancement stone, kind 1 an equipment/prop.
 */
public class Item {
	private static final String[] TIER_NAMES = { "普通的", "优秀的", "精良的", "史诗的" };

	private byte kind;
	private Equipment equipment;
	private EnhanceStone stone;
	/** Stack size. */
	public short amount = 1;
	/** Rarity 0..3 (drawn green/blue/purple for 1..3). */
	public byte tier;

	public Item(byte kind, Equipment equipment, EnhanceStone stone) {
		this.kind = kind;
		this.equipment = equipment;
		this.stone = stone;
	}

	public byte getType() {
		return kind;
	}

	public EnhanceStone getStone() {
		return stone;
	}

	public Equipment getEquipment() {
		return equipment;
	}

	public long getItemId() {
		// The kind field is not consulted. A set stone wins, otherwise equipment must be non-null.
		return stone != null ? stone.getItemId() : equipment.getItemId();
	}

	/**
	 * Stat bonus of a socketed stone: the stone's value, raised by half of it per tier.
	 */
	public int getBonus() {
		if (stone == null) {
			return 0;
		}
		// Integer maths. A value of 5 gives 5, 7, 10 and 12 for tiers 0..3.
		return stone.getValue() + stone.getValue() * tier / 2;
	}

	public String getDisplayName() {
		if (stone == null) {
			return equipment.getName();
		}
		// A tier outside 0..3 falls back to the first name rather than throwing.
		return TIER_NAMES[tier < 0 || tier > 3 ? 0 : tier] + stone.getName();
	}
}
