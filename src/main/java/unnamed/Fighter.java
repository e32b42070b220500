/*
 * Runs the hero and all monsters and bosses as one fighting actor chosen by type: 0 is the hero,
 * 1–12 are ordinary monsters and 16–22 are bosses. update() is the per-tick step. It reads input
 * for the hero or runs updateBehavior for AI, applies hits through checkHitBy, receiveAttack and
 * attackTarget, and picks a layer code from the hurt, death, ground and attack flags. It then
 * moves the actor and lets updateAnimation turn that layer into an animation, while render() draws
 * and advances frames. Many fields are static, so equipment, skill levels, boss phase timers and
 * the hero position in targetX/targetY are shared by every instance. The hero's stats come from
 * recalcStats, other stats from setStatsFromType or constructor data, and kill experience feeds
 * tryLevelUp.
 */
package unnamed;

public class Fighter extends Actor {

	/**
	 * distX and distY are absolute distances to targetX/targetY, refreshed at the start of
	 * updateBehavior. animState is the AI state code: 21 patrol, 22 approach, other values per
	 * boss. stepPhase paces approachTarget's attacks. swingCount is the number of queued combo
	 * swings that updateAnimation counts down, knockbackSteps counts hurt push-back updates, and
	 * idleTimer is the counter behind waitFor.
	 */
	public int distX = 0, distY = 0, animState = 0, idleTimer, moveSpeed = 7, swingCount = 0, knockbackSteps = 0, chaseTimer = 0, stepPhase = 0, lastSkill = 0, waitTicks = 0;

	public static boolean timedHintShown;
	public static boolean killHintShown;
	public static boolean stage2HintShown;

	/**
	 * Four equipment slots, static, so the same items back the stat getters of every instance:
	 * slot 0 attack, 1 agility, 2 damage, 3 armor.
	 */
	public static Item[] equip = new Item[4];
	public int level;
	public boolean pendingMove;

	/* Player skill progression and perk allocation */
	public static byte[] skillLevels = new byte[8];
	public static byte[] perkLevels = new byte[4];

	public int energy = 0;
	/**
	 * Static; recalcStats writes it, and energy pickups clamp against it.
	 */
	public static int maxEnergy;
	public int maxHealth, accuracy, defense, baseAttack, baseDamage, baseAgility, skillCooldown, experience, gold, baseArmor;
	public short attackInterval;
	public boolean isBusy;

	/**
	 * Experience needed for the next level, 20 + 70 × level; static, so kills credited from any
	 * fighter compare against the hero's value.
	 */
	public static int expPerLevel;
	public static long lastEnergyRegenTime;

	/**
	 * Death time read by the layer-9 respawn check; it is only stamped when LevelData.zoneTiers
	 * for the current stage is 1.
	 */
	private long lastDeathTime;

	/* Timed item effects */
	public static long[] hitStartTimes = new long[9];
	public static long[] regenTickTimes = new long[2];
	/**
	 * Per-slot values for the two repeating effects armed by applyPacket's non-price-1 branch:
	 * hitDelays holds milliseconds and hitAmounts the amount.
	 */
	public static long[] hitDelays = new long[2];
	public static long[] skillTimestamps = new long[9];
	public static short[] hitAmounts = new short[2];

	public static int hitValue4, hitValue5, hitValue8a, hitValue8b, hitValue9b, hitValue6, hitValue3;

	/**
	 * airAttackUsed limits the hero to one air attack until landing; canCombo marks that a fresh
	 * attack should start swing animation 7 on the ground or an air attack in the air.
	 */
	public boolean isAttacking, airAttackUsed, canCombo;
	/**
	 * Static, like isCharging and isSideJumping, so each flag is shared by all instances; only the
	 * hero's input sets them true.
	 */
	public static boolean isDashing = false;
	public boolean isMoving = false;
	public static boolean isCharging = false;

	public int comboStep = 0;
	public int hitCount = 0;
	public int patrolSteps = 0;
	public static int totalKills = 0;
	/**
	 * Jump stage: 1 after a ground jump, 2 after the double jump, and back to 0 when a bounced
	 * landing is resolved.
	 */
	public static int stance;

	public static boolean isSideJumping = false;

	/**
	 * The hero position, copied near the end of each hero update; monster AI aims at it, so
	 * monsters see where the hero was at its last update.
	 */
	public static int targetX, targetY;

	public int anchorX, anchorY;

	/**
	 * Static boss timing shared by all fighters: lastActionTime with phaseDurationStatic drives
	 * the phase timers of types 16 and 19, and the same lastActionTime also times states of types
	 * 17, 18, 20 and 22.
	 */
	private static long lastActionTime;
	public static byte phase;
	private static long phaseDurationStatic;
	private static long lastSpawnTimeStatic;
	private static boolean isTurning;
	/**
	 * phaseIndex is reused per boss type as a phase step, a repeat counter or a withdrawal stage;
	 * dashCount counts type 22's completed animation-9 moves.
	 */
	public static byte phaseIndex = 0, dashCount = 0, spawnCount = 0;
	/**
	 * One flag per elapsed second of boss 17's 14 s withdrawal, so each type-28 actor is added
	 * only once; resetBanners clears them.
	 */
	private static boolean[] bannerShown = new boolean[14];
	private static boolean isEnraged = false;
	/**
	 * Read only for the hero in update: within 20 ms of it the hero drops 16 px instead of
	 * colliding, and within 500 ms camera effects are cleared.
	 */
	static long lastIdleTime;

	/**
	 * Latch that lets the double-jump animation 6 play once per double jump.
	 */
	public boolean doubleJumpShown = false;

	/**
	 * Builds a fighter from a level record. data[2] and data[3] are the respawn anchor, data[7] a
	 * linked event id and data[8] the level, or the maximum health for bosses, which take their
	 * other stats from data[9]–data[14]. The sprite comes from animationByType[type]. Type 0
	 * becomes GameScreen.hero and either starts fresh below stage 2 or loads the saved game. Types
	 * 1–12 derive their stats, 16–22 become GameScreen.boss and start inactive, and any other type
	 * throws an Error.
	 */
	public Fighter(short[] data) {
		super(data);
		level = data[8];
		linkedEntity = data[7];

		GameCanvas.loadCachedSprite(animationByType[type]);
		sprite = GameCanvas.getSprite(animationByType[type]);
		anchorX = data[2];
		anchorY = data[3];

		switch (type) {
		case 0:
			/*===============Player=========*/
			GameScreen.hero = this;
			if(GameCanvas.stage < 2){
				// A new game gives four starter items, level 1, an empty item table, an inventory
				// holding item 0 ×10, and all perks and skills at 0.
				equip[0] = new Item((byte)0, null, (EnhanceStone) ItemTable.findById(1001L));
				equip[1] = new Item((byte)0, null, (EnhanceStone) ItemTable.findById(1012L));
				equip[2] = new Item((byte)0, null, (EnhanceStone) ItemTable.findById(1023L));
				equip[3] = new Item((byte)0, null, (EnhanceStone) ItemTable.findById(1034L));

				GameCanvas.hasSpriteSlot();
				level = 1;

				GameCanvas.itemTable.clear();
				GameCanvas.inventory.clear();
				GameCanvas.inventory.addItem(0L, 10);
				
				for (byte i = 0; i < perkLevels.length; i++) {
					perkLevels[i] = 0;
				}

				for (byte i = 0; i < skillLevels.length; i++) {
					skillLevels[i] = 0;
				}
			}else{
				GameScreen2.gameEngine.loadGame();
				GameCanvas.hasSpriteSlot();
			}
			
			// Runs after either branch so the stats follow the current level and skillLevels, then
			// health and energy start full.
			recalcStats();
			health = maxHealth;
			energy = maxEnergy;
			break;
		case 1:case 2:case 3:case 4:case 5:case 6:case 7:case 8:case 9:case 10: case 11: case 12:
			level = data[8];
			setStatsFromType();
			break;

		case 16:case 17:case 18:case 19:case 20:case 21:case 22:
			maxHealth = data[8];
			health = maxHealth;
			
			baseAttack = data[9];
			experience = data[14];
			baseArmor = data[10];
			attackInterval = data[11];
			accuracy = data[12];
			defense = data[13];
			experience = data[14];
			skillCooldown = 1000;
			linkedEntity = data[7];

			GameScreen.boss = this;
			isActive = false;
			break;
		default:
			 throw new Error("有没有的动画 ");
			}
	}
	
	/*===================Set Stats=======================*/
	private void setStatsFromType() {
		// Decides whether the type moves under gravity; types with usesGravity false are steered
		// vertically by chaseTarget and approachTarget and skip moveAndCollide in update.
		switch (type) {
		case 1: case 3: case 6: case 11: case 12:
			/*===========MELEE================*/
			usesGravity = false;
			break;
		case 2: case 4: case 5: case 7: case 8: case 9: case 10:
			/*================RANGED =========*/
			usesGravity = true;
			break;
		default:
			break;
		}
		// Types 3 and 4 never set baseArmor or defense, so those stay 0. Example, default branch
		// at level 2: attack 28, health 540, armor 6, damage 30, defense 12, skillCooldown 110.
		switch (type) {
		case 3:
		case 4:
			baseAttack = 48 + (level * 12);
			maxHealth = 180 + (level * 45);
			baseDamage = 20 + (level * 5);
			skillCooldown = 90 + (level * 10);
			accuracy = 500 * 4;
			break;
		case 5: 
			baseAttack = 26 + (level * 6);
			maxHealth = 360 + (level * 90);
			baseArmor = 8 + (level * 2);
			defense = 8 + (level * 2);
			accuracy = 500 * 4;
			break;
		case 10: 
			baseAttack = 12 + (level * 3);
			maxHealth = 240 + (level * 60);
			baseArmor = 4 + (level);
			baseDamage = 40 + (level);
			baseAgility = 16 + (level * 4);
			defense = 0;
			skillCooldown = 0;
			accuracy = 500 * 4;
			break;
		default:
			baseAttack = 16 + (level * 6);
			maxHealth = 360 + (level * 90);
			baseArmor = 4 + (level);
			baseDamage = 20 + (level * 5);
			defense = 8 + (level * 2);
			skillCooldown = 90 + (level * 10);
			accuracy = 500 * 4;
			break;
		}
		/*======= Experience granted, scaled by difficulty =======*/
		switch (GameCanvas.difficulty) {
		case 1:
			experience = (int) ((24 + (level * 6)) * 1.2);
			break;
		case 2:
			experience = (int) ((24 + (level * 6)) * 1.3);
			break;
		case 3:
			experience = (int) ((24 + (level * 6)) * 1.4);
			break;
		default:
			experience = (24 + (level * 6));
			break;
		}
		// Monsters of these types start at full health.
		health = maxHealth;
	}
	
