/*
 * Stores one equipment item's data, fixed by the constructor and handed out through getters, with
 * getKind reporting the subtype byte just as EnhanceStone reports its statKind.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Equipment extends ItemKind{
	private int itemId;
	/**
	 * The constructor always overwrites these with whatever it is passed, null included.
	 */
	private String name=null;
	private String description=null;
	private Image icon;
	private byte subtype;
	private short attack;
	private short defense;
	private short price;
	
	private short weight;
	private long timestamp;
	private short slot;
	private short levelRequired;
	private short maxStack;
	
	/**
	 * Many parameters share the short type, so a caller that swaps two of them still compiles and
	 * silently stores values in the wrong fields; arguments must follow this exact order.
	 */
	public Equipment( int itemId,String name,String description,Image icon,
			byte subtype,
			short attack,
			short defense,
			short price,
			
			short weight,
			long timestamp,
			short slot,
			short levelRequired,
			
			short maxStack){
		this.itemId=itemId;
		this.name=name;
		this.description=description;
		this.icon=icon;
		this.subtype=subtype;
		this.attack=attack;
		this.defense=defense;
		this.price=price;
		
		this.weight=weight;
		this.timestamp=timestamp;
		this.slot=slot;
		this.levelRequired=levelRequired;
		
		this.maxStack=maxStack;
	}


	public int getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}


	public String getDescription() {
		return description;
	}


	public Image getIcon() {
		return icon;
	}


	/**
	 * Returns the subtype byte of this equipment.
	 */
	public byte getKind() {
		return subtype;
	}

	public short getDefense() {
		return defense;
	}

	public short getPrice() {
		return price;
	}


	public short getWeight() {
		return weight;
	}

	public long getTimestamp() {
		return timestamp;
	}


	public short getSlot() {
		return slot;
	}


	public short getLevelRequired() {
		return levelRequired;
	}


	public short getMaxStack() {
		return maxStack;
	}


	
}
