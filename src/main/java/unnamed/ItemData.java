/*
 * Holds one task or item definition, filled once through the constructor and read through getters.
 * isUsable checks the record's prerequisite and level requirement against the live bag in
 * GameCanvas.itemTable and the hero's level.
 */
package unnamed;

public class ItemData implements AnimationIds {

	private short id;
	private String name;
	private byte type;
	private boolean stackable;
	private short mapId;// -1為全域
	private byte grade;// -1為全域
	private short prerequisiteId;// -1為全域
	private short requiredFlag;// 要求等級 -1為全域
	/**
	 * Used by ItemBag.getByCategory as the category key.
	 */
	private short price;
	private String iconName;
	private short minLevel;
	private short soundId;
	/**
	 * Matched against an npc or event id by the bag's findByKind and findUsable.
	 */
	private short effectValue;
	private String effectText;
	private short maxLevel;
	private short cooldown;
	private int attackBonus;
	private short defenseBonus;
	private short hpBonus;
	/**
	 * Compared with monsterType in the kill-count branch of ItemBag.tryAdvance.
	 */
	private int startTurn;
	private String iconText;
	private int useCount;// 累積使用數為終值
	/**
	 * duration names the inventory item checked by the third branch of tryAdvance, and cost is the
	 * amount that branch needs.
	 */
	private int duration;
	private int cost;
	private int itemClass;// -1為全部類別
	private int targetItemId;
	private int rarity;
	private String description;

	/**
	 * Arguments follow this parameter order, not the field order above. For example, soundId comes
	 * right after minLevel, and prerequisiteId comes near the end.
	 */
	public ItemData(short id, String name, byte type, boolean stackable, short price, String iconName, short minLevel,
			short soundId, short effectValue, String effectText, short maxLevel, short cooldown, int attackBonus,
			short defenseBonus, short hpBonus, int startTurn, String iconText, int useCount, int duration, int cost, int itemClass,
			int targetItemId, int rarity, short prerequisiteId, short requiredFlag, short mapId, byte grade, String description) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.stackable = stackable;
		this.price = price;
		this.iconName = iconName;
		this.minLevel = minLevel;
		this.effectValue = effectValue;
		this.effectText = effectText;
		this.maxLevel = maxLevel;
		this.attackBonus = attackBonus;
		this.defenseBonus = defenseBonus;
		this.hpBonus = hpBonus;
		this.startTurn = startTurn;
		this.iconText = iconText;
		this.useCount = useCount;
		this.duration = duration;
		this.cost = cost;
		this.itemClass = itemClass;
		this.targetItemId = targetItemId;
		this.rarity = rarity;
		this.prerequisiteId = prerequisiteId;
		this.requiredFlag = requiredFlag;
		this.mapId = mapId;
		this.grade = grade;
		this.soundId = soundId;
		this.cooldown = cooldown;
		this.description = description;

	}

	public short getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public byte getType() {
		return type;
	}

	public boolean isStackable() {
		return stackable;
	}

	public short getPrice() {
		return price;
	}

	public short getEffectValue() {
		return effectValue;
	}

	public String getEffectText() {
		return effectText;
	}

	public int getAttackBonus() {
		return attackBonus;
	}

	public short getDefenseBonus() {
		return defenseBonus;
	}

	public short getHpBonus() {
		return hpBonus;
	}

	public int getStartTurn() {
		return startTurn;
	}

	public String getIconName() {
		return iconText;
	}

	public int getUseCount() {
		return useCount;
	}

	public int getDuration() {
		return duration;
	}

	public int getCost() {
		return cost;
	}

	public int getItemClass() {
		return itemClass;
	}

	public int getTargetItemId() {
		return targetItemId;
	}

	public int getRarity() {
		return rarity;
	}

	public short getPrerequisiteId() {
		return prerequisiteId;
	}

	public short getRequiredFlag() {
		return requiredFlag;
	}

	public short getMapId() {
		return mapId;
	}

	public byte getGrade() {
		return grade;
	}

	public String getDescription() {
		return description;
	}

	public short getMinLevel() {
		// The stored value is one-based and this returns it zero-based, so a stored 5 gives 4.
		return (short) (minLevel - 1);
	}

	public short getSoundId() {
		return soundId;
	}

	public short getMaxLevel() {
		// Same one-based to zero-based shift as getMinLevel.
		return (short) (maxLevel - 1);
	}

	public short getCooldown() {
		return cooldown;
	}

	/**
	 * Starts true and can only be cleared. A prerequisite id other than -1 requires that entry in
	 * the bag in state 3. A requiredFlag other than -1 requires the hero's level to be at least
	 * that value. If either check fails, the result is false.
	 */
	public boolean isUsable() {
		boolean usable = true;
		if (prerequisiteId != -1) {
			// 檢查道具使用順序
			Quest prerequisite = GameCanvas.itemTable.findByItemId(prerequisiteId);
			if (prerequisite != null) {
				if (prerequisite.state != 3) {
					usable = false;
				}
			} else {
				usable = false;
			}
		}

		if (requiredFlag != -1) {
			if (GameScreen.hero.level < requiredFlag) {
				usable = false;
			}
		}
		return usable;
	}

}