	/**
	 * Rebuilds the hero's base stats from level, the skillLevels entries 5, 6 and 7, and
	 * GameCanvas.difficulty. Selections 1 to 3 scale every stat by 0.8, 0.6 and 0.4, truncated
	 * toward zero. Any other selection leaves the stats unchanged.
	 */
	public void recalcStats() {
		/*===============Experience per Level==============*/
		expPerLevel = 20 + (level * 35) * 2;

		/*===============Stats scaled by difficulty=================*/
		switch (GameCanvas.difficulty) {
		// expPerLevel above is never scaled: level 1 needs 90 and level 5 needs 370. Example at
		// level 5 with skillLevels[5] = 2: maxHealth is 50 + 50 + 60 = 160 here and (int)(160 ×
		// 0.6) = 96 under selection 2.
		case 0:
			maxHealth = 50 + (level * 10) + (skillLevels[5] * 30);
			maxEnergy = 20 + (level * 8) + (skillLevels[6] * 25);
			baseAttack = 25 + (level * 3);
			baseArmor = 5 + (level * 1);
			baseDamage = 10 + (level * 2);
			baseAgility = 10 + (level * 1);
			accuracy = 1800 + (level * 2) + (skillLevels[7] * 5);
			skillCooldown = 20 + (level * 2);
			defense = 20 + (level * 1);
			break;
		case 1:
			maxHealth = (int) ((50 + (level * 10) + (skillLevels[5] * 30)) * 0.8);
			maxEnergy = (int) ((20 + (level * 8) + (skillLevels[6] * 25)) * 0.8);
			baseAttack = (int) ((25 + (level * 3)) * 0.8);
			baseArmor = (int) ((5 + (level * 1)) * 0.8);
			baseDamage = (int) ((10 + (level * 2)) * 0.8);
			baseAgility = (int) ((10 + (level * 1)) * 0.8);
			accuracy = (int) ((1800 + (level * 2) + (skillLevels[7] * 5)) * 0.8);
			skillCooldown = (int) ((20 + (level * 2)) * 0.8);
			defense = (int) ((20 + (level * 1)) * 0.8);
			break;
		case 2:
			maxHealth = (int) ((50 + (level * 10) + (skillLevels[5] * 30)) * 0.6);
			maxEnergy = (int) ((20 + (level * 8) + (skillLevels[6] * 25)) * 0.6);
			baseAttack = (int) ((25 + (level * 3)) * 0.6);
			baseArmor = (int) ((5 + (level * 1)) * 0.6);
			baseDamage = (int) ((10 + (level * 2)) * 0.6);
			baseAgility = (int) ((10 + (level * 1)) * 0.6);
			accuracy = (int) ((1800 + (level * 2) + (skillLevels[7] * 5)) * 0.6);
			skillCooldown = (int) ((20 + (level * 2)) * 0.6);
			defense = (int) ((20 + (level * 1)) * 0.6);
			break;
		case 3:
			maxHealth = (int) ((50 + (level * 10) + (skillLevels[5] * 30)) * 0.4);
			maxEnergy = (int) ((20 + (level * 8) + (skillLevels[6] * 25)) * 0.4);
			baseAttack = (int) ((25 + (level * 3)) * 0.4);
			baseArmor = (int) ((5 + (level * 1)) * 0.4);
			baseDamage = (int) ((10 + (level * 2)) * 0.4);
			baseAgility = (int) ((10 + (level * 1)) * 0.4);
			accuracy = (int) ((1800 + (level * 2) + (skillLevels[7] * 5)) * 0.4);
			skillCooldown = (int) ((20 + (level * 2)) * 0.4);
			defense = (int) ((20 + (level * 1)) * 0.4);
			break;
		default:
			break;
		}
	}
		
		/**
		 * Applies a consumed pickup and returns true when its getDefense() code is known. With
		 * getPrice() 1, codes 1 and 2 add getWeight() to health or energy, capped at the maximum.
		 * Codes 3–9 store getWeight(), sometimes doubled or tripled, in the hitValue fields, stamp
		 * hitStartTimes for their slots with the current time, and store getTimestamp() seconds as
		 * milliseconds in skillTimestamps. Other prices arm repeating slot 0 or 1 for codes 1 and
		 * 2. Unknown codes return false and change nothing.
		 */
		public boolean applyPacket(Equipment drop) {
			if (drop.getPrice() == 1) {
				switch (drop.getDefense()) {
					case 1:
						health += drop.getWeight();//Health Pot
						if (health > maxHealth) {
							health = maxHealth;
						}
						return true;
					case 2:
						energy += drop.getWeight();//Energy Pot
						if (energy > maxEnergy) {
							energy = maxEnergy;
						}
						return true;
					case 3:
						hitValue3 = drop.getWeight();
						hitStartTimes[3] = System.currentTimeMillis();
						skillTimestamps[3] = drop.getTimestamp() * 1000L;
						return true;
					case 4:
						hitValue4 = drop.getWeight();
						hitStartTimes[4] = System.currentTimeMillis();
						skillTimestamps[4] = drop.getTimestamp() * 1000L;
						return true;
					case 5:
						hitValue5 = drop.getWeight();
						hitStartTimes[5] = System.currentTimeMillis();
						skillTimestamps[5] = drop.getTimestamp() * 1000L;
						return true;
					case 6:
						hitValue6 = drop.getWeight();
						hitStartTimes[6] = System.currentTimeMillis();
						skillTimestamps[6] = drop.getTimestamp() * 1000L;
						return true;
					case 7:
						// Code 7 fills slots 4 and 5 at once, slot 4 with three times the weight.
						hitValue4 = drop.getWeight() * 3;
						hitStartTimes[4] = System.currentTimeMillis();
						skillTimestamps[4] = drop.getTimestamp() * 1000L;
						
						hitValue5 = drop.getWeight();
						hitStartTimes[5] = System.currentTimeMillis();
						skillTimestamps[5] = drop.getTimestamp() * 1000L;
						return true;
					case 8:
						// Code 8 fills slots 7 and 8, with hitValue8a doubled.
						hitValue8a = drop.getWeight() * 2;
						hitStartTimes[7] = System.currentTimeMillis();
						skillTimestamps[7] = drop.getTimestamp() * 1000L;
						 
						hitValue8b = drop.getWeight();
						hitStartTimes[8] = System.currentTimeMillis();
						skillTimestamps[8] = drop.getTimestamp() * 1000L;
						return true;
					case 9:
						// Code 9 stamps slots 4, 3 and 6, each through its own hitValue field and
						// multiplier.
						hitValue6 = drop.getWeight() * 2;
						hitStartTimes[4] = System.currentTimeMillis();
						skillTimestamps[4] = drop.getTimestamp() * 1000L;
						
						hitValue9b = drop.getWeight();
						hitStartTimes[3] = System.currentTimeMillis();
						skillTimestamps[3] = drop.getTimestamp() * 1000L;
						
						hitValue3 = drop.getWeight() * 2;
						hitStartTimes[6] = System.currentTimeMillis();
						skillTimestamps[6] = drop.getTimestamp() * 1000L;
						return true;
					default:
						break;
				}
			}else{
				switch (drop.getDefense()) { 
						case 1:
							hitStartTimes[0] = System.currentTimeMillis();
							regenTickTimes[0] = System.currentTimeMillis();
							// hitDelays gets getMaxStack() seconds and skillTimestamps
							// getTimestamp() seconds, both in milliseconds; regenTickTimes and
							// hitStartTimes start at the current time.
							hitDelays[0] = drop.getMaxStack() * 1000;
							skillTimestamps[0] = drop.getTimestamp() * 1000L;
							hitAmounts[0] = drop.getWeight();
							return true;
							
						case 2:
							hitStartTimes[1] = System.currentTimeMillis();
							regenTickTimes[1] = System.currentTimeMillis();
							hitDelays[1] = drop.getMaxStack() * 1000;
							skillTimestamps[1] = drop.getTimestamp() * 1000L;
							hitAmounts[1] = drop.getWeight();
							return true;
						default:
							break;
				}
			}
				return false;
			}

	/**
	 * Stops the fighter: it clears movement, attack, hurt and dash flags, and with accelerationX
	 * and gravity at 0, update's end-of-tick zeroing applies to both velocity axes.
	 */
	public void resetFlags() {
		isMoving = false;
		isAttacking = false;
		needsSync = false;
		isDashing = false;
		velocityX = 0;
		velocityY = 0;
		accelerationX = 0;
		gravity = 0;
	}

	/**
	 * Runs toward the hero at speed px per update. Within that distance velocityX is left as is,
	 * and update zeroes it at the end of the tick unless accelerationX is set, so the chaser stops
	 * instead of overshooting. Example: at speed 10 with the hero 8 px to the right, there is no
	 * horizontal move. Fighters without gravity also move 2 px per update vertically toward the
	 * hero.
	 */
	public void chaseTarget(byte speed) {
		/*==========Approach and Chase========*/
		isAttacking = false;
		if (GameScreen.hero.posX > posX) {
			if (GameScreen.hero.posX - posX > speed) {
				facing = 0;
				velocityX = speed;
			}
		} else {
			if (GameScreen.hero.posX - posX < -speed) {
				facing = 1;
				velocityX = -speed;
			}
		}
		if (!usesGravity) {
			if (GameScreen.hero.posY > posY) {
				velocityY = 2;
			} else {
				velocityY = -2;
			}
		}
		if (getAnimation() != 1) {
			setAnimation(1, true);
		}
	}

