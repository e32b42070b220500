/*
 * Gives a Sprite ten child slots and a count of used slots that starts at zero.
 */
package unnamed;

public abstract class SpriteContainer extends Sprite {
   public Sprite[] spriteSlots;
   public int spriteCount;

   public SpriteContainer() {
      this.spriteCount = 0;
      this.spriteSlots = new Sprite[10];
   }
}
