/*
 * The constructor does type-specific setup, and update then works against the shared hero in
 * GameScreen and the key state in KeyInput. Type 41 hurts the hero on contact. Types 42 and 45
 * engage on hero contact and let go on the next consumed key press. Type 44 slides when the hero
 * touches it, 47 adds a new Actor through GameScreen.addMonster on a fixed cycle, and 48 drops
 * items from stage-based tables in two phases before removing itself. Expired units skip update
 * entirely, including the movement step.
 */
package unnamed;

/**
 * Map object whose behaviour per frame is chosen by type; all cases end by adding velocity
 * to position.
 */
public class Unit extends Actor {
   /**
    * Timestamp for type 45 (start of its 2000 ms hold) and type 48 (last drop, with drops spaced
    * more than 300 ms apart); it can also be set from outside.
    */
   private long lastActionTime;
   /**
    * Drops made in the current phase of a type 48 unit; stepLimit and secondStepLimit are the
    * counts for phases 0 and 1.
    */
   public byte dropCount;
   public byte stepLimit;
   public byte secondStepLimit;
   public byte phase = 0;
   /**
    * Movement applied in the last update, copied from velocity before it is added to position.
    */
   public int deltaX;
   public int deltaY;
   /**
    * When false, velocity is zeroed after each move, so it lasts only one frame.
    */
   public boolean keepVelocity = true;
   /**
    * Subtype of the last type 48 unit the hero touched while it showed animation 0; -1 until then,
    * and not reset by this class.
    */
   public static int touchedUnitId = -1;
   /**
    * For types 42 and 45, set from hero contact until a consumed key press.
    */
   public boolean engaged;
   /**
    * Facing passed to each Actor that a type 47 unit spawns, read from data[5].
    */
   public int shotFacing;
   /**
    * Frame count within the type 47 spawn cycle.
    */
   public int counter;

   public Unit() {
   }

   public Unit(short[] data) {
      super(data);
      switch (this.type) {
         case 41:
            if (this.getAnimation() == 0) {
               this.setAnimation(2, true);
            } else if (this.getAnimation() == 1) {
               this.setAnimation(3, true);
            }
            break;
         case 42:
         case 45:
            this.setAnimation(0, false);
            this.engaged = false;
            break;
         case 47:
            this.shotFacing = data[5];
            this.setAnimation(0, false);
            this.timer = 3;
            break;
         case 48:
            this.setAnimation(0, true);
            // Zone tier 0 or 2 sets drop limits of 3 and 12, tier 1 removes the unit at once, and
            // other tiers leave both limits at 0.
            switch (LevelData.zoneTiers[GameCanvas.stage]) {
               case 0:
               case 2:
                  this.stepLimit = 3;
                  this.secondStepLimit = 12;
                  break;

               case 1:
                  GameScreen.removeActor(this);
                  break;
            }

            // Difficulty 2 or 3 adds one drop to each phase, giving 4 and 13 on tiers 0 and 2;
            // this also runs for a unit already removed on tier 1.
            switch (GameCanvas.difficulty) {
               case 2:
               case 3:
                  this.stepLimit++;
                  this.secondStepLimit++;
               default:
            }
         default:
      }
   }

