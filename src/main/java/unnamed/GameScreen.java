/*
 * Paints every screen of the game and keeps the per-frame actor lists. paintScreen dispatches on a
 * state code to the sound prompt, the main menu, a loading bar, the in-game frame or a header
 * sprite, then advances frameCount, which drives the animated cursors. The in-game frame draws a
 * stage background, the tile map from GameCanvas.mapLoader and the actors that drawWorld sorts
 * into visible, extra and effect lists. It then draws either the dialog box or the HUD with the
 * menu chosen by screenMode, and finally the timed notices. Almost all state is public static
 * fields that other code sets, such as cursor indexes, flags and System.currentTimeMillis stamps;
 * a notice shows while its stamp plus a fixed delay lies in the future. The monster, enemy,
 * pending and effect arrays have add, find and remove helpers, and the remove helpers release the
 * actors they drop.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends ScreenLayout implements AnimationIds, LevelData {
  /**
   * Page of the about text drawn by drawAboutText; pages 0 to 3 exist, and any other value draws
   * no about text.
   */
  public static int pageIndex = 0;
  /**
   * Engine object copied from GameScreen2.gameEngine by initGameData. Painting reads its sprites
   * and soundEnabled and calls clearScreen and loadImages on it, so it has to be set before the
   * first menu or game frame is drawn.
   */
  static GameCanvas gameData;
  /**
   * Created by initGameData with zero origin and offsets and the full screen size from
   * GameScreen2; no other code in this class reads it.
   */
  public static SpritePool playerState;
  /**
   * Singleton held by getInstance and created on the first request.
   */
  private static GameScreen instance;
  /**
   * Player fighter. drawWorld renders it after the visible and extra lists and before effects, and
   * skips it inside those lists so it is drawn once. The HUD, stats panel and shop lists read its
   * level, health, energy, experience and gold.
   */
  public static Fighter hero;
  /**
   * When non-null and isActive, drawBossHealthBar draws a red bar across the bottom of the screen,
   * sized by its health ratio.
   */
  public static Fighter boss;
  /**
   * visibleCount, effectCount and extraCount are the fill levels of visibleSprites, effects and
   * extraSprites. drawWorld zeroes all three and refills the lists on every call, so the lists
   * hold only the current frame's actors.
   */
  public static int visibleCount;
  public static int effectCount;
  /**
   * Effect actors, drawn last so they appear over the hero. addEffect stops at 50 entries, and
   * clearEffects releases and nulls every slot.
   */
  public static Actor[] effects = new Actor[50];
  /**
   * Monster table of 300 slots. addMonster fills the first empty slot, removeActor releases and
   * empties one, and drawWorld reads the table only while MonsterPool has tasks.
   */
  public static Actor[] monsters = new Actor[300];
  /**
   * Actors drawn first each frame. The array has 300 slots, but addVisible stops accepting actors
   * at 200.
   */
  public static Actor[] visibleSprites = new Actor[300];
  /**
   * Extra actors that drawWorld adds to the frame, read up to pendingCount. removePending searches
   * all 50 slots and leaves pendingCount as it is.
   */
  public static Actor[] pendingSprites = new Actor[50];
  public static byte pendingCount;
  /**
   * Enemy list that drawWorld reads instead of the monster table when MonsterPool has no tasks, up
   * to enemyCount. removeActor clears matching entries without changing enemyCount.
   */
  public static Actor[] enemies = new Actor[50];
  public static int enemyCount = 0;
  public static Actor[] items = new Actor[200];
  /**
   * Actors drawn after visibleSprites and before the hero; addExtra stops at 200.
   */
  public static Actor[] extraSprites = new Actor[200];
  public static int extraCount;
  /**
   * Bold small system font (MIDP face 0, style 1, size 8), set on the Graphics at the start of
   * every paintScreen call so every screen starts from the same font.
   */
  public static Font gameFont = Font.getFont(0, 1, 8);
  /**
   * flashStart and flashEnd bound the flashTimer window in which drawScreenFlash fills the screen;
   * either one at -1 disables the effect. flashMode 1, 2 or 3 picks a black, red or white fill,
   * and 0 keeps the normal map.
   */
  public static short flashStart = -1;
  public static short flashEnd = -1;
  public static byte flashMode = -1;
  /**
   * Counts drawScreenFlash calls while both bounds are set. It is never reset in this class, so a
   * window only fires while the timer is still at or below flashEnd.
   */
  public static short flashTimer;
  public static boolean tutorialShown;
  /**
   * Selects what drawScreenContent adds over the HUD. -1 is the bottom button bar, 0 the six-tab
   * pause menu, 1 stage selection, 2 the NPC popup, 6 the shop list, 7 the inventory list in the
   * shop frame and 8 the skill list with prices. Other values draw only the HUD.
   */
  public static byte screenMode = -1;
  /**
   * Incremented once per paintScreen call. Cursors animate with frame frameCount % 6 and the
   * selected pause tab with frameCount % 4. The loading bar uses GameCanvas.frameCount instead,
   * which is a different counter.
   */
  public static long frameCount = 0L;
  /**
   * These stamps hold System.currentTimeMillis values, and each notice shows while stamp plus its
   * duration is still ahead: title 7 s, save 2 s, bag full 2 s, quest accept and quest ready 5 s
   * each. Starting at 0 keeps them hidden until another part of the code stamps them.
   */
  public static long titleShowTime = 0L;
  public static long saveTime = 0L;
  public static long bagFullTime = 0L;
  public static long questAcceptTime = 0L;
  public static long questReadyTime = 0L;
  /**
   * Horizontal offsets of ten black bands drawn for 4 s after shakeTime. resetShakeOffsets zeroes
   * them, and each frame moves the even bands 25 px right and the odd bands 25 px left.
   */
  private static short[] shakeOffsets = new short[10];
  public static long shakeTime = 0L;
  /**
   * While this stamp is under 2 s old, drawGameFrame shows a not-enough-mana notice, or on stage 1
   * a notice that skills cannot be used there.
   */
  public static long manaWarnTime = 0L;
  /**
   * Help page: 0 lists the movement keys and 1 the attack and skill keys, in both drawControlsHelp
   * and drawControlsHelpShort.
   */
  public static byte controlPage = 0;
  /**
   * Item reported by the use-result tooltip when actionIndex is 1 and actionItem is not -1. Type 0
   * gets a cannot-use message, type 1 of kind 0 a success message, and other kinds a failure
   * message.
   */
  public static Item usedItem = null;
  /**
   * Chooses the hint drawn for 7 s after npcHintTime: 3 and 1 apply in zone tier 1, and 2 applies
   * in zone tier 2.
   */
  public static byte npcTaskType;
  public static long npcHintTime = 0L;
  public static Image titleImage;
  public static Image rareImage1;
  public static Image rareImage2;
  public static Image rareImage3;
  public static Image questAcceptImage;
  public static Image questReadyImage;
  /**
   * Stamp drawn over the quest detail when that quest's state is 3.
   */
  public static Image questDoneStamp;
  /**
   * Item list for the inventory grid and the character panel's bag strip, filled by loadSlots;
   * null draws empty cells. The grid reads indexes up to 39 and the bag strip up to 23, so a
   * non-null array needs that many entries.
   */
  public static Item[] slots = null;
  /**
   * menuPage, selectedIndex, selectedSlot, actionIndex and actionItem are cursors whose meaning
   * depends on the open screen. -1 marks none, and several draw methods skip their cursor or panel
   * when the value is -1.
   */
  public static byte menuPage = -1;
  public static byte selectedIndex = -1;
  public static short selectedSlot = -1;
  public static short actionIndex = -1;
  public static short actionItem = -1;
  /**
   * Bag strip page on the character panel. 0 shows slots 0-15 and any other value shows slots
   * 8-23, while the tooltip index adds slotPage * 8.
   */
  public static byte slotPage = 0;
  /**
   * Scroll position. It counts rows of 7 items in the shop and bag grids, list entries in the
   * quest list, and the first skill shown in the skill list.
   */
  public static short scrollOffset = 0;
  /**
   * Quest count used to place the quest scroll thumb. At 1 the thumb is not drawn, which also
   * keeps the thumb formula from dividing by zero.
   */
  public static short scrollMax = 0;
  /**
   * When true, drawGameFrame shows only the revive question instead of the world.
   */
  public static boolean reviveDialog = false;
  /**
   * rowCursor is the highlighted one of the three stage cards. rowOffset is the index of the first
   * card's stage in zoneTiers, zoneLevels and regionNames.
   */
  public static byte rowCursor = 0;
  public static byte rowOffset = 0;
  /**
   * Difficulty 0-3 shown on the highlighted stage card when that stage's zone tier is 0.
   */
  public static byte chosenDifficulty = 0;
  /**
   * Lock notices in stage selection; when both are true, only the level notice is drawn.
   */
  public static boolean levelLocked;
  public static boolean harderLocked;

  /**
   * Shows a no-quest-available notice over the NPC popup.
   */
  public static boolean noTaskFlag;

  /**
   * Selected pause-menu tab, 0 to 5: stats, character, inventory, skills, quests and system panel.
   */
  public static byte subMenu = 0;
  /**
   * Entries for the popup's second page. Indexes 0-2 are drawn when non-null, so the array needs
   * at least three slots.
   */
  public static ItemData[] panelItems;
  /**
   * Notice shown over any shop list: 1 means already bought, 2 means cannot buy, and other values
   * show nothing.
   */
  public static byte buyResult = 0;
  /**
   * Gates everything drawMenuPage draws beyond the background sprite.
   */
  public static boolean menuOpen = false;
  /**
   * Rain settings. Arrays of particleCount entries are allocated, but only the first
   * particleActive drops move and draw. particleBaseSpeed and particleMinSpeed are the lowest
   * horizontal and vertical speeds a drop can get.
   */
  public static int particleCount = 60;
  public static int[] particleX;
  public static int[] particleY;
  public static byte[] particleSpeedY;
  public static byte[] particleSpeedX;
  public static byte[] particleKind;
  public static int particleBaseSpeed = 35;
  public static int particleMinSpeed = 15;
  public static boolean particlesInit = false;
  public static int particleActive = 20;
  /**
   * Indexed by particleKind, so it needs an image for every value randomInRange(0, 4) can return.
   */
  public static Image[] rainImages;
  public static Actor[] overlaySprites;
  public static Image soundPromptImage;
  /**
   * Set to 4 by the system panel's exit confirmation to hide the pause menu's corner buttons; the
   * other system pages set it back to 0.
   */
  public static int hideHud = 0;

  /**
   * Creates the singleton on the first call, which also runs initGameData; later calls return the
   * same object without reinitialising.
   */
  public static GameScreen getInstance() {
    if (instance == null) {
      createInstance();
    }
    return instance;
  }

  private static void createInstance() {
    instance = new GameScreen();
    initGameData();
  }

  /**
   * Copies whatever GameScreen2.gameEngine holds at call time, so that field must be set first. It
   * also replaces playerState with a new full-screen pool, which means calling it again discards
   * the previous pool.
   */
  public static void initGameData() {
    gameData = GameScreen2.gameEngine;
    playerState = new SpritePool();
    playerState.originX = 0;
    playerState.originY = 0;
    playerState.offsetX = 0;
    playerState.offsetY = 0;
    playerState.width = GameScreen2.screenWidth;
    playerState.height = GameScreen2.screenHeight;
  }

  /**
   * Draws the header sprite at (30, 50) using GameCanvas.logoFrame as the animation position. It
   * draws nothing while sprite 67 is not loaded.
   */
  private static void drawHeader(Graphics g, Sprite2[] sprites) {
    if (sprites[67] != null) {
      sprites[67].paint(g, 0, GameCanvas.logoFrame, 30, 50, 0, 0, 0);
    }
  }

  /**
   * Sets the shared font, draws the screen for state 1, 2, 4, 5 or 7, and then advances
   * frameCount. Any other state draws nothing but still advances the counter.
   */
  public void paintScreen(Graphics g, short state, Sprite2[] sprites) {
    g.setFont(gameFont);
    switch (state) {
      case 1:
        drawSoundPrompt(g, sprites);
        break;
      case 2:
        drawMenuPage(g, sprites, GameCanvas.input);
        break;
      case 4:
        // Both loading sprites must be loaded before either is drawn; the bar below is drawn even
        // without them.
        if ((sprites[55] != null) && (sprites[66] != null)) {
          sprites[55].paint(g, 0, 0, GameScreen2.screenWidth / 2 - 118, GameScreen2.screenHeight - 49, 0, 0, 0);

          sprites[66].paint(g, 0, 0, GameScreen2.screenWidth / 2 - 120, 50, 0, 0, 0);
        }
        if (GameCanvas.frameCount > 0) {
          g.setColor(65280);

          // Bar width is count * 155 / 84 with integer division. A count of 42 gives 77 px and 84
          // gives the full 155 px, starting at screenWidth/2 - 78 so the bar sits roughly centred.
          short loadBarWidth = (short) (GameCanvas.frameCount * 155 / 84);

          g.fillRect(GameScreen2.screenWidth / 2 - 78, GameScreen2.screenHeight - 34, loadBarWidth, 20);
        }

        break;
      case 5:
        drawGameFrame(g, sprites);
        break;
      case 7:
        drawHeader(g, sprites);
        break;
    }

    frameCount += 1L;
  }

  /**
   * Centres the prompt image by assuming it is 48 px wide and places the question under the middle
   * of the screen. The yes label sits at the bottom-left and the no label at the bottom-right, the
   * same placement as the other confirmation screens.
   */
  private void drawSoundPrompt(Graphics g, Sprite2[] sprites) {
    sprites[66].paint(g, 0, 0, GameScreen2.screenWidth / 2 - 120, 30, 0, 0, 0);
    if (soundPromptImage != null) {
      g.drawImage(soundPromptImage, (GameScreen2.screenWidth - 48) / 2, 160, 0);
    }
    g.setColor(16777215);
    g.setFont(Font.getFont(0, 1, 8));

    g.drawString("是否打开音效", GameScreen2.screenWidth / 2 - 54, GameScreen2.screenHeight / 2 + 50, 20);

    g.drawString("是", 0, GameScreen2.screenHeight - 30, 20);

    g.drawString("否", GameScreen2.screenWidth - 18, GameScreen2.screenHeight - 30, 20);
  }

  /**
   * Draws a 160 x 160 dark panel at x = screenWidth/2 - 80, y = 70. Edge tiles run along y 70 and
   * y 230, side tiles go every 49 px, and the bottom-left button pair is drawn last.
   */
  private void drawFrame(Graphics g, Sprite2[] sprites, int frame, int y) {
    g.setColor(3945508);

    g.fillRect(GameScreen2.screenWidth / 2 - 80, 70, 160, 160);
    byte i;
    for (i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, GameScreen2.screenWidth / 2 - 80 + i * 53, 70, 0, 0, 0);

      sprites[2].paint(g, 21, 0, GameScreen2.screenWidth / 2 - 80 + i * 53, 230, 0, 0, 0);
    }

    for (i = 0; i < 3; i++) {
      sprites[2].paint(g, 123, 0, GameScreen2.screenWidth / 2 - 80, 70 + i * 49, 0, 0, 0);

      sprites[2].paint(g, 123, 0, GameScreen2.screenWidth / 2 + 80, 70 + i * 49, 0, 0, 0);
    }

    sprites[2].paint(g, 129, 0, 0, GameScreen2.screenHeight - 35, 0, 0, 0);

    sprites[2].paint(g, 100, 0, 20, GameScreen2.screenHeight - 19, 0, 0, 0);
  }

  /**
   * Draws the menu background, then, only while menuOpen is set, either the label of the
   * highlighted entry (page 0) or the page opened for selectedIndex (page 1).
   */
  private void drawMenuPage(Graphics g, Sprite2[] sprites, KeyInput key) {
    if (sprites[58] != null) {
      sprites[58].paint(g, 0, 0, 0, 0, 0, 0, 0);
    }

    if (menuOpen) {
      switch (menuPage) {
        case 0:
          // Page 0 draws only the label at selectedIndex, in red at (90, 270), so one label is
          // visible at a time. Values outside 0-6 show no label.
          String[] items = {"开始游戏", "继续游戏", "音乐开关", "游戏帮助", "关于我们", "更多游戏", "退出游戏"};

          g.setColor(255, 0, 0);
          for (byte i = 0; i < 7; i++) {
            if (selectedIndex != i) continue;
            g.drawString(items[i], 90, 270, 20);
          }

          break;
        case 1:
          switch (selectedIndex) {
            case 1:
              // The no-save message appears only when selectedSlot is 1; otherwise this page shows
              // just the background. Entry 0 draws nothing on page 1.
              if (selectedSlot != 1) break;
              drawFrame(g, sprites, 122, 70);
              g.setColor(65280);
              g.drawString("没有存档记录,", 45, 90, 20);
              g.drawString("请按返回键返回", 45, 110, 20);
              g.drawString("主菜单", 45, 130, 20);
              break;
            case 2:
              drawFrame(g, sprites, 122, 70);
              g.setColor(2289186);
              g.drawString("音乐设置", 90, 120, 20);
              // The current sound setting is drawn in colour 2289186 and the other option in
              // white, with the on label at x 140 and the off label at x 60.
              if (gameData.soundEnabled) {
                g.setColor(2289186);
                g.drawString("音乐开", 140, 160, 20);
                g.setColor(16777215);
                g.drawString("音乐关", 60, 160, 20);
              } else {
                g.setColor(16777215);
                g.drawString("音乐开", 140, 160, 20);
                g.setColor(2289186);
                g.drawString("音乐关", 60, 160, 20);
              }

              break;
            case 3:
              drawFrame(g, sprites, 122, 70);
              g.setColor(colorGreen);
              drawControlsHelpShort(g, sprites);
              break;
            case 4:
              drawFrame(g, sprites, 122, 70);
              g.setColor(colorGreen);
              drawAboutText(g);
              break;
            case 5:
              // Covers the whole screen in black before asking for confirmation, with yes at the
              // bottom-left and no at the bottom-right.
              g.setColor(0);
              g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
              g.setColor(16777215);

              g.drawString("你确定访问游戏频道", GameScreen2.screenWidth / 2 - 80, GameScreen2.screenHeight / 2, 20);
              g.drawString("并退出游戏吗？", GameScreen2.screenWidth / 2 - 63, GameScreen2.screenHeight / 2 + 25, 20);

              g.drawString("是", 0, GameScreen2.screenHeight - 20, 20);
              g.drawString("否", GameScreen2.screenWidth - 20, GameScreen2.screenHeight - 20, 20);
              break;
            case 6:
              // Same text and layout as drawExitConfirm.
              gameData.clearScreen();

              g.setColor(16777215);

              g.drawString("你确定退出吗？", GameScreen2.screenWidth / 2 - 58, GameScreen2.screenHeight / 2, 20);
              g.drawString("是", 0, GameScreen2.screenHeight - 30, 20);
              g.drawString("否", GameScreen2.screenWidth - 30, GameScreen2.screenHeight - 30, 20);
          }

          break;
      }
    }
  }

  /**
   * Walks the text adding font.charWidth for each character. It returns i + 1 right after a
   * newline, or i at the first character that pushes the width past the limit; for example, with
   * width 150 and 12-px characters, the total reaches 156 at index 12, so 12 is returned. It
   * returns 0 when the whole text fits.
   */
  public int findWrapIndex(String text, Font font, int width) {
    int lineWidth = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') return i + 1;
      lineWidth += font.charWidth(c);
      if (lineWidth > width) return i;
    }
    return 0;
  }

  /**
   * Repeatedly asks findWrapIndex where to cut and draws each piece lineHeight lower. When 0 comes
   * back it draws the rest and stops. An anchor of 0 is treated by MIDP like TOP | LEFT.
   */
  public void drawWrappedText(Graphics g, String text, int width, int x, int y, int lineHeight) {
    while (true) {
      int wrapIndex = findWrapIndex(text, g.getFont(), width);
      if (wrapIndex == 0) {
        g.drawString(text, x, y, 0);
        break;
      }
      String line;
      // After a newline break the index points past the '\n', so the newline is left out of the
      // drawn line and the remainder starts on the next character.
      if (text.charAt(wrapIndex - 1) == '\n')
        line = text.substring(0, wrapIndex - 1);
      else {
        line = text.substring(0, wrapIndex);
      }
      g.drawString(line, x, y, 0);
      text = text.substring(wrapIndex, text.length());
      y += lineHeight;
    }
  }

  /**
   * Draws the scroll-bar pieces at the right edge, with the thumb at screenHeight - 210 on page 0
   * or screenHeight - 165 on page 1, so its position tells which page is open. Seven lines of key
   * help follow, 18-19 px apart.
   */
  private void drawControlsHelp(Graphics g, Sprite2[] sprites) {
    g.setColor(16777215);
    sprites[2].paint(g, 42, 0, GameScreen2.screenWidth - 30, GameScreen2.screenHeight - 220, 0, 0, 0);

    sprites[2].paint(g, 124, 0, GameScreen2.screenWidth - 30, GameScreen2.screenHeight - 210, 0, 0, 0);

    sprites[2].paint(g, 43, 0, GameScreen2.screenWidth - 31, GameScreen2.screenHeight - 160, 0, 0, 0);
    switch (controlPage) {
      case 0:
        sprites[2].paint(g, 44, 0, GameScreen2.screenWidth - 28, GameScreen2.screenHeight - 210, 0, 0, 0);

        g.drawString("游戏按键操作:", GameScreen2.screenWidth / 2 - 100, 106, 20);

        g.drawString("6与右键-向右移动", GameScreen2.screenWidth / 2 - 100, 125, 20);

        g.drawString("4与左键-向左移动", GameScreen2.screenWidth / 2 - 100, 143, 20);

        g.drawString("2与上键-向上跳跃", GameScreen2.screenWidth / 2 - 100, 161, 20);

        g.drawString("3-向右跳跃", GameScreen2.screenWidth / 2 - 100, 179, 20);

        g.drawString("1-向左跳跃", GameScreen2.screenWidth / 2 - 100, 198, 20);

        g.drawString("8与下键-蹲下", GameScreen2.screenWidth / 2 - 100, 216, 20);

        break;
      case 1:
        sprites[2].paint(g, 44, 0, GameScreen2.screenWidth - 28, GameScreen2.screenHeight - 165, 0, 0, 0);

        g.drawString("连按跳跃键施展二段跳", GameScreen2.screenWidth / 2 - 100, 106, 20);

        g.drawString("５或者确定键-普通攻击", GameScreen2.screenWidth / 2 - 100, 125, 20);

        g.drawString("技能按键:", GameScreen2.screenWidth / 2 - 100, 143, 20);

        g.drawString("５再按２：玫瑰回旋", GameScreen2.screenWidth / 2 - 100, 161, 20);

        g.drawString("５再按８：福音风车", GameScreen2.screenWidth / 2 - 100, 179, 20);

        g.drawString("按7：幻影斩击", GameScreen2.screenWidth / 2 - 100, 198, 20);

        g.drawString("长按５键：死亡拥抱", GameScreen2.screenWidth / 2 - 100, 217, 20);
    }
  }

  /**
   * Lays out four pages from x = screenWidth/2 - 75 and y = 75 with 22-px lines. Page 0 holds
   * fixed headings and values, and pages 1-3 wrap slices of the long text at 150 px.
   */
  private void drawAboutText(Graphics g) {
    int i = GameScreen2.screenWidth / 2 - 75;
    int j = 75;

    byte k = 22;

    String s = "示例数码娱乐软件开发工作室为圣地边缘游戏的软件著作权人.示例数码娱乐软件开发工作室授权某网络运营服务商区域分支机构在中国大陆从事本游戏的商业运营.示例数码娱乐软件开发工作室同时负责处理本游戏运营的相关客户服务及技术支持.";

    switch (pageIndex) {
      case 0:
        g.drawString("- 游戏名称 -", GameScreen2.screenWidth / 2 - 75, 75, 0);
        g.drawString("圣地边缘", i, j + k, 0);

        g.drawString("- 开发公司 -", i, j + k * 2, 0);
        g.drawString("示例数码娱乐", i, j + k * 3, 0);

        g.drawString("软件开发工作室", i, j + k * 4, 0);

        g.drawString("- 客服电话 -", i, j + k * 5, 0);
        g.drawString("0000-00000000", i, j + k * 6, 0);

        break;
      case 1:
        g.drawString("- 客服邮箱 -", i, j, 0);
        g.drawString("service@mail.example", i, j + k, 0);
        g.drawString("-开发商信息-", i, j + k * 2, 0);

        // The long text is cut at characters 33 and 90 into three slices, one per page, so it must
        // be at least 90 characters long or substring throws.
        drawWrappedText(g, s.substring(0, 33), 150, i, j + k * 3, k);
        break;
      case 2:
        drawWrappedText(g, s.substring(33, 90), 150, i, j, k);

        break;
      case 3:
        drawWrappedText(g, s.substring(90, s.length()), 150, i, j, k);
    }
  }

  /**
   * Narrower version of drawControlsHelp for the main-menu frame. It starts at screenWidth/2 - 75
   * and y 76, splits the double-jump line in two and draws no scroll bar.
   */
  private void drawControlsHelpShort(Graphics g, Sprite2[] sprites) {
    switch (controlPage) {
      case 0:
        g.drawString("游戏按键操作:", GameScreen2.screenWidth / 2 - 75, 76, 20);

        g.drawString("６与右键-向右移动", GameScreen2.screenWidth / 2 - 75, 95, 20);

        g.drawString("４与左键-向左移动", GameScreen2.screenWidth / 2 - 75, 113, 20);

        g.drawString("２与上键-向上跳跃", GameScreen2.screenWidth / 2 - 75, 131, 20);

        g.drawString("３-向右跳跃", GameScreen2.screenWidth / 2 - 75, 149, 20);

        g.drawString("１-向左跳跃", GameScreen2.screenWidth / 2 - 75, 168, 20);

        g.drawString("8与下键-蹲下", GameScreen2.screenWidth / 2 - 75, 187, 20);

        break;
      case 1:
        g.drawString("连按跳跃键可以", GameScreen2.screenWidth / 2 - 75, 76, 20);

        g.drawString("施展二段跳", GameScreen2.screenWidth / 2 - 75, 95, 20);

        g.drawString("５或者确定键-攻击", GameScreen2.screenWidth / 2 - 75, 113, 20);

        g.drawString("技能按键:", GameScreen2.screenWidth / 2 - 75, 131, 20);

        g.drawString("５再按２-玫瑰回旋", GameScreen2.screenWidth / 2 - 75, 149, 20);

        g.drawString("５再按８-福音风车", GameScreen2.screenWidth / 2 - 75, 168, 20);

        g.drawString("按7-幻影斩击", GameScreen2.screenWidth / 2 - 75, 187, 20);

        g.drawString("长按５键-死亡拥抱", GameScreen2.screenWidth / 2 - 75, 206, 20);
    }
  }

  /**
   * Clears the screen through the engine, then draws the question centred-ish, with yes at the
   * bottom-left and no at the bottom-right, 30 px in from the edges.
   */
  private void drawExitConfirm(Graphics g) {
    gameData.clearScreen();

    g.setColor(16777215);

    g.drawString("你确定退出吗？", GameScreen2.screenWidth / 2 - 58, GameScreen2.screenHeight / 2, 20);
    g.drawString("是", 0, GameScreen2.screenHeight - 30, 20);
    g.drawString("否", GameScreen2.screenWidth - 30, GameScreen2.screenHeight - 30, 20);
  }

  /**
   * Draws one in-game frame: either the revive question alone, or the background, map, actors,
   * dialog or HUD and rain. Skip hint, quest images, mana notice and band shake are drawn on top
   * in both cases.
   */
  private void drawGameFrame(Graphics g, Sprite2[] sprites) {
    if (reviveDialog) {
      g.setColor(65280);
      g.drawString("是否复活", GameScreen2.screenWidth / 2 - 36, GameScreen2.screenHeight / 2, 20);
      g.drawString("是", 0, GameScreen2.screenHeight - 20, 20);
      g.drawString("否", GameScreen2.screenWidth - 18, GameScreen2.screenHeight - 20, 20);
    } else {
      g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
      // The levelFlags value of the current stage, 0 to 4, picks one full-screen background
      // sprite; any other value draws no background.
      switch (levelFlags[GameCanvas.stage]) {
        case 0:
          sprites[62].paint(g, 0, 0, 0, 0, 0, 0, 0);

          break;
        case 1:
          sprites[61].paint(g, 0, 0, 0, 0, 0, 0, 0);

          break;
        case 2:
          sprites[63].paint(g, 0, 0, 0, 0, 0, 0, 0);

          break;
        case 3:
          sprites[60].paint(g, 0, 0, 0, 0, 0, 0, 0);

          break;
        case 4:
          sprites[59].paint(g, 0, 0, 0, 0, 0, 0, 0);
      }

      // drawScreenFlash returns false on frames where it has filled the screen and drawn the world
      // itself, so the tile map is skipped on those frames.
      if (drawScreenFlash(g)) {
        GameCanvas.mapLoader.drawMap(g, Camera.x, Camera.y);
      }

      drawWorld(g);
      if (DialogPlayer.started) {
        // The dialog waits 500 ms after GameCanvas.lastEventTime. Until then it sets
        // DialogPlayer.paused and draws nothing, and once it is shown it clears paused.
        if (System.currentTimeMillis() - GameCanvas.lastEventTime > 500L) {
          DialogPlayer.paused = false;
          g.setColor(-10420480);
          // Two speaker names get a portrait (sprites 64 and 65) and a name plate on the left,
          // seven others get a plate at screenWidth - 87 on the right, and any other name a plate
          // at x 5 without a portrait.
          if (DialogPlayer.entryName.equals("帕米拉")) {
            gameData.sprites[64].paint(g, 0, 0, GameScreen2.screenWidth - 110, 130, 0, 0, 0);

            gameData.sprites[48].paint(g, 0, 0, 5, 235, 0, 0, 0);

            // Centres the name in an 82-px plate assuming 9 px per character, since length * 18 /
            // 2 halves after multiplying. A two-character name starts at 5 + 41 - 18 = 28.
            g.drawString(DialogPlayer.entryName
              , 5 + (
              41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("亚当")) {
            gameData.sprites[65].paint(g, 0, 0, 0, 130, 0, 0, 0);

            gameData.sprites[48].paint(g, 0, 0, 5, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , 5 + (
              41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("兰达")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName, GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2), 241, 20);
          } else if (DialogPlayer.entryName.equals("婕西")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("克丽丝")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("科勒尔")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("安德烈")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("玛娅")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else if (DialogPlayer.entryName.equals("死神")) {
            gameData.sprites[48].paint(g, 0, 0, GameScreen2.screenWidth - 87, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , GameScreen2.screenWidth - 87 + (41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          } else {
            gameData.sprites[48].paint(g, 0, 0, 5, 235, 0, 0, 0);

            g.drawString(DialogPlayer.entryName
              , 5 + (
              41 - DialogPlayer.entryName.length() * 18 / 2)
              , 241, 20);
          }
          // The frame and the two text lines at y 265 and 290 sit inside the 53-px box drawn from
          // y 260.
          drawDialogBoxFrame(g, gameData.sprites, GameScreen2.screenWidth, GameScreen2.screenHeight);

          g.setColor(16777215);

          if (DialogPlayer.firstLine != null) {
            g.drawString(DialogPlayer.firstLine, 10, 265, 20);
          }

          if (DialogPlayer.secondLine != null) {
            g.drawString(DialogPlayer.secondLine, 10, 290, 20);
          }
        } else {
          DialogPlayer.paused = true;
        }
      } else {
        // Without a dialog, the boss bar, then the HUD with the current menu, then the timed
        // notices are drawn in that order, each over the previous one.
        drawBossHealthBar(g, gameData.sprites);

        drawScreenContent(g, gameData.sprites);

        drawStatusMessages(g, gameData.sprites);
      }

      // Rain is drawn after the dialog or HUD, so drops and the lightning fill cover them.
      drawRain(g);
    }

    // Stage 0 shows a red skip hint in the top-right corner.
    if (GameCanvas.stage == 0) {
      g.setColor(16711680);
      g.drawString("右键跳过", GameScreen2.screenWidth - 72, 0, 20);
    }

    // Quest notices are checked even while the revive question is showing, since they sit outside
    // the else branch.
    if (questAcceptTime + 5000L > System.currentTimeMillis()) {
      g.drawImage(questAcceptImage, GameScreen2.screenWidth / 2 - 105, 50, 20);
    }

    if (questReadyTime + 5000L > System.currentTimeMillis()) {
      g.drawImage(questReadyImage, GameScreen2.screenWidth / 2 - 105, 50, 20);
    }

    // The two mana notices share manaWarnTime and the same panel; only the text differs between
    // stage 1 and the other stages.
    if ((GameCanvas.stage != 1) &&
      (manaWarnTime + 2000L > System.currentTimeMillis())) {
      drawPanelBackground(g, gameData.sprites, 90);

      g.drawString("当前魔法值不够", GameScreen2.screenWidth / 2 - 63, 110, 20);
    }

    if ((GameCanvas.stage == 1) &&
      (manaWarnTime + 2000L > System.currentTimeMillis())) {
      drawPanelBackground(g, gameData.sprites, 90);

      g.drawString("本关不能使用技能！", GameScreen2.screenWidth / 2 - 63, 110, 20);
    }

    // For 4 s after resetShakeOffsets, ten black full-width bands are drawn, each screenHeight/10
    // tall, at their current offsets.
    if (shakeTime + 4000L > System.currentTimeMillis()) {
      g.setColor(0);

      // After n frames, band 0 starts at x = 25n and band 1 at x = -25n. After 4 frames, 100 px at
      // the left of even bands and 100 px at the right of odd bands show the scene through.
      for (byte i = 0; i < 10; i++) {
        g.fillRect(shakeOffsets[i], i * (GameScreen2.screenHeight / 10), GameScreen2.screenWidth, GameScreen2.screenHeight / 10);

        switch (i % 2) {
          case 0:
            shakeOffsets[i] += 25;
            break;
          case 1:
            shakeOffsets[i] -= 25;
        }
      }
    }
  }

  /**
   * Draws a 240 x 64 dark box at y, with side tiles at x 0 and screenWidth - 2 and three edge
   * tiles 105 px apart on the top and bottom. It leaves the colour white so callers can draw their
   * message straight after.
   */
  private void drawPanelBackground(Graphics g, Sprite2[] sprites, int y) {
    g.setColor(3945508);

    g.fillRect(0, y, 240, 64);
    sprites[2].paint(g, 123, 0, 0, y + 1, 0, 0, 0);

    sprites[2].paint(g, 123, 0, GameScreen2.screenWidth - 2, y + 1, 0, 0, 0);

    for (byte i = 0; i < 3; i++) {
      sprites[2].paint(g, 21, 0, i * 105, y, 0, 0, 0);

      sprites[2].paint(g, 21, 0, i * 105, y + 63, 0, 0, 0);
    }

    g.setColor(16777215);
  }

  /**
   * Draws and advances the rain particles and the lightning flash; the particle arrays are shared
   * static state, so every call moves the drops once.
   */
  public static void drawRain(Graphics g) {
    // Rain falls only in stage mode 0 with difficulty at least 1. Lightning also needs difficulty
    // 2 or more and fires on roughly 1 frame in 31.
    if (zoneTiers[GameCanvas.stage] == 0) {
      if (GameCanvas.difficulty >= 1) {
        // Reseeds the drops whenever particlesInit is false but allocates the arrays only once,
        // and calls loadImages on every reseed before drawing.
        if (!particlesInit) {
          gameData.loadImages();
          if (particleX == null) {
            particleX = new int[particleCount];
            particleY = new int[particleCount];
            particleSpeedY = new byte[particleCount];
            particleSpeedX = new byte[particleCount];
            particleKind = new byte[particleCount];
          }
          for (int i = 0; i < particleCount; i++) {
            // Drops start 8 px apart, so 60 drops span x 0 to 472, with y at a random percentage
            // of viewHeight. Speeds are particleMinSpeed plus up to 8 vertically and
            // particleBaseSpeed plus up to 6 horizontally.
            particleX[i] = i * 8;
            particleY[i] = RandomUtil.randomInRange(0, 100) * AnimationIds.viewHeight / 100;
            particleSpeedY[i] = (byte) (particleMinSpeed + RandomUtil.randomInRange(0, 8));
            particleSpeedX[i] = (byte) (particleBaseSpeed + RandomUtil.randomInRange(0, 6));
            particleKind[i] = (byte) RandomUtil.randomInRange(0, 4);
          }
          particlesInit = true;
        }
        // move each drop and wrap it around the screen edges
        for (int i = 0; i < particleActive; i++) {
          particleY[i] += particleSpeedY[i];
          particleX[i] -= particleSpeedX[i];
          if (particleY[i] < 0) {
            particleY[i] += GameScreen2.screenHeight;
          }
          if (particleY[i] > GameScreen2.screenHeight) {
            particleY[i] -= GameScreen2.screenHeight;
          }
          if (particleX[i] > GameScreen2.screenWidth) {
            particleX[i] -= GameScreen2.screenWidth;
          }
          if (particleX[i] < 0) {
            particleX[i] += GameScreen2.screenWidth;
          }
          g.drawImage(rainImages[particleKind[i]], particleX[i], particleY[i], 20);
        }
      }
      // occasional lightning flash
      if (GameCanvas.difficulty >= 2 && RandomUtil.randomInRange(0, 30) == 1) {
        // Resets the clip to the whole screen so the white fill covers everything drawn earlier in
        // this frame.
        g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
      }
    }
  }

  /**
   * Zeroes every band offset and stamps shakeTime, which starts the 4 s band effect in
   * drawGameFrame from the closed position.
   */
  public static void resetShakeOffsets() {
    for (byte i = 0; i < 10; i++) {
      shakeOffsets[i] = 0;
    }

    shakeTime = System.currentTimeMillis();
  }

  /**
   * Bar width is health / maxHealth * screenWidth in float, truncated to short; for example, 300
   * of 1200 on a 240-px screen gives 60 px. Returns whether a bar was drawn.
   */
  private static boolean drawBossHealthBar(Graphics g, Sprite2[] sprites) {
    if ((boss != null) && (boss.isActive)) {
      g.setColor(16711680);
      short bossBarWidth = (short) (
        (float) boss.health /
          boss.maxHealth * GameScreen2.screenWidth);

      g.fillRect(0, GameScreen2.screenHeight - 39, bossBarWidth, 9);
      return true;
    }
    return false;
  }

  /**
   * Draws the timed title, save, bag-full and NPC-hint notices in white, each only while its stamp
   * is recent enough.
   */
  private void drawStatusMessages(Graphics g, Sprite2[] sprites) {
    g.setColor(16777215);
    if (titleShowTime + 7000L > System.currentTimeMillis()) {
      g.drawImage(titleImage, GameScreen2.screenWidth / 2 - 77, 93, 20);

      // Centres the region name by assuming 18 px per character: x = screenWidth/2 - length * 9.
      g.drawString(regionNames[GameCanvas.stage], GameScreen2.screenWidth / 2 - regionNames[GameCanvas.stage]
        .length() * 9, 100, 20);
    }

    if (saveTime + 2000L > System.currentTimeMillis()) {
      drawPanelBackground(g, gameData.sprites, 90);

      g.drawString("游戏已经保存", GameScreen2.screenWidth / 2 - 54, 110, 20);
    }

    // The bag-full notice uses the menu coordinates menuY40 and menuX36 instead of the fixed y 90
    // used by the other notices.
    if (bagFullTime + 2000L > System.currentTimeMillis()) {
      drawPanelBackground(g, gameData.sprites, menuY40 - 120);

      g.drawString("背包已满", menuX36, menuY40 - 100, 20);
    }

    // Zone tier 1 shows the NPC-quest hint for npcTaskType 3 or the 50-kill hint for type 1; tier
    // 2 shows the treasure hint for type 2. Each lasts 7 s after npcHintTime.
    switch (zoneTiers[GameCanvas.stage]) {
      case 1:
        if ((npcTaskType == 3) &&
          (npcHintTime + 7000L > System.currentTimeMillis())) {
          drawPanelBackground(g, gameData.sprites, 90);

          g.drawString("当npc有任务时，头上会有感叹号出现。", GameScreen2.screenWidth / 2 - 115, 110, 20);

          g.drawString("在npc对话框里的任务选项中即可接取。", GameScreen2.screenWidth / 2 - 115, 130, 20);

          break;
        }
        if ((npcTaskType == 1) &&
          (npcHintTime + 7000L > System.currentTimeMillis())) {
          drawPanelBackground(g, gameData.sprites, 90);

          g.drawString("杀死50个怪物可过关。", GameScreen2.screenWidth / 2 - 80, 110, 20);
        }
        break;
      case 2:
        if ((npcTaskType == 2) &&
          (npcHintTime + 7000L > System.currentTimeMillis())) {
          drawPanelBackground(g, gameData.sprites, 90);

          g.drawString("在规定的时间内找到", GameScreen2.screenWidth / 2 - 90, 110, 20);

          g.drawString("尽量多的宝箱即可过关。", GameScreen2.screenWidth / 2 - 90, 130, 20);
        }
    }
  }

  /**
   * Fills the box from x 5 to width - 5 and y 260 to 313, then tiles the top and bottom edges, the
   * sides and the four corners with sprite pieces.
   */
  private void drawDialogBoxFrame(Graphics g, Sprite2[] sprites, int width, int height) {
    g.setColor(-12107474);
    g.fillRect(5, 260, width - 10, 53);

    // Tile count is (width - 20) / 15 + 1; on a 240-px screen that is 14 + 1 = 15 tiles, placed at
    // x 10 to 220 in 15-px steps.
    int slots = (width - 20) / 15 + 1;
    byte i;
    for (i = 0; i < slots; i++) {
      sprites[2].paint(g, 28, 0, i * 15 + 10, 260, 0, 0, 0);

      sprites[2].paint(g, 28, 0, i * 15 + 10, 313, 0, 0, 0);
    }

    for (i = 0; i < 4; i++) {
      sprites[2].paint(g, 29, 0, 5, 260 + i * 13, 0, 0, 0);

      sprites[2].paint(g, 29, 0, width - 7, 260 + i * 13, 0, 0, 0);
    }

    sprites[2].paint(g, 27, 0, 5, 257, 0, 0, 0);

    sprites[2].paint(g, 26, 0, width - 12, 257, 0, 0, 0);

    sprites[2].paint(g, 30, 0, 5, 307, 0, 0, 0);

    sprites[2].paint(g, 31, 0, width - 14, 307, 0, 0, 0);
  }

  /**
   * Fills black and outlines in white; the outline reaches x + w and y + h, so it extends one
   * pixel past the fill.
   */
  private void drawOutlinedRect(Graphics g, int x, int y, int w, int h) {
    g.setColor(0);
    g.fillRect(x, y, w, h);

    g.setColor(16777215);

    g.drawLine(x, y, x + w, y);
    g.drawLine(x + w, y, x + w, y + h);
    g.drawLine(x + w, y + h, x, y + h);
    g.drawLine(x, y + h, x, y);
  }

  /**
   * Draws a 4 x 7 grid of the list chosen by TriggerEvent.pendingTarget: 12 consumables, 14
   * equips, 15 special items. It adds details for the selected cell, the buy result notice and the
   * hero's gold.
   */
  private void drawShopList(Graphics g, Sprite2[] sprites) {
    switch (TriggerEvent.pendingTarget) {
      case 12: {
        Equipment[] consumables = ItemTable.getConsumables();
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 7; col++) {
            // The item index is col + row * 7 + scrollOffset * 7, so scrollOffset counts whole
            // rows; scroll 2, row 1, column 3 gives 3 + 7 + 14 = 24. Cells past the list end or
            // holding null stay empty.
            if ((col + row * 7 + scrollOffset * 7 < consumables.length) &&
              (consumables[(col + row * 7 + scrollOffset * 7)] != null)) {
              g.drawImage(consumables[(col + row * 7 + scrollOffset * 7)].getIcon(), menuX34 + col * 27, menuY38 + row * 29, 20);
            }

            // selectedIndex counts cells of the visible window, so the cursor goes to column
            // selectedIndex % 7 and row selectedIndex / 7 whatever the scroll.
            if (selectedIndex == row * 7 + col) {
              sprites[2].paint(g, 122, (int) (frameCount % 6L), menuX34 + 5 + selectedIndex % 7 * 27, menuY38 + selectedIndex / 7 * 29 + 7, 0, 0, 0);

              if (col + row * 7 + scrollOffset * 7 < consumables.length) {
                g.setColor(16777215);
                g.drawString(consumables[(col + row * 7 + scrollOffset * 7)].getName(), menuX36 - 15, menuY40 - 20, 20);

                g.drawString("魔魂" + String.valueOf(consumables[(col + row * 7 + scrollOffset * 7)].getLevelRequired()), menuX36 + 130, menuY40 - 20, 20);

                g.drawString(consumables[(col + row * 7 + scrollOffset * 7)].getDescription(), menuX36 - 15, menuY40, 20);
              }
            }
          }
        }

        // The buy result notice is drawn over the grid; 0 and other values draw nothing.
        switch (buyResult) {
          case 1:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您已经购买", menuX36, menuY40 - 100, 20);

            break;
          case 2:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您无法购买", menuX36, menuY40 - 100, 20);
        }

        break;
      }
      case 14: {
        // Equips are drawn 2 px inside each cell, and the selected one shows its name, bonus text
        // and power.
        EnhanceStone[] amulets = ItemTable.getEquips();
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 7; col++) {
            if ((col + row * 7 + scrollOffset * 7 < amulets.length) &&
              (amulets[(col + row * 7 + scrollOffset * 7)] != null)) {
              g.drawImage(amulets[(col + row * 7 + scrollOffset * 7)].getIcon(), menuX34 + col * 27 + 2, menuY38 + row * 29 + 2, 20);
            }

            if (selectedIndex == row * 7 + col) {
              sprites[2].paint(g, 122, (int) (frameCount % 6L), menuX34 + 5 + selectedIndex % 7 * 27, menuY38 + selectedIndex / 7 * 29 + 7, 0, 0, 0);

              if (col + row * 7 + scrollOffset * 7 < amulets.length) {
                g.setColor(16777215);
                g.drawString("普通的" + amulets[(col + row * 7 + scrollOffset * 7)].getName(), menuX36, menuY40 - 20, 20);

                g.drawString(amulets[(col + row * 7 + scrollOffset * 7)].getBonusText(), menuX36 + 100, menuY40 - 3, 20);

                g.drawString("魔魂" + String.valueOf(amulets[(col + row * 7 + scrollOffset * 7)].getPower()), menuX36, menuY40 - 3, 20);
              }

            }

          }

        }

        switch (buyResult) {
          case 1:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您已经购买", menuX36, menuY40 - 100, 20);

            break;
          case 2:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您无法购买", menuX36, menuY40 - 100, 20);
        }

        break;
      }
      case 15: {
        // Special items show the required level and name for the selected cell.
        Equipment[] specialItems = ItemTable.getSpecialItems();
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 7; col++) {
            if ((col + row * 7 + scrollOffset * 7 < specialItems.length) &&
              (specialItems[(col + row * 7)] != null)) {
              g.drawImage(specialItems[(col + row * 7)].getIcon(), menuX34 + col * 27, menuY38 + row * 29, 20);
            }

            if (selectedIndex == row * 7 + col) {
              sprites[2].paint(g, 122, (int) (frameCount % 6L), menuX34 + 5 + selectedIndex % 7 * 27, menuY38 + selectedIndex / 7 * 29 + 7, 0, 0, 0);

              if (col + row * 7 + scrollOffset * 7 < specialItems.length) {
                g.setColor(16777215);
                g.drawString("魔魂" + String.valueOf(specialItems[(col + row * 7)].getLevelRequired()), menuX36 + 130, menuY40 - 20, 20);

                g.drawString(specialItems[(col + row * 7)].getName(), menuX36, menuY40 - 20, 20);
              }

            }

          }

        }

        switch (buyResult) {
          case 1:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您已经购买", menuX36, menuY40 - 100, 20);

            break;
          case 2:
            drawPanelBackground(g, gameData.sprites, menuY40 - 120);

            g.drawString("您无法购买", menuX36, menuY40 - 100, 20);
        }

        break;
      }
    }

    // Gold is drawn right-aligned at the bottom of the shop frame for every list.
    drawNumberLine(g, sprites, (byte) 0, hero.gold, menuX34 + 125, menuY38 + 173, 0, 0);
  }

  /**
   * For pendingTarget 12, 14 or 15, draws the player's inventory in the same 4 x 7 grid and scroll
   * scheme as drawShopList, then the gold total in every case.
   */
  private void drawBagList(Graphics g, Sprite2[] sprites) {
    switch (TriggerEvent.pendingTarget) {
      case 12:
      case 14:
      case 15:
        Item[] items = GameCanvas.inventory.getSlots();
        for (int row = 0; row < 4; row++) {
          for (int col = 0; col < 7; col++) {
            if ((col + row * 7 + scrollOffset * 7 < items.length) &&
              (items[(col + row * 7 + scrollOffset * 7)] != null)) {
              // Type 0 items show the stone icon plus a tier 1-3 overlay at the same spot, and
              // type 1 items show the equipment icon 2 px further up-left. Any other type gets
              // only its amount.
              switch (items[col + row * 7 + scrollOffset * 7].getType()) {
                case 0:
                  g.drawImage(items[col + row * 7 + scrollOffset * 7].getStone().getIcon(), menuX34 + col * 27 + 2, menuY38 + row * 29 + 2, 20);

                  switch (items[(col + row * 7 + scrollOffset * 7)].tier) {
                    case 1:
                      g.drawImage(rareImage1, menuX34 + col * 27 + 2, menuY38 + row * 29 + 2, 20);

                      break;
                    case 2:
                      g.drawImage(rareImage2, menuX34 + col * 27 + 2, menuY38 + row * 29 + 2, 20);

                      break;
                    case 3:
                      g.drawImage(rareImage3, menuX34 + col * 27 + 2, menuY38 + row * 29 + 2, 20);
                  }

                  break;
                case 1:
                  g.drawImage(items[col + row * 7 + scrollOffset * 7].getEquipment().getIcon(), menuX34 + col * 27, menuY38 + row * 29, 20);
              }

              // The stack amount runs leftward from offset 15, 15 in the cell, so longer numbers
              // grow toward the icon.
              drawNumberLine(g, sprites, (byte) 0, items[(col + row * 7 + scrollOffset * 7)].amount, menuX34 + col * 27 + 15, menuY38 + row * 29 + 15, 0, 0);
            }

            if (selectedIndex == row * 7 + col) {
              sprites[2].paint(g, 122, (int) (frameCount % 6L), menuX34 + 5 + selectedIndex % 7 * 27, menuY38 + selectedIndex / 7 * 29 + 7, 0, 0, 0);

              if ((col + row * 7 + scrollOffset * 7 < items.length) &&
                (items[(col + row * 7 + scrollOffset * 7)] != null)) {
                g.setColor(16777215);
                switch (items[col + row * 7 + scrollOffset * 7].getType()) {
                  case 0:
                    // A selected stone shows its defense value, and equipment of any kind other
                    // than 1 shows its slot value, both at menuX36 + 100.
                    g.drawString("魔魂" + String.valueOf(items[(col + row * 7 + scrollOffset * 7)].getStone().getDefense()), menuX36 + 100, menuY40 - 20, 20);

                    break;
                  case 1:
                    if (items[(col + row * 7 + scrollOffset * 7)].getEquipment().getKind() != 1)
                      g.drawString("魔魂" + String.valueOf(items[(col + row * 7 + scrollOffset * 7)].getEquipment().getSlot()), menuX36 + 100, menuY40 - 20, 20);
                    break;
                }
              }
            }

          }

        }

    }

    drawNumberLine(g, sprites, (byte) 0, hero.gold, menuX34 + 125, menuY38 + 173, 0, 0);
  }

  private int getSkillRequiredLevel(int index) {
    // Skills at level 9 or above cannot be raised, so -1 is returned. The hero level it needs is base +
    // level * multiplier; for example, skill 1 at level 2 needs 4 + 2 * 3 = 10.
    if (Fighter.skillLevels[index] >= 9) {
      return -1;
    }
    // An index outside 0-7 that passes the level check keeps base and multiplier at 0 and so
    // returns 0.
    int base = 0; int multiplier = 0;
    switch (index) {
      case 0:
        base = 1; multiplier = 2; break;
      case 1:
        base = 4; multiplier = 3; break;
      case 2:
        base = 8; multiplier = 4; break;
      case 3:
        base = 12; multiplier = 4; break;
      case 4:
        base = 2; multiplier = 2; break;
      case 5:
        base = 1; multiplier = 2; break;
      case 6:
        base = 2; multiplier = 2; break;
      case 7:
        base = 3; multiplier = 2; break;
    }

    return base + Fighter.skillLevels[index] * multiplier;
  }

  /**
   * Gold price of the next skill level: 50 + 10 per level for skills 0-4 and 30 + 10 per level for
   * skills 5-7, so skill 5 at level 3 costs 60. Level 9 or more returns -1, which drawSkillList
   * treats as no price.
   */
  private int getSkillCostGold(int index) {
    if (Fighter.skillLevels[index] >= 9) {
      return -1;
    }
    int base = 0;
    switch (index) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        base = 50;
        break;
      case 5:
      case 6:
      case 7:
        base = 30;
    }

    return base + Fighter.skillLevels[index] * 10;
  }

  /**
   * Draws four skill rows starting at scrollOffset with name, level and price, then the cursor,
   * the required-level box and the description of the selected skill.
   */
  private void drawSkillList(Graphics g, Sprite2[] sprites) {
    g.setColor(16777215);
    int cost = 0;
    byte i;
    for (i = 0; i < 4; i++) {
      // Row i shows skill scrollOffset + i, and the icon frame in sprites[34] equals the skill
      // index. scrollOffset has to stay within 0-4, or the last row reads past the eight skills.
      sprites[34].paint(g, scrollOffset + i, 0, menuX34 - 12, menuY38 + i * 30, 0, 0, 0);

      switch (scrollOffset + i) {
        case 0:
          g.drawString("玫瑰回旋", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 1:
          g.drawString("幻影斩击", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 2:
          g.drawString("福音风车", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 3:
          g.drawString("死亡拥抱", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 4:
          g.drawString("空击", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 5:
          g.drawString("虔诚", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 6:
          g.drawString("护佑", menuX34 + 20, menuY38 + 5 + i * 30, 20);

          break;
        case 7:
          g.drawString("祝福", menuX34 + 20, menuY38 + 5 + i * 30, 20);
      }

      g.drawString("Lv" + Fighter.skillLevels[(scrollOffset + i)], menuX34 + 90, menuY38 + 5 + i * 30, 20);

      cost = getSkillCostGold(scrollOffset + i);
      if (cost != -1) {
        sprites[2].paint(g, 17, 0, menuX34 + 150, menuY38 + 5 + i * 30 + 5, 0, 0, 0);

        g.drawString(String.valueOf(cost), menuX34 + 160, menuY38 + 2 + i * 30 + 3, 20);
      }
    }

    // The cursor steps 29 px per row while the rows are 30 px apart.
    sprites[2].paint(g, 122, (int) (frameCount % 6L), menuX34 + 5, menuY38 + selectedIndex * 29 + 7, 0, 0, 0);

    // cost is reused to hold the required hero level. Its box is placed at y 120, 150 or 100
    // depending on the selected row, and nothing shows for maxed skills.
    cost = getSkillRequiredLevel(scrollOffset + selectedIndex);
    if (cost != -1) {
      switch (selectedIndex) {
        case 0:
          drawTextBox(g, sprites, 100, 120, "学习等级" + cost);

          break;
        case 1:
          drawTextBox(g, sprites, 100, 150, "学习等级" + cost);

          break;
        case 2:
        case 3:
          drawTextBox(g, sprites, 100, 100, "学习等级" + cost);
      }

    }

    // The description follows the selected skill, not the selected row, so it changes with the
    // scroll.
    switch (scrollOffset + selectedIndex) {
      case 0:
        g.drawString("进行回旋的两次攻击，", menuX34 - 10, menuY38 + 125, 20);

        g.drawString("并把敌人挑向空中。", menuX34 - 10, menuY38 + 143, 20);

        break;
      case 1:
        g.drawString("蓄力后高速的。", menuX34 - 10, menuY38 + 125, 20);

        g.drawString("打出幻影三连击。", menuX34 - 10, menuY38 + 143, 20);

        break;
      case 2:
        g.drawString("飞速的转动镰刀向前滚动。", menuX34 - 10, menuY38 + 125, 20);

        break;
      case 3:
        g.drawString("集合神圣与恶魔的力量造", menuX34 - 10, menuY38 + 125, 20);

        g.drawString("成大范围的攻击效果。", menuX34 - 10, menuY38 + 143, 20);

        break;
      case 4:
        g.drawString("在空中进行一次强力攻击。", menuX34 - 10, menuY38 + 125, 20);

        break;
      case 5:
        g.drawString("提高自己的生命值上限。", menuX34 - 10, menuY38 + 125, 20);

        break;
      case 6:
        g.drawString("提高自己的魔法值上限。", menuX34 - 10, menuY38 + 125, 20);

        break;
      case 7:
        g.drawString("提高自己的命中率。", menuX34 - 10, menuY38 + 125, 20);
    }

    drawNumberLine(g, sprites, (byte) 0, hero.gold, menuX34 + 125, menuY38 + 172, 0, 0);
  }

  /**
   * Number of boxes in the NPC popup's first page: 3 for shop targets 12, 14 and 15, 2 for target
   * 10, and 1 for anything else.
   */
  public static byte getPopupOptionCount() {
    switch (TriggerEvent.pendingTarget) {
      case 12:
      case 14:
      case 15:
        return 3;
      case 10:
        return 2;
    }
    return 1;
  }

  /**
   * Draws the zone timer or kill count, the HUD bars and level, then the layer for screenMode.
   */
  private void drawScreenContent(Graphics g, Sprite2[] sprites) {
    g.setColor(16777215);

    if (zoneTiers[GameCanvas.stage] == 2) {
      g.setColor(16777215);
      // The treasure timer counts down 480 000 ms (8 minutes) from GameCanvas.startTime. After 125
      // s it holds 355 s and shows 5:55.
      long timeLeft = (480000L - (System.currentTimeMillis() - GameCanvas.startTime)) / 1000L;

      g.drawString("剩余时间" + timeLeft / 60L + ":" + timeLeft % 60L, GameScreen2.screenWidth / 2 - 30, 60, 20);
    }
    else if ((zoneTiers[GameCanvas.stage] == 1) && (GameCanvas.stage != 2)) {
      g.drawString("杀敌数" + GameCanvas.killCount, GameScreen2.screenWidth / 2 - 30, 60, 20);
    }

    sprites[2].paint(g, 0, 0, 0, 0, 0, 0, 0);
    if (hero != null) {
      drawNumberLine(g, sprites, (byte) 0, hero.level, 57, 45, 0, 0);
    }

    // Bars are cropped images, with width = value * imageWidth / max; 30 of 120 health on an 80-px
    // image shows 20 px. Health below 1 just skips the bar.
    if (hero.health >= 1) {
      g.drawRegion(sprites[2].images[0][1], 0, 0, hero.health * sprites[2].images[0][1].getWidth() / hero.maxHealth, sprites[2].images[0][1].getHeight(), 0, 58, 27, 0);
    }

    if (hero.energy >= 1) {
      g.drawRegion(sprites[2].images[0][2], 0, 0, hero.energy * sprites[2].images[0][2].getWidth() / Fighter.maxEnergy, sprites[2].images[0][2].getHeight(), 0, 58, 34, 0);
    }
    else {
      // Energy and experience below 1 are written back as 1, so drawing the HUD also clamps these
      // hero values.
      hero.energy = 1;
    }

    if (hero.experience >= 1) {
      g.drawRegion(sprites[2].images[0][3], 0, 0, hero.experience * sprites[2].images[0][3].getWidth() / Fighter.expPerLevel, sprites[2].images[0][3].getHeight(), 0, 62, 42, 0);
    }
    else
    {
      hero.experience = 1;
    }

    switch (screenMode) {
      case -1:
        sprites[2].paint(g, 129, 0, 0, GameScreen2.screenHeight - 33, 0, 0, 0);

        sprites[2].paint(g, 91, 0, 20, GameScreen2.screenHeight - 17, 0, 0, 0);

        break;
      case 0:
        drawMenuWindow(g, sprites);
        // Six tab icons 35 px apart. The selected one cycles frames 5-8 with frameCount % 4 and
        // uses a highlighted icon; the others use frame 5 with a plain icon.
        for (byte i = 0; i < 6; i++) {
          if (subMenu == i) {
            switch ((int) frameCount % 4) {
              case 0:
                sprites[2].paint(g, 5, 0, menuX9 + i * 35, menuY9, 0, 0, 0);

                break;
              case 1:
                sprites[2].paint(g, 6, 0, menuX9 + i * 35, menuY9, 0, 0, 0);

                break;
              case 2:
                sprites[2].paint(g, 7, 0, menuX9 + i * 35, menuY9, 0, 0, 0);

                break;
              case 3:
                sprites[2].paint(g, 8, 0, menuX9 + i * 35, menuY9, 0, 0, 0);
            }

            switch (subMenu) {
              case 0:
                sprites[2].paint(g, 73, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 1:
                sprites[2].paint(g, 89, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 2:
                sprites[2].paint(g, 74, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 3:
                sprites[2].paint(g, 71, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 4:
                sprites[2].paint(g, 72, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 5:
                sprites[2].paint(g, 90, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);
            }

          }
          else
          {
            sprites[2].paint(g, 5, 0, menuX9 + i * 35, menuY9, 0, 0, 0);

            switch (i) {
              case 0:
                sprites[2].paint(g, 60, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 1:
                sprites[2].paint(g, 57, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 2:
                sprites[2].paint(g, 61, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 3:
                sprites[2].paint(g, 58, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 4:
                sprites[2].paint(g, 59, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);

                break;
              case 5:
                sprites[2].paint(g, 63, 0, menuX9 + 3 + i * 35, menuY9 + 4, 0, 0, 0);
            }

          }

        }

        for (byte i = 0; i < 2; i++) {
          sprites[2].paint(g, 21, 0, menuX10 + i * 107, menuY10, 0, 0, 0);
        }

        // The panel below the tabs follows subMenu; values outside 0-5 leave it empty.
        switch (subMenu) {
          case 0:
            drawStatsPanel(sprites, g);
            break;
          case 1:
            drawCharacterPanel(g, sprites);
            break;
          case 2:
            drawInventoryPanel(g, sprites);
            break;
          case 3:
            drawSkillTree(g, sprites);
            break;
          case 4:
            drawQuestPanel(g, sprites);
            break;
          case 5:
            drawSystemPanel(g, sprites);
        }

        // The exit confirmation sets hideHud to 4, so the corner buttons are left out while it
        // shows.
        if (hideHud != 4)
          drawCornerButtons(g, sprites);
        break;
      case 1:
        drawMenuWindow(g, sprites);
        drawDifficultyMenu(g, sprites);
        drawCornerButtons(g, sprites);

        break;
      case 2:
        switch (menuPage) {
          case 0:
            // Draws one, two or three stacked 18-px boxes at popupX, 50 px above popupY, with the
            // first box's label on top.
            switch (getPopupOptionCount()) {
              case 1:
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50, 30, 18);
                sprites[2].paint(g, 114, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 2, 0, 0, 0);
                break;
              case 2:
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50, 30, 18);
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 18, 30, 18);
                sprites[2].paint(g, 114, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 2, 0, 0, 0);
                break;
              case 3:
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50, 30, 18);
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 18, 30, 18);
                drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 36, 30, 20);
                sprites[2].paint(g, 114, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 2, 0, 0, 0);
                break;
            }
            // Target 10 adds one label in the second box, and the shop targets add labels in the
            // second and third boxes.
            switch (TriggerEvent.pendingTarget) {
              case 10:
                sprites[2].paint(g, 131, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 18 + 2, 0, 0, 0);
                break;
              case 12:
              case 14:
              case 15:
                sprites[2].paint(g, 132, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 18 + 2, 0, 0, 0);
                sprites[2].paint(g, 133, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 36 + 2, 0, 0, 0);
                break;
            }
            // The cursor steps 18 px per option, matching the box height.
            sprites[2].paint(g, 122, (int) (frameCount % 6L), TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + selectedIndex * 18, 0, 0, 0);
            break;
          case 1:
            // The second page draws four 15-px rows: the names of panelItems 0-2, then a fixed
            // label in the fourth row. The cursor follows selectedSlot.
            drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50, 100, 15);
            drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 15, 100, 15);
            drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 30, 100, 15);
            drawOutlinedRect(g, TriggerEvent.popupX, TriggerEvent.popupY - 50 + 45, 100, 15);
            sprites[2].paint(g, 109, 0, TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 45 + 2, 0, 0, 0);
            for (byte i = 0; i < 3; i++) {
              if (panelItems[i] != null) {
                g.drawString(panelItems[i].getName(), TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + 15 * i, 20);
              }
            }
            sprites[2].paint(g, 122, (int) (frameCount % 6L), TriggerEvent.popupX + 3, TriggerEvent.popupY - 50 + selectedSlot * 15, 0, 0, 0);
            break;
        }
        if (noTaskFlag) {
          drawPanelBackground(g, gameData.sprites, 90);

          g.drawString("当前没有任务可接", GameScreen2.screenWidth / 2 - 80, 110, 20);
        }
        drawCornerButtons(g, sprites);
        break;
      case 6:
        drawMenuWindow(g, sprites);
        drawShopFrame(g, sprites);
        drawShopList(g, sprites);
        drawCornerButtons(g, sprites);
        break;
      case 7:
        drawMenuWindow(g, sprites);
        drawShopFrame(g, sprites);
        drawBagList(g, sprites);
        drawCornerButtons(g, sprites);
        break;
      case 8:
        drawMenuWindow(g, sprites);
        drawSkillPanel(g, sprites);
        drawSkillList(g, sprites);
        drawCornerButtons(g, sprites);
        break;
    }
  }

  /**
   * Draws the bottom-right button pair shared by the menu layers.
   */
  private void drawCornerButtons(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 130, 0, GameScreen2.screenWidth - 51, GameScreen2.screenHeight - 33, 0, 0, 0);
    sprites[2].paint(g, 109, 0, GameScreen2.screenWidth - 45, GameScreen2.screenHeight - 17, 0, 0, 0);
  }

  /**
   * Draws the title bar from a left piece, 15 middle pieces 11 px apart and a right piece at +176,
   * then the description area, row dividers 30 px apart, the side tiles and the gold frame.
   */
  private void drawSkillPanel(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 12, 0, titleBarX, titleBarY, 0, 0, 0);
    for (byte i = 1; i < 16; i++) {
      sprites[2].paint(g, 13, 0, titleBarX + 11 * i, titleBarY, 0, 0, 0);
    }
    sprites[2].paint(g, 14, 0, titleBarX + 176, titleBarY, 0, 0, 0);
    g.setColor(16777215);
    g.drawString("技能 ", GameScreen2.screenWidth / 2 - 18, titleBarY + 3, 20);
    g.setColor(1250067);
    g.fillRect(menuX10 - 5, menuY10 + 118, 214, 47);
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 - 2, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 165, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 28, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 58, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 88, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 118, 0, 0, 0);
    }
    for (byte i = 0; i < 3; i++) {
      sprites[2].paint(g, 123, 0, menuX10 - 5, menuY10 + i * 52, 0, 0, 0);
      sprites[2].paint(g, 123, 0, menuX10 - 5 + 214, menuY10 + i * 52, 0, 0, 0);
    }
    sprites[2].paint(g, 123, 0, menuX10 + 25, menuY10, 0, 0, 0);
    sprites[2].paint(g, 123, 0, menuX10 + 25, menuY10 + 52, 0, 0, 0);
    sprites[2].paint(g, 119, 0, menuX10 + 60, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 15, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 29, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 43, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 57, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 120, 0, menuX10 + 60 + 71, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 17, 0, menuX10 + 70, menuY10 + 171, 0, 0, 0);
  }

  /**
   * Draws the same title bar as the skill panel, then cell backgrounds 1 px up-left of the 27 x 29
   * grid used by drawShopList and drawBagList, then the info area and the gold frame.
   */
  private void drawShopFrame(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 12, 0, titleBarX, titleBarY, 0, 0, 0);
    for (byte i = 1; i < 16; i++) {
      sprites[2].paint(g, 13, 0, titleBarX + 11 * i, titleBarY, 0, 0, 0);
    }
    sprites[2].paint(g, 14, 0, titleBarX + 176, titleBarY, 0, 0, 0);
    g.setColor(16777215);
    g.drawString("商店 ", titleBarX + 75, titleBarY + 2, 20);
    for (byte col = 0; col < 7; col++) {
      for (byte row = 0; row < 4; row++) {
        sprites[2].paint(g, 4, 0, menuX34 - 1 + col * 27, menuY38 - 1 + row * 29, 0, 0, 0);
      }
    }
    g.setColor(1250067);
    g.fillRect(menuX10 - 5, menuY10 + 115, 214, 50);
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 - 5, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 115, 0, 0, 0);
      sprites[2].paint(g, 21, 0, menuX10 + i * 107 - 5, menuY10 + 165, 0, 0, 0);
    }
    sprites[2].paint(g, 123, 0, menuX10 - 5, menuY10 + 115, 0, 0, 0);
    sprites[2].paint(g, 123, 0, menuX10 - 5 + 214, menuY10 + 115, 0, 0, 0);
    sprites[2].paint(g, 119, 0, menuX10 + 60, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 15, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 29, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 43, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 121, 0, menuX10 + 60 + 57, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 120, 0, menuX10 + 60 + 71, menuY10 + 168, 0, 0, 0);
    sprites[2].paint(g, 17, 0, menuX10 + 70, menuY10 + 171, 0, 0, 0);
  }

  /**
   * Page 0 lists quests with a scroll bar, and page 1 shows the quest at selectedIndex +
   * scrollOffset in detail.
   */
  private void drawQuestPanel(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 12, 0, questListX, questListY, 0, 0, 0);
    for (byte i = 1; i < 8; i++) {
      sprites[2].paint(g, 13, 0, questListX + 11 * i, questListY, 0, 0, 0);
    }
    sprites[2].paint(g, 14, 0, questListX + 88, questListY, 0, 0, 0);
    sprites[2].paint(g, 75, 0, questListX + 25, questListY + 6, 0, 0, 0);
    sprites[2].paint(g, 72, 0, questListX + 55, questListY + 6, 0, 0, 0);
    Quest[] quests = GameCanvas.itemTable.getItems();
    switch (menuPage) {
      case 0:
        g.setColor(16777215);
        for (byte i = 0; i < 8; i++) {
          for (byte j = 0; j < 2; j++) {
            sprites[2].paint(g, 21, 0, menuX10 + j * 107, menuY10 + 20 + i * 20, 0, 0, 0);
          }
          // Reads quests[scrollOffset + i] for eight rows, so the array must hold at least
          // scrollOffset + 8 entries.
          if (quests[scrollOffset + i] != null) {
            g.drawString(quests[scrollOffset + i].getData().getName(), menuX10, menuY10 + 20 + i * 20 + 3, 20);
          }
        }
        for (byte i = 0; i < 3; i++) {
          sprites[2].paint(g, 124, 0, questListX + 177, questListY + i * 54 + 10, 0, 0, 0);
        }
        sprites[2].paint(g, 42, 0, questListX + 177, questListY, 0, 0, 0);
        sprites[2].paint(g, 43, 0, questListX + 176, questListY + 162, 0, 0, 0);
        // Thumb y is 14 + (scrollOffset + selectedIndex) * 141 / (scrollMax - 1); with 11 quests
        // and entry 5 selected, that is 14 + 70 = 84 below questListY.
        if (scrollMax - 1 != 0) {
          sprites[2].paint(g, 44, 0, questListX + 179, questListY + 14 + (scrollOffset + selectedIndex) * 141 / (scrollMax - 1), 0, 0, 0);
        }
        if (selectedIndex != -1) {
          // The cursor sits one row below selectedIndex because the list starts 20 px under the
          // title bar.
          sprites[2].paint(g, 122, (int) (frameCount % 6L), questListX + 30, questListY + 5 + (selectedIndex + 1) * 20, 0, 0, 0);
        }
        break;
      case 1: {
        g.setColor(16777215);
        // The title is centred by assuming 18 px per character, as with region names.
        if (quests[selectedIndex + scrollOffset] != null) {
          g.drawString(quests[selectedIndex + scrollOffset].getData().getName(), GameScreen2.screenWidth / 2 - quests[selectedIndex + scrollOffset].getData().getName().length() * 9, questListY + 20, 20);
        }
        sprites[2].paint(g, 125, 0, questListX - 40, questListY + 40, 0, 0, 0);
        sprites[2].paint(g, 126, 0, questListX - 40, questListY + 125, 0, 0, 0);
        sprites[2].paint(g, 128, 0, questListX - 40, questListY + 105, 0, 0, 0);
        g.drawString(quests[selectedIndex + scrollOffset].getData().getEffectText(), questListX + 60, questListY + 103, 20);
        switch (quests[selectedIndex + scrollOffset].getData().getType()) {
          case 2:
            g.drawString(((Equipment) ItemTable.findById(quests[selectedIndex + scrollOffset].getData().getDuration())).getName(), questListX + 50, questListY + 123, 20);
            break;
          case 3:
            g.drawString(((Equipment) ItemTable.findById(quests[selectedIndex + scrollOffset].getData().getTargetItemId())).getName(), questListX + 50, questListY + 123, 20);
            break;
          case 4:
            g.drawString(quests[selectedIndex + scrollOffset].getData().getEffectText(), questListX + 50, questListY + 123, 20);
            break;
        }
        // The description wraps every 12 characters into at most three lines; a 30-character text
        // gives 0-12, 12-24 and 24-30, and anything past 24 stays on the third line.
        String description = quests[selectedIndex + scrollOffset].getData().getDescription();
        if (description.length() < 12) {
          g.drawString(description, questListX - 55, questListY + 57, 20);
        } else if (description.length() < 24) {
          g.drawString(description.substring(0, 12), questListX - 55, questListY + 57, 20);
          g.drawString(description.substring(12), questListX - 50, questListY + 76, 20);
        } else {
          g.drawString(description.substring(0, 12), questListX - 55, questListY + 57, 20);
          g.drawString(description.substring(12, 24), questListX - 55, questListY + 76, 20);
          g.drawString(description.substring(24), questListX - 55, questListY + 95, 20);
        }
        // Type 1 shows the target name and progress / getUseCount. Types 2 and 3 look up the held
        // amount in the inventory by the item id from getDuration or getTargetItemId, and draw
        // nothing when no slot is found.
        switch (quests[selectedIndex + scrollOffset].getData().getType()) {
          case 1:
            g.drawString(quests[selectedIndex + scrollOffset].getData().getIconName(), questListX, questListY + 135, 20);
            g.drawString(String.valueOf(quests[selectedIndex + scrollOffset].progress) + "/" + String.valueOf(quests[selectedIndex + scrollOffset].getData().getUseCount()), questListX + 100, questListY + 135, 20);
            break;
          case 2: {
            Item held = GameCanvas.inventory.getSlot(quests[selectedIndex + scrollOffset].getData().getDuration());
            if (held != null) {
              g.drawString(String.valueOf(held.amount), questListX + 100, questListY + 135, 20);
            }
            break;
          }
          case 3: {
            Item held = GameCanvas.inventory.getSlot(quests[selectedIndex + scrollOffset].getData().getTargetItemId());
            if (held != null) {
              g.drawString(String.valueOf(held.amount), questListX + 100, questListY + 135, 20);
            }
            break;
          }
        }
        sprites[2].paint(g, 127, 0, questListX - 40, questListY + 150, 0, 0, 0);
        // A non-zero getHpBonus is shown under the experience label; otherwise, if getAttackBonus
        // is not -1, it names the reward item with getDefenseBonus as the count.
        if (quests[selectedIndex + scrollOffset].getData().getHpBonus() != 0) {
          g.drawString("经验值" + String.valueOf(quests[selectedIndex + scrollOffset].getData().getHpBonus()), questListX, questListY + 165, 20);
        } else if (quests[selectedIndex + scrollOffset].getData().getAttackBonus() != -1) {
          Equipment reward = (Equipment) ItemTable.findById(quests[selectedIndex + scrollOffset].getData().getAttackBonus());
          g.drawString("物品" + reward.getName() + String.valueOf(quests[selectedIndex + scrollOffset].getData().getDefenseBonus()) + "个", questListX - 30, questListY + 165, 20);
        }
        if (quests[selectedIndex + scrollOffset].state == 3) {
          g.drawImage(questDoneStamp, questListX, questListY + 80, 20);
        }
        break;
      }
    }
  }

  /**
   * Pages -1 and 0 draw the five option rows 30 px apart with the cursor on selectedIndex. Page 1
   * draws the sub-screen for that option: help, sound settings, return-to-menu confirmation or
   * exit confirmation.
   */
  private void drawSystemPanel(Graphics g, Sprite2[] sprites) {
    switch (menuPage) {
      case -1:
      case 0:
        for (byte i = 0; i < 5; i++) {
          sprites[2].paint(g, 9, 0, optionListX, optionListY + i * 30, 0, 0, 0);
          for (byte j = 1; j < 8; j++) {
            sprites[2].paint(g, 10, 0, optionListX + 11 * j, optionListY + i * 30, 0, 0, 0);
          }
          sprites[2].paint(g, 11, 0, optionListX + 88, optionListY + i * 30, 0, 0, 0);
          g.setColor(65280);
          switch (i) {
            case 0:
              g.drawString("查看帮助", optionListX + 12, optionListY + i * 30 + 3, 20);
              break;
            case 1:
              g.drawString("游戏设置", optionListX + 12, optionListY + i * 30 + 3, 20);
              break;
            case 2:
              g.drawString("继续游戏", optionListX + 12, optionListY + i * 30 + 3, 20);
              break;
            case 3:
              g.drawString("回主菜单", optionListX + 12, optionListY + i * 30 + 3, 20);
              break;
            case 4:
              g.drawString("退出游戏", optionListX + 12, optionListY + i * 30 + 3, 20);
              break;
          }
          if (selectedIndex == i) {
            sprites[2].paint(g, 122, (int) (frameCount % 6L), optionListX + 30, optionListY + i * 30, 0, 0, 0);
          }
        }
        break;
      case 1:
        switch (selectedIndex) {
          case 0:
            hideHud = 0;
            drawControlsHelp(g, sprites);
            break;
          case 1:
            hideHud = 0;
            g.setColor(2289186);
            g.drawString("游戏设置", centerX + 120, centerY + 60, 20);
            if (gameData.soundEnabled) {
              g.setColor(2289186);
              g.drawString("音乐开", centerX + 170, centerY + 100, 20);
              g.setColor(16777215);
              g.drawString("音乐关", centerX + 90, centerY + 100, 20);
            } else {
              g.setColor(16777215);
              g.drawString("音乐开", centerX + 170, centerY + 100, 20);
              g.setColor(2289186);
              g.drawString("音乐关", centerX + 90, centerY + 100, 20);
            }
            break;
          // The confirmation cursor follows selectedSlot, 0 for yes and 1 for no; other values
          // draw no cursor.
          case 3:
            hideHud = 0;
            drawPanelBackground(g, gameData.sprites, GameScreen2.screenHeight / 2 - 50);
            g.setColor(16777215);
            g.drawString("是否返回主菜单", GameScreen2.screenWidth / 2 - 63 + 7, GameScreen2.screenHeight / 2 - 45, 20);
            g.drawString("是", GameScreen2.screenWidth / 2 - 23, GameScreen2.screenHeight / 2 - 20, 20);
            g.drawString("否", GameScreen2.screenWidth / 2 + 37, GameScreen2.screenHeight / 2 - 20, 20);
            switch (selectedSlot) {
              case 0:
                sprites[2].paint(g, 122, (int) (frameCount % 6L), GameScreen2.screenWidth / 2 - 30, GameScreen2.screenHeight / 2 - 20, 0, 0, 0);
                break;
              case 1:
                sprites[2].paint(g, 122, (int) (frameCount % 6L), GameScreen2.screenWidth / 2 + 30, GameScreen2.screenHeight / 2 - 20, 0, 0, 0);
                break;
            }
            break;
          case 4:
            // Setting hideHud to 4 makes drawScreenContent skip the corner buttons, which would
            // otherwise be drawn over the cleared exit screen.
            hideHud = 4;
            drawExitConfirm(g);
            break;
        }
        break;
    }
  }

  /**
   * The active tab is always drawn with pieces 12-14 and the passive tab with 9-11; only the
   * cursor shows which tab is chosen. selectedIndex 0 lists skills 0-3 and 1 lists skills 4-7.
   */
  private void drawSkillTree(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 12, 0, activeTabX + 20, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 13, 0, activeTabX + 32, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 13, 0, activeTabX + 44, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 13, 0, activeTabX + 56, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 13, 0, activeTabX + 68, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 14, 0, activeTabX + 80, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 88, 0, activeTabX + 30, skillTabY + 6, 0, 0, 0);
    sprites[2].paint(g, 9, 0, passiveTabX + 20, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 10, 0, passiveTabX + 31, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 10, 0, passiveTabX + 42, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 10, 0, passiveTabX + 53, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 10, 0, passiveTabX + 64, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 11, 0, passiveTabX + 75, skillTabY, 0, 0, 0);
    sprites[2].paint(g, 87, 0, passiveTabX + 30, skillTabY + 6, 0, 0, 0);
    for (byte i = 0; i < 2; i++) {
      for (byte j = 0; j < 5; j++) {
        sprites[2].paint(g, 21, 0, menuX10 + i * 107, menuY10 + 30 + j * 30, 0, 0, 0);
      }
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 123, 0, menuX10, menuY10 + 30 + i * 60, 0, 0, 0);
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 123, 0, menuX10 + 238, menuY10 + 30 + i * 60, 0, 0, 0);
    }
    g.setColor(16777215);
    switch (selectedIndex) {
      case 0:
        sprites[2].paint(g, 122, (int) (frameCount % 6L), activeTabX + 50, skillTabY + 5, 0, 0, 0);
        for (byte i = 0; i < 4; i++) {
          switch (i) {
            case 0:
              sprites[34].paint(g, 0, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("玫瑰回旋（" + Fighter.skillLevels[0] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 1:
              sprites[34].paint(g, 1, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("幻影斩击（" + Fighter.skillLevels[1] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 2:
              sprites[34].paint(g, 2, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("福音风车 （" + Fighter.skillLevels[2] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 3:
              sprites[34].paint(g, 3, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("死亡拥抱（" + Fighter.skillLevels[3] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
          }
        }
        break;
      case 1:
        sprites[2].paint(g, 122, (int) (frameCount % 6L), passiveTabX + 50, skillTabY + 5, 0, 0, 0);
        for (byte i = 0; i < 4; i++) {
          switch (i) {
            case 0:
              sprites[34].paint(g, 4, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("空击（" + Fighter.skillLevels[4] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 1:
              sprites[34].paint(g, 5, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("虔诚（" + Fighter.skillLevels[5] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 2:
              sprites[34].paint(g, 6, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("护佑 （" + Fighter.skillLevels[6] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
            case 3:
              sprites[34].paint(g, 7, 0, menuX10 + 5, menuY10 + 30 + i * 30 + 2, 0, 0, 0);
              g.drawString("祝福（" + Fighter.skillLevels[7] + "级)", menuX10 + 35, menuY10 + 30 + i * 30 + 2, 20);
              break;
          }
        }
        break;
    }
    // Highlights the row at selectedSlot with a bar from piece 39, twenty 9-px pieces and an end
    // piece at +191.
    if (selectedSlot != -1) {
      sprites[2].paint(g, 39, 0, menuX10, menuY10 + 30 + selectedSlot * 30 + 1, 0, 0, 0);
      for (byte i = 0; i < 20; i++) {
        sprites[2].paint(g, 40, 0, menuX10 + 9 * i + 11, menuY10 + 30 + selectedSlot * 30 + 1, 0, 0, 0);
      }
      sprites[2].paint(g, 41, 0, menuX10 + 191, menuY10 + 30 + selectedSlot * 30 + 1, 0, 0, 0);
    }
  }

  /**
   * Draws three stage cards for stages rowOffset to rowOffset + 2 with mode, level and name, the
   * cursor on rowCursor, and a lock notice if one is set.
   */
  private void drawDifficultyMenu(Graphics g, Sprite2[] sprites) {
    sprites[2].paint(g, 5, 0, difficultyIconX - 10, difficultyIconY + 13, 0, 0, 0);
    sprites[2].paint(g, 92, 0, difficultyIconX - 6, difficultyIconY + 18, 0, 0, 0);
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 105, menuY10, 0, 0, 0);
    }
    for (byte i = 0; i < 3; i++) {
      drawStageCard(g, sprites, stageListX, stageListY + i * 50);
      if (rowCursor == i) {
        sprites[2].paint(g, 122, (int) (frameCount % 6L), stageListX + 150, stageListY + i * 50 + 25, 0, 0, 0);
        // Only stages whose zone tier is 0 show a difficulty sprite: chosenDifficulty on the
        // highlighted card, and the difficulty-0 sprite on the others.
        if (zoneTiers[rowOffset + i] == 0) {
          switch (chosenDifficulty) {
            case 0:
              sprites[2].paint(g, 83, 0, stageListX + 30, stageListY + 23 + i * 50, 0, 0, 0);
              break;
            case 1:
              sprites[2].paint(g, 85, 0, stageListX + 30, stageListY + 23 + i * 50, 0, 0, 0);
              break;
            case 2:
              sprites[2].paint(g, 86, 0, stageListX + 30, stageListY + 23 + i * 50, 0, 0, 0);
              break;
            case 3:
              sprites[2].paint(g, 84, 0, stageListX + 30, stageListY + 23 + i * 50, 0, 0, 0);
              break;
          }
        }
      } else if (zoneTiers[rowOffset + i] == 0) {
        sprites[2].paint(g, 83, 0, stageListX + 30, stageListY + 23 + i * 50, 0, 0, 0);
      }
      g.setColor(16777215);
      switch (zoneTiers[rowOffset + i]) {
        case 0:
          g.drawString("普通模式", stageListX + 120, stageListY + i * 50 + 5, 20);
          break;
        case 1:
          g.drawString("挑战模式", stageListX + 120, stageListY + i * 50 + 5, 20);
          break;
        case 2:
          g.drawString("寻宝模式", stageListX + 120, stageListY + i * 50 + 5, 20);
          break;
      }
      g.drawString("Lv" + zoneLevels[rowOffset + i], stageListX + 120, stageListY + 20 + i * 50, 20);
      sprites[2].paint(g, 134, 0, stageListX + 5, stageListY + 2 + i * 50, 0, 0, 0);
      sprites[2].paint(g, 15, 0, stageListX + 3, stageListY + 20 + i * 50, 0, 0, 0);
      sprites[2].paint(g, 16, 0, stageListX + 90, stageListY + 20 + i * 50, 0, 0, 0);
      // Centres the region name assuming 6.5 px per character; a four-character name gives 6 + (35
      // - 26) - 3 = 12 px from stageListX.
      g.drawString(regionNames[rowOffset + i], stageListX + 6 + (35 - regionNames[rowOffset + i].length() * 13 / 2) - 3, stageListY + 3 + i * 50, 20);
    }
    if (levelLocked) {
      drawPanelBackground(g, gameData.sprites, 90);
      g.drawString("你的等级没有到", GameScreen2.screenWidth / 2 - 80, 110, 20);
    } else if (harderLocked) {
      drawPanelBackground(g, gameData.sprites, 90);
      g.drawString("请先挑战上个难度", GameScreen2.screenWidth / 2 - 80, 110, 20);
    }
  }

  /**
   * Draws a card whose top and bottom edges run along y and y + 35, with dividers at x, x + 103
   * and x + 195. The first six edge tiles are 15 px apart and the next seven 14 px apart, then the
   * corner pieces are drawn.
   */
  private void drawStageCard(Graphics g, Sprite2[] sprites, int x, int y) {
    for (byte i = 0; i < 4; i++) {
      sprites[2].paint(g, 115, 0, x + 26 * i, y, 0, 0, 0);
    }
    for (byte i = 0; i < 6; i++) {
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y, 0, 0, 0);
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y + 35, 0, 0, 0);
    }
    for (byte i = 6; i < 13; i++) {
      sprites[2].paint(g, 28, 0, x + 8 + i * 14, y, 0, 0, 0);
      sprites[2].paint(g, 28, 0, x + 8 + i * 14, y + 35, 0, 0, 0);
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 29, 0, x, y + i * 15, 0, 0, 0);
      sprites[2].paint(g, 29, 0, x + 103, y + i * 15, 0, 0, 0);
      sprites[2].paint(g, 29, 0, x + 195, y + i * 15, 0, 0, 0);
    }
    sprites[2].paint(g, 25, 0, x - 17, y - 14, 0, 0, 0);
    sprites[2].paint(g, 26, 0, x + 97, y - 3, 0, 0, 0);
    sprites[2].paint(g, 30, 0, x, y + 29, 0, 0, 0);
    sprites[2].paint(g, 31, 0, x + 95, y + 29, 0, 0, 0);
    sprites[2].paint(g, 26, 0, x + 190, y - 3, 0, 0, 0);
    sprites[2].paint(g, 31, 0, x + 188, y + 29, 0, 0, 0);
  }

  /**
   * Draws four category tabs 47 px apart, the 5 x 8 item grid from slots, the slot cursor, the
   * three-option action menu and the detail for the chosen action.
   */
  private void drawInventoryPanel(Graphics g, Sprite2[] sprites) {
    for (byte i = 0; i < 4; i++) {
      if (selectedIndex == i) {
        drawTabActive(g, sprites, categoryTabX + 5 + i * 47, categoryTabY);
        switch (i) {
          case 0:
            sprites[2].paint(g, 102, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 1:
            sprites[2].paint(g, 103, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 2:
            sprites[2].paint(g, 101, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 3:
            sprites[2].paint(g, 105, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
        }
      } else {
        drawTabIdle(g, sprites, categoryTabX + 5 + i * 47, categoryTabY);
        switch (i) {
          case 0:
            sprites[2].paint(g, 111, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 1:
            sprites[2].paint(g, 113, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 2:
            sprites[2].paint(g, 110, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
          case 3:
            sprites[2].paint(g, 114, 0, categoryTabX + 10 + i * 47, categoryTabY + 6, 0, 0, 0);
            break;
        }
      }
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107, itemDividerY, 0, 0, 0);
    }
    // Cell row * 8 + col shows slots at that index, 27 px across and 30 px down, with the same
    // icon and tier rules as drawBagList.
    for (byte row = 0; row < 5; row++) {
      for (byte col = 0; col < 8; col++) {
        sprites[2].paint(g, 4, 0, gridX + col * 27, gridY + row * 30, 0, 0, 0);
        if (slots != null && slots[row * 8 + col] != null) {
          switch (slots[row * 8 + col].getType()) {
            case 0:
              g.drawImage(slots[row * 8 + col].getStone().getIcon(), gridX + col * 27 + 3, gridY + row * 30 + 2, 20);
              switch (slots[row * 8 + col].tier) {
                case 1:
                  g.drawImage(rareImage1, gridX + col * 27 + 3, gridY + row * 30 + 2, 20);
                  break;
                case 2:
                  g.drawImage(rareImage2, gridX + col * 27 + 3, gridY + row * 30 + 2, 20);
                  break;
                case 3:
                  g.drawImage(rareImage3, gridX + col * 27 + 3, gridY + row * 30 + 2, 20);
                  break;
              }
              break;
            case 1:
              g.drawImage(slots[row * 8 + col].getEquipment().getIcon(), gridX + col * 27 + 2, gridY + row * 30 + 1, 20);
              break;
          }
          drawNumberLine(g, sprites, (byte) 0, slots[row * 8 + col].amount, gridX + col * 27 + 15, gridY + row * 30 + 15, 0, 0);
        }
      }
    }
    // Every branch computes column selectedSlot % 8 and row selectedSlot / 8; slot 13 lands at
    // gridX - 1 + 135, gridY + 29. Values of 40 or more draw no cursor.
    if (selectedSlot != -1) {
      if (selectedSlot < 8) {
        drawSlotCursor(g, sprites, gridX - 1 + selectedSlot % 8 * 27, gridY + selectedSlot / 8 * 30 - 1);
      } else if (selectedSlot < 16) {
        drawSlotCursor(g, sprites, gridX - 1 + selectedSlot % 8 * 27, gridY + selectedSlot / 8 * 30 - 1);
      } else if (selectedSlot < 24) {
        drawSlotCursor(g, sprites, gridX - 1 + selectedSlot % 8 * 27, gridY + selectedSlot / 8 * 30 - 1);
      } else if (selectedSlot < 32) {
        drawSlotCursor(g, sprites, gridX - 1 + selectedSlot % 8 * 27, gridY + selectedSlot / 8 * 30 - 1);
      } else if (selectedSlot < 40) {
        drawSlotCursor(g, sprites, gridX - 1 + selectedSlot % 8 * 27, gridY + selectedSlot / 8 * 30 - 1);
      }
    }
    if (actionIndex != -1) {
      int shift = 0;
      // In the last column, slots 7, 15, 23 and so on, the menu opens 50 px further left.
      if ((selectedSlot + 1) % 8 == 0) {
        shift = 50;
      }
      drawOutlinedRect(g, gridX - shift + selectedSlot % 8 * 27 + 18, gridY + selectedSlot / 8 * 30 + 10, 30, 15);
      sprites[2].paint(g, 106, 0, gridX - 2 - shift + selectedSlot % 8 * 27 + 23, gridY + selectedSlot / 8 * 30 + 12, 0, 0, 0);
      drawOutlinedRect(g, gridX - shift + selectedSlot % 8 * 27 + 18, gridY + selectedSlot / 8 * 30 + 25, 30, 15);
      sprites[2].paint(g, 108, 0, gridX - shift + selectedSlot % 8 * 27 + 21, gridY + selectedSlot / 8 * 30 + 27, 0, 0, 0);
      drawOutlinedRect(g, gridX - shift + selectedSlot % 8 * 27 + 18, gridY + selectedSlot / 8 * 30 + 40, 30, 15);
      sprites[2].paint(g, 107, 0, gridX - shift + selectedSlot % 8 * 27 + 21, gridY + selectedSlot / 8 * 30 + 42, 0, 0, 0);
      // The cursor steps 15 px per option, matching the three boxes.
      switch (actionIndex) {
        case 0:
          sprites[2].paint(g, 122, (int) (frameCount % 6L), gridX - shift + selectedSlot % 8 * 27 + 31, gridY + selectedSlot / 8 * 30 + 17, 0, 0, 0);
          break;
        case 1:
          sprites[2].paint(g, 122, (int) (frameCount % 6L), gridX - shift + selectedSlot % 8 * 27 + 31, gridY + selectedSlot / 8 * 30 + 32, 0, 0, 0);
          break;
        case 2:
          sprites[2].paint(g, 122, (int) (frameCount % 6L), gridX - shift + selectedSlot % 8 * 27 + 31, gridY + selectedSlot / 8 * 30 + 47, 0, 0, 0);
          break;
      }
    }
    if (actionItem != -1) {
      switch (actionIndex) {
        case 0: {
          int offsetY;
          // Rows 0-2 (slots below 24) put the tooltip at gridY + 87 and lower rows at gridY + 7,
          // at a fixed x of gridX + 31.
          if (selectedSlot < 24) {
            offsetY = 70;
          } else {
            offsetY = -10;
          }
          switch (slots[selectedSlot].getType()) {
            case 0:
              drawItemTooltip(g, sprites, gridX + 31, gridY + offsetY + 17, null, formatBonus(slots[selectedSlot].getStone().getKind(), slots[selectedSlot].getBonus()), slots[selectedSlot].getDisplayName());
              break;
            case 1:
              drawItemTooltip(g, sprites, gridX + 31, gridY + offsetY + 17, slots[selectedSlot].getEquipment().getDescription(), null, slots[selectedSlot].getDisplayName());
              break;
          }
          break;
        }
        case 1:
          if (usedItem != null) {
            switch (usedItem.getType()) {
              case 0:
                drawItemTooltip(g, sprites, gridX, gridY, "装备不能直接使用 ", null, null);
                break;
              case 1:
                if (usedItem.getEquipment().getKind() == 0) {
                  drawItemTooltip(g, sprites, gridX, gridY, "你已经成功使用了物品" + usedItem.getEquipment().getName(), null, null);
                  break;
                }
                drawItemTooltip(g, sprites, gridX, gridY, "无法使用物品" + usedItem.getEquipment().getName(), null, null);
                break;
            }
          }
          break;
        case 2: {
          // Quantity picker: actionItem is drawn between arrow pieces under the slot, shifted 100
          // px left in the last column.
          int shift = 0;
          if ((selectedSlot + 1) % 8 == 0) {
            shift = 100;
          }
          sprites[2].paint(g, 15, 0, gridX - shift + selectedSlot % 8 * 27 + 3, gridY + selectedSlot / 8 * 30 + 47, 0, 0, 0);
          drawOutlinedRect(g, gridX - shift + selectedSlot % 8 * 27 + 18, gridY + selectedSlot / 8 * 30 + 47, 30, 15);
          drawNumberLine(g, sprites, (byte) 0, actionItem, gridX - shift + selectedSlot % 8 * 27 + 33, gridY + selectedSlot / 8 * 30 + 51, 0, 0);
          sprites[2].paint(g, 16, 0, gridX - shift + selectedSlot % 8 * 27 + 53, gridY + selectedSlot / 8 * 30 + 47, 0, 0, 0);
          break;
        }
      }
    }
  }

  /**
   * Builds the bonus line for stone kinds 1-4: physical attack, magic defense, magic attack and
   * physical defense. Any other kind returns null, which drawItemTooltip skips.
   */
  private String formatBonus(byte type, int value) {
    switch (type) {
      case 1:
        return "物攻 +" + String.valueOf(value);
      case 2:
        return "魔防+" + String.valueOf(value);
      case 3:
        return "魔攻+" + String.valueOf(value);
      case 4:
        return "物防+" + String.valueOf(value);
      default:
        return null;
    }
  }

  /**
   * Idle tab from pieces 9-11; drawTabActive uses 12-14 at the same offsets, so both tabs have the
   * same width.
   */
  private void drawTabIdle(Graphics g, Sprite2[] sprites, int x, int y) {
    sprites[2].paint(g, 9, 0, x, y, 0, 0, 0);
    sprites[2].paint(g, 10, 0, x + 12, y, 0, 0, 0);
    sprites[2].paint(g, 11, 0, x + 23, y, 0, 0, 0);
  }

  private void drawTabActive(Graphics g, Sprite2[] sprites, int x, int y) {
    sprites[2].paint(g, 12, 0, x, y, 0, 0, 0);
    sprites[2].paint(g, 13, 0, x + 12, y, 0, 0, 0);
    sprites[2].paint(g, 14, 0, x + 23, y, 0, 0, 0);
  }

  /**
   * Draws the portrait, four equipment slots with tier overlays, a two-row bag strip from slots,
   * the cursor on the equipment slot, and on page 1 a cursor and tooltip for the chosen bag item.
   */
  private void drawCharacterPanel(Graphics g, Sprite2[] sprites) {
    sprites[0].paint(g, 0, 1, equipPortraitX, equipPortraitY, 0, 0, 0);
    sprites[2].paint(g, 4, 0, secondSlotX, secondSlotY, 0, 0, 0);
    sprites[2].paint(g, 4, 0, firstSlotX, firstSlotY, 0, 0, 0);
    sprites[2].paint(g, 4, 0, thirdSlotX, thirdSlotY, 0, 0, 0);
    sprites[2].paint(g, 4, 0, fourthSlotX, fourthSlotY, 0, 0, 0);
    // Equipment entry i goes to slot i + 1, and its tier overlay is drawn 1 px above the icon.
    for (byte i = 0; i < Fighter.equip.length; i++) {
      if (Fighter.equip[i] != null) {
        int x = 0;
        int y = 0;
        switch (i + 1) {
          case 1:
            g.drawImage(Fighter.equip[i].getStone().getIcon(), firstSlotX + 2, firstSlotY + 2, 20);
            x = firstSlotX + 2;
            y = firstSlotY + 2;
            break;
          case 2:
            g.drawImage(Fighter.equip[i].getStone().getIcon(), secondSlotX + 2, secondSlotY + 2, 20);
            x = secondSlotX + 2;
            y = secondSlotY + 2;
            break;
          case 3:
            g.drawImage(Fighter.equip[i].getStone().getIcon(), thirdSlotX + 2, thirdSlotY + 2, 20);
            x = thirdSlotX + 2;
            y = thirdSlotY + 2;
            break;
          case 4:
            g.drawImage(Fighter.equip[i].getStone().getIcon(), fourthSlotX + 2, fourthSlotY + 2, 20);
            x = fourthSlotX + 2;
            y = fourthSlotY + 2;
            break;
        }
        switch (Fighter.equip[i].tier) {
          case 1:
            g.drawImage(rareImage1, x, y - 1, 20);
            break;
          case 2:
            g.drawImage(rareImage2, x, y - 1, 20);
            break;
          case 3:
            g.drawImage(rareImage3, x, y - 1, 20);
            break;
        }
      }
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107, equipDividerY, 0, 0, 0);
    }
    drawBagHeader(g, sprites, bagHeaderX, bagHeaderY);
    // Eight columns 27 px apart; the top row shows slots[i] on page 0 or slots[i + 8] otherwise,
    // and the bottom row shows slots[i + 8] on page 0 or slots[i + 16] otherwise.
    for (byte i = 0; i < 8; i++) {
      sprites[2].paint(g, 4, 0, bagSlotX + i * 27, bagSlotY, 0, 0, 0);
      sprites[2].paint(g, 4, 0, bagSlotX + i * 27, bagSlotY + 29, 0, 0, 0);
      if (slots != null) {
        if (slotPage == 0) {
          if (slots[i] != null) {
            g.drawImage(slots[i].getStone().getIcon(), bagSlotX + i * 27 + 3, bagSlotY + 3, 20);
            switch (slots[i].tier) {
              case 1:
                g.drawImage(rareImage1, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
              case 2:
                g.drawImage(rareImage2, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
              case 3:
                g.drawImage(rareImage3, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
            }
          }
          if (slots[i + 8] != null) {
            g.drawImage(slots[i + 8].getStone().getIcon(), bagSlotX + i * 27 + 2, bagSlotY + 29 + 1, 20);
          }
        } else {
          if (slots[i + 8] != null) {
            g.drawImage(slots[i + 8].getStone().getIcon(), bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
            switch (slots[i + 8].tier) {
              case 1:
                g.drawImage(rareImage1, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
              case 2:
                g.drawImage(rareImage2, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
              case 3:
                g.drawImage(rareImage3, bagSlotX + i * 27 + 2, bagSlotY + 1, 20);
                break;
            }
          }
          if (slots[i + 16] != null) {
            g.drawImage(slots[i + 16].getStone().getIcon(), bagSlotX + i * 27 + 2, bagSlotY + 29 + 1, 20);
            switch (slots[i + 16].tier) {
              case 1:
                g.drawImage(rareImage1, bagSlotX + i * 27 + 2, bagSlotY + 29 + 1, 20);
                break;
              case 2:
                g.drawImage(rareImage2, bagSlotX + i * 27 + 2, bagSlotY + 29 + 1, 20);
                break;
              case 3:
                g.drawImage(rareImage3, bagSlotX + i * 27 + 2, bagSlotY + 29 + 1, 20);
                break;
            }
          }
        }
      }
    }
    switch (selectedIndex) {
      case 0:
        drawSlotCursor(g, sprites, firstSlotX - 2, firstSlotY - 1);
        break;
      case 1:
        drawSlotCursor(g, sprites, secondSlotX - 2, secondSlotY - 1);
        break;
      case 2:
        drawSlotCursor(g, sprites, thirdSlotX - 2, thirdSlotY - 1);
        break;
      case 3:
        drawSlotCursor(g, sprites, fourthSlotX - 2, fourthSlotY - 1);
        break;
    }
    // Page 1 resets a -1 selectedSlot to 0 as it draws. selectedSlot numbers the 16 visible cells,
    // 0-7 on top and 8-15 below, and slotPage * 8 shifts them into slots; page 1, cell 10 gives
    // slots[18], which the bottom row shows at its third cell.
    switch (menuPage) {
      case 1: {
        String description = null;
        EnhanceStone stone = null;
        if (slots != null) {
          if (selectedSlot == -1) {
            selectedSlot = 0;
          }
          // The handler equips slots[selectedSlot + slotPage * 8]; the tooltip reads the same slot.
          if (slots[selectedSlot + slotPage * 8] != null) {
            stone = slots[selectedSlot + slotPage * 8].getStone();
            description = stone.getLabel();
          }
        }
        // The tooltip goes to screenWidth - 165 for top cells 0-3 and bottom cells 8-10, and to
        // bagSlotX for the others.
        if (selectedSlot < 8) {
          drawSlotCursor(g, sprites, bagSlotX + selectedSlot * 27 - 3, bagSlotY - 3);
          if (description != null) {
            if (selectedSlot < 4) {
              drawItemTooltip(g, sprites, GameScreen2.screenWidth - 165, 150, description, formatBonus(stone.getKind(), slots[selectedSlot + slotPage * 8].getBonus()), slots[selectedSlot + slotPage * 8].getDisplayName());
              break;
            }
            drawItemTooltip(g, sprites, bagSlotX, 150, description, formatBonus(stone.getKind(), slots[selectedSlot + slotPage * 8].getBonus()), slots[selectedSlot + slotPage * 8].getDisplayName());
          }
          break;
        }
        drawSlotCursor(g, sprites, bagSlotX + (selectedSlot - 8) * 27 - 3, bagSlotY + 30 - 3);
        if (description != null) {
          if (selectedSlot < 11) {
            drawItemTooltip(g, sprites, GameScreen2.screenWidth - 165, 150, description, formatBonus(stone.getKind(), slots[selectedSlot + slotPage * 8].getBonus()), slots[selectedSlot + slotPage * 8].getDisplayName());
            break;
          }
          drawItemTooltip(g, sprites, bagSlotX, 150, description, formatBonus(stone.getKind(), slots[selectedSlot + slotPage * 8].getBonus()), slots[selectedSlot + slotPage * 8].getDisplayName());
        }
        break;
      }
    }
  }

  /**
   * Clears slots, then fills it from the inventory: filtered lists use getItems(0, category), and
   * otherwise the tab in selectedIndex 0-3 picks the full slot list or one of three getItems
   * lists. Other tab values leave slots null, which draws an empty grid.
   */
  public void loadSlots(boolean filtered, byte category) {
    slots = null;
    if (filtered) {
      slots = GameCanvas.inventory.getItems((byte) 0, category);
    } else {
      switch (selectedIndex) {
        case 0:
          slots = GameCanvas.inventory.getSlots();
          break;
        case 1:
          slots = GameCanvas.inventory.getItems((byte) 0, (byte) -1);
          break;
        case 2:
          slots = GameCanvas.inventory.getItems((byte) 1, (byte) 0);
          break;
        case 3:
          slots = GameCanvas.inventory.getItems((byte) 1, (byte) 1);
          break;
      }
    }
  }

  /**
   * Three-piece cursor bar: piece 39, then 40 at +11, then 41 at +20.
   */
  private void drawSlotCursor(Graphics g, Sprite2[] sprites, int x, int y) {
    sprites[2].paint(g, 39, 0, x, y, 0, 0, 0);
    sprites[2].paint(g, 40, 0, x + 11, y, 0, 0, 0);
    sprites[2].paint(g, 41, 0, x + 20, y, 0, 0, 0);
  }

  /**
   * Draws a 120 x 30 box with tiled edges and corners; null text draws only the frame.
   */
  private void drawTextBox(Graphics g, Sprite2[] sprites, int x, int y, String text) {
    g.setColor(3288352);
    g.fillRect(x, y, 120, 30);
    for (byte i = 0; i < 7; i++) {
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y, 0, 0, 0);
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y + 30, 0, 0, 0);
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 29, 0, x, y + i * 13, 0, 0, 0);
      sprites[2].paint(g, 29, 0, x + 118, y + i * 13, 0, 0, 0);
    }
    sprites[2].paint(g, 25, 0, x - 17, y - 14, 0, 0, 0);
    sprites[2].paint(g, 26, 0, x + 113, y - 3, 0, 0, 0);
    sprites[2].paint(g, 30, 0, x, y + 24, 0, 0, 0);
    sprites[2].paint(g, 31, 0, x + 111, y + 24, 0, 0, 0);
    if (text != null) {
      g.setColor(16777215);
      g.drawString(text, x + 3, y + 2, 20);
    }
  }

  /**
   * Draws a 165 x 70 box with the title at y + 3, the bonus at y + 21 and the description from y +
   * 28. Any null part is skipped.
   */
  private void drawItemTooltip(Graphics g, Sprite2[] sprites, int x, int y, String description, String bonus, String title) {
    g.setColor(3288352);
    g.fillRect(x, y, 165, 70);
    for (byte i = 0; i < 10; i++) {
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y, 0, 0, 0);
      sprites[2].paint(g, 28, 0, x + 8 + i * 15, y + 68, 0, 0, 0);
    }
    for (byte i = 0; i < 5; i++) {
      sprites[2].paint(g, 29, 0, x, y + i * 13, 0, 0, 0);
      sprites[2].paint(g, 29, 0, x + 163, y + i * 13, 0, 0, 0);
    }
    sprites[2].paint(g, 25, 0, x - 17, y - 14, 0, 0, 0);
    sprites[2].paint(g, 26, 0, x + 158, y - 3, 0, 0, 0);
    sprites[2].paint(g, 30, 0, x, y + 62, 0, 0, 0);
    sprites[2].paint(g, 31, 0, x + 157, y + 62, 0, 0, 0);
    g.setColor(16777215);
    if (title != null) {
      g.drawString(title, x + 3, y + 3, 20);
    }
    if (bonus != null) {
      g.drawString(bonus, x + 3, y + 21, 20);
    }
    if (description != null) {
      // Wraps every 9 characters into up to three lines: a 14-character text gives 0-9 and 9-14,
      // and texts of 20 or more put everything past 18 on the third line.
      if (description.length() < 9) {
        g.drawString(description, x + 3, y + 28, 20);
      } else if (description.length() < 20) {
        g.drawString(description.substring(0, 9), x + 3, y + 28, 20);
        g.drawString(description.substring(9), x + 3, y + 41, 20);
      } else {
        g.drawString(description.substring(0, 9), x + 3, y + 28, 20);
        g.drawString(description.substring(9, 18), x + 3, y + 41, 20);
        g.drawString(description.substring(18), x + 3, y + 54, 20);
      }
    }
  }

  /**
   * Five-piece header: a left piece, three middle pieces 23 px apart and a right piece at +134.
   */
  private void drawBagHeader(Graphics g, Sprite2[] sprites, int x, int y) {
    sprites[2].paint(g, 116, 0, x, y, 0, 0, 0);
    sprites[2].paint(g, 117, 0, x + 65, y, 0, 0, 0);
    sprites[2].paint(g, 117, 0, x + 88, y, 0, 0, 0);
    sprites[2].paint(g, 117, 0, x + 111, y, 0, 0, 0);
    sprites[2].paint(g, 118, 0, x + 134, y, 0, 0, 0);
  }

  /**
   * Draws the portrait, the health, energy and experience bars with value / max text, four rows of
   * hero stats and the gold total.
   */
  private void drawStatsPanel(Sprite2[] sprites, Graphics g) {
    sprites[0].paint(g, 0, 1, portraitX, portraitY, 0, 0, 0);
    sprites[2].paint(g, 18, 0, barX, hpBarY, 0, 0, 0);
    sprites[2].paint(g, 19, 0, barX, mpBarY, 0, 0, 0);
    sprites[2].paint(g, 20, 0, barX, expBarY, 0, 0, 0);
    g.setColor(16777215);
    g.drawString("Lv", levelLabelX, levelLabelY - 15, 20);
    drawNumberLine(g, sprites, (byte) 0, hero.level, levelLabelX + 25, levelLabelY - 10, 0, 0);
    // The bars use the same cropping as the HUD, and this panel also writes energy and experience
    // back as 1 when they are below 1.
    if (hero.health >= 1) {
      g.drawRegion(sprites[2].images[0][16], 0, 0, hero.health * sprites[2].images[0][16].getWidth() / hero.maxHealth, sprites[2].images[0][16].getHeight(), 0, barX + 16, hpBarY + 1, 0);
    }
    if (hero.energy >= 1) {
      g.drawRegion(sprites[2].images[0][17], 0, 0, hero.energy * sprites[2].images[0][17].getWidth() / Fighter.maxEnergy, sprites[2].images[0][17].getHeight(), 0, barX + 16, mpBarY + 1, 0);
    } else {
      hero.energy = 1;
    }
    if (hero.experience >= 1) {
      g.drawRegion(sprites[2].images[0][18], 0, 0, hero.experience * sprites[2].images[0][18].getWidth() / Fighter.expPerLevel, sprites[2].images[0][18].getHeight(), 0, barX + 16, expBarY + 1, 0);
    } else {
      hero.experience = 1;
    }
    drawFraction(g, sprites, hero.health, hero.maxHealth, barValueX, hpBarY - 3);
    drawFraction(g, sprites, hero.energy, Fighter.maxEnergy, barValueX, mpBarY - 3);
    drawFraction(g, sprites, hero.experience, Fighter.expPerLevel, barValueX, expBarY - 3);
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107, statsDividerY, 0, 0, 0);
    }
    // Rows are 15 px apart. Rows 0-2 pair a left stat with a right stat 105 px over (attack and
    // accuracy, armor and defense, damage and skill cooldown), and row 3 shows agility alone.
    for (byte i = 0; i < 4; i++) {
      drawValueFrame(g, sprites, statRowX, statRowY + i * 15);
      switch (i) {
        case 0:
          sprites[2].paint(g, 77, 0, statRowX - 25, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getAttack(), statRowX + 40, statRowY + i * 15 + 3, 0, 0);
          drawValueFrame(g, sprites, statRowX + 105, statRowY + i * 15);
          sprites[2].paint(g, 93, 0, statRowX - 25 + 105, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getAccuracy(), statRowX + 40 + 105, statRowY + i * 15 + 3, 0, 0);
          break;
        case 1:
          sprites[2].paint(g, 80, 0, statRowX - 25, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getArmor(), statRowX + 40, statRowY + i * 15 + 3, 0, 0);
          drawValueFrame(g, sprites, statRowX + 105, statRowY + i * 15);
          sprites[2].paint(g, 79, 0, statRowX - 25 + 105, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getDefense(), statRowX + 40 + 105, statRowY + i * 15 + 3, 0, 0);
          break;
        case 2:
          sprites[2].paint(g, 81, 0, statRowX - 25, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getDamage(), statRowX + 40, statRowY + i * 15 + 3, 0, 0);
          drawValueFrame(g, sprites, statRowX + 105, statRowY + i * 15);
          sprites[2].paint(g, 70, 0, statRowX - 25 + 105, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getSkillCooldown(), statRowX + 40 + 105, statRowY + i * 15 + 3, 0, 0);
          break;
        case 3:
          sprites[2].paint(g, 82, 0, statRowX - 25, statRowY + i * 15, 0, 0, 0);
          drawNumberLine(g, sprites, (byte) 0, hero.getAgility(), statRowX + 40, statRowY + i * 15 + 3, 0, 0);
          break;
      }
    }
    for (byte i = 0; i < 2; i++) {
      sprites[2].paint(g, 21, 0, menuX10 + i * 107, goldDividerY, 0, 0, 0);
    }
    sprites[2].paint(g, 17, 0, centerX + 110, centerY + 213, 0, 0, 0);
    drawValueFrame(g, sprites, centerX + 130, centerY + 210);
    drawNumberLine(g, sprites, (byte) 0, hero.gold, centerX + 170, centerY + 213, 0, 0);
  }

  /**
   * Five-piece number frame: a left cap, three 14-px middles and a right cap at +58.
   */
  private void drawValueFrame(Graphics g, Sprite2[] sprites, int x, int y) {
    sprites[2].paint(g, 119, 0, x, y, 0, 0, 0);
    sprites[2].paint(g, 121, 0, x + 16, y, 0, 0, 0);
    sprites[2].paint(g, 121, 0, x + 30, y, 0, 0, 0);
    sprites[2].paint(g, 121, 0, x + 44, y, 0, 0, 0);
    sprites[2].paint(g, 120, 0, x + 58, y, 0, 0, 0);
  }

  /**
   * Graphics.setColor(int) ignores the high byte, so negative colour values still select an RGB
   * colour. Edges and corners are then laid over the filled window.
   */
  private void drawMenuWindow(Graphics g, Sprite2[] sprites) {
    g.setColor(-12831708);
    g.fillRect(centerX + 42, centerY + 10, GameScreen2.screenWidth - 20, GameScreen2.screenHeight - 100);
    for (byte i = 0; i < 10; i++) {
      sprites[2].paint(g, 38, 0, edgeStartX + i * 18, edgeTopY, 0, 0, 0);
      sprites[2].paint(g, 38, 0, edgeStartX + i * 18, edgeBottomY, 0, 0, 0);
    }
    for (byte i = 0; i < 5; i++) {
      sprites[2].paint(g, 37, 0, borderLeftX, borderTopY + i * 30, 0, 0, 0);
      sprites[2].paint(g, 37, 0, borderRightX, borderTopY + i * 30, 0, 0, 0);
    }
    sprites[2].paint(g, 33, 0, topLeftX, topLeftY, 0, 0, 0);
    sprites[2].paint(g, 34, 0, topRightX, topRightY, 0, 0, 0);
    sprites[2].paint(g, 35, 0, bottomLeftX, bottomLeftY, 0, 0, 0);
    sprites[2].paint(g, 36, 0, bottomRightX, bottomRightY, 0, 0, 0);
  }

  /**
   * Rebuilds the three draw lists from the active actor sources, then renders visible actors,
   * extra actors, the hero and effects in that order, each over the previous.
   */
  private void drawWorld(Graphics g) {
    GameCanvas.mapLoader.setClip(g, 0, 0, AnimationIds.viewWidth, AnimationIds.viewHeight);
    visibleCount = 0;
    extraCount = 0;
    effectCount = 0;
    // When MonsterPool has tasks, its actors and the monster table are used; otherwise the enemy
    // list is used. Actors with flag bit 0x80 set are left out of the pool and the monster table.
    if (MonsterPool.hasTasks()) {
      for (int i = 0; i < MonsterPool.count; i++) {
        if (MonsterPool.actors[i] != null) {
          Actor actor = MonsterPool.actors[i];
          if (actor.isOnScreen() && (actor.flags & 0x80) == 0) {
            addVisible(actor);
          }
        }
      }
      for (int i = 0; i < monsters.length; i++) {
        if (monsters[i] != null && monsters[i].type != 0) {
          Actor actor = monsters[i];
          if (actor.isActive && actor.isOnScreen() && (actor.flags & 0x80) == 0) {
            // Types below 25 go to extraSprites and types 26-39 to effects. Everything else,
            // including exactly 25 and 40 or more, goes to visibleSprites, so type 25 is drawn
            // before type 24.
            if (actor.type < 25) {
              addExtra(actor);
            } else if (actor.type > 25 && actor.type < 40) {
              addEffect(actor);
            } else {
              addVisible(actor);
            }
          }
        }
      }
    } else {
      for (int i = 0; i < enemyCount; i++) {
        if (enemies[i] != null) {
          Actor actor = enemies[i];
          if (actor.isActive && actor.isOnScreen()) {
            if (actor.type < 25) {
              addExtra(actor);
            } else if (actor.type > 25 && actor.type < 40) {
              addEffect(actor);
            } else if (actor.type > 65 && actor.type < 100) {
              addExtra(actor);
            } else {
              addVisible(actor);
            }
          } else if (actor.isActive && !actor.isOnScreen() && enemyCount < 50) {
            if (actor.type > 15 && actor.type < 25) {
              addVisible(actor);
            }
            if (actor.type > 25 && actor.type < 40) {
              addEffect(actor);
            }
          }
        }
      }
    }
    // Pending actors on screen join as effects for types 26-39 and as visible actors for any other
    // type, so they never go to extraSprites.
    for (int i = 0; i < pendingCount; i++) {
      if (pendingSprites[i] != null) {
        Actor actor = pendingSprites[i];
        if (actor.isActive && actor.isOnScreen()) {
          if (actor.type > 25 && actor.type < 40) {
            addEffect(actor);
          } else {
            addVisible(actor);
          }
        }
      }
    }
    for (int i = 0; i < visibleCount; i++) {
      if (visibleSprites[i] != null) {
        Actor actor = visibleSprites[i];
        // The hero is skipped here because it is rendered once after both lists.
        if (actor != hero) {
          actor.render();
        }
      }
    }
    for (int i = 0; i < extraCount; i++) {
      if (extraSprites[i] != null) {
        Actor actor = extraSprites[i];
        if (actor != hero) {
          actor.render();
        }
      }
    }
    if (hero != null) {
      hero.render();
    }
    for (int i = 0; i < effectCount; i++) {
      if (effects[i] != null) {
        effects[i].render();
      }
    }
  }

  /**
   * Returns true when the tile map should still be drawn. While both bounds are set it advances
   * flashTimer once per call, and inside the window it flashes on three frames out of four.
   */
  private boolean drawScreenFlash(Graphics g) {
    boolean drawMap = true;
    if (flashStart != -1 && flashEnd != -1) {
      // With a window of 10-17, timer % 4 < 3 passes on 10, 12, 13, 14, 16 and 17 and skips 11 and
      // 15.
      if (flashTimer >= flashStart && flashTimer <= flashEnd && flashTimer % 4 < 3) {
        switch (flashMode) {
          case 0:
            break;
          case 1:
            drawMap = false;
            g.setColor(0);
            g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            drawWorld(g);
            break;
          case 2:
            drawMap = false;
            g.setColor(16711680);
            g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            drawWorld(g);
            break;
          case 3:
            drawMap = false;
            g.setColor(16777215);
            g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            drawWorld(g);
            break;
          // A flash mode other than 0-3 throws an Error, but only on frames inside the window.
          default:
            throw new Error("没有颜色");
        }
      }
      flashTimer++;
    }
    return drawMap;
  }

  /**
   * Appends to visibleSprites and silently drops actors once 200 are listed.
   */
  private static void addVisible(Actor actor) {
    if (visibleCount < 200) {
      visibleSprites[visibleCount++] = actor;
    }
  }

  /**
   * Appends to extraSprites and silently drops actors once 200 are listed.
   */
  private static void addExtra(Actor actor) {
    if (extraCount < 200) {
      extraSprites[extraCount++] = actor;
    }
  }

  /**
   * Appends to effects and silently drops actors once 50 are listed.
   */
  private void addEffect(Actor actor) {
    if (effectCount < 50) {
      effects[effectCount++] = actor;
    }
  }

  /**
   * Releases and nulls the first slot holding this exact actor; pendingCount is left unchanged.
   */
  private static void removePending(Actor actor) {
    for (int i = 0; i < pendingSprites.length; i++) {
      if (pendingSprites[i] == actor) {
        pendingSprites[i].release();
        pendingSprites[i] = null;
        break;
      }
    }
  }

  /**
   * Returns the first monster whose subtype equals id, or null.
   */
  public static Actor findMonsterById(int id) {
    for (int i = 0; i < monsters.length; i++) {
      if (monsters[i] != null && monsters[i].subtype == id) {
        return monsters[i];
      }
    }
    return null;
  }

  /**
   * Returns the first monster whose type equals the given value, or null.
   */
  public static Actor findMonsterByKind(short type) {
    for (int i = 0; i < monsters.length; i++) {
      if (monsters[i] != null && monsters[i].type == type) {
        return monsters[i];
      }
    }
    return null;
  }

  /**
   * Puts the actor in the first empty slot of the 300; when all are full, the actor is not stored.
   */
  public static void addMonster(Actor actor) {
    for (short i = 0; i < 300; i++) {
      if (monsters[i] == null) {
        monsters[i] = actor;
        return;
      }
    }
  }

  /**
   * Releases and clears the actor in the monster table (first match), the pending list and every
   * matching enemy slot. A null actor is ignored, and an actor held in several arrays is released
   * once per array.
   */
  public static void removeActor(Actor actor) {
    if (actor == null) {
      return;
    }
    for (int i = 0; i < monsters.length; i++) {
      if (monsters[i] == actor) {
        monsters[i].release();
        monsters[i] = null;
        break;
      }
    }
    removePending(actor);
    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i] != null && actor == enemies[i]) {
        enemies[i].release();
        enemies[i] = null;
      }
    }
  }

  /**
   * Checks the hero first, then the monster table, and returns the first actor whose subtype
   * equals id, or null.
   */
  public Actor findActor(int id) {
    if (hero != null && hero.subtype == id) {
      return hero;
    }
    for (int i = 0; i < monsters.length; i++) {
      if (monsters[i] != null && monsters[i].subtype == id) {
        return monsters[i];
      }
    }
    return null;
  }

  /**
   * Releases and nulls every effect slot; effectCount is not touched, but drawWorld zeroes it on
   * the next frame.
   */
  public void clearEffects() {
    for (int i = 0; i < effects.length; i++) {
      if (effects[i] != null) {
        effects[i].release();
        effects[i] = null;
      }
    }
  }

  // draws "numerator/denominator" right-aligned at x
  public static void drawFraction(Graphics g, Sprite2[] sprites, int numerator, int denominator, int x, int y) {
    // Denominator digit position d is drawn at x - (d - 1) * 5, the slash at x - denominatorDigits
    // * 5, and numerator position d at x - (denominatorDigits + d) * 5. For 45 of 120, that fills
    // x, x - 5 and x - 10, puts the slash at x - 15, and the numerator at x - 20 and x - 25.
    int numeratorDigits = RandomUtil.digitCount(numerator);
    int denominatorDigits = RandomUtil.digitCount(denominator);
    for (byte i = (byte) (numeratorDigits + denominatorDigits + 1); i > 0; i--) {
      if (i <= denominatorDigits) {
        for (byte d = (byte) numeratorDigits; d > 0; d--) {
          drawDigit(g, sprites, (byte) 0, RandomUtil.digitAt(numerator, d), x - (denominatorDigits + d) * 5, y, 0, 0);
        }
      } else if (i == denominatorDigits + 1) {
        sprites[2].paint(g, 55, 0, x - denominatorDigits * 5, y, 0, 0, 0);
      } else if (i >= denominatorDigits + 1) {
        for (byte d = (byte) denominatorDigits; d > 0; d--) {
          drawDigit(g, sprites, (byte) 0, RandomUtil.digitAt(denominator, d), x - (d - 1) * 5, y, 0, 0);
        }
      }
    }
  }

  /**
   * Draws digit position i + 1 at x - i * spacing, so numbers grow leftward from x. Spacing is 5,
   * 7, 20 or 14 px for styles 0-3, and a three-digit value in style 0 covers x, x - 5 and x - 10.
   * Other styles draw nothing.
   */
  public static void drawNumberLine(Graphics g, Sprite2[] sprites, byte style, int value, int x, int y, int anchorX, int anchorY) {
    // The colour is set on GameCanvas.screen rather than on the g passed in.
    GameCanvas.screen.setColor(16777215);
    int digits = RandomUtil.digitCount(value);
    for (byte i = 0; i < digits; i++) {
      switch (style) {
        case 0:
          drawDigit(g, sprites, style, RandomUtil.digitAt(value, i + 1), x - i * 5, y, 0, 0);
          break;
        case 1:
          drawDigit(g, sprites, style, RandomUtil.digitAt(value, i + 1), x - i * 7, y, 0, 0);
          break;
        case 2:
          drawDigit(g, sprites, style, RandomUtil.digitAt(value, i + 1), x - i * 20, y, anchorX, anchorY);
          break;
        case 3:
          drawDigit(g, sprites, style, RandomUtil.digitAt(value, i + 1), x - i * 14, y, anchorX, anchorY);
          break;
      }
    }
  }

  /**
   * Style 0 draws pieces 45-53 of sprites[2] for digits 1-9 and piece 54 for 0. Style 1 draws the
   * digit as text, style 2 draws frame digit of sprites[37], and style 3 draws frame digit + 10.
   * Digits outside 0-9 draw nothing.
   */
  public static void drawDigit(Graphics g, Sprite2[] sprites, byte style, int digit, int x, int y, int anchorX, int anchorY) {
    switch (style) {
      case 0:
        switch (digit) {
          case 0:
            sprites[2].paint(g, 54, 0, x, y, 0, 0, 0);
            break;
          case 1:
            sprites[2].paint(g, 45, 0, x, y, 0, 0, 0);
            break;
          case 2:
            sprites[2].paint(g, 46, 0, x, y, 0, 0, 0);
            break;
          case 3:
            sprites[2].paint(g, 47, 0, x, y, 0, 0, 0);
            break;
          case 4:
            sprites[2].paint(g, 48, 0, x, y, 0, 0, 0);
            break;
          case 5:
            sprites[2].paint(g, 49, 0, x, y, 0, 0, 0);
            break;
          case 6:
            sprites[2].paint(g, 50, 0, x, y, 0, 0, 0);
            break;
          case 7:
            sprites[2].paint(g, 51, 0, x, y, 0, 0, 0);
            break;
          case 8:
            sprites[2].paint(g, 52, 0, x, y, 0, 0, 0);
            break;
          case 9:
            sprites[2].paint(g, 53, 0, x, y, 0, 0, 0);
            break;
        }
        break;
      case 1:
        switch (digit) {
          case 0:
            g.drawString("0", x, y, 20);
            break;
          case 1:
            g.drawString("1", x, y, 20);
            break;
          case 2:
            g.drawString("2", x, y, 20);
            break;
          case 3:
            g.drawString("3", x, y, 20);
            break;
          case 4:
            g.drawString("4", x, y, 20);
            break;
          case 5:
            g.drawString("5", x, y, 20);
            break;
          case 6:
            g.drawString("6", x, y, 20);
            break;
          case 7:
            g.drawString("7", x, y, 20);
            break;
          case 8:
            g.drawString("8", x, y, 20);
            break;
          case 9:
            g.drawString("9", x, y, 20);
            break;
        }
        break;
      case 2:
        switch (digit) {
          case 0:
            sprites[37].paint(g, 0, 0, x, y, 0, anchorX, anchorY);
            break;
          case 1:
            sprites[37].paint(g, 1, 0, x, y, 0, anchorX, anchorY);
            break;
          case 2:
            sprites[37].paint(g, 2, 0, x, y, 0, anchorX, anchorY);
            break;
          case 3:
            sprites[37].paint(g, 3, 0, x, y, 0, anchorX, anchorY);
            break;
          case 4:
            sprites[37].paint(g, 4, 0, x, y, 0, anchorX, anchorY);
            break;
          case 5:
            sprites[37].paint(g, 5, 0, x, y, 0, anchorX, anchorY);
            break;
          case 6:
            sprites[37].paint(g, 6, 0, x, y, 0, anchorX, anchorY);
            break;
          case 7:
            sprites[37].paint(g, 7, 0, x, y, 0, anchorX, anchorY);
            break;
          case 8:
            sprites[37].paint(g, 8, 0, x, y, 0, anchorX, anchorY);
            break;
          case 9:
            sprites[37].paint(g, 9, 0, x, y, 0, anchorX, anchorY);
            break;
        }
        break;
      case 3:
        switch (digit) {
          case 0:
            sprites[37].paint(g, 10, 0, x, y, 0, anchorX, anchorY);
            break;
          case 1:
            sprites[37].paint(g, 11, 0, x, y, 0, anchorX, anchorY);
            break;
          case 2:
            sprites[37].paint(g, 12, 0, x, y, 0, anchorX, anchorY);
            break;
          case 3:
            sprites[37].paint(g, 13, 0, x, y, 0, anchorX, anchorY);
            break;
          case 4:
            sprites[37].paint(g, 14, 0, x, y, 0, anchorX, anchorY);
            break;
          case 5:
            sprites[37].paint(g, 15, 0, x, y, 0, anchorX, anchorY);
            break;
          case 6:
            sprites[37].paint(g, 16, 0, x, y, 0, anchorX, anchorY);
            break;
          case 7:
            sprites[37].paint(g, 17, 0, x, y, 0, anchorX, anchorY);
            break;
          case 8:
            sprites[37].paint(g, 18, 0, x, y, 0, anchorX, anchorY);
            break;
          case 9:
            sprites[37].paint(g, 19, 0, x, y, 0, anchorX, anchorY);
            break;
        }
        break;
    }
  }
}
