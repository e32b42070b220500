/*
 * Runs the game's top-level state machine. init builds the shared helpers, reads the dialog index
 * and opens the save store. Each frame, update runs the logic for the current state, handleInput
 * turns key presses into menu, shop and play actions, and render paints through GameScreen.
 * setState is the one entry into a new state: it stops music, zeroes frameCount and loads that
 * state's sprites and images. A stage loads across many frames through loadStageStep, and
 * clearStage empties the sprite cache, actor tables and script data so the next load starts from
 * nothing.
 */
package unnamed;

import com.db2.DBAgameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas implements AnimationIds, LevelData {
  /**
   * Set by render each frame and read by clearScreen. Until the first render without pause it
   * stays null, and clearScreen then does nothing.
   */
  public static Graphics screen;
  /**
   * Only setState writes this. update, render and handleInput all switch on it: 1 is the sound
   * prompt, 2 the main menu, 4 stage loading, 5 play, 6 restart and 7 the logo.
   */
  public static short state;
  /**
   * Index into the LevelData tables (resourcePaths, zoneTiers, levelFlags). -1 means no stage;
   * setState(2) puts it back to -1. Any code that indexes a table with it needs a value from 0 up
   * to that table's length.
   */
  public static int stage = -1;
  /**
   * Written only by the region picker in handleInput, and left nonzero only for regions whose
   * zoneTiers entry is 0. The perk unlock after a finished stage reads it.
   */
  public static byte difficulty = 0;
  /**
   * applyEvent sets this when a trigger starts dialog, and restart clears it.
   */
  public static boolean needsReload;
  public static boolean soundEnabled = true;
  public static boolean hasSave = false;
  /**
   * setState zeroes this and loadStageStep increments it once per successful step. updateIntro
   * passes it back as the step number, so loading moves one step per frame.
   */
  public static int frameCount;
  public static boolean paused;
  public static long lastEventTime;
  /**
   * Holds the linkedEntity id queued by applyEvent after a dialog trigger, or -1 when nothing is
   * queued.
   */
  public static int pendingEvent = -1;
  public static int lastSlot = -1;
  /**
   * Set to the current time only when a zoneTiers type 2 stage starts and to 0 otherwise.
   * checkTimeLimit measures the 8-minute limit from it.
   */
  public static long startTime;
  public static short killCount;
  public static MidiPlayer music;
  public static Effects mapLoader;
  public static ResourceLoader resources;
  public static GameScreen world;
  public static KeyInput input;
  public static Inventory inventory;
  public static ItemBag itemTable;
  public static RecordStore recordStore;
  /**
   * Sprite cache indexed by sprite id 0..69. loadCachedSprite fills a slot on first use.
   * clearStage empties every slot except 0, so the intro sprite survives stage changes.
   */
  public static Sprite2[] sprites = new Sprite2[70];
  public static byte cutscenePos = 0;
  /**
   * Guard for the one-time setup at the start of updateIntro. setState(4) clears it before a load,
   * and updateIntro clears it again when loading ends.
   */
  private static boolean busy = false;
  /**
   * Raw record 0 of the current stage pack. It is a run of groups, each a count byte followed by
   * that many little-endian shorts, read by markNeededSprites and loadScript.
   */
  private static byte[] scriptData;
  /**
   * One flag per sprite slot, set by markNeededSprites and read by loading steps 10..79.
   * clearStage resets it.
   */
  private static byte[] spriteNeeded = new byte[70];
  public static Exception lastError;
  /**
   * Counts logo frames. updateLogo compares it with frame 0 of sprite 67.
   */
  public static byte logoFrame;
  public static byte menuIndex = 0;

  public GameCanvas() {
    // A new canvas always starts unpaused, so render and update run normally until pause is
    // called.
    GameCanvas.paused = false;
  }
  public boolean init() {
    // Clearing first means a second call to init starts from empty tables and sprite cache.
    clearStage();
    mapLoader = new Effects();
    resources = new ResourceLoader();
    world = GameScreen.getInstance();
    input = KeyInput.getInstance();
    // Item definitions must be loaded before any Inventory or save data looks items up through
    // ItemTable.findById.
    ItemTable.loadAll();

    inventory = new Inventory(40);
    itemTable = new ItemBag();

    itemTable.clear();

    // loadTalkIndex reads through resources, so it has to run after the ResourceLoader above is
    // created.
    loadTalkIndex();
    try {
      // Opens the store, or creates it if missing. hasSave comes from whether it holds any record.
      // If opening throws, recordStore stays unset and hasSave keeps its earlier value.
      GameCanvas.recordStore = RecordStore.openRecordStore("gamesave", true);
      if(GameCanvas.recordStore.getNumRecords() == 0) {
        hasSave = false;
      } else {
        hasSave = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Enters the sound prompt state; setState(1) loads the prompt image and sprite 66.
    GameCanvas.setState((short)1);
    return true;
  }
  public void loadImages() {
    // Allocates the four rain frames and ten overlay slots. One try covers all four loads, so a
    // failure leaves that frame and every later one null.
    GameScreen.rainImages = new Image[4];
    GameScreen.overlaySprites = new Actor[10];

    try {
      GameScreen.rainImages[0] = resources.loadImage("/rain1.png");
      GameScreen.rainImages[1] = resources.loadImage("/rain2.png");
      GameScreen.rainImages[2] = resources.loadImage("/rain3.png");
      GameScreen.rainImages[3] = resources.loadImage("/rain4.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Fills DialogPlayer.entries from Talk.tbd. The format is an int count, then per entry a short
   * that is read and dropped, then two UTF strings. A count of 3 gives a 3-by-2 table. On a read
   * error the rows read so far stay filled and the rest stay null.
   */
  private void loadTalkIndex() {
    try {
      DataInputStream stream = new DataInputStream(resources.openDataStream("/text/Talk.tbd"));

      int i = stream.readInt();

      DialogPlayer.entries = new String[i][2];

      for(short s = 0; s < i; s++) {
        stream.readShort();
        DialogPlayer.entries[s][0] = stream.readUTF();
        DialogPlayer.entries[s][1] = stream.readUTF();
      }
      stream.close();
    } catch (Exception e) {
      System.out.println("readIndex err");
      e.printStackTrace();
    }
  }
  public void update() {
    // While paused, only handleInput runs, so the resume key can still be seen while the world
    // stays frozen.
    if(GameCanvas.paused) {
      handleInput();
      return;
    }

    // A running dialog freezes all state logic; the dialog itself advances only from key presses
    // in handleInput.
    if(DialogPlayer.started) {
      return;
    }

    // States 1 and 2 have no per-frame logic and only react to keys in handleInput.
    switch (state) {
      case 4:
        updateIntro();
        break;
      case 5:
        updatePlay();
        break;
      case 6:
        restart();
        break;
      case 7:
        updateLogo();
        break;
      default:
        break;
    }

  }
  private static void updateLogo() {
    // Increments once per update call while in state 7.
    GameCanvas.logoFrame++;

    // logoFrame is a byte, so it wraps past 127. The state changes only when it equals frame 0
    // of sprite 67, which must be loaded.
    if(GameCanvas.logoFrame == GameCanvas.sprites[67].getFlagsAt(0)) {
      GameCanvas.setState((short) 2);
    }
  }
  public boolean render(Graphics g) {
    // Clears to black with the Graphics from the previous frame, then the pause prompt or the
    // world is drawn over it.
    clearScreen();
    if(GameCanvas.paused) {
      g.setColor(0xFFFFFF);
      // The text is drawn 108 pixels left of the screen centre. Returning false tells the caller
      // no world frame was drawn.
      g.drawString("请按确定键恢复游戏:", GameScreen2.screenWidth / 2 - 108, GameScreen2.screenHeight / 2, 20);
      return false;
    }

    GameCanvas.screen = g;
    try {
      // A drawing exception is stored in lastError rather than thrown, so one bad frame does not
      // stop the loop.
      world.paintScreen(GameCanvas.screen, state ,sprites);
    } catch (Exception e) {
      e.printStackTrace();
      GameCanvas.lastError = e;
    }
    return true;
  }
  private void updateIntro() {
    // Runs once per loading pass: clear the previous stage, then load sprites 55 and 66 from pack
    // /1 for the loading screen.
    if(!GameCanvas.busy) {
      GameCanvas.busy = true;
      clearStage();
      try {

        PackReader.open("/1");
        loadCachedSprite(55);
        loadCachedSprite(66);
        PackReader.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // clearStage keeps slot 0, so loadIntro runs only while sprite 0 has never loaded.
    if(sprites[0] == null) {
      loadIntro();
    }
    // Runs one loading step per frame. When the step count passes 83, loadStageStep returns true,
    // and the camera and zone are reset before play starts in state 5.
    if(loadStageStep(GameCanvas.frameCount)) {
      Camera.x = 0;
      Camera.y = 0;
      collectGarbage();
      Camera.zone = 0;
      setState((short)5);
      GameCanvas.busy = false;
    }
  }
  private void updatePlay() {
    // screenMode -1 means no overlay menu is open. Only then do the camera, entities and time
    // limit update, but the buff timers below run in every mode.
    if(GameScreen.screenMode == -1) {
      if (GameCanvas.state != 5) {
        return;
      }

      Camera.follow();

      // Queued MonsterPool work takes the whole frame; entities update only on frames when the
      // pool is idle and no dialog runs.
      if (MonsterPool.hasTasks()) {
        MonsterPool.process();
      } else if (!DialogPlayer.started) {
        updateEntities();
      }

      Camera.clamp();
      checkTimeLimit();
    }

    if(GameScreen.hero != null) {
      // Regenerates 1 energy every 3000 ms below the maximum. The timer is reset only when energy
      // is added, so after time spent at full energy the first loss regenerates on the very next
      // frame.
      if (Fighter.lastEnergyRegenTime + 3000 < System.currentTimeMillis()) {
        if (GameScreen.hero.energy < GameScreen.hero.maxEnergy) {
          GameScreen.hero.energy += 1;
          if (GameScreen.hero.energy > GameScreen.hero.maxEnergy) {
            GameScreen.hero.energy = GameScreen.hero.maxEnergy;
          }

          Fighter.lastEnergyRegenTime = System.currentTimeMillis();
        }
      }

      // Slots 0 and 1 are timed heal and energy effects. While an effect window (start time +
      // skillTimestamps duration) is still open, it adds hitAmounts once per hitDelays interval
      // (regenTickTimes holds the last tick time), clamped to the maximum.
      for (byte i = 0; i < 2; i++) {
        if (Fighter.hitStartTimes[i] + Fighter.skillTimestamps[i] > System.currentTimeMillis()) {
          if (Fighter.regenTickTimes[i] + Fighter.hitDelays[i] < System.currentTimeMillis()) {
            switch (i) {
              case 0:
                if (GameScreen.hero.health < GameScreen.hero.maxHealth) {
                  GameScreen.hero.health += Fighter.hitAmounts[i];
                  if (GameScreen.hero.health > GameScreen.hero.maxHealth) {
                    GameScreen.hero.health = GameScreen.hero.maxHealth;
                  }
                }
                break;
              case 1:
                if (GameScreen.hero.energy < GameScreen.hero.maxEnergy) {
                  GameScreen.hero.energy += Fighter.hitAmounts[i];
                  if (GameScreen.hero.energy > GameScreen.hero.maxEnergy) {
                    GameScreen.hero.energy = GameScreen.hero.maxEnergy;
                  }
                }
                break;
              default:
                break;
            }

            Fighter.regenTickTimes[i] = System.currentTimeMillis();
          }
        }
      }

      // Slots 2..8 are timed buffs: once a window (start time + duration) has closed, the effect
      // is zeroed and the slot cleared. Slot 2 only clears its timing.
      for (byte i = 2; i < 9; i++) {
        if (Fighter.hitStartTimes[i] != 0 && Fighter.hitStartTimes[i] + Fighter.skillTimestamps[i] < System.currentTimeMillis()) {
          switch (i) {
            case 3:
              Fighter.hitValue3 = 0;
              Fighter.hitValue9b = 0;
              break;
            case 4:
              Fighter.hitValue4 = 0;
              break;
            case 5:
              Fighter.hitValue5 = 0;
              break;
            case 6:
              Fighter.hitValue6 = 0;
              break;
            case 7:
              Fighter.hitValue8a = 0;
              break;
            case 8:
              Fighter.hitValue8b = 0;
              break;
            default:
              break;
          }

          Fighter.skillTimestamps[i] = 0;
          Fighter.hitStartTimes[i] = 0;
        }
      }

    }

  }
  private void checkTimeLimit() {
    // The stage indexes zoneTiers, so this needs a stage at or above 0 and below the table
    // length.
    switch (LevelData.zoneTiers[stage]) {
      case 1:
        // Type 1 stages end at 50 kills.
        if (GameCanvas.killCount >= 50) {
          GameCanvas.stage = 2;
          saveGame();
          setState((short)4);
        }
        break;
      case 2:
        // 480000 ms is 8 minutes measured from startTime, which setState(5) sets only for type 2
        // stages.
        if (System.currentTimeMillis() - GameCanvas.startTime > 480000L) {
          GameCanvas.stage = 2;
          saveGame();
          setState((short)4);
        }
      default:
        break;
    }
  }
  private void updateEntities() {
    // Rebuilds the enemy and pending lists from scratch each frame, so their counts start at 0 and
    // only current monsters are listed.
    TriggerEvent.pendingTarget = -1;
    GameScreen.enemyCount = 0;
    GameScreen.pendingCount = 0;
    Actor[] monsters = GameScreen.monsters;
    Actor[] pendingSprites = GameScreen.pendingSprites;
    Actor[] enemies = GameScreen.enemies;
    for (int i = 0; i < monsters.length; ++i) {
      if (monsters[i] != null) {
        // An on-screen monster is activated the first time it is seen. Types 16..24 also get full
        // health at that moment, so they recover each time they come back into view after going
        // inactive.
        if(monsters[i].isOnScreen()) {
          if(!monsters[i].isActive) {
            if (monsters[i].type > 15 && monsters[i].type < 25) {
              ((Fighter) monsters[i]).health = ((Fighter) monsters[i]).maxHealth;
            }
            monsters[i].isActive = true;
          }

          int type = monsters[i].type;
          // Types 26..40 go to the timed pending list and every other type goes to enemies. Each
          // add is capped at its list's length.
          if(type > 25 && type <= 40) {
            if (GameScreen.pendingCount < monsters.length) {
              pendingSprites[GameScreen.pendingCount++] = monsters[i];
            }
          } else {
            if (GameScreen.enemyCount < enemies.length) {
              enemies[GameScreen.enemyCount++] = monsters[i];
            }
          }

        } else {
          // Off screen, only types 16..24 that are already active keep updating as enemies, and
          // types 26..39 stay on the pending list so their lifetimes keep counting.
          if (GameScreen.enemyCount < enemies.length) {
            if(monsters[i].type > 15 && monsters[i].type < 25) {
              if(monsters[i].isActive) {
                enemies[GameScreen.enemyCount++] = monsters[i];
              }
            } else if(monsters[i].type > 25 && monsters[i].type < 40) {
              pendingSprites[GameScreen.pendingCount++] = monsters[i];
            }
          }
        }
      }
    }

    if(GameScreen.hero != null) {
      // If the hero has left the view, the camera is recentred before anyone updates.
      if(!GameScreen.hero.isOnScreen()) {
        Camera.recenter();
      }
    }
    for(int i = 0; i < GameScreen.enemyCount; i++) {
      if(enemies[i] != null) {
        // An expired enemy is removed in place of its update, so it gets no final tick.
        if(enemies[i].expired) {
          GameScreen.removeActor(enemies[i]);
        } else {
          if (enemies[i].isActive) {
            enemies[i].update();
          }
        }
      }
    }

    for(int i = 0; i < GameScreen.pendingCount; i++) {
      if(pendingSprites[i] == null) {
        continue;
      }

      // Pending sprites that are not active are skipped and their lifeTicks do not advance.
      if(pendingSprites[i].isActive) {
        // Post-increment: a sprite updates while lifeTicks is at most angleLimit and is removed on
        // the tick after that.
        if(pendingSprites[i].lifeTicks++ > pendingSprites[i].angleLimit) {
          GameScreen.removeActor(pendingSprites[i]);
        } else {
          pendingSprites[i].update();
        }
      }
    }

  }
  /**
   * Drives stage loading one step per frame, with the step number passed in. 3 loads the map layers,
   * 4..7 load map parts 0..3, 8 reads the script block, 9 opens pack "/1" and marks the needed
   * sprites, 10..79 load sprite i-10 when it is flagged, 82 closes the pack, 83 builds actors from
   * the script, and any step above 83 ends loading. Steps 0..2, 80 and 81 do nothing but still
   * count as a frame.
   */
  private boolean loadStageStep(int i) {
    try {
      if (i == 0 || i == 1 || i == 2) {
      }
      else if (i == 3) {
        // Step 3 loads the map layers that steps 4..7 then add to.
        Effects.load();
      }
      else if (i < 8) {
        // Steps 4..7 give map parts 0..3 through i - 4.
        mapLoader.onEvent(i - 4);
      }
      else if (i == 8) {
        // Step 8 must run before step 9, because markNeededSprites walks the scriptData read here.
        loadScriptBlock();
      }
      else if (i == 9) {
        // The pack stays open from this step until step 82, because every sprite load in 10..79
        // reads its record from it.
        PackReader.open("/1");
        markNeededSprites();
      } else if(i < 80) {
        // Step 15, for example, loads sprite 5, but only if markNeededSprites flagged it.
        int spriteIndex = i - 10;
        if(spriteNeeded[spriteIndex] == 1) {
          loadCachedSprite(spriteIndex);
        }
      } else if(i == 80) {
      }
      else if(i < 82) {
      }
      else if(i == 82) {
        PackReader.close();
        System.gc();
      } else if(i == 83) {
        // Actors are built last, after every sprite they may draw with is cached.
        loadScript();
      } else if(i > 83) {
        System.gc();
        // Recentring uses the hero created by loadScript at step 83.
        Camera.recenter();
        return true;
      }

      // Skipped when a step throws, so the failed step is tried again on the next frame with the
      // same number.
      ++GameCanvas.frameCount;
    }
    catch (Exception e) {

      e.printStackTrace();
      GameCanvas.lastError = e;
    }

    return false;
  }
  private void loadScript() {

    // Holds one group's values. The first value chooses the actor kind, and the whole buffer goes
    // to that actor's constructor.
    short[] animIdBuffer = new short[20];
    int i = 0;
    while (i < scriptData.length) {
      byte groupSize = scriptData[i++];

      for (int n = 0; n < groupSize; ++n) {
        // The low byte is masked and the high byte is shifted with its sign. For example bytes
        // 0x2C, 0x01 give 44 + 256 = 300, and any value from -32768 to 32767 can be stored.
        animIdBuffer[n] = (short)((scriptData[i++] & 0xFF) + (scriptData[i++] << 8));
      }
      if (animIdBuffer[0] == 0) {
        // Value 0 makes the hero, and only when none exists. clearStage sets hero to null, so each
        // fresh stage gets one.
        if(GameScreen.hero == null) {
          GameScreen.hero = new Fighter(animIdBuffer);
          GameScreen.hero.isActive = true;
          GameScreen.addMonster(GameScreen.hero);
        }
      } else if(animIdBuffer[0] < 25) {
        Fighter fighter = new Fighter(animIdBuffer);
        GameScreen.addMonster(fighter);
      } else if(40 < animIdBuffer[0] && animIdBuffer[0] < 60) {
        Unit unit = new Unit(animIdBuffer);
        GameScreen.addMonster(unit);
      } else if(65 <= animIdBuffer[0] && animIdBuffer[0]< 100) {
        TriggerEvent trigger = new TriggerEvent(animIdBuffer);
        GameScreen.addMonster(trigger);
      } else {
        Actor actor = new Actor(animIdBuffer);
        if(animIdBuffer[0] > 25 || animIdBuffer[0] < 40) {
          actor.isActive = false;
        }
        GameScreen.addMonster(actor);
      }
    }
  }
  private void loadIntro() {
    // Loads sprite 0 and the loading sprite 55 from pack /1. Slot 0 survives clearStage, so this
    // normally runs once.
    try {
      PackReader.open("/1");
      loadCachedSprite(0);
      loadCachedSprite(55);
      PackReader.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public static void setState(short nextState) {
    // Music is stopped and dropped only when sound is on. With sound off the old player is kept
    // until the new state replaces it.
    if (soundEnabled && GameCanvas.music != null) {
      GameCanvas.music.stop();
      GameCanvas.music = null;
    }

    // Zeroing frameCount restarts the step counter that loadStageStep uses in state 4.
    GameCanvas.frameCount = 0;
    GameCanvas.state = nextState;
    KeyInput.clearComboFlags();
    switch (GameCanvas.state) {
      case 1:
        try {
          // Sound prompt: the prompt image plus sprite 66. handleInput then waits for one of two
          // keys to pick sound on or off.
          GameScreen.soundPromptImage = resources.loadImage("/yidong.png");
          PackReader.open("/1");
          loadCachedSprite(66);
          PackReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 2:
        try {
          // Main menu: the page, option and control-page selectors reset, and stage goes back to
          // -1 so no stage is chosen.
          GameScreen.controlPage = 0;
          GameScreen.menuPage = 0;
          GameScreen.selectedIndex = 0;
          PackReader.open("/1");
          loadCachedSprite(58);

          loadCachedSprite(2);


          PackReader.close();

          stage = -1;
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case 4:
        try {
          // Clearing busy makes updateIntro run its one-time clear and loading-sprite setup for
          // this load.
          busy = false;
          DialogPlayer.started = false;
          GameScreen.questAcceptImage = Image.createImage(GameCanvas.resources.openDataStream("/task_1.png"));
          GameScreen.questReadyImage = Image.createImage(GameCanvas.resources.openDataStream("/task_2te.png"));
          GameScreen.questDoneStamp = Image.createImage(GameCanvas.resources.openDataStream("/task_3.png"));
          GameScreen.titleImage = Image.createImage(GameCanvas.resources.openDataStream("/place_ui.png"));
          GameScreen.rareImage1 = Image.createImage(GameCanvas.resources.openDataStream("/green.png"));
          GameScreen.rareImage2 = Image.createImage(GameCanvas.resources.openDataStream("/blue.png"));
          GameScreen.rareImage3 = Image.createImage(GameCanvas.resources.openDataStream("/purple.png"));
        } catch (Exception e) {
          e.printStackTrace();
        }
        // World drawing is switched off during loading and switched back on in state 5.
        GameScreen2.running = false;
        break;

      case 5:
        DialogPlayer.started = false;
        TriggerEvent.cancelled = false;
        Unit.touchedUnitId = -1;

        // Play begins with no overlay, page or selection.
        GameScreen.screenMode = -1;
        GameScreen.menuPage = -1;
        GameScreen.selectedIndex = -1;

        // The loading-screen sprites from updateIntro are dropped once play starts.
        sprites[55] = null;
        sprites[66] = null;
        GameScreen2.running = true;
        try {
          PackReader.open("/1");
          loadCachedSprite(2);
          loadCachedSprite(24);
          loadCachedSprite(40);
          loadCachedSprite(39);
          loadCachedSprite(37);
          loadCachedSprite(47);
          loadCachedSprite(38);
          loadCachedSprite(34);
          loadCachedSprite(25);
          loadCachedSprite(56);
          // Stages 0..2 and 12 get extra sprites, and the levelFlags switch below adds one sprite
          // from 59..63 per stage. stage must be a valid index here.
          switch (stage) {
            case 0:
            case 1:
            case 2:
              loadCachedSprite(64);
              loadCachedSprite(65);
              loadCachedSprite(48);
              break;
            case 12:
              loadCachedSprite(57);
              break;
            default:
              break;
          }
          switch (stage) {
            case 2:
              loadCachedSprite(23);
              break;
            case 9:
            case 11:
            case 12:
            case 14:
              loadCachedSprite(26);
              break;
            default:
              break;
          }
          switch (LevelData.levelFlags[stage]) {
            case 0:
              loadCachedSprite(62);
              break;
            case 1:
              loadCachedSprite(61);
              break;
            case 2:
              loadCachedSprite(63);
              break;
            case 3:
              loadCachedSprite(60);
              break;
            case 4:
              loadCachedSprite(59);
              break;
            default:
              break;
          }

          PackReader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Records when play began for the HUD.
        GameScreen.titleShowTime = System.currentTimeMillis();
        killCount = 0;
        startTime = 0;

        // Level type 1 ends on killCount, type 2 on an 8-minute timer (startTime is set here), and
        // the default uses other music. The npc hint for each type is shown only the first time,
        // guarded by the Fighter flags that saveGame persists.
        switch (LevelData.zoneTiers[stage]) {
          case 1:
            if(stage != 2) {
              if (!Fighter.killHintShown) {
                Fighter.killHintShown = true;
                GameScreen.npcTaskType = 1;
                GameScreen.npcHintTime = System.currentTimeMillis();
              }
            } else {
              if(!Fighter.stage2HintShown) {
                Fighter.stage2HintShown = true;
                GameScreen.npcTaskType = 3;
                GameScreen.npcHintTime = System.currentTimeMillis();
              }
            }
            music = new MidiPlayer("/mstcave2.mid", false);
            if(soundEnabled) {
              music.start();
            } else {
              music.stop();
            }
            break;
          case 2:
            startTime = System.currentTimeMillis();
            if(!Fighter.timedHintShown) {
              Fighter.timedHintShown = true;
              GameScreen.npcTaskType = 2;
              GameScreen.npcHintTime = System.currentTimeMillis();
            }
            music = new MidiPlayer("/mstcave2.mid", false);
            if (soundEnabled) {
              music.start();
            } else {
              music.stop();
            }
            break;
          default:
            music = new MidiPlayer("/Mpmu.mid", false);
            if(soundEnabled) {
              music.start();
            } else {
              music.stop();
            }
            break;
        }
        break;
      case 7:
        // Sprite 67's frame 0 value is the frame count updateLogo waits for before the main menu.
        loadCachedSprite(67);
        music = new MidiPlayer("/sound.mid", false);
        if (soundEnabled) {
          music.start();
        } else {
          music.stop();
        }
        break;
    }
  }
  public void loadGame() {
    try {
      // Reads record 1 in the order saveGame writes it. Any read error is printed and stops the
      // rest of the load, leaving the fields read so far applied.
      byte[] data = GameCanvas.recordStore.getRecord(1);
      ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
      DataInputStream dos = new DataInputStream(bytesIn);

      int i = dos.readInt();
      // The saved stage is applied only when below 2. For a saved 5 the stage keeps whatever the
      // caller set; the menu sets 2 just before.
      if(i < 2) {
        GameCanvas.stage = i;
      }

      // Without a hero only the stage int is read, and all remaining fields stay unread.
      if(GameScreen.hero != null) {
        GameScreen.hero.level = dos.readInt();
        GameScreen.hero.gold = dos.readInt();
        GameScreen.hero.experience = dos.readInt();

        for(byte b = 0; b < 4; b++) {
          // Each socket is rebuilt as a type-0 item from its stone id, then tier and amount are
          // read in the same order saveGame wrote them.
          Item buffer = new Item((byte) 0, null, (EnhanceStone) ItemTable.findById(dos.readInt()));
          buffer.tier = (byte) dos.readInt();
          buffer.amount = (short) dos.readInt();
          Fighter.equip[b] = buffer;
        }

        for(byte b = 0; b < 8; b++) {
          Fighter.skillLevels[b] = dos.readByte();
        }

        for(byte b = 0; b < 4; b++) {
          Fighter.perkLevels[b] = dos.readByte();
        }

        Item[] slots = GameCanvas.inventory.getSlots();

        for(short s = 0; s < 40; s++) {
          // Each slot starts with an int tag narrowed to byte: -1 is empty, 0 a stone and 1
          // equipment. Other tags read no further data.
          byte b = (byte) dos.readInt();
          switch (b) {
            case -1:
              slots[s] = null;
              break;
            case 0:
            case 1:
              switch (b) {
                case 0:
                  slots[s] = new Item(b, null, (EnhanceStone) ItemTable.findById(dos.readInt()));
                  break;
                case 1:
                  slots[s] = new Item(b, (Equipment) ItemTable.findById(dos.readInt()), null);
                  break;
                default:break;
              }

              // Amount comes before tier here, matching the order saveGame uses for inventory
              // slots.
              slots[s].amount = (short) dos.readInt();
              slots[s].tier = (byte) dos.readInt();
              break;
            default:break;
          }
        }


        Quest[] items = GameCanvas.itemTable.getItems();
        // The quest table is emptied before loading, so saved quests replace the current list.
        for(short s = 0; s < items.length; s++) {
          if(items[s] != null) {
            items[s] = null;
          }
        }

        int j = dos.readInt();
        // Quests are refilled from index 0 after the table is cleared, so every entry here is null
        // and is read. Each one is id, state, progress.
        for(short s = 0; s < j; s++) {
          if(items[s] == null) {
            items[s] = new Quest(TaskRegistry.findTask((short) dos.readInt()));
            items[s].state = (byte) dos.readInt();
            items[s].progress = (byte) dos.readInt();
          }
        }

        // These three hint flags come last, in the order saveGame writes them.
        Fighter.timedHintShown = dos.readBoolean();
        Fighter.killHintShown = dos.readBoolean();
        Fighter.stage2HintShown = dos.readBoolean();
      }

      dos.close();
      bytesIn.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Record layout: stage, level, gold, experience; 4 socket triples (stone id, tier, amount);
   * 8 skill bytes; 4 perk bytes; 40 inventory slots; quest count and quest triples; 3 flags. Ints
   * are 4 bytes, as written by DataOutputStream. This needs a hero and four non-null sockets.
   */
  public void saveGame() {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      dos.writeInt(GameCanvas.stage);

      dos.writeInt(GameScreen.hero.level);
      dos.writeInt(GameScreen.hero.gold);
      dos.writeInt(GameScreen.hero.experience);

      for(byte b = 0; b < 4; b++) {
        // Sockets are stored by stone id, so loadGame can look each stone up again through
        // ItemTable.findById.
        dos.writeInt(Fighter.equip[b].getStone().getItemId());
        dos.writeInt(Fighter.equip[b].tier);
        dos.writeInt(Fighter.equip[b].amount);
      }

      for(byte b = 0; b < 8; b++) {
        dos.writeByte(Fighter.skillLevels[b]);
      }

      for(byte b = 0; b < 4; b++) {
        dos.writeByte(Fighter.perkLevels[b]);
      }

      Item[] slots = GameCanvas.inventory.getSlots();
      // All 40 slots are always written, so loadGame can read a fixed count. Empty slots become
      // -1.
      for(short s = 0; s < 40; s++) {
        if(slots[s] == null) {
          dos.writeInt(-1);
        } else {
          dos.writeInt(slots[s].getType());
          switch (slots[s].getType()) {
            case 0:
              dos.writeInt(slots[s].getStone().getItemId());
              break;
            case 1:
              dos.writeInt(slots[s].getEquipment().getItemId());
              break;
            default:break;
          }
          dos.writeInt(slots[s].amount);
          dos.writeInt(slots[s].tier);
        }
      }

      // The count is written before the entries, and only non-null entries follow, so count() has
      // to equal the number of non-null quests.
      dos.writeInt(GameCanvas.itemTable.count());
      Quest[] items = GameCanvas.itemTable.getItems();
      for(short s = 0; s < items.length; s++) {
        if(items[s] != null) {
          dos.writeInt(items[s].getData().getId());
          dos.writeInt(items[s].state);
          dos.writeInt(items[s].progress);
        }
      }

      dos.writeBoolean(Fighter.timedHintShown);
      dos.writeBoolean(Fighter.killHintShown);
      dos.writeBoolean(Fighter.stage2HintShown);

      byte[] buf = baos.toByteArray();

      // The first save adds the store's first record, which is id 1. Later saves overwrite record
      // 1, which loadGame reads.
      if(GameCanvas.recordStore.getNumRecords() == 0) {
        GameCanvas.recordStore.addRecord(buf, 0, buf.length);
      } else {
        GameCanvas.recordStore.setRecord(1, buf, 0, buf.length);
      }

      dos.close();
      baos.close();
      if(!hasSave) {
        hasSave = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void advance() {
    // Stages 0 and 1 step forward by one, and saving happens once stage 2 is reached. Any stage
    // from 2 up is set to 2 and saved. For example 1 becomes 2 with a save, and 7 becomes 2 with a
    // save.
    if(GameCanvas.stage < 2) {
      ++GameCanvas.stage;
      if (GameCanvas.stage == 2) {
        saveGame();
      }
    } else {
      GameCanvas.stage = 2;
      saveGame();
    }

    switch (GameCanvas.state) {
      case 5:
        // During play, a stage past the last pack path sends the game to restart (state 6), and
        // otherwise the stage reloads through state 4.
        if (GameCanvas.stage >= LevelData.resourcePaths.length) {
          clearStage();
          GameCanvas.stage = 0;
          GameCanvas.setState((short)6);
          return;
        }
        GameCanvas.setState((short)4);
        break;

      // State 12 resets the cutscene position and falls through to default.
      case 12:
        cutscenePos = 0;
      default:
        break;
    }

    // The old stage's actors and sprites are released after the state switch. updateIntro clears
    // again before loading.
    clearStage();
  }
  private boolean tryUpgrade(int branchId) {
    // Each branch tops out at level 9.
    if(Fighter.skillLevels[branchId] >= 9) {
      return false;
    }

    int reqLevel = 0;
    int cost = 0;
    int levelMultiplier = 0;

    switch(branchId) {
      case 0:
        reqLevel = 1;
        cost = 50;
        levelMultiplier = 2;
        break;
      case 1:
        reqLevel = 4;
        cost = 50;
        levelMultiplier = 3;
        break;
      case 2:
        reqLevel = 8;
        cost = 50;
        levelMultiplier = 4;
        break;
      case 3:
        reqLevel = 12;
        cost = 50;
        levelMultiplier = 4;
        break;
      case 4:
        reqLevel = 2;
        cost = 50;
        levelMultiplier = 2;
        break;
      case 5:
        reqLevel = 1;
        cost = 30;
        levelMultiplier = 2;
        break;
      case 6:
        reqLevel = 2;
        cost = 30;
        levelMultiplier = 2;
        break;
      case 7:
        reqLevel = 3;
        cost = 30;
        levelMultiplier = 2;
        break;
      default:break;
    }

    // The hero needs level reqLevel + current * levelMultiplier, and the price is cost + current *
    // 10 gold. Branch 1 at level 2 needs hero level 4 + 2*3 = 10 and 50 + 20 = 70 gold; success
    // takes 70 gold and raises it to 3.
    if(GameScreen.hero.level < reqLevel + Fighter.skillLevels[branchId] * levelMultiplier) {
      return false;
    } else if(GameScreen.hero.gold < cost + Fighter.skillLevels[branchId] * 10) {
      return false;
    } else {
      GameScreen.hero.gold -= cost + Fighter.skillLevels[branchId] * 10;
      Fighter.skillLevels[branchId]++;
      return true;
    }
  }
  public void cycleAboutPage() {
    // Four about pages, wrapping from 0 to 3 and from 3 to 0.
    if(KeyInput.tryUpSkill(true)) {
      GameScreen.pageIndex--;
      if(GameScreen.pageIndex < 0) {
        GameScreen.pageIndex = 3;
      }
    } else if(KeyInput.tryDownSkill(true)) {
      GameScreen.pageIndex++;
      if(GameScreen.pageIndex > 3) {
        GameScreen.pageIndex = 0;
      }
    }
  }
  public void handleInput() {
    if(GameCanvas.paused) {
      // Only the confirm key resumes, and music restarts only when sound is on.
      if(KeyInput.trySkillFive(true)) {
        GameCanvas.paused = false;
        if(music != null && GameCanvas.soundEnabled) {
          music.start();
        }
      }
      return;
    }

    switch (GameCanvas.state) {
      case 1:
        // Each choice sets soundEnabled and moves on to the logo state.
        if(KeyInput.trySkill25(true)) {
          soundEnabled = true;
          GameCanvas.setState((short)7);
        } else if(KeyInput.trySkill26(true)) {
          soundEnabled = false;
          GameCanvas.setState((short)7);
        }
        break;
      case 2:
        // The first frame in the menu only opens it, so keys pressed on that frame are not
        // handled.
        if(!GameScreen.menuOpen) {
          GameScreen.menuOpen = true;
          break;
        }

        switch (GameScreen.menuPage) {
          case 0:
            // Seven options, 0..6, clamped at both ends. Confirm switches to page 1, where the
            // chosen option acts.
            if(KeyInput.tryUpSkill(true)) {
              GameScreen.selectedIndex--;
              if(GameScreen.selectedIndex < 0) {
                GameScreen.selectedIndex = 0;
              }
            } else if(KeyInput.tryDownSkill(true)) {
              GameScreen.selectedIndex++;
              if(GameScreen.selectedIndex > 6) {
                GameScreen.selectedIndex = 6;
              }
            } else if(KeyInput.trySkillFive(true)) {
              GameScreen.menuPage = 1;
            }
            break;
          case 1:
            switch (GameScreen.selectedIndex) {
              case 0:
                // New game starts at stage 0.
                GameCanvas.stage = 0;
                GameCanvas.setState((short)4);
                break;
              case 1:
                // Continue sets stage 2, then loadGame may lower it to a saved 0 or 1 before
                // loading. Without a save the menu stays on page 1 at option 1.
                if(GameCanvas.hasSave) {
                  GameCanvas.stage = 2;
                  loadGame();
                  GameCanvas.setState((short)4);
                } else {
                  GameScreen.menuPage = 1;
                  GameScreen.selectedIndex = 1;
                  GameScreen.selectedSlot = 1;
                }
                break;
              case 2:
                if(KeyInput.tryRightSkill(true)) {
                  soundEnabled = true;
                } else if(KeyInput.tryLeftSkill(true)) {
                  soundEnabled = false;
                }
                break;
              case 3:
                if(KeyInput.tryUpSkill(true)) {
                  GameScreen.controlPage = 0;
                } else if(KeyInput.tryDownSkill(true)) {
                  GameScreen.controlPage = 1;
                }
                break;
              case 4:
                cycleAboutPage();
                break;
              case 5:
                if(KeyInput.trySkill26(true)) {
                  GameScreen.selectedIndex = 0;
                  GameScreen.menuPage--;
                } else if(KeyInput.trySkill25(true)) {
                  DBAgameMidlet.instance.openWap();
                  DBAgameMidlet.instance.exit();
                }
                break;
              case 6:
                if(KeyInput.trySkill26(true)) {
                  GameScreen.menuPage = 0;
                  GameScreen.selectedIndex = 0;
                } else if(KeyInput.trySkill25(true)) {
                  DBAgameMidlet.instance.exit();
                }
                break;
              default:break;
            }

            if(KeyInput.trySkill25(true)) {
              GameScreen.menuPage = 0;
              GameScreen.selectedIndex = 0;
              break;
            }
            break;
          default:break;
        }
        break;
      case 5:
        // Revive restores full health and clears death. A hero in the outer third of the screen is
        // moved 20 px inward: on a 240 px screen the thirds are at 80 and 160, so a hero drawn at
        // 170 moves left.
        if(GameScreen.reviveDialog) {
          if(KeyInput.trySkill25(true)) {
            GameScreen.hero.stance = 0;
            GameScreen.hero.health = GameScreen.hero.maxHealth;
            GameScreen.hero.dead = false;
            GameScreen.reviveDialog = false;

            if(GameScreen.hero.posX - Camera.x > GameScreen2.screenWidth/3*2) {
              GameScreen.hero.posX -= 20;
            } else if(GameScreen.hero.posX - Camera.x < GameScreen2.screenWidth/3) {
              GameScreen.hero.posX += 20;
            }

          } else if(KeyInput.trySkill26(true)) {
            GameScreen.reviveDialog = false;
            GameCanvas.setState((short)2);
          }
          return;
        }

        if(DialogPlayer.started) {
          // During dialog only confirm acts, and not while the dialog is paused. lastEventTime
          // records the press.
          if(!DialogPlayer.paused && KeyInput.trySkillFive(true)) {
            lastEventTime = System.currentTimeMillis();
            DialogPlayer.advance();
          }
          return;
        }
        switch (GameScreen.screenMode) {
          case -1:
            // On stage 0 this key skips to stage 1, saves and reloads.
            if(GameCanvas.stage == 0 && KeyInput.trySkill26(true)) {
              stage++;
              saveGame();
              GameCanvas.setState((short)4);
            }

            if(KeyInput.trySkill25(true)) {
              // Opens the in-game menu with its tab bar active and every selection reset.
              GameScreen.screenMode = 0;
              GameScreen.subMenu = 0;
              GameScreen.menuPage = -1;
              GameScreen.selectedIndex = -1;
              GameScreen.selectedSlot = -1;
              GameScreen.actionIndex = -1;
              GameScreen.actionItem = -1;
              GameScreen.usedItem = null;

              break;
            }

            // These checks pass false and call clearKey(24) only in the branch that acts, so one
            // press goes to the first case that applies: touched unit, cancelled trigger, then
            // pending target.
            if(KeyInput.trySkillFive(false) && Unit.touchedUnitId != -1) {
              Unit unit = (Unit)GameScreen.findMonsterById(Unit.touchedUnitId);
              // The touched unit plays animation 1, its touch id is cleared, and its action time
              // and drop count restart.
              unit.setAnimation(1, false);
              Unit.touchedUnitId = -1;
              unit.setLastActionTime(System.currentTimeMillis());
              unit.dropCount = 0;
              KeyInput.clearKey(24);
              break;
            } else if(KeyInput.trySkillFive(false) && TriggerEvent.cancelled) {
              KeyInput.clearKey(24);
              switch (GameCanvas.stage) {
                // On stage 2 this opens the region picker with the first visible row at region 3.
                case 2:
                  GameScreen.rowOffset = 3;
                  GameScreen.rowCursor = 0;
                  GameScreen.screenMode = 1;
                  break;

                default:
                  // Perk index stage/3-1 groups three stages per perk: stages 3..5 map to 0 and
                  // 6..8 to 1. The stored level only rises, to one above the difficulty played.
                  if(Fighter.perkLevels[GameCanvas.stage/3-1] <= difficulty) {
                    Fighter.perkLevels[GameCanvas.stage/3-1] = (byte) (difficulty+1);
                  }

                  saveGame();
                  GameCanvas.stage = 2;
                  GameCanvas.setState((short)4);
                  break;
              }

              break;
            }

            if(KeyInput.trySkillFive(false) && TriggerEvent.pendingTarget != -1) {

              // Trigger 73 fully heals the hero, saves, and stamps saveTime.
              if(TriggerEvent.pendingTarget == 73) {
                GameScreen.hero.health = GameScreen.hero.maxHealth;
                Actor.spawnSpark();
                saveGame();
                GameScreen.saveTime = System.currentTimeMillis();
              } else {
                Quest item = itemTable.findUsable((short) TriggerEvent.pendingTarget);
                boolean flag = false;
                if(item != null) {
                  // A quest must be in state 2. Types 2 and 3 also hand in the whole stack of an
                  // item: the target item when set, otherwise the id taken from getDuration. Other
                  // types finish with no hand-in.
                  if(item.state == 2) {
                    if(item.getData().getType() == 2 || item.getData().getType() == 3) {
                      if (item.getData().getTargetItemId() != -1) {
                        if(inventory.removeItem(item.getData().getTargetItemId(), inventory.getSlot(item.getData().getTargetItemId()).amount)) {
                          flag = true;
                        }
                      } else {
                        if(inventory.removeItem(item.getData().getDuration(), inventory.getSlot(item.getData().getDuration()).amount)) {
                          flag = true;
                        }
                      }
                    } else {
                      flag = true;
                    }
                  }
                  if(flag) {
                    // A finished quest plays its dialog range, moves to state 3, grants experience
                    // and, when both values are set, adds the reward item. -1 in a field means no
                    // reward of that kind.
                    DialogPlayer.firstIndex = item.getData().getMaxLevel();
                    DialogPlayer.lastIndex = item.getData().getCooldown();
                    DialogPlayer.advance();
                    TriggerEvent.pendingTarget = -1;
                    item.state = 3;
                    if(item.getData().getHpBonus() != -1) {
                      GameScreen.hero.experience += item.getData().getHpBonus();
                      GameScreen.hero.tryLevelUp();
                    }

                    if(item.getData().getAttackBonus() != -1 && item.getData().getDefenseBonus() != -1) {
                      inventory.addItem(item.getData().getAttackBonus(), item.getData().getDefenseBonus());
                    }

                  }
                } else {
                  TriggerEvent buffer = (TriggerEvent) GameScreen.findMonsterById(TriggerEvent.pendingTarget);
                  // With both params -1 the trigger opens the NPC popup, and otherwise it plays
                  // its dialog range. param1 is stored one above the dialog index, as in
                  // applyEvent.
                  if(buffer.param1 == -1 && buffer.param2 == -1) {
                    GameScreen.screenMode = 2;
                    GameScreen.menuPage = 0;
                    GameScreen.selectedIndex = 0;
                  } else {
                    DialogPlayer.firstIndex = buffer.param1 - 1;
                    DialogPlayer.lastIndex = buffer.param2;
                    DialogPlayer.advance();
                  }
                }
              }
              KeyInput.clearKey(24);
              break;
            }
            break;
          case 0:
            if(GameScreen.menuPage == -1) {
              // On the tab bar, left and right move across tabs 0..5 and null the slot list so the
              // next tab reloads it.
              if (KeyInput.tryLeftSkill(true)) {
                GameScreen.subMenu--;
                if(GameScreen.subMenu < 0) {
                  GameScreen.subMenu = 0;
                }
                GameScreen.slots = null;
                break;
              }
              else if(KeyInput.trySkill26(true)) {
                GameScreen.screenMode = -1;
                KeyInput.clearComboFlags();
                break;
              }
              else if(KeyInput.tryRightSkill(true)) {
                GameScreen.subMenu++;
                if(GameScreen.subMenu >= 6) {
                  GameScreen.subMenu = 5;
                }
                GameScreen.slots = null;
                break;
              }
              else if(KeyInput.trySkillFive(true)) {
                // Confirm opens the tab. Tab 0 does nothing, tab 1 loads candidates for socket 1,
                // and tab 4 takes the quest count as scrollMax.
                switch (GameScreen.subMenu) {
                  case 0:
                    return;
                  case 1:
                    GameCanvas.world.loadSlots(true, (byte)1);
                    GameScreen.selectedSlot = 0;
                    break;
                  case 2:
                    break;
                  case 3:
                    break;
                  case 4:
                    GameScreen.scrollMax = (short) itemTable.count();
                    break;
                  case 5:
                    break;
                  default:
                    break;
                }
                GameScreen.menuPage = 0;
                GameScreen.selectedIndex = 0;
                GameScreen.scrollOffset = 0;
                GameScreen.controlPage = 0;
              }
              break;
            }
            switch (GameScreen.subMenu) {
              case 1:
          switch (GameScreen.menuPage) {
            case 0:
              // Socket tab: four sockets, 0..3. Each move reloads the candidate list for socket
              // selectedIndex+1.
              if(KeyInput.tryLeftSkill(true)) {
                GameScreen.selectedIndex--;
                if(GameScreen.selectedIndex < 0) {
                  GameScreen.selectedIndex = 0;
                }

                GameCanvas.world.loadSlots(true, (byte) (GameScreen.selectedIndex+1));
              } else if(KeyInput.tryRightSkill(true)) {
                GameScreen.selectedIndex++;
                if(GameScreen.selectedIndex >= 4) {
                  GameScreen.selectedIndex = 3;
                }
                GameCanvas.world.loadSlots(true, (byte) (GameScreen.selectedIndex+1));
              } else if(KeyInput.trySkillFive(true)) {
                GameScreen.menuPage = 1;
                GameCanvas.world.loadSlots(true, (byte) (GameScreen.selectedIndex+1));
                GameScreen.slotPage = 0;
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = -1;
                GameScreen.selectedIndex = -1;
                GameScreen.slots = null;
                hasSpriteSlot();
              }
              break;
            case 1:
              // The socket grid shows 16 cells as two rows of 8, and slotPage shifts it by 8. Up
              // and down cross between pages, so the cell index is selectedSlot + slotPage * 8.
              if(KeyInput.tryUpSkill(true)) {
                if(GameScreen.slotPage == 0) {
                  if(GameScreen.selectedSlot >= 8) {
                    GameScreen.selectedSlot -= 8;
                  }
                } else if(GameScreen.slotPage == 1) {
                  if(GameScreen.selectedSlot < 8) {
                    GameScreen.slotPage = 0;
                    GameScreen.selectedSlot += 8;
                  } else {
                    GameScreen.selectedSlot -= 8;
                  }
                }
              } else if(KeyInput.tryDownSkill(true)) {
                if(GameScreen.slotPage == 0) {
                  if(GameScreen.selectedSlot < 8) {
                    GameScreen.selectedSlot += 8;
                  } else {
                    GameScreen.slotPage = 1;
                    GameScreen.selectedSlot -= 8;
                  }
                } else {
                  if(GameScreen.selectedSlot < 8) {
                    GameScreen.selectedSlot += 8;
                  } else if(GameScreen.selectedSlot < 8) {
                    GameScreen.selectedSlot += 8;
                  }
                }
              } else if(KeyInput.tryLeftSkill(true)) {
                GameScreen.selectedSlot--;
                if(GameScreen.selectedSlot < 0) {
                  GameScreen.selectedSlot = 0;
                }
              } else if(KeyInput.tryRightSkill(true)) {
                GameScreen.selectedSlot++;
                if(GameScreen.selectedSlot >= 16) {
                  GameScreen.selectedSlot = 15;
                }
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.selectedSlot = -1;
                GameScreen.menuPage = 0;
                GameScreen.selectedIndex = 0;
              } else if(KeyInput.trySkillFive(true)) {
                // A swap puts the chosen item into the socket, returns the old stone to the
                // inventory and removes one of the new stone, then reloads and returns to the
                // socket list.
                EnhanceStone original = Fighter.equip[GameScreen.selectedIndex].getStone();

                if(GameScreen.slots[GameScreen.selectedSlot + GameScreen.slotPage * 8] != null) {
                  Fighter.equip[GameScreen.selectedIndex] = GameScreen.slots[GameScreen.selectedSlot + GameScreen.slotPage * 8];
                  inventory.addItem(original.getItemId(), 1);
                  inventory.removeItem(GameScreen.slots[GameScreen.selectedSlot + GameScreen.slotPage * 8].getStone().getItemId(), 1);
                  GameCanvas.world.loadSlots(true, (byte) (GameScreen.selectedIndex+1));
                  GameScreen.selectedSlot = -1;
                  GameScreen.menuPage = 0;
                  GameScreen.selectedIndex = 0;
                }
              }
              break;
          }
              break;
            case 2:
          switch (GameScreen.menuPage) {
            case 0:
              if(KeyInput.tryLeftSkill(true)) {
                GameScreen.selectedIndex--;
                if(GameScreen.selectedIndex < 0) {
                  GameScreen.selectedIndex = 0;
                }
              } else if(KeyInput.tryRightSkill(true)) {
                GameScreen.selectedIndex++;
                if(GameScreen.selectedIndex >= 4) {
                  GameScreen.selectedIndex = 3;
                }
              } else if(KeyInput.trySkillFive(true)) {
                GameScreen.menuPage = 1;
                GameScreen.selectedSlot = 0;
                // Inventory tab: one of four filters picks which loadSlots call fills the grid.
                switch (GameScreen.selectedIndex) {
                  case 0:
                    GameCanvas.world.loadSlots(false, (byte) -1);
                    break;
                  case 1:
                    GameCanvas.world.loadSlots(true, (byte) -100);
                    break;
                  default:
                    GameCanvas.world.loadSlots(false, GameScreen.selectedIndex);
                    break;
                }
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = -1;
                GameScreen.selectedIndex = -1;
                GameScreen.selectedSlot = -1;
              }
              break;
            case 1:
              // The inventory grid holds 40 cells, 8 per row. Up and down step by 8 and stop at
              // the first and last row.
              if(KeyInput.tryLeftSkill(true)) {
                GameScreen.selectedSlot--;
                if(GameScreen.selectedSlot < 0) {
                  GameScreen.selectedSlot = 0;
                }
              } else if(KeyInput.tryRightSkill(true)) {
                GameScreen.selectedSlot++;
                if(GameScreen.selectedSlot > 39) {
                  GameScreen.selectedSlot = 39;
                }
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = 0;
                GameScreen.selectedSlot = -1;
              } else if(KeyInput.tryUpSkill(true)) {
                if(GameScreen.selectedSlot >= 8) {
                  GameScreen.selectedSlot -= 8;
                }
              } else if(KeyInput.tryDownSkill(true)) {
                if(GameScreen.selectedSlot < 32) {
                  GameScreen.selectedSlot += 8;
                }
              } else if(KeyInput.trySkillFive(true)) {
                if(GameScreen.slots[GameScreen.selectedSlot] != null) {
                  GameScreen.menuPage = 2;
                  GameScreen.actionIndex = 0;
                }
              }
              break;
            case 2:
              if(KeyInput.tryUpSkill(true)) {
                GameScreen.actionIndex--;
                if(GameScreen.actionIndex < 0) {
                  GameScreen.actionIndex = 0;
                }
              } else if(KeyInput.tryDownSkill(true)) {
                GameScreen.actionIndex++;
                if(GameScreen.actionIndex > 2) {
                  GameScreen.actionIndex = 2;
                }
              } else if(KeyInput.trySkillFive(true)) {
                // Action 1 on equipment applies it to the hero and removes one only if applyPacket
                // returned true. If that emptied the slot, the menu goes back to the grid.
                if(GameScreen.actionIndex == 1) {
                  if(GameScreen.slots[GameScreen.selectedSlot] != null) {
                    GameScreen.usedItem = GameScreen.slots[GameScreen.selectedSlot];

                    if(GameScreen.slots[GameScreen.selectedSlot].getType() == 1) {
                      if(GameScreen.hero.applyPacket(GameScreen.slots[GameScreen.selectedSlot].getEquipment())) {
                        inventory.removeItem(GameScreen.slots[GameScreen.selectedSlot].getEquipment().getItemId(), 1);
                      }
                      Actor.spawnSpark();
                      GameCanvas.world.loadSlots(false, (byte) -1);
                      if(GameScreen.slots[GameScreen.selectedSlot] == null) {
                        GameScreen.actionIndex = -1;
                        GameScreen.actionItem = -1;
                        GameScreen.menuPage--;
                        break;
                      }
                    }
                  }
                }

                // Every other action, or a kept item, moves on to page 3 with a count of 0.
                GameScreen.menuPage = 3;
                GameScreen.actionItem = 0;
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = 1;
                GameScreen.actionIndex = -1;
              }
              break;
            case 3:
              if(KeyInput.trySkill26(true)) {
                // Back returns to the grid if the slot has emptied, and otherwise to the action
                // list.
                GameScreen.menuPage = (byte) (GameScreen.slots[GameScreen.selectedSlot] == null ? 1 : 2);
                GameScreen.actionItem = -1;
                GameScreen.usedItem = null;
              } else if(KeyInput.tryLeftSkill(false)) {
                if(GameScreen.actionIndex == 2) {
                  GameScreen.actionItem--;
                  if(GameScreen.actionItem < 0) {
                    GameScreen.actionItem = 0;
                  }
                }
              } else if(KeyInput.tryRightSkill(false)) {
                // For action 2 the count runs from 0 up to the stack amount.
                if(GameScreen.actionIndex == 2) {
                  GameScreen.actionItem++;
                  if(GameScreen.actionItem > GameScreen.slots[GameScreen.selectedSlot].amount) {
                    GameScreen.actionItem = GameScreen.slots[GameScreen.selectedSlot].amount;
                  }
                }
              } else if(KeyInput.trySkillFive(true)) {
                // Removes the chosen count of that item, then reloads the grid with the same
                // filter used to open it.
                if(GameScreen.actionIndex == 2) {
                  switch(GameScreen.slots[GameScreen.selectedSlot].getType()) {
                    case 0:
                      inventory.removeItem(GameScreen.slots[GameScreen.selectedSlot].getStone().getItemId(), GameScreen.actionItem);

                      break;
                    case 1:
                      inventory.removeItem(GameScreen.slots[GameScreen.selectedSlot].getEquipment().getItemId(), GameScreen.actionItem);
                      break;
                    default:break;
                  }
                  GameScreen.menuPage = 1;
                  GameScreen.actionIndex = -1;
                  GameScreen.actionItem = -1;

                  switch (GameScreen.selectedIndex) {
                    case 0:
                      GameCanvas.world.loadSlots(false, (byte) -1);
                      break;
                    case 1:
                      GameCanvas.world.loadSlots(true, (byte) -100);
                      break;
                    default:
                      GameCanvas.world.loadSlots(false, GameScreen.selectedIndex);
                      break;
                  }
                }
              }
              break;
          }
                break;
              case 3:
          switch (GameScreen.menuPage) {
            case 0:
              // Tab 3 has two choices on page 0 and four rows, 0..3, on page 1.
              if(KeyInput.tryLeftSkill(true)) {
                GameScreen.selectedIndex = 0;
              } else if(KeyInput.tryRightSkill(true)) {
                GameScreen.selectedIndex = 1;
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = -1;
                GameScreen.selectedIndex = -1;
              } else if(KeyInput.trySkillFive(true)) {
                GameScreen.menuPage = 1;
                GameScreen.selectedSlot = 0;
              }
              break;
            case 1:
              if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = 0;
                GameScreen.selectedSlot = -1;
              } else if(KeyInput.tryUpSkill(true)) {
                GameScreen.selectedSlot--;
                if(GameScreen.selectedSlot < 0) {
                  GameScreen.selectedSlot = 0;
                }
              } else if(KeyInput.tryDownSkill(true)) {
                GameScreen.selectedSlot++;
                if(GameScreen.selectedSlot > 3) {
                  GameScreen.selectedSlot = 3;
                }
              }
              break;
          }
                break;
              case 4:
          switch (GameScreen.menuPage) {
            case 0:
              if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = -1;
                GameScreen.selectedIndex = -1;
              } else if(KeyInput.tryUpSkill(true)) {
                // Quest tab: eight visible rows. Moving past the top row scrolls up, and moving
                // past row 7 scrolls down.
                GameScreen.selectedIndex--;
                if(GameScreen.selectedIndex < 0) {
                  GameScreen.selectedIndex = 0;
                  GameScreen.scrollOffset--;
                  if(GameScreen.scrollOffset < 0) {
                    GameScreen.scrollOffset = 0;
                  }
                }
              } else if(KeyInput.tryDownSkill(true)) {
                if (GameScreen.scrollMax != 0) {
                  GameScreen.selectedIndex++;
                  if (GameScreen.selectedIndex > 7) {
                    GameScreen.selectedIndex = 7;
                    // Scrolling stops once the last row shows the last quest. With 10 quests the
                    // offset stops at 2, when entries 2..9 are on screen.
                    if ((GameScreen.scrollOffset + 7 < GameScreen.scrollMax - 1)) {
                      GameScreen.scrollOffset++;
                    }
                  } else {
                    // With fewer than eight quests the cursor stops on the last one.
                    if (GameScreen.selectedIndex > GameScreen.scrollMax - 1) {
                      GameScreen.selectedIndex = (byte) (GameScreen.scrollMax - 1);
                    }
                  }
                }
              } else if(KeyInput.trySkillFive(true)) {
                // Details open only if a quest exists at the visible row plus the scroll offset.
                if(GameCanvas.itemTable.getItems()[GameScreen.selectedIndex + GameScreen.scrollOffset] != null) {
                  GameScreen.menuPage = 1;
                }
              }
              break;
            case 1:
              if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = 0;
              }
              break;
          }
                break;
              case 5:
          switch (GameScreen.menuPage) {
            case 0:
              if(KeyInput.tryUpSkill(true)) {
                GameScreen.selectedIndex--;
                if(GameScreen.selectedIndex < 0) {
                  GameScreen.selectedIndex = 0;
                }
              } else if(KeyInput.tryDownSkill(true)) {
                GameScreen.selectedIndex++;
                if(GameScreen.selectedIndex > 4) {
                  GameScreen.selectedIndex = 4;
                }
              } else if(KeyInput.trySkillFive(true)) {
                // System tab: options 0, 1 and 4 open a page, 2 closes the menu, and 3 opens a
                // yes/no confirm.
                switch (GameScreen.selectedIndex) {
                  case 0:
                  case 1:
                  case 4:
                    GameScreen.menuPage = 1;
                    break;
                  case 2:
                    GameScreen.menuPage = -1;
                    GameScreen.selectedIndex = -1;
                    GameScreen.screenMode = -1;
                    KeyInput.clearComboFlags();
                    break;
                  case 3:
                    GameScreen.menuPage = 1;
                    GameScreen.selectedSlot = 0;
                    break;
                  default:break;
                }
              } else if(KeyInput.trySkill26(true)) {
                GameScreen.menuPage = -1;
                GameScreen.selectedIndex = -1;
              }
              break;
            case 1:
              switch (GameScreen.selectedIndex) {
                case 0:
                  if(KeyInput.trySkill26(true)) {
                    GameScreen.menuPage = 0;
                  } else if(KeyInput.tryUpSkill(true)) {
                    GameScreen.controlPage = 0;
                  } else if(KeyInput.tryDownSkill(true)) {
                    GameScreen.controlPage = 1;
                  }
                  break;
                case 1:
                  if(KeyInput.trySkill26(true)) {
                    GameScreen.menuPage = 0;
                  } else if(KeyInput.tryLeftSkill(true)) {
                    // Sound off stops the current track, and sound on restarts it.
                    soundEnabled = false;
                    music.stop();
                  } else if(KeyInput.tryRightSkill(true)) {
                    soundEnabled = true;
                    music.start();
                  }
                  break;
                case 3:
                  if(KeyInput.tryLeftSkill(true)) {
                    GameScreen.selectedSlot = 0;
                  } else if(KeyInput.tryRightSkill(true)) {
                    GameScreen.selectedSlot = 1;
                  } else if(KeyInput.trySkillFive(true)) {
                    switch (GameScreen.selectedSlot) {
                      // Yes returns to the main menu through setState(2), and no goes back to the
                      // option list.
                      case 0:
                        GameScreen.menuPage = -1;
                        GameScreen.selectedIndex = -1;
                        GameScreen.screenMode = -1;
                        GameCanvas.setState((short)2);
                        break;
                      case 1:
                        GameScreen.selectedSlot = -1;
                        GameScreen.menuPage = 0;
                        break;
                      default:break;
                    }
                  } else if(KeyInput.trySkill26(true)) {
                    GameScreen.selectedSlot = -1;
                    GameScreen.menuPage = 0;
                  }
                  break;
                case 4:
                  if(KeyInput.trySkill26(true)) {
                    GameScreen.menuPage = 0;
                    GameScreen.hideHud = 0;
                  } else if(KeyInput.trySkill25(true)) {
                    // Confirming here clears GameView.running.
                    GameView.running = false;
                  }
                  break;
              }
              break;
          }
                break;
              default:break;
            }
            break;
          case 1:
            // A lock message stays until any key is pressed.
            if(GameScreen.levelLocked) {
              if(KeyInput.consumePressed()) {
                GameScreen.levelLocked = false;
              }
              break;
            }

            if(GameScreen.harderLocked) {
              if(KeyInput.consumePressed()) {
                GameScreen.harderLocked = false;
              }
              break;
            }

            // Region picker: three visible rows, with the first visible row never below region 3.
            // Down scrolls until the last region shows. Changing the row resets the chosen
            // difficulty to 0.
            if(KeyInput.tryUpSkill(true)) {
              if(GameScreen.rowCursor != 0) {
                GameScreen.rowCursor--;
              } else {
                if(GameScreen.rowOffset > 3) {
                  GameScreen.rowOffset--;
                }
              }

              GameScreen.chosenDifficulty = 0;
            } else if(KeyInput.tryDownSkill(true)) {
              if(GameScreen.rowCursor < 2) {
                GameScreen.rowCursor++;
              } else if(GameScreen.rowOffset + 3 < LevelData.regionNames.length) {
                GameScreen.rowOffset++;
              }

              GameScreen.chosenDifficulty = 0;
            } else if(KeyInput.tryLeftSkill(true)) {
              GameScreen.chosenDifficulty--;
              if(GameScreen.chosenDifficulty < 0) {
                GameScreen.chosenDifficulty = 0;
              }
            } else if(KeyInput.tryRightSkill(true)) {
              GameScreen.chosenDifficulty++;
              if(GameScreen.chosenDifficulty > 3) {
                GameScreen.chosenDifficulty = 3;
              }
            } else if(KeyInput.trySkillFive(true)) {
              // A region whose zoneLevels entry is above the hero's level is refused with the
              // level-lock message.
              if(zoneLevels[GameScreen.rowCursor+GameScreen.rowOffset] > GameScreen.hero.level) {
                GameScreen.levelLocked = true;
                break;
              }

              // Apart from region 14, a difficulty above the perk for that region's group of three
              // is refused. Region 4 checks perkLevels[4/3-1] = perkLevels[0], so difficulty 2
              // needs that perk at 2 or more.
              if(((GameScreen.rowOffset+GameScreen.rowCursor) != 14) && (Fighter.perkLevels[(GameScreen.rowOffset+GameScreen.rowCursor)/3-1] < GameScreen.chosenDifficulty)) {
                GameScreen.harderLocked = true;
                break;
              }

              // Difficulty is kept only for tier 0 regions, and other regions always play at 0.
              if(LevelData.zoneTiers[GameScreen.rowCursor+GameScreen.rowOffset] == 0) {
                difficulty = (byte) GameScreen.chosenDifficulty;
              } else {
                difficulty = 0;
              }

              // The chosen region becomes the stage and is saved before loading starts.
              GameCanvas.stage = GameScreen.rowOffset+GameScreen.rowCursor;
              saveGame();
              GameCanvas.setState((short)4);

            } else if(KeyInput.trySkill26(true)) {
              GameScreen.screenMode = -1;
            }
            break;
          case 2:
            // The no-task message stays until any key is pressed.
            if(GameScreen.noTaskFlag) {
              if(KeyInput.consumePressed()) {
                GameScreen.noTaskFlag = false;
              }
              break;
            }
            switch (GameScreen.menuPage) {
              case 0:
                if(KeyInput.tryUpSkill(true)) {
                  GameScreen.selectedIndex--;
                  if (GameScreen.selectedIndex < 0) {
                    GameScreen.selectedIndex = 0;
                  }
                } else if(KeyInput.tryDownSkill(true)) {
                  GameScreen.selectedIndex++;
                  // The option count comes from GameScreen, so the cursor stops on the last option
                  // this NPC offers.
                  if(GameScreen.selectedIndex > GameScreen.getPopupOptionCount()-1) {
                    GameScreen.selectedIndex = (byte) (GameScreen.getPopupOptionCount()-1);
                  }
                } else if(KeyInput.trySkill26(true)) {
                  GameScreen.screenMode = -1;
                  GameScreen.selectedIndex = -1;
                  KeyInput.clearComboFlags();
                } else if(KeyInput.trySkillFive(true)) {
                  switch (GameScreen.selectedIndex) {
                    case 0:
                      // Option 0 asks for this NPC's available tasks. An empty first entry shows
                      // the no-task message and stops there.
                      GameScreen.panelItems = TaskRegistry.findAvailableTasks((short) TriggerEvent.pendingTarget);

                      if(GameScreen.panelItems[0] == null) {
                        GameScreen.noTaskFlag = true;
                        return;
                      }

                      GameScreen.menuPage = 1;
                      GameScreen.selectedSlot = 0;
                      break;
                    default:break;
                  }

                  // Some NPCs add options: target 10's option 1 opens the skill page (mode 8), and
                  // targets 12, 14 and 15 open the shop (mode 6) on option 1 or the breakdown grid
                  // (mode 7) on option 2.
                  switch (TriggerEvent.pendingTarget) {
                    case 10:
                      if(GameScreen.selectedIndex == 1) {
                        GameScreen.scrollOffset = 0;
                        GameScreen.screenMode = 8;
                      }
                      break;
                    case 12:
                    case 14:
                    case 15:
                      switch (GameScreen.selectedIndex) {
                        case 1:
                          GameScreen.screenMode = 6;
                          GameScreen.selectedIndex = 0;
                          GameScreen.scrollOffset = 0;
                          break;
                        case 2:
                          GameScreen.screenMode = 7;
                          GameScreen.selectedIndex = 0;
                          GameScreen.scrollOffset = 0;
                          break;
                        default:break;
                      }
                      break;
                    default:break;
                  }
                }
                break;
              case 1:
                if(KeyInput.tryUpSkill(true)) {
                  GameScreen.selectedSlot--;
                  if (GameScreen.selectedSlot < 0) {
                    GameScreen.selectedSlot = 0;
                  }
                } else if(KeyInput.tryDownSkill(true)) {
                  GameScreen.selectedSlot++;
                  if(GameScreen.selectedSlot > 3) {
                    GameScreen.selectedSlot = 3;
                  }
                } else if(KeyInput.trySkillFive(true)) {
                  switch (GameScreen.selectedSlot) {
                    case 0:
                    case 1:
                    case 2:
                      // Accepting adds a new quest in state 1, plays its intro dialog range,
                      // closes the popup and stamps the accept time.
                      if(GameScreen.panelItems[GameScreen.selectedSlot] != null) {
                        Quest item = new Quest(GameScreen.panelItems[GameScreen.selectedSlot]);
                        item.state = 1;

                        itemTable.add(item);

                        DialogPlayer.firstIndex = item.getData().getMinLevel();
                        DialogPlayer.lastIndex = item.getData().getSoundId();
                        DialogPlayer.advance();

                        GameScreen.screenMode = -1;
                        GameScreen.menuPage = -1;
                        GameScreen.selectedIndex = -1;
                        GameScreen.selectedSlot = -1;
                        GameScreen.questAcceptTime = System.currentTimeMillis();
                      }
                      break;
                    case 3:
                      GameScreen.menuPage = 0;
                      GameScreen.selectedSlot = -1;
                      break;
                    default:break;
                  }
                }
                break;
              default:break;
            }
            break;
          case 6:
            switch (TriggerEvent.pendingTarget) {
              case 12:
                // Shop grids are 7 wide with rows 0..3 visible, so an item is at selectedIndex +
                // scrollOffset * 7. A purchase result stays on screen until a key clears it.
                if(GameScreen.buyResult == 0) {
                  if (KeyInput.tryUpSkill(true)) {
                    if (GameScreen.selectedIndex > 6) {
                      GameScreen.selectedIndex -= 7;
                    } else {
                      if (GameScreen.scrollOffset > 0) {
                        GameScreen.scrollOffset--;
                      }
                    }
                  } else if (KeyInput.tryDownSkill(true)) {
                    // Down is allowed only if an item exists one row lower. With 30 items, offset
                    // 0 and index 22: 0+22+8 = 30 is not over 30, so the view scrolls to offset 1,
                    // the most for this shop.
                    if (GameScreen.scrollOffset * 7 + GameScreen.selectedIndex + 8 > ItemTable.getConsumables().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex < 21) {
                      GameScreen.selectedIndex += 7;
                    } else {
                      if (GameScreen.scrollOffset < 1) {
                        GameScreen.scrollOffset++;
                      }
                    }
                  } else if (KeyInput.tryRightSkill(true)) {
                    // Right is allowed only if the next item exists.
                    if (GameScreen.scrollOffset * 7 + GameScreen.selectedIndex + 2 > ItemTable.getConsumables().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex % 7 < 6) {
                      GameScreen.selectedIndex++;
                    }
                  } else if (KeyInput.tryLeftSkill(true)) {
                    if (GameScreen.selectedIndex % 7 > 0) {
                      GameScreen.selectedIndex--;
                    }
                  } else if (KeyInput.trySkillFive(true)) {
                    Equipment[] equips = ItemTable.getConsumables();

                    // Buying needs gold at least the getLevelRequired value, which is then taken
                    // as the price, and a successful inventory add. If either fails, gold is left
                    // unchanged and result 2 is shown.
                    if (GameScreen.hero.gold >= equips[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getLevelRequired() && GameCanvas.inventory.addItem(equips[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getItemId(), 1)) {
                      GameScreen.hero.gold -= equips[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getLevelRequired();
                      GameScreen.buyResult = 1;
                    } else {
                      GameScreen.buyResult = 2;
                    }
                  } else if (KeyInput.trySkill26(true)) {
                    GameScreen.selectedIndex = -1;
                    GameScreen.menuPage = -1;
                    GameScreen.screenMode = -1;
                  }
                } else {
                  if(KeyInput.consumePressed()) {
                    GameScreen.buyResult = 0;
                  }
                }
                break;

              case 14:
                if(GameScreen.buyResult == 0) {
                  if (KeyInput.tryUpSkill(true)) {
                    if (GameScreen.selectedIndex > 6) {
                      GameScreen.selectedIndex -= 7;
                    } else {
                      if (GameScreen.scrollOffset > 0) {
                        GameScreen.scrollOffset--;
                      }
                    }
                  } else if (KeyInput.tryDownSkill(true)) {
                    if (GameScreen.scrollOffset * 7 + GameScreen.selectedIndex + 8 > ItemTable.getEquips().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex < 21) {
                      GameScreen.selectedIndex += 7;
                    } else {
                      // This shop scrolls up to offset 3, i.e. seven rows of 7.
                      if (GameScreen.scrollOffset < 3) {
                        GameScreen.scrollOffset++;
                      }
                    }
                  } else if (KeyInput.tryRightSkill(true)) {
                    if (GameScreen.scrollOffset * 7 + GameScreen.selectedIndex + 2 > ItemTable.getEquips().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex % 7 < 6) {
                      GameScreen.selectedIndex++;
                    }
                  } else if (KeyInput.tryLeftSkill(true)) {
                    if (GameScreen.selectedIndex % 7 > 0) {
                      GameScreen.selectedIndex--;
                    }
                  } else if (KeyInput.trySkillFive(true)) {
                    EnhanceStone[] sell = ItemTable.getEquips();
                    // Stones are priced by getPower, with the same gold and inventory checks as
                    // the other shop.
                    if (GameScreen.hero.gold >= sell[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getPower() && GameCanvas.inventory.addItem(sell[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getItemId(), 1)) {
                      GameScreen.hero.gold -= sell[GameScreen.selectedIndex + GameScreen.scrollOffset * 7].getPower();
                      GameScreen.buyResult = 1;
                    } else {
                      GameScreen.buyResult = 2;
                    }
                  } else if (KeyInput.trySkill26(true)) {
                    GameScreen.selectedIndex = -1;
                    GameScreen.menuPage = -1;
                    GameScreen.screenMode = -1;
                    KeyInput.clearComboFlags();
                  }
                } else {
                  if(KeyInput.consumePressed()) {
                    GameScreen.buyResult = 0;
                  }
                }
                break;

              case 15:
                // This shop never scrolls, so its index is just selectedIndex.
                if(GameScreen.buyResult == 0) {
                  if (KeyInput.tryUpSkill(true)) {
                    if (GameScreen.selectedIndex > 6) {
                      GameScreen.selectedIndex -= 7;
                    }
                  } else if (KeyInput.tryDownSkill(true)) {
                    if (GameScreen.selectedIndex + 8 > ItemTable.getSpecialItems().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex < 21) {
                      GameScreen.selectedIndex += 7;
                    }
                  } else if (KeyInput.tryRightSkill(true)) {
                    if (GameScreen.selectedIndex + 2 > ItemTable.getSpecialItems().length) {
                      return;
                    }

                    if (GameScreen.selectedIndex % 7 < 6) {
                      GameScreen.selectedIndex++;
                    }
                  } else if (KeyInput.tryLeftSkill(true)) {
                    if (GameScreen.selectedIndex % 7 > 0) {
                      GameScreen.selectedIndex--;
                    }
                  } else if (KeyInput.trySkillFive(true)) {
                    Equipment[] equips = ItemTable.getSpecialItems();

                    if (GameScreen.hero.gold >= equips[GameScreen.selectedIndex].getLevelRequired() && GameCanvas.inventory.addItem(equips[GameScreen.selectedIndex].getItemId(), 1)) {
                      GameScreen.hero.gold -= equips[GameScreen.selectedIndex].getLevelRequired();
                      GameScreen.buyResult = 1;
                    } else {
                      GameScreen.buyResult = 2;
                    }
                  } else if (KeyInput.trySkill26(true)) {
                    GameScreen.selectedIndex = -1;
                    GameScreen.menuPage = -1;
                    GameScreen.screenMode = -1;
                  }
                } else {
                  if(KeyInput.consumePressed()) {
                    GameScreen.buyResult = 0;
                  }
                }
                break;

              default:
                break;
            }
            break;
          case 7:
            if (KeyInput.tryUpSkill(true)) {
              if (GameScreen.selectedIndex > 6) {
                GameScreen.selectedIndex -= 7;
              } else {
                if (GameScreen.scrollOffset > 0) {
                  GameScreen.scrollOffset--;
                }
              }
            } else if (KeyInput.tryDownSkill(true)) {
              if (GameScreen.selectedIndex < 21) {
                GameScreen.selectedIndex += 7;
              } else {
                if (GameScreen.scrollOffset < 3) {
                  GameScreen.scrollOffset++;
                }
              }
            } else if (KeyInput.tryRightSkill(true)) {
              if (GameScreen.selectedIndex % 7 < 6) {
                GameScreen.selectedIndex++;
              }
            } else if (KeyInput.tryLeftSkill(true)) {
              if (GameScreen.selectedIndex % 7 > 0) {
                GameScreen.selectedIndex--;
              }
            } else if (KeyInput.trySkillFive(true)) {
              Item[] slots = inventory.getSlots();
              // Breakdown grid over the inventory slots, 7 wide. An empty cell does nothing.
              if (slots.length > GameScreen.selectedIndex + GameScreen.scrollOffset * 7) {
                Item decompose = slots[GameScreen.selectedIndex + GameScreen.scrollOffset * 7];
                if(decompose == null) {
                  return;
                }

                // Stones give their getDefense value in gold, and equipment gives its getSlot
                // value. Equipment of kind 1 cannot be broken down. Gold is paid only if the
                // removal succeeded.
                switch (decompose.getType()) {
                  case 0:
                    if (inventory.removeItem(decompose.getStone().getItemId(), 1)) {
                      GameScreen.hero.gold += decompose.getStone().getDefense();
                    }
                    break;
                  case 1:
                    if (decompose.getEquipment().getKind() != 1) {
                      if (inventory.removeItem(decompose.getEquipment().getItemId(), 1)) {
                        GameScreen.hero.gold += decompose.getEquipment().getSlot();
                      }
                    }
                    break;
                  default:
                    break;
                }
              }
            } else if (KeyInput.trySkill26(true)) {
              GameScreen.selectedIndex = -1;
              GameScreen.menuPage = -1;
              GameScreen.screenMode = -1;
              KeyInput.clearComboFlags();
            }
            break;

          case 8:
          if(KeyInput.tryUpSkill(true)) {

            // Skill page: four visible rows and an offset of 0..4, so the branch id runs from 0 to
            // 7.
            if(GameScreen.selectedIndex > 0) {
              GameScreen.selectedIndex--;
            } else {
              if(GameScreen.scrollOffset > 0) {
                GameScreen.scrollOffset--;
              }
            }
          } else if(KeyInput.tryDownSkill(true)) {
            if(GameScreen.selectedIndex < 3) {
              GameScreen.selectedIndex++;
            } else {
              if(GameScreen.scrollOffset < 4) {
                GameScreen.scrollOffset++;
              }
            }
          } else if(KeyInput.trySkillFive(true)) {
              tryUpgrade(GameScreen.scrollOffset + GameScreen.selectedIndex);
          } else if(KeyInput.trySkill26(true)) {
            GameScreen.selectedIndex = -1;
            GameScreen.menuPage = -1;
            GameScreen.screenMode = -1;
            // Stats are recalculated on leaving, so the upgrades made here take effect.
            GameScreen.hero.recalcStats();
            KeyInput.clearComboFlags();
          }
            break;
          default:break;
        }
        break;
      default:
        break;
    }
  }
  /**
   * Runs the action of the sprite the hero triggered. Action 0 plays dialog when the trigger has a
   * start index, queues its follow-up trigger, removes the trigger sprite and sets the camera
   * zone. 1 enters its link, 2 follows its link, 3 advances the stage.
   */
  public static void applyEvent(int triggerId, Fighter hero) {
    if(triggerId != -1) {
      Actor buffer = world.findActor(triggerId);
      if(buffer == null) {
        return;
      }

      switch(buffer.getAnimation()) {
        case 0:
          DialogPlayer.started = false;
          DialogPlayer.firstIndex = buffer.param1 - 1;
          // A param1 of 0 means the trigger has no dialog. The trigger is then left in place.
          if (DialogPlayer.firstIndex == -1) {
            DialogPlayer.started = false;
            break;
          }
          DialogPlayer.lastIndex = buffer.param2;
          GameScreen.hero.resetFlags();
          needsReload = true;
          DialogPlayer.advance();
          // A nonzero linkedEntity is queued as the next event. The trigger is then removed and
          // its mode becomes the camera zone.
          if(buffer.linkedEntity != 0) {
            GameCanvas.pendingEvent = buffer.linkedEntity;
          }

          GameScreen.removeActor(buffer);
          Camera.zone = (byte) buffer.mode;
          break;

        case 1:
          buffer.enterLink(buffer);
          break;
        case 2:
          buffer.followLink();
          break;
        case 3:
          // Stage advance goes through the engine held by GameScreen2.
          GameScreen2.gameEngine.advance();
          break;
        default:break;
      }

    }

  }
  public static void releaseActors() {
    // Each table is walked, each actor released and its slot nulled, including the MonsterPool's
    // own table.
    releaseArray(GameScreen.monsters);
    releaseArray(GameScreen.pendingSprites);
    releaseArray(GameScreen.effects);
    releaseArray(GameScreen.extraSprites);
    releaseArray(GameScreen.visibleSprites);
    releaseArray(GameScreen.enemies);
    releaseArray(MonsterPool.actors);
  }
  private static void releaseArray(Actor[] actors) {
    for (int i = 0; i < actors.length; i++) {
      if (actors[i] != null) {
        actors[i].release();
        actors[i] = null;
      }
    }
  }
  private void loadScriptBlock() {
    try {
      // Record 0 holds the actor script and record 6 the monster pool data. The pack is closed
      // before MonsterPool.load, which gets the bytes already read.
      PackReader.open(LevelData.resourcePaths[GameCanvas.stage]);
      GameCanvas.scriptData = PackReader.readRecord(0);
      byte[] data = PackReader.readRecord(6);
      PackReader.close();
      MonsterPool.load(data);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  private static void markNeededSprites() {
    short[] buffer = new short[20];
    int i = 0;
    // Walks the same group layout as loadScript, but only to mark which sprites the stage needs.
    // The first value of a group is mapped through animationByType, and -1 there means no sprite.
    while(i < scriptData.length) {
      byte b = scriptData[i++];
      for (int n = 0; n < b; ++n) {
        buffer[n] = (short) ((scriptData[i++] & 0xFF) + (scriptData[i++] << 8));
      }
      if(buffer[0] < animationByType.length && animationByType[buffer[0]] != -1) {
        // The flag array is indexed by sprite slot (0..69), which is what loadStageStep steps
        // 10..79 read back.
        spriteNeeded[animationByType[buffer[0]]] = 1;
      }
    }
  }
  public void clearScreen() {
    // Fills the whole screen with black after resetting the clip, so drawing from the previous
    // frame cannot show through.
    if (GameCanvas.screen != null) {
      GameCanvas.screen.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
      GameCanvas.screen.setColor(0);
      GameCanvas.screen.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
    }
  }
  public static Sprite2 loadSprite(int id) throws IOException {
    // Error is not an Exception, so the catch in loadCachedSprite does not stop it.
    if(id == -1) {
      throw new Error("不可能");
    }

    Sprite2 s = new Sprite2();
    // Reads record id from the pack that is open now, so the caller must have called
    // PackReader.open first.
    s.load(PackReader.readRecord(id), 0);

    return s;
  }
  public static boolean hasSpriteSlot() {
    // Returns false only when socket 1 is empty.
    if(Fighter.equip[1] == null) {
      return false;
    }

    Sprite2 sprite = GameScreen.hero.sprite;
    return true;
  }
  public static Sprite2 getSprite(int type) {
    // Does not load anything and returns null for a slot that is not cached.
    return sprites[type];
  }
  public static Sprite2 loadCachedSprite(int type) {
    // Only a miss reads from the pack, so a cached sprite can be fetched with no pack open. After
    // its images are built, the sprite releases its raw data.
    if(sprites[type] == null) {
      try {
        sprites[type] = loadSprite(type);
        sprites[type].buildImages(0, 0, -1, -1);
        sprites[type].release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return sprites[type];
  }
  public static void collectGarbage() {
    System.gc();
  }
  public static void resetMonsters() {
    Actor[] monsters = GameScreen.monsters;
    for (int i = 0; i < monsters.length; ++i) {
      if (monsters[i] != null) {
        // Only dead Fighters of types 1..14 are revived, with full health and their chase and
        // combo counters reset. Units of types 41..59 are just marked alive.
        if(monsters[i].type > 0 && monsters[i].type < 15) {
          Fighter fighter = (Fighter) monsters[i];

          if(fighter.dead) {
            fighter.health = fighter.maxHealth;
            fighter.dead = false;
            fighter.chaseTarget((byte) 0);
            fighter.alive = true;
            fighter.needsSync = false;
            fighter.comboStep = 0;
            fighter.swingCount = 0;
            fighter.chaseTimer = 0;
          }
        } else if(monsters[i].type > 40 && monsters[i].type < 60) {
          monsters[i].dead = false;
          monsters[i].alive = true;
        }
      }
    }
  }
  private void restart() {
    // Handler for state 6: clears the reload flag and the stage, then shows the main menu.
    needsReload = false;
    clearStage();
    GameCanvas.setState((short)2);
  }
  /**
   * Releases every actor, the hero, the boss, effects and cached sprites except slot 0, and
   * clears all script flags. The next stage load then starts empty.
   */
  public static void clearStage() {
    releaseActors();

    GameScreen.soundPromptImage = null;
    scriptData = null;
    DialogPlayer.started = false;
    DialogPlayer.firstIndex = 0;
    DialogPlayer.lastIndex = 0;
    MonsterPool.reset();
    if(GameScreen.hero != null) {
      GameScreen.hero.resetFlags();
      GameScreen.hero.release();
      GameScreen.hero = null;
    }

    if(GameScreen.boss != null) {
      GameScreen.boss.release();
      GameScreen.boss = null;
    }
    Effects.clear();
    Effects.tileSet = null;
    Effects.secondTileSet = null;
    Effects.secondImage = null;

    for(int i = 0; i < sprites.length; i++) {
      if(sprites[i] != null) {
        switch (i) {
          case 0:
            // When slot 0 holds a sprite, continue also skips resetting spriteNeeded[0].
            continue;
          default:
          sprites[i] = null;
          break;
        }
      }
      spriteNeeded[i] = 0;
    }

    if(world != null) {
      // world is null when this runs from init before GameScreen exists.
      world.clearEffects();
    }
    Effects.mapImage = null;
    Effects.mapGraphics = null;

    GameCanvas.collectGarbage();
  }
  public void pause() {
    // Music stops only when sound is on. handleInput restarts it on resume under the same
    // condition.
    GameCanvas.paused = true;
    if (GameCanvas.soundEnabled && GameCanvas.music != null) {
      GameCanvas.music.stop();
    }
  }
}
