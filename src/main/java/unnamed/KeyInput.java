/*
 * Tracks the state of 27 key slots and short key combinations. handleKey remaps a device code and
 * routes it to onKeyPressed or onKeyReleased, which move a slot between 0 (idle), 1 (held) and 2
 * (released). The press path also compares each code with the previous press and raises combo
 * flags. Game code then polls the static helpers, which read for state 1 and can reset slots to 0,
 * clearing paired slots together. keyStates must be built by initialize or initKeyStates before
 * any key arrives, since every method indexes it directly.
 */
package unnamed;

public class KeyInput {
   /**
    * Time of the last recorded press; it opens the 500 ms window for repeats and combos.
    */
   public static long lastEventTime;
   /**
    * Previous pressed slot, or -100 before the first press.
    */
   private static int lastKeyCode = -100;
   public static byte keyFire;
   public static byte keyCancel;
   public static byte keyMenu;
   static GameCanvas gameLogic;
   public static KeyInput instance;
   /**
    * One state per slot: 0 idle, 1 pressed and not yet consumed, 2 released or consumed.
    */
   private static KeyState[] keyStates;
   /**
    * comboFlagA is set by a repeat of the same slot within 500 ms; comboFlagB to comboFlagG mark
    * the ordered slot pairs tested in onKeyPressed.
    */
   private static boolean comboFlagA;
   private static boolean comboFlagB;
   private static boolean comboFlagC;
   private static boolean comboFlagD;
   private static boolean comboFlagE;
   private static boolean comboFlagF;
   private static boolean comboFlagG;
   /**
    * True from a press of slot 5 or 24 until either is released.
    */
   public static boolean softKeyHeld;

   static {
      keyFire = 9;
      keyCancel = 9;
      keyMenu = 10;
      softKeyHeld = false;
   }

   /**
    * gameLogic copies GameScreen2.gameEngine as it stands at this moment, so calling this before
    * the engine exists leaves it null; initKeyStates also replaces every slot, dropping held keys.
    */
   public static void initialize() {
      instance = new KeyInput();
      gameLogic = GameScreen2.gameEngine;
      initKeyStates();
   }

   /**
    * The instance and fresh key slots are created only on first use.
    */
   public static KeyInput getInstance() {
      if (instance == null) {
         initialize();
      }
      return instance;
   }

   public static void initKeyStates() {
      // Slot count 27 covers the mapped codes 1 to 26; handleKey ignores any code of 27 or more.
      keyStates = new KeyState[27];

      for (int i = 0; i < 27; i++) {
         keyStates[i] = new KeyState();
      }
   }

   /**
    * Zeroes every slot but keeps the combo flags and the last-press record, unlike
    * clearComboFlags.
    */
   public void resetStates() {
      for (byte i = 0; i < 27; i++) {
         if (keyStates[i].state != 0) {
            keyStates[i].state = 0;
         }
      }
   }