   public void update() {
      if (!this.expired) {
         // Bounds are refreshed first because the overlap and point tests below read them.
         this.computeBounds();
         switch (this.type) {
            case 41:
               // Damage repeats on every frame of contact. Example: health 40 falls to 20, then to
               // 0 (still alive, since only a value below 0 sets dead), then to -20.
               if (this.overlapsBody(GameScreen.hero)) {
                  GameScreen.hero.needsSync = true;
                  GameScreen.hero.health -= 20;
                  this.spawnDamageNumber(20, (byte)3);
                  if (GameScreen.hero.health < 0) {
                     GameScreen.hero.dead = true;
                  }
               }
               break;
            case 42:
               if (!this.engaged) {
                  if (this.overlapsBody(GameScreen.hero)) {
                     this.engaged = true;
                     this.setAnimation(0, false);
                     // Vertical velocity is only lowered, to -40; a value already at or below -40
                     // is left as it is.
                     if (GameScreen.hero.velocityY > -40) {
                        GameScreen.hero.velocityY = -40;
                     }

                     GameScreen.hero.onGround = false;
                     GameScreen.hero.stance = 2;
                  }

                  this.timer = 0;
               } else if (KeyInput.consumePressed()) {
                  this.engaged = false;
                  this.timer = 0;
               }
            // Type 42 falls through to this default, which only ends the switch.
            default:
               break;
            case 44:
               if (!this.initialized) {
                  this.moveAndCollide();
               }

               // A touch sets a horizontal speed of 10 in the hero's facing direction; facing 0
               // gives +10.
               if (!GameScreen.hero.isBusy && GameScreen.hero.overlapsEntity(this)) {
                  if (GameScreen.hero.facing == 0) {
                     this.velocityX = (short)10;
                  } else {
                     this.velocityX = (short)-10;
                  }
               }

               // Friction lowers the speed by 1 per frame toward 0 and keeps it within ±10. After
               // contact ends, the movement step alone covers 9, 8, ... 1 units, 45 in all, if
               // nothing else changes velocity.
               if (this.velocityX != 0) {
                  if (this.velocityX > 0) {
                     this.velocityX--;
                  } else {
                     this.velocityX++;
                  }

                  if (this.velocityX > 10) {
                     this.velocityX = (short)10;
                  } else if (this.velocityX < -10) {
                     this.velocityX = (short)-10;
                  }
               }

               // Any vertical motion cancels the horizontal slide.
               if (this.velocityY != 0) {
                  this.velocityX = (short)0;
               }
               break;
            case 45:
               if (!this.engaged) {
                  // This type engages when the hero's position point lies inside the bounds, not
                  // on body overlap.
                  if (Actor.pointInRect(GameScreen.hero.posX, GameScreen.hero.posY, this.bounds)) {
                     this.lastActionTime = System.currentTimeMillis();
                     this.engaged = true;
                  }

                  this.timer = 0;
               } else {
                  // For 2000 ms after engaging, timer is held at 0; a consumed key press still
                  // releases the unit at any time.
                  if (this.lastActionTime + 2000L > System.currentTimeMillis()) {
                     this.timer = 0;
                  }

                  if (KeyInput.consumePressed()) {
                     this.engaged = false;
                     this.timer = 0;
                  }
               }
               break;
            case 47:
               // A cycle of 32 frames: counter 0 restarts the animation, 4 adds the Actor, and 31
               // wraps to -1 so that the increment below brings it back to 0.
               if (this.counter == 0) {
                  this.setAnimation(0, false);
               } else if (this.counter == 4) {
                  GameScreen.addMonster(new Actor(30, this.posX, this.posY, this.shotFacing));
               } else if (this.counter > 30) {
                  this.counter = -1;
               }

               this.counter++;
               break;
            case 48:
               // With animation 0 the unit only records contact; any other animation makes it drop
               // items, at most one per 300 ms.
               if (this.getAnimation() == 0) {
                  if (this.overlapsBody(GameScreen.hero)) {
                     touchedUnitId = this.subtype;
                  }
               } else if (this.lastActionTime + 300L < System.currentTimeMillis()) {
                  this.lastActionTime = System.currentTimeMillis();
                  short[] spawnTable = null;
                  switch (this.phase) {
                     case 0:
                        // Stages 0-5, 6-8, 9-11 and 12-14 select tables A to D.
                        switch (GameCanvas.stage) {
                           case 0:
                           case 1:
                           case 2:
                           case 3:
                           case 4:
                           case 5:
                              spawnTable = LevelData.tileIdsA;
                              break;

                           case 6:
                           case 7:
                           case 8:
                              spawnTable = LevelData.tileIdsB;
                              break;

                           case 9:
                           case 10:
                           case 11:
                              spawnTable = LevelData.tileIdsC;
                              break;

                           case 12:
                           case 13:
                           case 14:
                              spawnTable = LevelData.tileIdsD;
                        }

                        // Example with limits 4 and 13: ticks 1 to 4 drop one item each, and tick
                        // 5 switches to phase 1, with a 50% extra drop on difficulty 1 or 3. Ticks
                        // 6 to 18 drop 13 more, and tick 19 removes the unit.
                        if (this.dropCount >= this.stepLimit) {
                           this.phase = 1;
                           switch (GameCanvas.difficulty) {
                              case 1:
                              case 3:
                                 // randomInRange(0, 100) yields 0 to 99, so a value below 50 is an
                                 // even chance.
                                 if (RandomUtil.randomInRange(0, 100) < 50) {
                                    this.spawnDrop(RandomUtil.pickRandom(spawnTable), this.posX, this.posY);
                                 }
                              default:
                                 this.dropCount = 0;
                                 // Returning here skips the movement step for this frame.
                                 return;
                           }
                        } else {
                           this.spawnDrop(RandomUtil.pickRandom(spawnTable), this.posX, this.posY);
                           this.dropCount++;
                        }
                        break;
                     case 1:
                        switch (GameCanvas.stage) {
                           case 0:
                           case 1:
                           case 2:
                           case 3:
                           case 4:
                           case 5:
                              spawnTable = LevelData.tileIdsA;
                              break;

                           case 6:
                           case 7:
                           case 8:
                              spawnTable = LevelData.tileIdsB;
                              break;

                           case 9:
                           case 10:
                           case 11:
                              spawnTable = LevelData.tileIdsC;
                              break;

                           case 12:
                           case 13:
                           case 14:
                              spawnTable = LevelData.tileIdsD;
                        }

                        if (this.dropCount >= this.secondStepLimit) {
                           switch (GameCanvas.difficulty) {
                              case 1:
                              case 3:
                                 if (RandomUtil.randomInRange(0, 100) < 50) {
                                    this.spawnDrop(RandomUtil.pickRandom(spawnTable), this.posX, this.posY);
                                 }
                              default:
                                 // The unit removes itself and returns before the movement step.
                                 GameScreen.removeActor(this);
                                 return;
                           }
                        } else {
                           this.spawnDrop(RandomUtil.pickRandom(spawnTable), this.posX, this.posY);
                           this.dropCount++;
                        }
                        break;
                     default:
                  }
               }
         }

         // The step actually taken is kept in deltaX and deltaY before the position changes.
         this.deltaX = this.velocityX;
         this.deltaY = this.velocityY;
         this.posX += this.deltaX;
         this.posY += this.deltaY;
         if (!this.keepVelocity) {
            this.velocityX = 0;
            this.velocityY = 0;
         }
      }
   }

   public void setLastActionTime(long lastActionTime) {
      this.lastActionTime = lastActionTime;
   }
}
