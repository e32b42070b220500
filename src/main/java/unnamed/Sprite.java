/*
 * Abstract base holding the six int geometry fields every sprite subclass inherits.
 */
package unnamed;

public abstract class Sprite {
   public int originX, originY, offsetX, offsetY, width, height;
}
