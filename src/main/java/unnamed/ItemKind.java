/*
 * Carries a kind byte; the constants give 0 for basic and 1 for advanced.
 */
package unnamed;

public class ItemKind {

	public byte kind;
	public static byte KIND_BASIC = 0;
	public static byte KIND_ADVANCED = 1;

	public ItemKind() {

	}

}