   /**
    * Expects a mapped slot number below 27, as handleKey supplies.
    */
   public void onKeyPressed(int keyCode) {
      int code = Math.abs(keyCode);
      if (lastKeyCode == -100) {
         lastKeyCode = code;
         lastEventTime = System.currentTimeMillis();
      } else {
         // A repeat of the same code is not tested when that code is 1, 5, 49, 51 or 53; any other
         // repeat, or a change of key, goes on to the timing checks.
         if (lastKeyCode != code
            || lastKeyCode != 49 && lastKeyCode != 51 && lastKeyCode != 1 && lastKeyCode != 53 && lastKeyCode != 5) {
            if (lastKeyCode == code) {
               if (System.currentTimeMillis() - lastEventTime < 500L) {
                  comboFlagA = true;
               }
            } else if (System.currentTimeMillis() - lastEventTime < 500L) {
               // two different keys pressed within 500 ms form a combo
               if (lastKeyCode != 5 && lastKeyCode != 24 || code != 2 && code != 20) {
                  // Example: slot 5 ('5', raw 53), then slot 2 ('2', raw 50) 300 ms later fails
                  // the outer test, so comboFlagB is set. Slot 5 or 24 followed by 4 or 22 sets C,
                  // by 6 or 23 sets D, and by 8 or 21 sets G. Slot 4 or 22 followed by 6 or 23
                  // sets E, and the reverse order sets F.
                  if (lastKeyCode != 5 && lastKeyCode != 24 || code != 4 && code != 22) {
                     if (lastKeyCode != 5 && lastKeyCode != 24 || code != 6 && code != 23) {
                        if (lastKeyCode != 4 && lastKeyCode != 22 || code != 6 && code != 23) {
                           if (lastKeyCode != 6 && lastKeyCode != 23 || code != 4 && code != 22) {
                              if ((lastKeyCode == 5 || lastKeyCode == 24) && (code == 8 || code == 21)) {
                                 comboFlagG = true;
                              }
                           } else {
                              comboFlagF = true;
                           }
                        } else {
                           comboFlagE = true;
                        }
                     } else {
                        comboFlagD = true;
                     }
                  } else {
                     comboFlagC = true;
                  }
               } else {
                  comboFlagB = true;
               }
            }
         }

         // Every press after the first is recorded whether or not it formed a combo, so a press is
         // only ever compared with the one just before it.
         lastKeyCode = code;
         lastEventTime = System.currentTimeMillis();
      }

      if (code == 5 || code == 24) {
         softKeyHeld = true;
         lastEventTime = System.currentTimeMillis();
      }

      // A held slot stays at 1, and a slot in state 2 goes back to 1, so a fresh press after
      // release counts again.
      synchronized (this) {
         if (keyStates[code].state != 1) {
            keyStates[code].state = 1;
         }
      }
   }

   /**
    * Device codes are remapped before use: 1 to 7 go to slots 20 to 26 and digit characters 48 to
    * 57 go to slots 10 and 1 to 9; any other code passes through unchanged and is ignored unless below 27.
    */
   public void handleKey(boolean press, int keyCode) {
      int code = Math.abs(keyCode);
      // map device key codes onto the key state slots
      switch (code) {
         case 1:
            code = 20;
            break;
         case 2:
            code = 21;
            break;
         case 3:
            code = 22;
            break;
         case 4:
            code = 23;
            break;
         case 5:
            code = 24;
            break;
         case 6:
            code = 25;
            break;
         case 7:
            code = 26;
            break;
         case 48:
            code = 10;
            break;
         case 49:
            code = 1;
            break;
         case 50:
            code = 2;
            break;
         case 51:
            code = 3;
            break;
         case 52:
            code = 4;
            break;
         case 53:
            code = 5;
            break;
         case 54:
            code = 6;
            break;
         case 55:
            code = 7;
            break;
         case 56:
            code = 8;
            break;
         case 57:
            code = 9;
            break;
         default:
            break;
      }

      if (code >= 27) {
         return;
      }

      if (press) {
         this.onKeyPressed(code);
      } else {
         this.onKeyReleased(code);
      }
   }

   /**
    * Only a held slot moves to 2; a slot that was cleared to 0 before release stays at 0.
    */
   public void onKeyReleased(int keyCode) {
      int code = Math.abs(keyCode);
      if (code == 5 || code == 24) {
         softKeyHeld = false;
      }

      synchronized (this) {
         if (keyStates[code].state == 1) {
            keyStates[code].state = 2;
         }
      }
   }

   /**
    * Resets all seven flags and also zeroes every slot, so held keys are dropped as well.
    */
   public static void clearComboFlags() {
      comboFlagA = false;
      comboFlagB = false;
      comboFlagC = false;
      comboFlagD = false;
      comboFlagE = false;
      comboFlagF = false;
      comboFlagG = false;

      for (int i = 0; i < 27; i++) {
         keyStates[i].state = 0;
      }
   }