	/**
	 * Tests the tile one step ahead under the feet. The column comes from the left edge, or one
	 * past the right edge, plus moveX, and the row from 15 px below bounds[3] plus moveY, with 16
	 * px tiles and rows Effects.mapWidth wide. Example: bounds[2] 100, bounds[3] 200 and no move
	 * give column 101/16 = 6 and row 215/16 = 13, so index 6 + 13 × mapWidth. Returns false when
	 * isSolidTile rejects that tile, which makes patrol turn.
	 */
	private boolean canWalkAhead(boolean left) {
		int tile = 0;
		computeBounds();
		if (left) {
			tile = ((bounds[0] + moveX) / 16) + (((bounds[3] + 16 - 1) + moveY) / 16) * Effects.mapWidth;
			if (!isSolidTile(tile)) {
				return false;
			}
		} else {
			tile = (((bounds[2] + 1) + moveX) / 16) + (((bounds[3] + 16 - 1) + moveY) / 16) * Effects.mapWidth;
			if (!isSolidTile(tile)) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Walks up to 120 px either side at 3 px per tick, about 40 ticks per leg. It turns early when
	 * canWalkAhead finds the way blocked.
	 */
	public void patrol() {
		/*===============Patrol around a spot========*/
		isAttacking = false;
		if (facing == 0) {
			if (patrolSteps < 120) {
				isMoving = true;
				velocityX = 3;
				// patrolSteps is the signed distance walked on this leg; turning for either reason
				// resets it, so each leg is measured from the turn point and not from anchorX.
				patrolSteps += velocityX;
				if (!canWalkAhead(false)) {
					patrolSteps = 0;
					facing = 1;
				}
			} else {
				facing = 1;
				patrolSteps = 0;
			}
		} else {
			if (patrolSteps > -120) {
				isMoving = true;
				velocityX = -3;
				patrolSteps += velocityX;
				if (!canWalkAhead(true)) {
					patrolSteps = 0;
					facing = 0;
				}
			} else {
				facing = 0;
				patrolSteps = 0;
			}
		}
	}

	/**
	 * Stands still and turns toward the hero's last published position; boss 16 uses it while
	 * summoning.
	 */
	private void faceTarget() {
		isMoving = false;
		isAttacking = false;
		if (targetX > posX) {
			facing = 0;
		} else {
			facing = 1;
		}
	}

	/**
	 * Moves toward the target at speed. Once within reachX by reachY it stands and attacks on a
	 * cycle of max + 1 calls kept in stepPhase. Example, max 3: stepPhase goes 0 (attack), 1, 2,
	 * 3, then wraps to 0, so the fifth call attacks again. Out of reach it keeps walking with
	 * isAttacking false. Fighters without gravity also step speed px vertically toward the target.
	 */
	public void approachTarget(int max, int speed, int reachX, int reachY) {
		/*===========AI for Melee Monster=========*/
		if (targetX > posX) {
			facing = 0;
			velocityX = speed;
		} else {
			facing = 1;
			velocityX = -speed;
		}

		/*============DIST to player===========*/
		if (!usesGravity) {
			if ((distX - reachX) < 7) {
				velocityX = 0;
			} else if ((reachX - distX) < 7) {
				velocityX = 0;
			}
		}

		if (distX < reachX && distY < reachY) {
			boolean chase = true;
			if (!usesGravity) {
				if (distY < reachY) {
					chase = true;
				} else {
					chase = false;
				}
			}
			
			if (chase) {
				velocityX = 0;
				isMoving = false;
				switch (stepPhase) {
					case (0):
						isAttacking = true;
						stepPhase += 1;
						break;
					default:
						if (stepPhase >= max) {
							stepPhase = -1;
						}
						stepPhase += 1;
						break;
				}
			}

			if (!usesGravity) {
				if (targetY > posY) {
					velocityY = speed;
				} else {
					velocityY = -speed;
				}
			}
		} else {
			isMoving = true;
			isAttacking = false;
			if (facing == 0) {
				velocityX = speed;
			} else {
				velocityX = -speed;
			}
			if (!usesGravity) {
				if (targetY > posY) {
					velocityY = speed;
				} else {
					velocityY = -speed;
				}
			}
		}
	}

	/**
	 * Draws relative to Camera.x and Camera.y for every type, with no distinct case for any hero
	 * layer, and always returns true.
	 */
	public boolean render() {
		switch (type) {
			case 0: //player
				switch (layer) {
					case 10:
					default:
						drawAt(Camera.x, Camera.y);
						break;
				}
				break;
			default: //monsters 
				drawAt(Camera.x, Camera.y);
				break;
		}
		
		if (!GameCanvas.needsReload && GameScreen.screenMode == -1) {
			// When the frame timer runs out, it is pushed to -1 instead of stopping at 0, so the
			// next tick falls through to advanceFrame. While a reload is pending or a dialog is open,
			// animation is frozen.
			if (pauseTicks > 0) {
				pauseTicks--;
				if (pauseTicks == 0) {
					pauseTicks--;
				}
			} else {
				advanceFrame();
			}
		}
		return true;
	}
	
	/**
	 * Monster and boss AI for one update. The first switch picks animState per type from distance
	 * and timers, then the labelled behavior switch acts on it. Some branches return early and
	 * skip the behavior switch for that update.
	 */
	private void updateBehavior() {
			// distance from the target player
			distX = (targetX > posX) ? (targetX - posX) : (posX - targetX);
			distY = (targetY > posY) ? (targetY - posY) : (posY - targetY);
				
		switch (type) {
				case 1: case 2: case 3: case 4: case 5: case 6: case 7: 
				case 8: case 9: case 10: case 11: case 12:
					// Ordinary monsters patrol (21) and switch to approach (22) within 120 px
					// horizontally; gravity-bound ones must also be within 5 px vertically.
					animState = 21;
					if (usesGravity) {
						if (distX < 120 && distY < 5) {
							animState = 22;
						}
					} else {
						if (distX < 120) {
							animState = 22;
						}
					}
					break;

				case 16://fighter1
					// When the timer expires, the boss enters phase 1 or phase 2 in turn with 1500
					// ms. The next update is still inside the timer, so it resets phase to 0 and
					// the duration to 2000 ms. Traced, phases 1 and 2 last a single update, each
					// followed by about 2 s of phase 0.
					if ((lastActionTime + phaseDurationStatic) < System.currentTimeMillis()) {
						if (phase == phase) {
							lastActionTime = System.currentTimeMillis();
							//phase changes
							switch (phaseIndex) {
								case 0:
									phaseDurationStatic = 1500;
									phase = 1;
									phaseIndex = 1;
									break;
								case 1:
									phaseDurationStatic = 1500;
									phase = 2;
									phaseIndex = 0;
									break;
								default:
									break;
							}
						}
					} else {
						if (phase != 0) {
							phase = 0;
							phaseDurationStatic = 2000;
						}
					}
					
					// Phase 0 idles in state 23 and phase 1 summons in state 24.
					switch (phase) {
						case 0:
							animState = 23;
							break;
						case 1:
							animState = 24;
							break;
						case 2:
							animState = 25;
							break;
						default:
							break;
					}
					break;

				case 17://fighter2
					// Boss 17 reuses dead as its withdrawal flag, which receiveAttack sets at
					// health thresholds. While it is set the boss raises isEnraged and enters
					// state 23, which clears alive until update revives it after the 14 s spawning
					// period.
					if (!dead) {
						animState = 21;

						if (distX < 120 && distY < 5) {
							animState = 22;
						}
						break;
					}
					isEnraged = true;
					animState = 23;
					break;

				case 18: //fighter3
					// While not busy, the boss patrols, approaches within 120 by 5 px, or enters
					// state 27 at 120–150 px on the same level, where a dash may start. While
					// isBusy, the state is left unchanged.
					if (!isBusy) {
						animState = 21;

						if (distX < 120 && distY < 5) {
							animState = 22;
							break;
						}

						if (distY < 5 && distX < 150 && distX > 120) {
							animState = 27;
						}
					}
					break;

				case 19: //fighter4
					// Cycles phase 0 for 10 s, phase 2 for 1 s and phase 1 for 10 s, then repeats;
					// each change clears isTurning so the phase-2 teleport can fire again.
					if ((lastActionTime + phaseDurationStatic) < System.currentTimeMillis()) {
						isTurning = false;
						lastActionTime = System.currentTimeMillis();
						switch (phaseIndex) {
							case 0:
								phaseDurationStatic = 10000;
								phase = 0;
								phaseIndex = 1;
								break;
							case 1:
								phaseDurationStatic = 1000;
								phase = 2;
								phaseIndex = 2;
								break;
							case 2:
								phaseDurationStatic = 10000;
								phase = 1;
								phaseIndex = 0;
								break;
							default:
								break;
						}
					}

					switch (phase) {
						case 0:
							// Phase 0 melees within 20 by 40 px and otherwise chases; state 28
							// runs chaseTarget at speed 10.
							if (distX < 20 && distY < 40) {
								animState = 23;
								isAttacking = true;
								break;
							}
							animState = 28;
							isMoving = true;
							break;
						// Phase 1 flies in state 29 and phase 2 teleports in state 30.
						case 1:
							animState = 29;
							break;
						case 2:
							animState = 30;
							break;
						default:
							break;
					}
					break;

				case 20: { //fighter5
					// evalState stays false while the current move is still running; a new move is
					// rolled only when it is true.
					boolean evalState = true;
					switch (animState) {
						case 22:
							// Approach runs for 3 s from lastActionTime before a new roll.
							if ((lastActionTime + 3000) > System.currentTimeMillis()) {
								evalState = false;
							}
							approachTarget(attackInterval, 7, 100, 15); 
							break;
						case 23:
							if (getAnimation() != 0) {
								setAnimation(0, true);
							}

							// Idle holds animation 0 for 1 s.
							if ((lastActionTime + 1000) > System.currentTimeMillis()) {
								evalState = false;
							}
							break;
						case 27:
							// The teleport state ends only when animation 9 finishes; the behavior
							// switch starts it after animation 8 has moved the boss onto the hero.
							if (getAnimation() == 9 && isAnimationFinished()) {
								evalState = true;
								break;
							}
							evalState = false;
							break;
						case 28:
							chaseTarget((byte) 7);
							break;
						case 30:
							// Summon plays animation 10 three times (phaseIndex 0, 1, 2) and
							// re-faces the target before each replay. Each play adds a type-36
							// actor 40 px in front of GameScreen.boss at frame 14.
							if (getAnimation() == 10 && isAnimationFinished()) {
								if (phaseIndex < 2) {
									frame = 0;
									evalState = false;
									phaseIndex += 1;

									if (targetX > posX) {
										facing = 0;
									} else {
										facing = 1;
									}
									break;
								}
								evalState = true;
								break;
							}
							evalState = false;
							if (getAnimation() == 10 && frame == 14) {
								Actor summon;
								if (facing == 0) {
									summon = new Actor(36, (GameScreen.boss.posX + 40),
											GameScreen.boss.posY, 40);
								} else {
									summon = new Actor(36, (GameScreen.boss.posX - 40),
											GameScreen.boss.posY, 40);
								}
								GameScreen.addMonster(summon);
							}
							break;
						default:
							break;
					}

					if (evalState) {
						// Within 20 px, a roll under 5 idles and any other roll approaches; both
						// restart the state timer.
						if (distX < 20) {
							if (RandomUtil.randomInRange(0, 10) < 5) {
								animState = 23;
								lastActionTime = System.currentTimeMillis();
							} else {
								animState = 22;
								lastActionTime = System.currentTimeMillis();
							}
						} else {
							// Farther away, rolls below 25 idle, 26–49 chase, 51–74 teleport and
							// the rest summon; rolls of exactly 25 or 50 also fall through to
							// summon.
							int roll = RandomUtil.randomInRange(0, 100);

							if (roll < 25) {
								animState = 23;
								lastActionTime = System.currentTimeMillis();
							} else if (roll > 25 && roll < 50) {
								animState = 28;
							} else if (roll > 50 && roll < 75) {
								animState = 27;
								isAttacking = false;
							} else {
								animState = 30;
								phaseIndex = 0;
								isAttacking = false;
							}
						}
					}
					break;
				}

				case 21: //fighter6
					// Within 100 px the boss runs an attack chain: animation 9 three times
					// (phaseIndex 0–2, frame reset between), then animation 4 once, then it
					// restarts. Leaving range resets the chain and turns state 23 into chase (roll
					// under 3) or a ranged shot (27).
					if (distX < 100) {
						animState = 23;
						animState = 23;
						if (phaseIndex < 3) {
							if (getAnimation() != 9) {
								setAnimation(9, false);
							}
						} else {
							if (getAnimation() != 4) {
								setAnimation(4, false);
							}
						}

						if (isAnimationFinished()) {
							if (getAnimation() == 9) {
								phaseIndex += 1;
								frame = 0;
							} else if (getAnimation() == 4) {
								phaseIndex = 0;
							}
						}
					} else {
						phaseIndex = 0;
						if (animState == 23) {
							if (RandomUtil.randomInRange(0, 10) < 3) {
								animState = 28;
							} else {
								animState = 27;
							}
						}
					}

					if (targetX > posX) {
						facing = 0;
					} else {
						facing = 1;
					}

					// State 0 is the initial value and becomes 23. State 27 plays animation 8
					// once, adds a type-38 actor 60 px above at frame 5 facing the boss's way, and
					// returns to 23 when the animation ends.
					switch (animState) {
						case 0:
							animState = 23;
							break;
						case 27:
							if (getAnimation() != 8) {
								setAnimation(8, false);
							} else if (isAnimationFinished()) {
								animState = 23;
								frame = 0;
							} else if (frame == 5) {
								Actor remote = new Actor(38, posX, (posY - 60), 0);
								GameScreen.addMonster(remote);
								remote.facing = facing;
							}
							break;
						case 28:
							chaseTarget((byte) 1);
							break;
						default:
							break;
					}
					break;
				case 22: //fighter7
					// Cycle: the melee loop (22) runs until frame above 10 has counted phaseIndex
					// up to 2, then animation 9 plays in state 27. After the first and second
					// completed plays the boss chases (28). The third leads to state 30, after
					// which it chases again.
					switch (animState) {
						case 22:
							if (getAnimation() != 4) {
								setAnimation(4, true);
								if (GameScreen.hero.posX > posX) {
									facing = 0;
								} else {
									facing = 1;
								}
							} else {
								if (frame > 10) {
									phaseIndex += 1;
									if (phaseIndex >= 2) {
										animState = 27;
									}
								}
							}
							break;
						case 27:
							if (getAnimation() != 9) {
								phaseIndex = 0;
								setAnimation(9, false);
								if (GameScreen.hero.posX > posX) {
									facing = 0;
								} else {
									facing = 1;
								}
							} else {
								if (isAnimationFinished()) {
									dashCount++;
									if (dashCount > 2) {
										animState = 30;
									} else {
										animState = 28;
									}
								}
							}
							break;
						case 28:
							chaseTarget((byte) 2);
							break;
						case 30:
							if (getAnimation() != 8) {
								setAnimation(8, true);
								phaseIndex = 0;
								dashCount = 0;
								if (GameScreen.hero.posX > posX) {
									facing = 0;
								} else {
									facing = 1;
								}

								lastActionTime = System.currentTimeMillis();
								isAttacking = false;
							} else {
								// run away until the time is up
								if ((lastActionTime + 3000) > System.currentTimeMillis()) {
									if (facing == 0) {
										velocityX = 10;
									} else {
										velocityX = -10;
									}
								} else {
									animState = 28;
								}
							}
							break;
						default:
							break;
					}

					// Re-targets after the first switch. State 0 starts the cycle in chase, and
					// from 22 (once its frame reaches 10) or 28 the boss melees within 20 px and
					// chases otherwise. A state-22 frame below 10 returns here and skips the
					// behavior switch.
					switch (animState) {
						case 0:
							animState = 28;
							phaseIndex = 0;
							dashCount = 0;
							break;
						case 22:
						case 28:
							if (animState == 22) {
								if (frame < 10) {
									return;
								}
							}

							if (distX < 20) {
								animState = 22;
							} else {
								animState = 28;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}

			// Runs the chosen state. Type cases overlap with the first switch, so state 28 can
			// call chaseTarget twice in one update, and the later speed-10 call sets velocityX
			// when the hero is more than 10 px away.
			behavior: switch (animState) {
				case 21:
					patrol();
					switch (type) {
						case 18:
							isBusy = false;
							break;
						default:
							break;
					}
					break;
				// Approach: comboStep 0 starts a cycle by clearing idleTimer, and waitFor(30) then
				// counts calls; every 30th call adds to hitCount and restarts. Type 17 approaches
				// at speed 7 with 100 px reach, type 18 at speed 7 with 30 px, and others at speed
				// 3 with 30 px.
				case 22:
					switch (type) {
						case 18:
							isBusy = false;
							break;
						default:
							break;
					}
					switch (comboStep) {
						case 0:
							idleTimer = 0;
							comboStep++;
							break;
						case 1:
							break;
						default:
							break behavior;
					}
					switch (type) {
						case 17:
							approachTarget(attackInterval, 7, 100, 15);
							break;
						case 18:
							approachTarget(attackInterval, 7, 30, 15);
							isBusy = false;
							break;
						default:
							approachTarget(attackInterval, 3, 30, 15);
							break;
					}

					if (waitFor(30)) {
						hitCount += 1;
						comboStep = 0;
					}
					break;
				// Type 16 idles once animation 5 finishes. Type 17 ends its withdrawal once update
				// has started animation 6, and otherwise clears alive. Type 19 does nothing here.
				case 23: {
					switch (type) {
						case 16:
							if (getAnimation() == 5) {
								if (isAnimationFinished()) {
									setAnimation(0, true);
								}
								return;
							}
							if (getAnimation() != 0) {
								setAnimation(0, true);
							}
							return;
						case 17:
							if (getAnimation() == 6) {
								dead = false;
								return;
							}
							alive = false;
							break;
						case 19:
							return;
						default:
							break;
					}
				}
				break;
				// Boss 16 summon: it waits for animation 5 to finish, switches to animation 4 and
				// adds a type-26 actor at one of two fixed map points.
				case 24: {
					faceTarget();
					switch (type) {
						case 16:
							boolean ready = true;
							if (getAnimation() == 5) {
								ready = false;

								if (isAnimationFinished()) {
									ready = true;
									setAnimation(4, false);
								}
							}

							if (!ready) {
								return;
							}
							if (getAnimation() != 4) {
								setAnimation(4, false);
							}

							switch (RandomUtil.randomInRange(0, 2)) {
								case 1:
									GameScreen.addMonster(new Actor(26, 1597, 491, 0));
									break;
								default:
									GameScreen.addMonster(new Actor(26, 1613, 589, 0));
									break;
							}
							break;
						default:
							break;
					}
				}
				break;
				case 27:
					switch (type) {
						case 16:
							if ((lastActionTime + 5000) < System.currentTimeMillis()) {
								velocityY = -50;
								phase = 0;
								phaseIndex = 0;
							} else {
								velocityY = 2;
								isMoving = false;
							}
							break;
						case 18:
							// Once per second while not busy, RandomUtil.chance(50) may start a
							// dash. Layer 6 and isBusy make update play animation 6, and from its
							// frame 5 the boss rushes 35 px per update toward the target; the
							// finished animation ends the dash.
							if ((lastActionTime + 1000) < System.currentTimeMillis() && !isBusy) {
								lastActionTime = System.currentTimeMillis();
								if (RandomUtil.chance(50)) {
									layer = 6;
									isBusy = true;
									if (targetX > posX) {
										facing = 0;
									} else {
										facing = 1;
									}
								}
								break;
							}
							if (getAnimation() == 6 && isAnimationFinished()) {
								isBusy = false;
								velocityX = 0;
								break;
							}
							if (getAnimation() == 6 && frame >= 5) {
								if (targetX > posX) {
									facing = 0;
									velocityX = 35;
								} else {
									facing = 1;
									velocityX = -35;
								}
							}
							break;
						case 20:
							// Teleport: animation 8 plays once, then the boss moves onto the
							// hero's position and plays animation 9.
							if (getAnimation() == 9 || getAnimation() == 8) {
								if (getAnimation() == 8) {
									if (isAnimationFinished()) {
										setAnimation(9, false);
										posX = GameScreen.hero.posX;
										posY = GameScreen.hero.posY;
									}
								}
							} else {
								setAnimation(8, false);
							}
							break;
						default:
							break;
					}
					break;
				case 28: {
					chaseTarget((byte) 10);
				}
				break;
				case 29:
					switch (type) {
						case 19:
							// velocityY is set to the whole gap to y 170. The boss sweeps between
							// x 1400 and 1800 at 10 px per update, with isTurning holding the
							// direction, and drops a type-27 actor once per second.
							if (posY != 170) {
								velocityY = -(posY - 170);
							}

							if (posX < 1400) {
								isTurning = false;
							} else if (posX > 1800) {
								isTurning = true;
							}

							if (isTurning) {
								velocityX = -10;
							} else {
								velocityX = 10;
							}

							if (lastSpawnTimeStatic + 1000 < System.currentTimeMillis()) {
								lastSpawnTimeStatic = System.currentTimeMillis();
								GameScreen.addMonster(new Actor(27, posX, posY, 0));
							}
							break;
						default:
							break;
					}
					break;
				case 30:
					switch (type) {
						case 19:
							// The teleport fires once per phase, with isTurning as the latch, and
							// only while the hero is at x 1400 or beyond. The boss lands 50 px
							// above the hero and 50 px to one side: on the left when the hero is
							// past x 1850, otherwise by coin flip. A type-27 actor with argument 1
							// (left) or 2 (right) appears 50 px above the boss.
							if (GameScreen.hero.posX < 1400) {
								return;
							}
							if (!isTurning) {
								isTurning = true;
								boolean teleportType;
								if (GameScreen.hero.posX < 1340) {
									teleportType = false;
								} else {
									if (GameScreen.hero.posX > 1850) {
										teleportType = true;
									} else {
										if (RandomUtil.randomInRange(0, 2) == 0) {
											teleportType = true;
										} else {
											teleportType = false;
										}
									}
								}

								posY = GameScreen.hero.posY - 50;
								if (teleportType) {
									posX = GameScreen.hero.posX - 50;
								} else {
									posX = GameScreen.hero.posX + 50;
								}
								Actor remote;
								if (teleportType) {
									posX = GameScreen.hero.posX - 50;
									remote = new Actor(27, posX, posY - 50, 1);
								} else {
									posX = GameScreen.hero.posX + 50;
									remote = new Actor(27, posX, posY - 50, 2);
								}
								GameScreen.addMonster(remote);
							}
							break;
						case 20:
							if (getAnimation() != 10) {
								setAnimation(10, false);
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}

		/*======== Counts calls; true once the count is reached ========*/
		public boolean waitFor(int count) {
			// idleTimer resets on success, so with count 30 this returns true on every 30th call.
			idleTimer++;
			if (idleTimer >= count) {
				idleTimer = 0;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Per-tick update. Order matters: input or AI first, then damage, then state resolution,
		 * then position integration. Velocities are zeroed at the end unless held by accelerationX/gravity,
		 * so each tick must set speed again.
		 */
		public void update() {
			/*=================================COMMON UPDATE===================================*/
			computeBounds();
			
			// isMoving is rebuilt each update by input or AI before layer resolution reads it.
			isMoving = false;

			// needsSync is the hurt state: it is set when hit and suspends input and AI. A monster
			// whose animation 12 has finished leaves it early, unless the hero is on layer 6 or
			// busy.
			if (GameScreen.hero.layer != 6 && !GameScreen.hero.isBusy && type != 0 && getAnimation() == 12 && isAnimationFinished()) {
				needsSync = false;
			}

			if (!needsSync) {
				if (type == 0) {
					handlePlayerInput();
				} else {
					// While the hero's held power skill (animations 26–28) is past frame 39, this
					// monster skips its AI. On each update where checkHit() reports contact it
					// also loses 90% of the hero's damage. Example: getDamage 20 removes 18 per
					// such update.
					boolean skipAi = false;
					if (!dead) {
						switch (GameScreen.hero.getAnimation()) {
							case 26:
							case 27:
							case 28: {
								if (GameScreen.hero.frame > 39) {
									skipAi = true;
									if (!dead && checkHit()) {
										int damage = (int) (GameScreen.hero.getDamage() * 0.9);
										health -= damage;
										spawnDamageNumber(damage, (byte) 3);
										needsSync = true;
										/*============DEAD=================*/
										if (health <= 0) {
											spawnEffects(1);
											GameCanvas.killCount++;
											if (LevelData.zoneTiers[GameCanvas.stage] == 1) {
												lastDeathTime = System.currentTimeMillis();
											}
											spawnDust();
											clearBounds();

											dead = true;
											isMoving = false;
											isAttacking = false;
											isDashing = false;

											// Kill bookkeeping: itemTable is told of the kill
											// through tryAdvance and tryAutoUse, then a drop is
											// rolled at the monster's position.
											GameCanvas.itemTable.tryAdvance(type, -1);
											GameCanvas.itemTable.tryAutoUse(type, posX, posY);
											spawnDrop(pickDrop(type), posX, posY);

											/*===== Gain EXP from DEAD ====*/
											if (GameScreen.hero.level < 99) {
												GameScreen.hero.experience += experience;
											} else {
												GameScreen.hero.experience = expPerLevel - 1;
											}
											// tryLevelUp may grant several levels at once;
											// spawnIfMissing runs only when at least one was
											// gained.
											if (GameScreen.hero.tryLevelUp()) {
												spawnIfMissing();
											}

											if (linkedEntity != -1) {
												GameCanvas.applyEvent(linkedEntity, this);
											}
										}
									}
								}
								break;
							}
							default:
								break;
						}
					}

					if (!skipAi) {
						updateBehavior();
					}
				}
			} else if (needsSync) {
				if (dead) {
					needsSync = false;
				} else if (getAnimation() != 2) {
					setAnimation(2, true);
				}
			}

			// On the ground, an attacking hero lunges by comboStep (±8 on the update after a
			// chained swing starts), while monsters are rooted.
			if (onGround && isAttacking) {
				switch (type) {
					case 0:
						velocityX += comboStep;
						break;
					default:
						accelerationX = 0;
						velocityX = 0;
						break;
				}
			}

			// Ordinary deaths clear alive at once. Type 17 keeps alive because its dead flag also
			// marks withdrawal, and the hero stays alive for the revive dialog.
			if (dead && type != 17 && type != 0 && alive) {
				alive = false;
			}

			// Withdrawal of boss 17: for 14 s from lastActionTime, type-28 actors are added at y
			// 2637 on the hero's x. Stage 1 adds one at each even second (0–12 s, seven in all),
			// and stage 2 adds two, 5 px either side. Stage 3 adds two every second, but only
			// while GameScreen.boss is withdrawn.
			if (isEnraged) {
				if ((lastActionTime + 14000) > System.currentTimeMillis()) {
					switch (phaseIndex) {
						case 1:
							for (byte i = 0; i < 14; i += 2) {
								if (System.currentTimeMillis() - lastActionTime > (1000 * i) && !bannerShown[i]) {
									GameScreen.addMonster(new Actor(28, GameScreen.hero.posX, 2637, 15));
									bannerShown[i] = true;
								}
							}
							break;
						case 2:
							for (byte i = 0; i < 14; i += 2) {
								if (System.currentTimeMillis() - lastActionTime > (1000 * i) && !bannerShown[i]) {
									GameScreen.addMonster(new Actor(28, GameScreen.hero.posX + 5, 2637, 15));
									GameScreen.addMonster(new Actor(28, GameScreen.hero.posX - 5, 2637, 15));
									bannerShown[i] = true;
								}
							}
							break;
						case 3:
							if (GameScreen.boss == null) {
								GameScreen.boss = (Fighter) GameScreen.findMonsterByKind((short) 17);
							}

							for (byte i = 0; i < 14; i++) {
								if (System.currentTimeMillis() - lastActionTime > (1000 * i) && !bannerShown[i] && GameScreen.boss.dead) {
									GameScreen.addMonster(new Actor(28, GameScreen.hero.posX + 5, 2637, 15));
									GameScreen.addMonster(new Actor(28, GameScreen.hero.posX - 5, 2637, 15));
									bannerShown[i] = true;
								}
							}
							break;
						default:
							break;
					}
				} else {
					// After 14 s, once boss 17 is found withdrawn, it is put on layer 11 and made
					// alive again; the dead branch below then plays animation 6 and clears dead.
					if (GameScreen.boss == null) {
						GameScreen.boss = (Fighter) GameScreen.findMonsterByKind((short) 17);
					}

					if (GameScreen.boss != null && GameScreen.boss.dead) {
						isEnraged = false;
						GameScreen.boss.layer = 11;
						GameScreen.boss.alive = true;
					}
				}
			}

			// A side jump pushes 10 px per update in the facing direction until landing clears
			// isSideJumping.
			if (isSideJumping && type == 0) {
				velocityX += (facing == 0) ? 10 : -10;
			}

			// onGround is reset each update and is set again only by something later in this
			// update, such as the platform actors below.
			onGround = false;
			Fighter target = GameScreen.hero;

			// Monsters first take hits from the hero, then drive their attack animation, then deal
			// contact damage through attackTarget.
			if (type != 0) {
				checkHitBy(target);
				if (target == null) {
					return;
				}
				
				if (isAttacking || isBusy) {
					switch (type) {
						// Types 1, 2 and 4 play animation 4 once per attack, drop isAttacking when
						// it ends, and do nothing while hurt.
						case 1: case 2: case 4: {
							if (needsSync) {
								break;
							}

							boolean flag = true;
							if (type == 19) {
								if (stepPhase > 50) {
									stepPhase = 0;
								} else if (stepPhase < 30) {
									flag = false;
								}
								stepPhase++;
							}

							if (flag) {
								if (getAnimation() != 4) {
									setAnimation(4, false);
								} else {
									if (isAnimationFinished()) {
										isAttacking = false;
									}
								}
							} else {
								setAnimation(1, true);
							}
							break;
						}
						// Type 18 clears its hurt state here, playing animation 6 while busy and
						// animation 4 otherwise.
						case 18: {
							if (needsSync) {
								needsSync = false;
							}

							if (isBusy) {
								if (getAnimation() != 6) {
									setAnimation(6, false);
								}
							} else {
								if (getAnimation() != 4) {
									setAnimation(4, true);
								}
							}
							break;
						}
						default:
							break;
					}
				}

				attackTarget(target);
			}
				
			// Only gravity-bound monsters that are not hidden or dead run collision; others move
			// by raw velocity in the position step below.
			if (type != 0) {
				if (usesGravity && !hidden && !dead) {
					moveAndCollide();
				}
			} else {
				if (lastIdleTime + 20 < System.currentTimeMillis()) {
					if (!hidden) {
						moveAndCollide();
					}
				} else {
					posY += 16;
				}
				if (lastIdleTime + 500 >= System.currentTimeMillis()) {
					Camera.clearEffects();
				}
			}

			// The hero checks special actors. Type 43 drains 1 health per update while overlapping
			// and kills at 1 health; 44, 45, 46 and 49 act as platforms that catch a falling hero
			// inside their bounds.
			if (type == 0) { 
				for (short j = 0; j < GameScreen.monsters.length; j++) {
					Actor monster = GameScreen.monsters[j];
					if (monster != null) {
						switch (monster.type) {
							case 43: {
								monster.computeBounds();
								if (overlapsBody(monster)) {
									if (GameScreen.hero.health > 1) {
										GameScreen.hero.health -= 1;
										spawnDamageNumber(1, (byte) 3);
										break;
									}
									GameScreen.hero.dead = true;
								}
								break;
							}

							case 44: { 
								monster.computeBounds();
								if (pointInRect(posX, posY, monster.bounds) && velocityY > 0) {
									onGround = true;
									velocityY = 0;
									// Type 44 snaps the hero 48 px above it; when level with it
									// and overlapping, the hero is pushed 3 px against its facing.
									posY = monster.posY - 48;
									pendingMove = true;
								}
								if (monster.posY == posY && monster.overlapsBody(this)) {
									if (facing == 0) {
										velocityX = -3;
									} else {
										velocityX = 3;
									}
								}
								break;
							}
							case 45: {
								monster.computeBounds();
								// Type 45 does not catch the hero while stance is 1.
								if (pointInRect(posX, posY, monster.bounds) && stance != 1 && velocityY > 0) {
									onGround = true;
									velocityY = 0;
									pendingMove = true;
								}
								break;
							}
							case 46:
							case 49: {
								monster.computeBounds();
								if (pointInRect(posX, posY, monster.bounds)) {
									if (stance != 1 && velocityY > 0) {
										onGround = true;
										velocityY = 0;
										pendingMove = true;
									}
									break;
								}
								// Outside the bounds, overlapping a 46 or 49 drains 1 health per
								// update but never below 1.
								if (monster.overlapsEntity(GameScreen.hero)) {
									if (GameScreen.hero.health > 1) {
										GameScreen.hero.health--;
										break;
									}
									GameScreen.hero.health = 1;
								}
								break;
							}
							default:
								break;
						}
					}
				}
			}

			// Layer resolution: dead gives 9, or boss 17's revival on 11; hurt gives 8. On the
			// ground the layer is 0 idle, 1 walk, 6 attack, 5 landing or 10 dash, and in the air 2
			// rising, 4 falling or 6 attacking. updateAnimation turns the layer into an animation
			// at the end of this update.
			if (dead) {
				if (type == 17 && layer == 11) {
					if (getAnimation() == 6 && isAnimationFinished()) {
						dead = false;
					} else if (getAnimation() != 6) {
						setAnimation(6, false);
					}
				} else {
					layer = 9;
				}
			} else if (needsSync) {
				if (type == 0) {
					isMoving = false;
					isAttacking = false;
					isDashing = false;
					accelerationX = 0;
				}

				// A hurt fighter at 0 health or less dies here, which covers damage from
				// attackTarget, since that method has no death check.
				if (health <= 0) {
					dead = true;
				}
				layer = 8;
			} else if (onGround) {
				if (airAttackUsed) {
					airAttackUsed = false;
				}
				if (!isAttacking && isMoving) {
					layer = 1;
				} else {
					if (isAttacking) {
						layer = 6;
					} else {
						layer = 0;
					}

					// A running skill ends when its animation finishes. Animations 19–22 play in
					// place, 23–25 slide 5 px per update with their own collision pass, and 26–28
					// freeze. Any other animation clears isBusy at once.
					if (isBusy) {
						switch (getAnimation()) {
							case 19:
							case 20:
							case 21:
							case 22:
								if (isAnimationFinished()) {
									setAnimation(0, true);
									isBusy = false;
								}
								break;
							case 23:
							case 24:
							case 25: {
								if (facing == 0) {
									velocityX = 5;
								} else {
									velocityX = -5;
								}

								velocityY = 0;

								moveAndCollide();
								if (isAnimationFinished()) {
									setAnimation(0, true);
									isBusy = false;
								}
								break;
							}
							case 26:
							case 27:
							case 28:
								velocityY = 0;
								velocityX = 0;
								if (isAnimationFinished()) {
									setAnimation(0, true);
									isBusy = false;
								}
								break;
							default:
								layer = 0;
								isBusy = false;
								break;
						}
					}
				}

				if (type == 0) {
					isSideJumping = false;
					// bounced marks a hard landing: stance resets and layer 5 starts the landing
					// animation. If swing 10 is playing, the attack is kept and the rest of
					// update, including the position step, is skipped.
					if (bounced) {
						stance = 0;
						layer = 5;
						Camera.clearEffects();
						bounced = false;
						if (getAnimation() == 10) {
							return;
						}
						isAttacking = false;
					}

					if (isDashing) {
						layer = 10;
					}
				}
			} else {
				// While landing (layer 5) in the air, the rest of update is skipped, including the
				// position step and animation update.
				if (layer == 5) {
					return;
				}
				if (velocityY > 0) {
					layer = 4;
					// A double-jumped fighter falls 9 px per update slower.
					if (stance == 2) {
						velocityY -= 9;
					}
				} else if (stance == 1) {
					layer = 2;
				} else if (stance == 2) {
					layer = 2;
				} else {
					layer = 4;
				}

				// Any of these animations ends an airborne attack, and 16–18, the air attacks, end
				// it only once finished; other animations keep it, so updateAnimation can start an
				// air attack on layer 6.
				if (getAnimation() == 0 || getAnimation() == 1 || getAnimation() == 7 || getAnimation() == 8 || getAnimation() == 9 || getAnimation() == 10 || getAnimation() == 19 || getAnimation() == 20
						|| getAnimation() == 21 || getAnimation() == 22 || getAnimation() == 23 || getAnimation() == 24 || getAnimation() == 25 || getAnimation() == 26 || getAnimation() == 27
						|| getAnimation() == 28 || getAnimation() == 16 && isAnimationFinished() || getAnimation() == 17 && isAnimationFinished() || getAnimation() == 18 && isAnimationFinished()) {
					isAttacking = false;
				}

				if (isAttacking) {
					layer = 6;

					// The hero's vertical speed is set to 0 on each update of an air attack, so it
					// hangs in place.
					if (type == 0) {
						if (frame % 4 == 0) {
							velocityY += 20;
						}

						velocityY = 0;
					}
				}
			}

			if (type == 0) {
				// Publishes the hero position for monster AI, then scrolls the camera by the
				// hero's velocity only while the hero is past the screen centre in its direction
				// of travel.
				targetX = posX;
				targetY = posY;

				/*====================== Scroll the camera with the player ======*/
				if (velocityX > 0) {
					if (drawX > GameScreen2.screenWidth / 2) {
						Camera.scroll(velocityX, 0);
					}
				} else if (velocityX < 0 && drawX < GameScreen2.screenWidth / 2) {
					Camera.scroll(velocityX, 0);
				}

				if (velocityY > 0) {
					if (drawY > GameScreen2.screenHeight / 2) {
						Camera.scroll(0, velocityY);
					}
				} else if (velocityY < 0 && drawY < GameScreen2.screenHeight / 2) {
					Camera.scroll(0, velocityY);
				}
			}

			/*================ Update Coordinates ========*/
			posX += velocityX;
			posY += velocityY;

			// accelerationX/gravity non-zero keeps the velocity into the next tick. The dash uses this to
			// carry its 35 px speed.
			if (gravity == 0) {
				velocityY = 0;
			}

			if (accelerationX == 0) {
				velocityX = 0;
			}

			updateAnimation();
		}

				/**
				 * Turns key state into hero actions; air attacks (animations 16–18) and running
				 * skills block all input. On the ground three energy skills are checked in turn,
				 * each picking a stronger animation at skill levels 3 and 6. Then come jump,
				 * charge and side jumps, then walk or dash, then the combo attack and the held
				 * power skill.
				 */
				private void handlePlayerInput() {
					if (getAnimation() == 16 || getAnimation() == 17 || getAnimation() == 18) {

					} else if (isBusy) {
						// input is blocked while a skill runs
					} else {
						if (onGround) {

							if (KeyInput.consumeFirstCombo()) {
								if (GameCanvas.stage == 1) {
									GameScreen.manaWarnTime = System.currentTimeMillis();       
								} else {
									// Skills need more than 10 energy, not exactly 10, and cost
									// 10. On stage 1, or with too little energy, only manaWarnTime is
									// stamped.
									if (energy > 10) {
										energy -= 10;
										isBusy = true;
										if (getAnimation() != 19) {
											setAnimation(19, false);
										}
									}
									else{
										GameScreen.manaWarnTime = System.currentTimeMillis(); 
									}
								}
							} else if (KeyInput.trySkill7(true)) {
								
								if (GameCanvas.stage == 1) {
									GameScreen.manaWarnTime = System.currentTimeMillis();
								} else {
									if (energy > 10) {
										energy -= 10;
										isBusy = true;
										// Example: skillLevels[1] = 4 selects animation 21.
										if (skillLevels[1] >= 6) {
											if (getAnimation() != 22) {
												setAnimation(22, false);
											}
										} else {
											if (skillLevels[1] >= 3) {
												if (getAnimation() != 21) {
													setAnimation(21, false);
												}
											} else {
												if (getAnimation() != 20) {
													setAnimation(20, false);
												}
											}
										}
									}
									else{
										GameScreen.manaWarnTime = System.currentTimeMillis(); 
									}
								}
							} else if (KeyInput.consumeSecondCombo()) {
								if (GameCanvas.stage == 1) {
									GameScreen.manaWarnTime = System.currentTimeMillis();
								} else {
									if (energy > 10) {
										energy -= 10;
										isBusy = true;
										if (skillLevels[2] >= 6) {
											if (getAnimation() != 25) {
												setAnimation(25, false);
											}
										} else {
											if (skillLevels[2] >= 3) {
												if (getAnimation() != 24) {
													setAnimation(24, false);
												}
											} else {
												if (getAnimation() != 23) {
													setAnimation(23, false);
												}
											}
										}
									}
									else{
										GameScreen.manaWarnTime = System.currentTimeMillis();
									}
								}
							}
						}

						/*==========Jump==========*/
						if (KeyInput.tryUpSkill(true)) {
							// Jumping is refused while attacking or hurt, and it cancels side
							// jump, charge and dash.
							if (!isAttacking) {
								if (!needsSync) {
									jump();

									isSideJumping = false;
									isCharging = false;
									isDashing = false;
									accelerationX = 0;
								}
							}
						}

						/*==========Charge==========*/
						else if (KeyInput.tryDownSkill(false)) {
							if (onGround) {
								isCharging = true;
							}
						}

						/*===============Jump to the left==========*/
						else if (KeyInput.trySkill1(true) && !isDashing && !isAttacking) {
							if (!isAttacking && !isBusy) {
								jump();

								isCharging = false;
								isSideJumping = true;
								facing = 1;
							}
							GameScreen.tutorialShown = true;
						}
						/*===============Jump to the right==========*/
						else if (KeyInput.trySkill3(true) && !isDashing && !isAttacking) {
							if (!isAttacking && !isBusy) {
								jump();

								isCharging = false;
								isSideJumping = true;
								facing = 0;
							}
							GameScreen.tutorialShown = false;
						}

						/*===============Walk or dash right==========*/
						if (KeyInput.tryRightSkill(false) && !isDashing && !isAttacking) {
							// Charge plus a direction starts a 35 px dash, with opposing
							// accelerationX so the speed is kept across ticks; the key is cleared,
							// and returning skips the attack checks for this update.
							if (isCharging) {
								facing = 0;
								isDashing = true;
								accelerationX = -4;
								velocityX = 35;
								KeyInput.clearKey(23);
								return;
							}
							if (facing != 0) {
								facing = 0;
							}
							isMoving = true;
							GameScreen.tutorialShown = false;
							// Walking speed is 10 px per update, suppressed during side jumps,
							// which add their own push in update, and during skills.
							if (!isSideJumping && !isBusy) {
								velocityX = 10;
							}
						}
						/*===============Walk or dash left==========*/
						else if (KeyInput.tryLeftSkill(false) && !isDashing && !isAttacking) {
							if (isCharging) {
								isDashing = true;
								accelerationX = 4;
								velocityX = -35;
								facing = 1;
								KeyInput.clearKey(22);
								return;
							}
							if (facing != 1) {
								facing = 1;
							}
							isMoving = true;
							GameScreen.tutorialShown = true;
							if (!isSideJumping && !isBusy) {
								velocityX = -10;
							}
						}

						/*=============COMBO ATTACK===========*/
						if (KeyInput.trySkillFive(false)) {
							isCharging = false;
							// In the air, one attack is allowed per jump. airAttackUsed blocks a
							// second one until landing.
							if (!onGround && !airAttackUsed && canCombo) {
								isAttacking = true;
							} else {
								if (!onGround && airAttackUsed && canCombo) {
									return;
								}
								// Pressing during a swing sets how many more finished swings the
								// chain survives. From animation 7, swingCount 2 yields swing 8
								// and then stops; from 8, swingCount 3 runs 9 and 10.
								if (isAttacking) {
									if (getAnimation() == 7) {
										swingCount = 2;
									} else if (getAnimation() == 8) {
										swingCount = 3;
									} else if (getAnimation() == 9) {
										swingCount = 4;
									} else if (getAnimation() == 10) {
										swingCount = 5;
									}
								}
								else {
									// A fresh attack queues one swing and sets canCombo, so
									// updateAnimation starts animation 7 on the ground or an air
									// attack in the air.
									swingCount = 1;
									canCombo = true;
									isAttacking = true;
								}
							}
						}

						/*===========Held key: power skill===========*/
						if (KeyInput.softKeyHeld && System.currentTimeMillis() - KeyInput.lastEventTime > 1000L) {
							if (GameCanvas.stage == 1) {
								GameScreen.manaWarnTime = System.currentTimeMillis();
							} else if (GameScreen.hero.energy > 10) {
								KeyInput.softKeyHeld = false;
								GameScreen.hero.energy -= 10;
								isBusy = true;
								if (skillLevels[3] >= 6) {
									if (getAnimation() != 28) {
										setAnimation(28, false);
									}
								} else if (skillLevels[3] >= 3) {
									if (getAnimation() != 27) {
										setAnimation(27, false);
									}
								} else if (getAnimation() != 26) {
									setAnimation(26, false);
								}
							} else {
								GameScreen.manaWarnTime = System.currentTimeMillis();
							}
						}
					}
				}

	/**
	 * Contact damage from a monster to the hero, applied on every update the two overlap whether
	 * or not the monster is attacking; a busy or dead hero takes none. Both are shoved: the
	 * monster 2 px forward, and the hero 10 px in the monster's facing direction, turned to face
	 * it.
	 */
	private void attackTarget(Fighter target) {
		if (!target.isBusy && !target.dead) {
			if (dead) {
				return;
			}
			if (type != 0 && overlapsEntity(target)) {
				if (facing == 0) {
					velocityX = 2;
					target.facing = 1;
					target.velocityX += 10;
				} else if (facing == 1) {
					velocityX = -2;
					target.facing = 0;
					target.velocityX -= 10;
				}
				// Hit chance is (accuracy − hero defense) / 20 against randomInRange(0, 100); a
				// default monster's 2000 against defense 25 gives 98. Crit chance is skillCooldown
				// / 20, which is 5 for a level-2 default monster. Example normal hit: attack 28
				// against armor 10 deals 18. Zero or less is replaced by randomInRange(0, 5).
				short hitChance = (short) ((accuracy - target.getDefense()) / 20);
				if (RandomUtil.randomInRange(0, 100) < hitChance) {
					int damage = 0;
					short critChance = (short) (skillCooldown / 20);
					if (RandomUtil.randomInRange(0, 100) < critChance) {
						// Boss 22 outside state 22 crits for fixed amounts: 30 in state 27 and 10
						// in state 30. Other states give 0, which the floor below replaces.
						if (type == 22 && animState != 22) {
							if (animState == 27) {
								damage = 30;
							} else if (animState == 30) {
								damage = 10;
							}
						} else {
							damage = (baseAttack - target.getArmor()) * 2;
						}
						if (damage <= 0) {
							damage = RandomUtil.randomInRange(0, 5);
						}
						target.spawnDamageNumber(damage, (byte) 2);
					} else {
						damage = baseAttack - target.getArmor();
						if (damage <= 0) {
							damage = RandomUtil.randomInRange(0, 5);
						}
						target.spawnDamageNumber(damage, (byte) 3);
					}
					// The hero enters the hurt state; its death is detected later by update.
					target.needsSync = true;
					target.health -= damage;
				} else {
					target.spawnSmoke();
				}
			}
		}
	}

	/**
	 * Hero-to-monster basic hit: when attacker.overlapsEntity reports this monster, it enters the
	 * hurt state, gets a hit actor and resolves damage as a normal attack, on every update the
	 * overlap lasts.
	 */
	private void checkHitBy(Fighter attacker) {
		if (!dead) {
			if (attacker == null) {
				return;
			}
			if (attacker.overlapsEntity(this)) {
				needsSync = true;
				spawnHitEffect();
				receiveAttack(false, attacker);
			}
		}
	}

	/**
	 * Resolves an attacker's hit on this fighter. Hit chance is (attacker accuracy − own defense)
	 * / 20 against randomInRange(0, 100). Normal hits deal attacker.getAttack() minus baseArmor,
	 * floored at 0 and doubled on a crit rolled with RandomUtil.chance(skillCooldown / 20). Skill
	 * hits scale attacker.getDamage() by the attacker's current animation. A miss shows smoke. At
	 * 0 health or less the kill is handled here, and the experience goes to the attacker.
	 */
	public void receiveAttack(boolean skill, Fighter attacker) {
		if ((attacker.getAccuracy() - defense) / 20 > RandomUtil.randomInRange(0, 100)) {
			int damage = 0;
			if (!skill) {
				boolean critical = RandomUtil.chance(attacker.getSkillCooldown() / 20);
				damage = attacker.getAttack() - baseArmor;
				if (damage <= 0) {
					damage = 0;
				}
				if (critical) {
					damage <<= 1;
					spawnDamageNumber(damage, (byte) 2);
				} else {
					spawnDamageNumber(damage, (byte) 3);
				}
			} else {
				// Example with getDamage 20: animation 16 deals 14, 20 deals 120, 21 deals 150 and
				// 22 deals 180, while unlisted animations deal 0. Negative results become 1, and 0
				// stays 0.
				switch (attacker.getAnimation()) {
					case 16:
						damage = (int) (attacker.getDamage() * 0.7);
						break;
					case 17:
						damage = (int) (attacker.getDamage() * 0.75);
						break;
					case 18:
						damage = (int) (attacker.getDamage() * 0.8);
						break;
					case 19:
						damage = (int) (attacker.getDamage() * 0.7);
						break;
					case 20:
						damage = attacker.getDamage() * 6;
						break;
					case 21:
						damage = (int) (attacker.getDamage() * 7.5);
						break;
					case 22:
						damage = attacker.getDamage() * 9;
						break;
					case 23:
					case 24:
					case 25:
						damage = (int) (attacker.getDamage() * 0.8);
						break;
					case 26:
					case 27:
					case 28:
						damage = (int) (attacker.getDamage() * 0.9);
						break;
					default:
						break;
				}
				if (damage < 0) {
					damage = 1;
				}
				spawnDamageNumber(damage, (byte) 2);
			}
			health -= damage;
			// boss 17 withdraws at 80%, 60% and 40% health
			if (type == 17 && !dead) {
				// Only one stage advances per hit: a single hit from 1000 to 300 of 1000 health
				// reaches only stage 1, and later hits step on. Each stage sets dead as the
				// withdrawal flag, restarts the timer for update's spawning and clears the
				// banners.
				switch (phaseIndex) {
					case 0:
						if (health < maxHealth * 0.8) {
							phaseIndex = 1;
							dead = true;
							lastActionTime = System.currentTimeMillis();
							resetBanners();
						}
						break;
					case 1:
						if (health < maxHealth * 0.6) {
							phaseIndex = 2;
							dead = true;
							lastActionTime = System.currentTimeMillis();
							resetBanners();
						}
						break;
					case 2:
						if (health < maxHealth * 0.4) {
							phaseIndex = 3;
							dead = true;
							lastActionTime = System.currentTimeMillis();
							resetBanners();
						}
						break;
					default:
						break;
				}
			}
			// Same kill bookkeeping as update's power-skill path; here the linked event fires only
			// for ids other than -1 and 0.
			if (health <= 0) {
				spawnEffects(1);
				GameCanvas.killCount++;
				if (LevelData.zoneTiers[GameCanvas.stage] == 1) {
					lastDeathTime = System.currentTimeMillis();
				}
				spawnDust();
				clearBounds();
				dead = true;
				isMoving = false;
				isAttacking = false;
				isDashing = false;
				GameCanvas.itemTable.tryAdvance(type, -1);
				GameCanvas.itemTable.tryAutoUse(type, posX, posY);
				spawnDrop(pickDrop(type), posX, posY);
				if (attacker.level < 99) {
					attacker.experience += experience;
				} else {
					attacker.experience = expPerLevel - 1;
				}
				if (attacker.tryLevelUp()) {
					spawnIfMissing();
				}
				if (linkedEntity != -1 && linkedEntity != 0) {
					GameCanvas.applyEvent(linkedEntity, this);
				}
			}
		} else {
			spawnSmoke();
		}
	}

	/**
	 * Only tier-0 zones drop loot. When randomInRange(0, 100) falls under LevelData.cornerOffsetsA
	 * for the difficulty, a random dropTable entry is returned; otherwise -1.
	 */
	private static int pickDrop(int type) {
		if (LevelData.zoneTiers[GameCanvas.stage] == 0 && RandomUtil.randomInRange(0, 100) < LevelData.cornerOffsetsA[GameCanvas.difficulty]) {
			return RandomUtil.pickRandom(LevelData.dropTable);
		}
		return -1;
	}

	/**
	 * Clears every banner flag so the next withdrawal stage adds its full set again.
	 */
	private static void resetBanners() {
		for (byte i = 0; i < 14; i++) {
			if (bannerShown[i]) {
				bannerShown[i] = false;
			}
		}
	}

	/**
	 * Spends surplus experience on levels and returns true if any were gained; only strictly more
	 * than expPerLevel levels up. Example at level 1 (needs 90) with 300: 210 left at level 2
	 * (needs 160), then 50 left at level 3 (needs 230), then it stops. At level 99 experience is
	 * pinned just below the threshold.
	 */
	public boolean tryLevelUp() {
		if (level >= 99) {
			if (experience != expPerLevel) {
				experience = expPerLevel - 1;
			}
			return false;
		}
		if (experience > expPerLevel) {
			experience -= expPerLevel;
			level++;
			// Same threshold as recalcStats (the one the EXP bar shows), so the recursive call
			// just below grants any further levels the surplus covers.
			expPerLevel = 20 + (level * 35) * 2;
			tryLevelUp();
			// Stats are rebuilt and health and energy refilled once the recursion returns, so the
			// outermost call leaves them at the final level.
			recalcStats();
			health = maxHealth;
			energy = maxEnergy;
			return true;
		}
		return false;
	}

	/**
	 * A press on the ground sets stance 1 and a press in the air after that sets stance 2, both
	 * launching at −30. Airborne with stance 0 or 2, or while landing on layer 5, nothing happens.
	 */
	public void jump() {
		if (layer == 5) {
			return;
		}
		if (onGround) {
			stance = 1;
			velocityY = -30;
		} else if (stance == 1) {
			stance = 2;
			velocityY = -30;
		}
	}

	/**
	 * Maps the layer chosen by update to an animation; several layers skip certain bosses, which
	 * set their animations in updateBehavior.
	 */
	private void updateAnimation() {
		switch (layer) {
			case 0:
				switch (type) {
					case 0:
						if (!isBusy) {
							// Animations 31 and 32 are kept while idle, and charging shows
							// animation 14.
							if (getAnimation() == 31 || getAnimation() == 32) {
								return;
							}
							if (!isCharging) {
								if (getAnimation() != 0) {
									setAnimation(0, true);
								}
							} else if (getAnimation() != 14) {
								setAnimation(14, true);
							}
						}
						break;
					case 16:
					case 20:
					case 21:
					case 22:
						break;
					default:
						if (getAnimation() != 0) {
							setAnimation(0, true);
						}
						break;
				}
				break;
			case 1:
				if (getAnimation() != 1) {
					setAnimation(1, true);
				}
				break;
			case 2:
				switch (type) {
					case 0:
						if (!isBusy && !isAttacking) {
							// A first jump shows animation 2 and rearms the double-jump latch; the
							// double jump plays 6 once, then 2.
							if (stance == 1) {
								if (getAnimation() != 2) {
									setAnimation(2, true);
								}
								doubleJumpShown = false;
								break;
							}
							if (stance == 2 && !doubleJumpShown) {
								if (getAnimation() != 6) {
									setAnimation(6, false);
								} else if (isAnimationFinished()) {
									setAnimation(2, true);
									doubleJumpShown = true;
								}
							}
							break;
						}
						return;
					default:
						if (getAnimation() != 0) {
							setAnimation(0, true);
						}
						break;
				}
				break;
			case 4:
				switch (type) {
					case 0:
						if (!isBusy && !isAttacking) {
							if (getAnimation() != 4) {
								setAnimation(4, true);
							}
							break;
						}
						return;
					case 16:
						break;
					default:
						if (getAnimation() != 0) {
							setAnimation(0, true);
						}
						break;
				}
				break;
			case 5:
				switch (type) {
					case 0:
						// Landing: the fall animation 4 turns into landing animation 5, and its
						// end returns the hero to layer 0.
						if (getAnimation() == 4) {
							setAnimation(5, false);
							break;
						}
						if (isAnimationFinished() && getAnimation() == 5) {
							setLayer((byte) 0);
						}
						break;
					default:
						break;
				}
				break;
			case 6:
				switch (type) {
					case 0:
						comboStep = 0;
						if (onGround) {
							// Camera shake is requested once swing 10 passes frame 7.
							if (!Camera.shakeRequested && getAnimation() == 10 && frame > 7) {
								Camera.shakeRequested = true;
							}
							if (canCombo) {
								if (getAnimation() != 7) {
									setAnimation(7, false);
								}
								canCombo = false;
								bounced = false;
								break;
							}
							if (isAnimationFinished()) {
								// Each finished swing spends one queued count. With counts left
								// the chain steps 7 → 8 → 9 → 10 and sets comboStep to ±8 for the
								// forward lunge; the reset at the top of this case limits the
								// lunge to one update.
								swingCount--;
								if (swingCount > 0) {
									switch (getAnimation()) {
										case 7:
											setAnimation(8, false);
											if (facing == 0) {
												comboStep = 8;
												break;
											}
											comboStep = -8;
											break;
										case 8:
											setAnimation(9, false);
											if (facing == 0) {
												comboStep = 8;
												break;
											}
											comboStep = -8;
											break;
										case 9:
											setAnimation(10, false);
											if (facing == 0) {
												comboStep = 8;
												break;
											}
											comboStep = -8;
											break;
										case 10:
											swingCount = 0;
											isAttacking = false;
											break;
										default:
											break;
									}
									break;
								}
								isAttacking = false;
							}
							break;
						}
						if (canCombo && !airAttackUsed) {
							airAttackUsed = true;
							int airAnimation;
							// Air attack strength follows level: 16 below 4, 17 from 4 and 18 from
							// 7.
							if (level >= 7) {
								airAnimation = 18;
							} else if (level >= 4) {
								airAnimation = 17;
							} else {
								airAnimation = 16;
							}
							if (getAnimation() != airAnimation) {
								setAnimation(airAnimation, false);
							} else if (isAnimationFinished()) {
								isAttacking = false;
								canCombo = false;
							}
						}
						break;
					case 18:
					case 21:
					case 22:
						break;
					default:
						if (getAnimation() != 4) {
							setAnimation(4, true);
						}
						break;
				}
				break;
			case 8:
				switch (type) {
					case 0:
						// Hurt hero: pushed 4 px against its facing on two updates, with the hurt
						// state cleared on the third; animation 11 shows throughout.
						if (knockbackSteps < 2) {
							knockbackSteps++;
							if (facing == 0) {
								velocityX = -4;
							} else {
								velocityX = 4;
							}
						} else {
							knockbackSteps = 0;
							needsSync = false;
						}
						setAnimation(11, true);
						break;
					default:
						// Hurt monster: plays animation 2 once, then returns to layer 0.
						if (getAnimation() != 2) {
							setAnimation(2, false);
							break;
						}
						if (isAnimationFinished()) {
							needsSync = false;
							layer = 0;
						}
						break;
				}
				break;
			case 9:
				switch (type) {
					case 0:
						// Dead hero: animation 12 plays once, then the revive dialog is requested.
						if (getAnimation() != 12) {
							setAnimation(12, false);
							break;
						}
						if (isAnimationFinished()) {
							GameScreen.reviveDialog = true;
						}
						break;
					default:
						// respawn at the anchor point 8 seconds after death
						if (LevelData.zoneTiers[GameCanvas.stage] == 1) {
							if (dead && lastDeathTime + 8000L < System.currentTimeMillis()) {
								layer = 0;
								dead = false;
								health = maxHealth;
								posX = anchorX;
								posY = anchorY;
								alive = true;
							}
							break;
						}
						// Outside tier-1 zones a dead monster only loses its bounds.
						clearBounds();
						break;
				}
				break;
			case 10:
				switch (type) {
					case 0:
						// Dash: animation 13 plays while velocityX still points the facing way;
						// once it reaches 0 or reverses, the dash ends and accelerationX and
						// velocityX are cleared.
						if (facing == 0) {
							if (velocityX > 0) {
								if (velocityX >= 5) {
									if (getAnimation() != 13) {
										setAnimation(13, true);
									}
									break;
								}
								if (getAnimation() != 13) {
									setAnimation(13, true);
								}
								break;
							}
							isDashing = false;
							accelerationX = 0;
							velocityX = 0;
							break;
						}
						if (velocityX < 0) {
							if (velocityX <= -5) {
								if (getAnimation() != 13) {
									setAnimation(13, true);
								}
								break;
							}
							if (getAnimation() != 13) {
								setAnimation(13, true);
							}
							break;
						}
						isDashing = false;
						accelerationX = 0;
						velocityX = 0;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Adds count rounds of three type-35 actors with sprite 25 at the hero's position, not this
	 * fighter's: one launched up-right, one from 25 px left launched up-left, one straight up.
	 * Each round offsets positions by 5 px and adds 2 to speeds. Example: in round 1 the up-right
	 * actor starts at hero x + 5, y − 5 with velocity (22, −22).
	 */
	public static void spawnEffects(int count) {
		for (byte i = 0; i < count; i++) {
			Actor first = new Actor();
			first.type = 35;
			first.posX = GameScreen.hero.posX + i * 5;
			first.posY = GameScreen.hero.posY - i * 5;
			first.setAnimation(0, true);
			first.sprite = GameCanvas.sprites[25];
			first.velocityX = 20 + i * 2;
			first.velocityY = -20 - i * 2;
			GameScreen.addMonster(first);
			first.health = 1;
			Actor second = new Actor();
			second.type = 35;
			second.posX = GameScreen.hero.posX - 25 - i * 5;
			second.posY = GameScreen.hero.posY - i * 5;
			second.setAnimation(0, true);
			second.sprite = GameCanvas.sprites[25];
			second.velocityX = -25 - i * 2;
			second.velocityY = -25 - i * 2;
			GameScreen.addMonster(second);
			second.health = 1;
			Actor third = new Actor();
			third.type = 35;
			third.posX = GameScreen.hero.posX;
			third.posY = GameScreen.hero.posY;
			third.setAnimation(0, true);
			third.sprite = GameCanvas.sprites[25];
			third.velocityY = -25;
			GameScreen.addMonster(third);
			third.health = 1;
		}
	}

	private void spawnHitEffect() {
		GameScreen.addMonster(new Actor(29, posX, posY - 30, 0));
	}

	/**
	 * Each getter adds one static equip slot's bonus to a base stat: attack slot 0, agility 1,
	 * damage 2, armor 3.
	 */
	public int getAttack() {
		return baseAttack + equip[0].getBonus();
	}

	public int getArmor() {
		return baseArmor + equip[3].getBonus();
	}

	public int getDamage() {
		return baseDamage + equip[2].getBonus();
	}

	public int getAgility() {
		return baseAgility + equip[1].getBonus();
	}

	public int getSkillCooldown() {
		return skillCooldown;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public int getDefense() {
		return defense;
	}
}
