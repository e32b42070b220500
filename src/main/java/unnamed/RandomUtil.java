/*
 * Static helpers for random numbers, decimal digits and a scan of border tiles on the map layer
 * held in Effects. A single Random, seeded with the current time at class load, serves chance,
 * randomInRange and pickRandom.
 */
package unnamed;

import java.util.Random;

public class RandomUtil implements AnimationIds {
   public static Random rng;
   public static boolean seeded;

   public static boolean hasTileInArea(int[] area, int tile) {
      // x2 and y2 are exclusive: the cells run from x1 / 16 to (x2 - 1) / 16.
      int cols = (area[2] - 1) / 16 - area[0] / 16 + 1;
      // Example: area {0, 0, 48, 48} gives 3 columns and 3 rows. Rows 0 and 2 test columns 0 to 2
      // and row 1 tests columns 0 and 2, eight cells in all.
      int rows = (area[3] - 1) / 16 - area[1] / 16 + 1;

      for (int row = 0; row < rows; row++) {
         // inner rows only check the first and last column
         int step = 1;
         if (row > 0 && row < rows - 1 && cols > 1) {
            step = cols - 1;
         }

         for (int col = 0; col < cols; col += step) {
            int index = area[0] / 16
               + area[1] / 16 * Effects.mapWidth
               + (col + row * Effects.mapWidth);
            if (index >= 0 && index < Effects.mapLayer.length && Effects.mapLayer[index] == tile) {
               return true;
            }
         }
      }

      return false;
   }

   public static int digitCount(int value) {
      return String.valueOf(value).length();
   }

   /**
    * Position 1 is the units digit: digitAt(4721, 2) takes power 100, 4721 % 100 = 21, and 21 / 10
    * = 2. Position 0 also gives the units digit, because powerOf returns the base for exponents
    * below 2.
    */
   public static int digitAt(int value, int position) {
      if (position >= 0) {
         int power = powerOf(10, (byte)position);
         return value % power / (power / 10);
      } else {
         throw new Error("不可能");
      }
   }

   public static int powerOf(int base, byte exponent) {
      int result = base;
      byte i = 1;

      while (true) {
         if (i >= exponent) {
            return result;
         }

         result *= base;
         i++;
      }
   }

   public static boolean chance(int percent) {
      return Math.abs(rng.nextInt()) % 100 < percent;
   }

   /**
    * The result lies in [min, max); an empty or reversed range returns -1.
    */
   public static int randomInRange(int min, int max) {
      return max <= min ? -1 : min + Math.abs(rng.nextInt()) % (max - min);
   }

   /**
    * An empty array makes the index -1, so the access throws.
    */
   public static int pickRandom(short[] values) {
      return values[randomInRange(0, values.length)];
   }

   static {
      rng = new Random(System.currentTimeMillis());
      seeded = false;
   }
}