   /**
    * Slots 5/24, 2/20, 8/21, 4/22 and 6/23 are paired: clearing either member clears both. The
    * given slot is then zeroed itself, which covers unpaired slots such as 25. keyCode must be
    * below 27.
    */
   public static void clearKey(int keyCode) {
      if (keyCode == 5 || keyCode == 24) {
         keyStates[5].state = 0;
         keyStates[24].state = 0;
      }

      if (keyCode == 2 || keyCode == 20) {
         keyStates[2].state = 0;
         keyStates[20].state = 0;
      }

      if (keyCode == 8 || keyCode == 21) {
         keyStates[8].state = 0;
         keyStates[21].state = 0;
      }

      if (keyCode == 4 || keyCode == 22) {
         keyStates[4].state = 0;
         keyStates[22].state = 0;
      }

      if (keyCode == 6 || keyCode == 23) {
         keyStates[6].state = 0;
         keyStates[23].state = 0;
      }

      if (keyStates[keyCode].state != 0) {
         keyStates[keyCode].state = 0;
      }
   }

   /**
    * Reports a press on slot 2 or 20 and, when clear is set, zeroes both; the down, left and right
    * helpers below follow the same pattern with their own pair.
    */
   public static boolean tryUpSkill(boolean clear) {
      if (!isPressed(2) && !isPressed(20)) {
         return false;
      } else {
         if (clear) {
            clearKey(2);
            clearKey(20);
         }

         return true;
      }
   }

   public static boolean tryDownSkill(boolean clear) {
      if (!isPressed(8) && !isPressed(21)) {
         return false;
      } else {
         if (clear) {
            clearKey(8);
            clearKey(21);
         }

         return true;
      }
   }

   public static boolean tryLeftSkill(boolean clear) {
      if (!isPressed(4) && !isPressed(22)) {
         return false;
      } else {
         if (clear) {
            clearKey(4);
            clearKey(22);
         }

         return true;
      }
   }

   public static boolean tryRightSkill(boolean clear) {
      if (!isPressed(6) && !isPressed(23)) {
         return false;
      } else {
         if (clear) {
            clearKey(6);
            clearKey(23);
         }

         return true;
      }
   }

   /**
    * Clearing slot 24 alone is enough, because clearKey also zeroes its partner, slot 5.
    */
   public static boolean trySkillFive(boolean clear) {
      if (!isPressed(24) && !isPressed(5)) {
         return false;
      } else {
         if (clear) {
            clearKey(24);
         }

         return true;
      }
   }

   /**
    * A single-slot check with no partner, like trySkill26, trySkill1, trySkill3 and trySkill7.
    */
   public static boolean trySkill25(boolean clear) {
      if (isPressed(25)) {
         if (clear) {
            clearKey(25);
         }

         return true;
      } else {
         return false;
      }
   }

   public static boolean trySkill26(boolean clear) {
      if (isPressed(26)) {
         if (clear) {
            clearKey(26);
         }

         return true;
      } else {
         return false;
      }
   }

   public static boolean trySkill1(boolean clear) {
      if (isPressed(1)) {
         if (clear) {
            clearKey(1);
         }

         return true;
      } else {
         return false;
      }
   }

   public static boolean trySkill3(boolean clear) {
      if (isPressed(3)) {
         if (clear) {
            clearKey(3);
         }

         return true;
      } else {
         return false;
      }
   }

   public static boolean trySkill7(boolean clear) {
      if (isPressed(7)) {
         if (clear) {
            clearKey(7);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Only the lowest-numbered held slot is moved to 2, so each call consumes at most one press,
    * and isPressed is false for that slot until it is pressed again.
    */
   public static boolean consumePressed() {
      for (byte i = 0; i < keyStates.length; i++) {
         if (keyStates[i].state == 1) {
            keyStates[i].state = 2;
            return true;
         }
      }

      return false;
   }

   /**
    * Fires combo B once: the flag and the slots of both keys are cleared, so isPressed no longer
    * sees either key.
    */
   public static boolean consumeFirstCombo() {
      if (comboFlagB) {
         clearKey(20);
         clearKey(2);
         clearKey(24);
         clearKey(5);
         comboFlagB = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * The same as consumeFirstCombo, for combo G (5 or 24, then 8 or 21).
    */
   public static boolean consumeSecondCombo() {
      if (comboFlagG) {
         clearKey(21);
         clearKey(8);
         clearKey(24);
         clearKey(5);
         comboFlagG = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * True only for state 1; a slot in state 2 reads as not pressed.
    */
   public static boolean isPressed(int keyCode) {
      return keyStates[keyCode].state == 1;
   }
}
