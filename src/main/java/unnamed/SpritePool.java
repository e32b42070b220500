/*
 * A concrete SpriteContainer that adds no members, so it can be instantiated.
 */
package unnamed;

public class SpritePool extends SpriteContainer {
}
