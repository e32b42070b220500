/*
 * Holds one enhancement stone's data, set once by the constructor and read back through getters;
 * getBonusText turns statKind and value into a display string.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Immutable enhancement stone; statKind chooses which stat the bonus text names.
 */
public class EnhanceStone extends ItemKind {
	private int itemId;
	private String name;
	private Image icon;
	private byte statKind;
	private short level;
	private short power;
	private short defense;
	private short value;
	private String label;

	public EnhanceStone(int itemId, String name, Image icon, byte statKind,
			short level, short power, short defense, short value, String label) {
		this.itemId = itemId;
		this.name = name;
		this.icon = icon;
		this.statKind = statKind;
		this.level = level;//unused
		this.power = power;
		this.defense = defense;
		this.value = value;
		this.label = label;
	}

	public int getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public Image getIcon() {
		return icon;
	}

	public byte getKind() {
		return statKind;
	}

	public short getPower() {
		return power;
	}

	public short getDefense() {
		return defense;
	}

	public short getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Kinds 1 to 4 name physical attack, magic defense, magic attack and physical defense, so kind
	 * 3 with value 15 gives 魔攻+15. Any other kind returns null, which callers must handle.
	 */
	public String getBonusText() {
		switch (statKind) {
		case 1:
			return "物攻+" + String.valueOf(value);
		case 2:
			return "魔防+" + String.valueOf(value);
		case 3:
			return "魔攻+" + String.valueOf(value);
		case 4:
			return "物防+" + String.valueOf(value);
		}
		return null;
	}
}
