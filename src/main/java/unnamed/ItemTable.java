/*
 * Reads the prop and equipment tables from packed data files into static arrays and serves them to
 * the rest of the game. Each loader opens pack /1 to load the icon sprites it needs, closes the
 * pack, parses its .tbd stream record by record and then drops the sprites. Props are also split
 * into two smaller lists by kind. findById searches props first, then equipment.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class ItemTable {

	private static Equipment[] propTable;
	private static Equipment[] typeZeroItems;
	private static Equipment[] typeTwoItems;

	private static EnhanceStone[] equipTable;

	/**
	 * Props load before equipment, and findById needs both arrays in place.
	 */
	public static void loadAll() {
		loadProps();
		loadEquips();
	}



	public static Equipment[] getConsumables() {
		return typeZeroItems;
	}

	private static void loadProps() {
		int id = -1;
		long requiredLevel = -1;
		String name = null;
		String desc = null;
		Image icon = null;
		byte price = -1;
		int consumeType = -1;
		int stage = -1;
		short buyPrice = -1;
		short compoundKey2 = -1;
		short gearThreshold = -1;
		short attackPower = 0;
		short armorValue = 0;
		short sprint = 0;
		short hp = 0;
		try {

			PackReader.open("/1");
			GameCanvas.loadCachedSprite(29);

			PackReader.close();
			DataInputStream in3 = GameCanvas.resources.openDataStream("/text/Prop.tbd");
			// The stream starts with a record count, then each record's fields in a fixed order,
			// so the reads must match the file layout exactly.
			int propSize = in3.readInt();
			propTable = new Equipment[propSize];

			typeZeroItems = new Equipment[32];
			typeTwoItems = new Equipment[24];
			for (int i = 0; i < propSize; i++) {
				id = in3.readInt();
				name = in3.readUTF();
				price = in3.readByte();
				consumeType = in3.readByte();
				stage = in3.readByte();
				attackPower = in3.readShort();
				armorValue = in3.readByte();
				sprint = in3.readByte();
				hp = in3.readShort();
				requiredLevel = in3.readShort();
				// These three values are stored as ints in the file and narrowed to short here.
				buyPrice = (short) in3.readInt();
				gearThreshold = (short) in3.readInt();
				compoundKey2 = (short) in3.readInt();
				desc = in3.readUTF();
				if (consumeType != -1 && stage != -1) {
					// The icon frame is consumeType * 3 + stage, so consumeType 2 at stage 1 picks
					// frame 7.
					icon = GameCanvas.sprites[29].images[0][consumeType * 3 + stage];
				}
				propTable[i] = new Equipment(id, name, desc, icon, price, attackPower, armorValue, sprint, hp, requiredLevel, gearThreshold, buyPrice, compoundKey2);
				propTable[i].kind = ItemKind.KIND_BASIC;
			}
			in3.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// g fills the kind-0 list and a fills the kind-2 list, both in table order. Other kinds
		// are not listed.
		int a = 0;
		int g = 0;
		for (short u = 0; u < propTable.length; ++u) {
			
			switch (propTable[u].getKind()) {
			case 0:
				typeZeroItems[g] = propTable[u];
				g++;
				break;
			case 1:
				break;
			case 2:
				typeTwoItems[a] = propTable[u];
				a++;
				break;
			case 3:
				break;
			case 4:
				break;
			}
		}
		// Drops the icon sheet once the icons are taken from it, so only the chosen Image objects
		// stay referenced.
		GameCanvas.sprites[29] = null;
	}

	public static Equipment[] getSpecialItems() {
		return typeTwoItems;
	}

	public static EnhanceStone[] getEquips() {
		return equipTable;
	}

	public static void loadEquips() {
		short id = -1;
		String name = null;
		String desc = null;
		Image icon = null;
		byte level = -1;
		int stage = -1;
		int consumeType = -1;
		short attack = 0;
		short armor = 0;
		short hit = 0;
		short dodge = 0;
		try {
			PackReader.open("/1");
			GameCanvas.loadCachedSprite(30);
			GameCanvas.loadCachedSprite(31);
			GameCanvas.loadCachedSprite(32);
			GameCanvas.loadCachedSprite(33);
			PackReader.close();
			DataInputStream in3 = GameCanvas.resources.openDataStream("/text/Equip.tbd");
			int equipSize = in3.readInt();
			equipTable = new EnhanceStone[equipSize];
			for (int i = 0; i < equipSize; i++) {
				id = in3.readShort();
				name = in3.readUTF();
				stage = in3.readByte();
				consumeType = in3.readByte();
				level = in3.readByte();
				attack = in3.readShort();
				armor = in3.readShort();
				hit = in3.readShort();
				dodge = in3.readShort();
				desc = in3.readUTF();
				if (stage != -1 && consumeType != -1) {
					// level picks the sheet (1 uses sprite 33, 2 uses 31, 3 uses 30, 4 uses 32),
					// and the frame is stage * 6 + consumeType, so stage 1 with consumeType 2
					// gives frame 8.
					switch (level) {
					case 1:
						icon = GameCanvas.sprites[33].images[0][stage * 6 + consumeType];
						break;
					case 2:
						icon = GameCanvas.sprites[31].images[0][stage * 6 + consumeType];
						break;
					case 3:
						icon = GameCanvas.sprites[30].images[0][stage * 6 + consumeType];
						break;
					case 4:
						icon = GameCanvas.sprites[32].images[0][stage * 6 + consumeType];
						break;
					}
				}
				equipTable[i] = new EnhanceStone(id, name, icon, level, attack, armor, hit, dodge, desc);
				equipTable[i].kind = ItemKind.KIND_ADVANCED;
			}
			in3.close();
			GameCanvas.sprites[30] = null;
			GameCanvas.sprites[31] = null;
			GameCanvas.sprites[32] = null;
			GameCanvas.sprites[33] = null;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Both table types are returned as ItemKind. A prop id hides an equal equipment id, because
	 * props are searched first.
	 */
	public static ItemKind findById(long id) {
		for (int m = 0; m < propTable.length; m++) {
			if (propTable[m] != null && propTable[m].getItemId() == id)
				return propTable[m];
		}
		for (int m = 0; m < equipTable.length; m++) {
			if (equipTable[m] != null && equipTable[m].getItemId() == id)
				return equipTable[m];
		}
		return null;
	}
}
