package unnamed;

/**
 * One key slot: 0 idle, 1 held, 2 released after a press.
 */
class KeyState {
   /**
    * Starts at 0, idle, since Java zeroes fields.
    */
   int state;
}
