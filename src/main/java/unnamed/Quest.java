package unnamed;

/**
 * A task the hero has taken: its record, its state (1 active, 2 done, 3 handed in) and its kill count.
 */
public class Quest {
	private ItemData data;
	/**
	 * Taking a quest makes it active at once, with no further step.
	 */
	public byte state = 1;
	public byte progress;

	public Quest(ItemData data) {
		this.data = data;
	}

	public ItemData getData() {
		return data;
	}
}
