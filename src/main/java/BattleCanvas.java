/*
 * Runs one tile-map battle on a full-screen canvas: it draws the terrain, moves the units, handles
 * keys and shows the pop-up panels. The constructor loads the images, creates a back buffer and
 * starts a loop thread. startLevel then supplies the map and the unit list and unpauses. Key
 * presses only record a command in pendingCommand. Each roughly 150 ms tick, run applies that
 * command to the selected unit (index 0 or 1) and scrolls the view, then, unless paused, advances
 * the other units and the effects. drawMap repaints terrain into the back buffer only when the
 * view changes, and paint layers units, effects and panels over that buffer. The key thread and
 * the loop thread share the units Vector and the flag fields, and paint reads tiles and units,
 * which only startLevel assigns.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves every level. startLevel replaces the map and units but keeps the images, the
 * items and gold.
 */
public class BattleCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Owner that supplies image loading, dialogue text, the box and text drawing helpers and the
   * menu screen to return to.
   */
  public StarCraft game;
  /**
   * Blocks only updateUnits and updateEffects. The loop still applies held keys and repaints while
   * it is true, so panels stay live.
   */
  public boolean paused;

  /**
   * Six 24x24 terrain tiles cut from one sheet by loadImages, indexed by a tile's type.
   */
  private Image[] tileImages;
  private Image[] unitImages;
  /**
   * Indexed by a tile's target (0 or 1) and drawn 10 px above the tile. A target of -1 means no
   * overlay, and chooseDirection treats only those tiles as free to enter.
   */
  private Image[] tileOverlays;
  private Image soldierImage;
  private Image eggImage;
  private Image fireImage;
  private Image selectFirstImage;
  private Image selectSecondImage;
  private Image bombImage;

  public int mapRows;
  public int mapCols;
  /**
   * Indexed [column][row], so x comes first throughout the code.
   */
  public UnitState[][] tiles;
  public int viewRows;
  public int viewCols;
  public int tileSize;
  public int screenWidth;
  public int screenHeight;
  /**
   * Map pixel at the screen's top-left corner. Every map coordinate has this subtracted before
   * drawing.
   */
  public int viewX;
  public int viewY;
  public int dragOffset;
  public int scrollStep;
  public int levelIndex;
  /**
   * Holds Unit objects. Indices 0 and 1 are the player's controllable units, and checkGameOver
   * counts removing either of them as a loss.
   */
  public Vector units;
  public int selectedUnit;
  public boolean fogEnabled;
  public int lastSelected;
  /**
   * paint reads each Box's width and height here as the corpse's map pixel position.
   */
  public Vector corpses;
  public int pendingTarget;
  public int tickCount;
  public boolean menuOpen;
  /**
   * Set by drawMenu and used by keyPressed to wrap menuIndex, so the menu must have been painted
   * once before it can be navigated.
   */
  public int menuItemCount;
  public int menuIndex;
  public boolean hudVisible;
  public boolean minimapOpen;
  public boolean shopOpen;
  public boolean messageOpen;
  public String messageText;

  /**
   * Shop entries. keyPressed reads price and drawShop and drawItemDetail read title and
   * description.
   */
  public StageInfo[] items;
  /**
   * Grows when a miner (kind 6) unloads at a base in moveUnit.
   */
  public int gold;

  public int[][] scoreGrid;
  public int[][] itemSlots;
  /**
   * 0 while the battle runs, -1 won, -2 lost. Any nonzero value draws the result panel and makes
   * the next key leave the battle.
   */
  public int gameResult;
  public int killCount;
  public int carryLimit;
  public int harvestAmount;

  public int attackCount;

  /**
   * 1 to 4 move left, right, up or down, 5 fires and -1 means none. keyPressed sets it and
   * keyReleased clears it, and run applies it once per tick while it is set, so a held key
   * repeats.
   */
  public int pendingCommand;

  public Graphics bufferGraphics;
  /**
   * Holds the terrain only. Units and panels are drawn over a copy of it on each paint.
   */
  public Image backBuffer;
  private Thread loopThread;

  /**
   * The bomb strip is drawn only while this is from 0 to 6, so -1 hides it.
   */
  public int explosionFrame;
  public int explosionX;
  public int explosionY;
  /**
   * Each Box's y is its frame index, which updateEffects advances up to 3.
   */
  public Vector effects;

  /**
   * Recomputed on every updateUnits pass as an enemy within reach of the kind 0 player unit. FIRE
   * damages this unit, and paint circles it.
   */
  public int enemyTarget;

  /**
   * -1 keeps the item detail panel closed. 1 shows it for itemCursor.
   */
  public int detailMode;
  public int itemCursor;
  public int itemRowCount;
  public boolean purchasePending;
  public int purchaseCost;
  public int purchaseTimer;

  public String statusMessage;

  /**
   * The order matters. loadImages needs game set first, the back buffer needs the screen size, and
   * the thread starts last so run sees every field initialised.
   */
  public BattleCanvas(StarCraft starCraft)
  {
    this.game = starCraft;
    loadImages();

    this.tileSize = 24;

    this.screenWidth = getWidth();
    this.screenHeight = getHeight();

    this.pendingCommand = -1;

    // Mutable image of screen size whose Graphics drawMap writes into.
    this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
    this.bufferGraphics = this.backBuffer.getGraphics();

    this.loopThread = new Thread(this);

    this.explosionFrame = -1;
    this.explosionX = -1;
    this.explosionY = -1;
    this.effects = new Vector();
    this.enemyTarget = -1;

    this.corpses = new Vector();

    // Keeps the loop from updating units until startLevel has supplied them.
    this.paused = true;

    this.items = new StageInfo[5];
    this.items[0] = new StageInfo("矿车", 10, "");
    this.items[1] = new StageInfo("雷射枪", 20, "");
    this.items[2] = new StageInfo("合金战甲", 30, "");
    this.items[3] = new StageInfo("定时核雷", 40, "");
    this.items[4] = new StageInfo("急救药品", 50, "");

    // Starting funds, kept across levels since only the constructor sets them.
    this.gold = 1000;

    this.scoreGrid = new int[2][2];

    this.itemSlots = new int[2][5];

    this.detailMode = -1;
    this.itemCursor = 0;
    this.itemRowCount = 0;
    this.purchasePending = false;
    this.purchaseCost = 0;
    this.purchaseTimer = 0;

    this.statusMessage = "";

    this.loopThread.start();
  }

  /**
   * Keeps the given tile array and unit Vector as they are, so later changes here act on the
   * caller's objects. It resets view, selection and counters, opens the level's message box and
   * unpauses.
   */
  public void startLevel(int rows, int cols, UnitState[][] mapTiles, Vector unitList, int level)
  {
    this.mapRows = rows;
    this.mapCols = cols;
    this.tiles = mapTiles;
    this.units = unitList;
    this.levelIndex = level;

    // The extra column covers a partly visible tile: a 128 px screen gives 128 / 24 + 1 = 6.
    this.viewCols = (this.screenWidth / this.tileSize + 1);
    this.viewRows = (this.screenHeight / this.tileSize);
    this.viewX = 0;
    this.viewY = 0;
    this.dragOffset = 0;
    this.scrollStep = 0;
    // Unit 0 is selected so that drawHud, which indexes units by selectedUnit, has a unit to read.
    this.selectedUnit = 0;
    this.lastSelected = -1;
    this.fogEnabled = false;

    this.corpses.removeAllElements();
    this.effects.removeAllElements();

    this.menuOpen = false;
    this.menuIndex = 0;
    this.hudVisible = true;
    this.minimapOpen = false;
    this.shopOpen = false;
    this.pendingTarget = -1;
    // The level opens with a message box, and the first key press closes it.
    this.messageOpen = true;
    this.messageText = this.game.dialogues[6][this.game.selection];
    this.tickCount = 0;
    this.gameResult = 0;
    this.killCount = 0;
    this.attackCount = 0;
    this.carryLimit = 50;
    this.harvestAmount = 2;

    this.paused = false;
    // The terrain must be in the back buffer before the first paint, because paint only copies it.
    drawMap(this.bufferGraphics);
  }

  // The loop thread and the key handler (through centerView) both redraw the back buffer, one at a
  // time.
  public synchronized void drawMap(Graphics g)
  {
    g.setColor(173, 156, 123);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);

    // Terrain goes down first over the whole map so that the second pass can draw overlays on top
    // of neighbouring tiles.
    for (int col = 0; col < this.mapCols; col++) {
      for (int row = 0; row < this.mapRows; row++) {
        int screenX = col * this.tileSize - this.viewX;
        int screenY = row * this.tileSize - this.viewY;
        // Tiles wholly off screen are skipped. A tile at screenX -24 still touches column 0, so
        // the bound is -tileSize.
        if ((screenX < -this.tileSize) || (screenX > this.screenWidth) || (screenY < -this.tileSize) || (screenY > this.screenHeight)) {
          continue;
        }
        g.drawImage(this.tileImages[this.tiles[col][row].type], screenX, screenY, 20);
      }
    }

    for (int col = 0; col < this.mapCols; col++) {
      for (int row = 0; row < this.mapRows; row++)
      {
        int screenX = col * this.tileSize - this.viewX;
        int screenY = row * this.tileSize - this.viewY;

        // The range test keeps a target of -1 or any value beyond the two overlay images from
        // indexing the array.
        if ((this.tiles[col][row].target >= 0) && (this.tiles[col][row].target < this.tileOverlays.length) &&
            (screenX >= -this.tileSize) && (screenX <= this.screenWidth) &&
            (screenY >= -this.tileSize) && (screenY <= this.screenHeight))
          g.drawImage(this.tileOverlays[this.tiles[col][row].target], screenX, screenY - 10, 20);
      }
    }
  }

  /**
   * Layers from back to front: terrain, corpses, units, egg effects, explosion, HUD, then the
   * panels. The game-over panel comes last so it covers everything.
   */
  public void paint(Graphics g)
  {
    g.drawImage(this.backBuffer, 0, 0, 20);

    for (int i = 0; i < this.corpses.size(); ++i) {
      Box corpse = (Box)this.corpses.elementAt(i);
      g.drawImage(this.soldierImage, corpse.width - this.viewX, corpse.height - this.viewY, 20);
    }

    for (int i = 0; i < this.units.size(); ++i) {
      Unit unit = (Unit)this.units.elementAt(i);
      // Units more than 24 px outside the screen are skipped. Positions are map pixels, so the
      // test adds the view offset to the screen bounds.
      if ((unit.pixelX < this.viewX - 24) || (unit.pixelX > this.viewX + this.screenWidth + 24) || (unit.pixelY < this.viewY - 24) || (unit.pixelY > this.viewY + this.screenHeight + 24)) {
        continue;
      }

      if (i == this.selectedUnit) {
        g.setColor(0, 255, 0);
        // The green ring sits 15 px down the sprite, under the selected unit.
        g.drawRoundRect(unit.pixelX - this.viewX, unit.pixelY - this.viewY + 15, 20, 10, 5, 5);
      }

      // Only side 1 units of kind above 1 that are the current enemyTarget get the red circle.
      if ((unit.side == 1) && (unit.kind > 1) && (this.enemyTarget == i)) {
        g.setColor(255, 0, 0);
        g.drawArc(unit.pixelX - this.viewX, unit.pixelY - this.viewY, 22, 22, 0, 360);
      }

      drawUnit(g, unit.kind, unit.side, unit.facing, unit.attacking, unit.animationFrame, unit.pixelX - this.viewX, unit.pixelY - this.viewY, unit.hp, unit.maxHp, unit.healthBarVisible);
    }

    for (int i = 0; i < this.effects.size(); ++i) {
      Box box = (Box)this.effects.elementAt(i);
      drawEggEffect(box.width - this.viewX, box.height - this.viewY, g, box.y);
    }

    // explosionX and explosionY are passed without subtracting the view, so they are screen
    // coordinates, unlike unit positions.
    if ((this.explosionFrame >= 0) && (this.explosionFrame < 7))
      drawBombEffect(this.explosionX, this.explosionY, g, this.explosionFrame);

    if (this.hudVisible) {
      drawHud(g);
      // The icon for the selected unit is drawn at a fixed screen spot whenever the HUD is shown.
      if (this.selectedUnit == 0) g.drawImage(this.selectFirstImage, 96, 96, 20);
      else if (this.selectedUnit == 1) g.drawImage(this.selectSecondImage, 96, 96, 20);
    }

    if (this.menuOpen) drawMenu(g);
    if (this.shopOpen) drawShop(g);
    if (this.messageOpen) drawMessage(g);
    if (this.detailMode != -1) drawItemDetail(g);
    if (this.minimapOpen) drawMinimap(g);
    if (this.gameResult != 0) drawGameOver(g);
  }

  /**
   * Once the battle is decided, any key returns to the stage list.
   */
  public void keyPressed(int keyCode)
  {
    if (this.gameResult != 0) { this.game.menuScreen.showStages = true; this.game.menuScreen.showIntro = false; this.game.showMenu(); return; }

    // Maps the raw key code to a game action such as UP or FIRE. Soft keys and digits are tested
    // on keyCode instead.
    int key = getGameAction(keyCode);

    // While any panel is open, keys go to that panel and never set pendingCommand.
    if ((this.menuOpen) || (this.shopOpen) || (this.messageOpen) || (this.detailMode != -1)) {
      if (this.menuOpen) {
        if (key == UP) {
          // Wraps from the first entry to the last, for example from 0 to 4 with five entries.
          this.menuIndex -= 1; if (this.menuIndex == -1) this.menuIndex = (this.menuItemCount - 1);
          repaint();
          serviceRepaints();
          return;
        }
        if (key == DOWN) {
          this.menuIndex += 1; if (this.menuIndex == this.menuItemCount) this.menuIndex = 0;
          repaint();
          serviceRepaints();
          return;
        }
        // menuSelect runs before menuIndex is reset because it reads the index to choose the
        // action.
        if ((keyCode == -6) || (key == FIRE)) { menuSelect(1); this.menuIndex = 0; this.menuOpen = false; repaint(); serviceRepaints(); }
      }
      else if (this.messageOpen) { this.messageOpen = false; this.paused = false; }
      else if (this.shopOpen) {
        if (keyCode == -7) { this.shopOpen = false; repaint(); serviceRepaints(); }
        // 选择 opens the detail of the highlighted item.
        if ((keyCode == -6) || (key == FIRE)) { this.shopOpen = false; this.detailMode = 1; repaint(); serviceRepaints(); }
      }
      else if (this.detailMode != -1) {
        if (this.detailMode == 1) {
          // The cursor wraps at the 5 entries in items.
          if (key == DOWN) { this.itemCursor += 1; if (this.itemCursor == this.items.length) this.itemCursor = 0; }

          if (key == UP) { this.itemCursor -= 1; if (this.itemCursor == -1) this.itemCursor = (this.items.length - 1); }

          if ((key == FIRE) || (keyCode == -6)) {
            // purchaseCost is gold divided by the item's price, the value shown as 价格. 1000
            // gold at 20 gives 50.
            this.purchaseCost = (this.gold / this.items[this.itemCursor].price);
            this.statusMessage = "购买物品";
            this.purchasePending = true; this.purchaseTimer = 0;
            return;
          }
        }
        // The right soft key leaves the detail panel and resumes play.
        if (keyCode == -7) {
          this.paused = false; this.detailMode = -1;
          return;
        }
      }

      // The right soft key (-7) closes whatever overlay is open and unpauses. The message box
      // closes and unpauses on any key.
      if (keyCode == -7) {
        this.paused = false; this.menuIndex = 0; this.menuOpen = false; repaint(); serviceRepaints();
      }

      return;
    }

    // With the minimap open, either soft key closes it before the menu and HUD keys below are
    // checked.
    if ((this.minimapOpen) && ((keyCode == -7) || (keyCode == -6))) { this.minimapOpen = false; repaint(); serviceRepaints(); return; }

    // The left soft key opens the menu, forces the HUD visible so the menu button shows, and
    // pauses.
    if (keyCode == -6) { this.hudVisible = true; this.menuOpen = true; this.paused = true; repaint(); serviceRepaints(); return; }

    if (keyCode == -7) { this.hudVisible = (!this.hudVisible); repaint(); serviceRepaints(); return; }

    // Key code 42 is the star key. It toggles between the two player units and centres the view on
    // the new one.
    if (keyCode == 42) {
      if (this.selectedUnit == 0) this.selectedUnit = 1; else
        this.selectedUnit = 0;
      if ((this.selectedUnit >= 0) && (this.selectedUnit < this.units.size())) centerView(((Unit)this.units.elementAt(this.selectedUnit)).pixelX, ((Unit)this.units.elementAt(this.selectedUnit)).pixelY);

      repaint(); serviceRepaints(); return; }

    // Key code 35 is the pound key and opens the minimap.
    if (keyCode == 35) { this.minimapOpen = true; repaint(); serviceRepaints(); return; }

    // Digit 1 selects unit 0 and digit 2 below selects unit 1. Both recentre the view.
    if (keyCode == 49) { this.selectedUnit = 0;
      if ((this.selectedUnit >= 0) && (this.selectedUnit < this.units.size())) centerView(((Unit)this.units.elementAt(this.selectedUnit)).pixelX, ((Unit)this.units.elementAt(this.selectedUnit)).pixelY);
      repaint();
      serviceRepaints();
      return; }

    if (keyCode == 50) { this.selectedUnit = 1;
      if ((this.selectedUnit >= 0) && (this.selectedUnit < this.units.size())) centerView(((Unit)this.units.elementAt(this.selectedUnit)).pixelX, ((Unit)this.units.elementAt(this.selectedUnit)).pixelY);
      repaint();
      serviceRepaints();
      return; }

    // Digits 3, 4, 6 and 8 are consumed here, so they never reach the direction test below even
    // where the device maps them to game actions.
    if (keyCode == 51) return;

    if (keyCode == 52) return;

    if (keyCode == 54) return;

    if (keyCode == 56) return;

    if ((key == LEFT) || (key == RIGHT) || (key == UP) || (key == DOWN))
    {
      // Only one command is held at a time. The last direction tested wins, but getGameAction
      // returns one action anyway.
      if (key == LEFT) this.pendingCommand = 1; if (key == RIGHT) this.pendingCommand = 2; if (key == UP) this.pendingCommand = 3; if (key == DOWN) this.pendingCommand = 4;
    } else if (key == FIRE) this.pendingCommand = 5;
  }

  /**
   * Releasing after a fire stops the selected unit's attack pose. Any release clears the held
   * command.
   */
  public void keyReleased(int keyCode) {
    if ((this.pendingCommand == 5) && (this.selectedUnit >= 0) && (this.selectedUnit < this.units.size())) {
      Unit unit = (Unit)this.units.elementAt(this.selectedUnit);
      unit.attacking = false; } this.pendingCommand = -1; }

  /**
   * The outer loop restarts the tick loop after any exception, so one failing tick only prints a
   * stack trace.
   */
  public void run() {
    while (true) {
      try {
        while (true) {
          long elapsed;
          // The tick start time, used to sleep away the rest of the 150 ms frame.
          long now = System.currentTimeMillis();
          if (this.pendingCommand != -1) {
            if ((this.selectedUnit != 0) && (this.selectedUnit != 1)) return;
            int halfWidth = this.screenWidth / 2;
            int halfHeight = this.screenHeight / 2;

            if ((this.selectedUnit >= 0) && (this.selectedUnit < this.units.size())) {
              Unit unit = (Unit)this.units.elementAt(this.selectedUnit);

              // The unit's screen position decides whether the view or only the unit moves.
              int unitScreenX = unit.pixelX - this.viewX;
              int unitScreenY = unit.pixelY - this.viewY;

              switch (this.pendingCommand)
              {
              case 1:
                unit.facing = 2;
                // The view stays put in two cases: it is at the left edge and the unit is in the
                // left half, or it is at the right edge and the unit is in the right half.
                // Otherwise view and unit shift together, so the unit keeps its screen position.
                // Each step is unit.speed pixels.
                if (unit.pixelX >= 2) {
                  if (((unitScreenX >= 0) && (unitScreenX <= halfWidth - 10) && (this.viewX <= 0)) ||
                      ((this.viewX + this.screenWidth >= this.mapCols * this.tileSize) && (unitScreenX >= halfWidth - 10) && (unitScreenX <= this.screenWidth))) {
                    unit.pixelX -= unit.speed;
                  } else {
                    this.viewX -= unit.speed; unit.pixelX -= unit.speed;
                  }
                }
                break;
              case 2:
                unit.facing = 3;
                // The 20 px margin keeps a 20 px sprite inside the map's right edge. The down move
                // uses the same margin against the map height.
                if (unit.pixelX <= this.mapCols * this.tileSize - 20) {
                  if (((unitScreenX >= 0) && (unitScreenX < halfWidth - 10) && (this.viewX <= 0)) ||
                      ((this.viewX + this.screenWidth >= this.mapCols * this.tileSize) && (unitScreenX >= halfWidth - 10) && (unitScreenX < this.screenWidth))) {
                    unit.pixelX += unit.speed;
                  } else {
                    this.viewX += unit.speed; unit.pixelX += unit.speed;
                  }
                }
                break;
              // Moving up or down mirrors the left and right cases, using viewY, halfHeight and
              // the map height.
              case 3:
                unit.facing = 0;
                if (unit.pixelY >= 3) {
                  if (((unitScreenY >= 0) && (unitScreenY <= halfHeight - 10) && (this.viewY <= 0)) ||
                      ((unitScreenY >= halfHeight - 10) && (unitScreenY <= this.screenHeight) && (this.viewY + this.screenHeight >= this.mapRows * this.tileSize))) {
                    unit.pixelY -= unit.speed;
                  } else {
                    this.viewY -= unit.speed; unit.pixelY -= unit.speed;
                  }
                }
                break;
              case 4:
                unit.facing = 1;
                if (unit.pixelY <= this.mapRows * this.tileSize - 20) {
                  if (((unitScreenY >= 0) && (unitScreenY < halfHeight - 10) && (this.viewY <= 0)) ||
                      ((unitScreenY >= halfHeight - 10) && (unitScreenY < this.screenHeight) && (this.viewY + this.screenHeight >= this.mapRows * this.tileSize))) {
                    unit.pixelY += unit.speed;
                  } else {
                    this.viewY += unit.speed; unit.pixelY += unit.speed;
                  }
                }
                break;
              // Fire damages the enemyTarget found by the last updateUnits, and only while that
              // index is still in the list.
              case 5:
                unit.attacking = true;
                if ((this.enemyTarget >= 0) && (this.enemyTarget < this.units.size()))
                  attackUnit(unit, (Unit)this.units.elementAt(this.enemyTarget));
                repaint();
                serviceRepaints();
                break;
              default:
                break;
              }

              // Toggling each tick a command is held gives a two-frame walk or fire animation.
              if (unit.animationFrame == 0) unit.animationFrame = 1; else
                unit.animationFrame = 0;
              // The terrain is redrawn because the view may have scrolled. This also happens on
              // fire, when it has not.
              if (this.pendingCommand != -1)
                drawMap(this.bufferGraphics);
            }
          }

          // Paused ticks skip the simulation but still repaint, so panels and the held unit
          // update.
          if (!this.paused) {
            updateUnits();
            updateEffects();
          }
          repaint();
          serviceRepaints();
          elapsed = System.currentTimeMillis() - now;
          // Pads each tick to 150 ms. A 40 ms tick sleeps 110 ms, and a tick over 150 ms does not
          // sleep.
          if (elapsed < 150L) Thread.sleep(150L - elapsed);
        }
      } catch (Exception exception) { exception.printStackTrace(); }
    }
  }

  /**
   * The clip window shows one frame cell of the kind's sprite sheet. The muzzle flash and the
   * health bar are then drawn unclipped.
   */
  public void drawUnit(Graphics graphics, int kind, int side, int facing, boolean attacking, int animationFrame, int x, int y, int barValue, int barMax, boolean healthBarVisible) {
    int frameWidth = 0;
    int frameHeight = 0;
    // Frame sizes differ per kind. A kind outside 0 to 6 gets 0x0, so nothing shows.
    if ((kind == 0) || (kind == 1)) { frameWidth = 24; frameHeight = 24; }
    else if (kind == 2) { frameWidth = 20; frameHeight = 20; }
    else if (kind == 3) { frameWidth = 30; frameHeight = 26; }
    else if (kind == 4) { frameWidth = 35; frameHeight = 35; }
    else if (kind == 5) { frameWidth = 30; frameHeight = 30; }
    else if (kind == 6) { frameWidth = 20; frameHeight = 20; }

    int height = getHeight();
    int width = getWidth();
    graphics.setClip(x, y, frameWidth, frameHeight);
    // Kind 6 is drawn from the first row only, so its animation toggle never selects a second row.
    if (kind == 6) animationFrame = 0;
    // The sprite sheet is a grid of frameWidth x frameHeight cells: the column is the facing and
    // the row is the animation frame. The clip shows one cell. For kind 3 (30x26), facing
    // 2 and animation frame 1, the sheet is drawn at (x - 60, y - 26).
    graphics.drawImage(this.unitImages[kind], x - frameWidth * facing, y - frameHeight * animationFrame, 20);
    // Resets the clip to the full screen rather than to the caller's clip.
    graphics.setClip(0, 0, width, height);
    // The flash appears only on frame 1, so a firing kind 0 unit blinks as its frame toggles. The
    // offsets put it at the gun for each facing.
    if ((kind == 0) && (attacking) && (animationFrame == 1)) {
      int fireX = x;
      int fireY = y;
      switch (facing) {
      case 0:
        fireX = x - 2; fireY = y - 6; break;
      case 1:
        fireX = x + 16; fireY = y + 3; break;
      case 2:
        fireX = x; fireY = y - 2; break;
      case 3:
        fireX = x + 18; fireY = y - 5; break;
      default:
        break;
      }
      graphics.drawImage(this.fireImage, fireX, fireY, 20);
    }

    if (healthBarVisible) {
      // Side 0 bars are red and the others blue.
      if (side == 0) graphics.setColor(255, 0, 0); else
        graphics.setColor(0, 0, 255);
      // Bar width is 20 * barValue / barMax pixels. Callers pass hp as barValue and maxHp as
      // barMax, so hp 15 with maxHp 30 gives 10 px. barMax must be nonzero, or the division throws
      // ArithmeticException.
      graphics.fillRect(x, y - 3, 20 * barValue / barMax, 2);
    }
  }

  /**
   * Resets enemyTarget, then visits each unit. A dead unit becomes a corpse and is removed. A side
   * 0 unit other than a miner only looks for a target, since the player moves it. Every other unit
   * chases the enemy found near it and steps through moveUnit.
   */
  public void updateUnits() {
    this.enemyTarget = -1;
    for (int index = 0; index < this.units.size(); ++index)
      try {
        Unit unit = (Unit)this.units.elementAt(index);
        if (unit.hp <= 0) {
          // The corpse keeps the unit's map position, and paint draws it as the soldier image.
          this.corpses.addElement(new Box(unit.kind, unit.side, unit.pixelX, unit.pixelY));
          if (unit.side == 1) this.killCount += 1;
          this.units.removeElement(unit);
          // Passes the index the dead unit had, which decides a loss when it was 0 or 1.
          checkGameOver(index);
        } else if ((unit.side == 0) && (unit.kind != 6))
        {
          // Only kind 0 sets enemyTarget, so FIRE has a target only when that unit has one in
          // reach.
          if (unit.kind == 0) {
            int enemyIndex = findEnemyNear(unit.side, unit.pixelX, unit.pixelY, unit.range);
            if ((enemyIndex >= 0) && (enemyIndex < this.units.size()) &&
                (((Unit)this.units.elementAt(enemyIndex)).side != unit.side)) {
              // The squared tile distance between the enemy's tile and the unit's tile is compared
              // with range * 24. With range 2 that allows up to 48.
              if (distSq(((Unit)this.units.elementAt(enemyIndex)).getTileX(), ((Unit)this.units.elementAt(enemyIndex)).getTileY(), unit.getTileX(), unit.getTileY()) <= unit.range * 24) {
                this.enemyTarget = enemyIndex;
              }
            }
          }
        } else {
          // A found enemy becomes the unit's destination tile. With none, the old destination
          // stays.
          int enemyIndex = findEnemyNear(unit.side, unit.pixelX, unit.pixelY, unit.range);
          if ((enemyIndex >= 0) && (enemyIndex < this.units.size())) {
            unit.destinationX = ((Unit)this.units.elementAt(enemyIndex)).getTileX();
            unit.destinationY = ((Unit)this.units.elementAt(enemyIndex)).getTileY();
          }
          moveUnit(unit);
        }
      } catch (Exception exception) {
        // Each unit has its own catch, so one failure skips only that unit for this tick.
        System.out.println("error");
      }
  }

  //移动single unit
  public void moveUnit(Unit unit)
  {
    //矿车处理
    if ((unit.kind == 6) && (unit.cargo > 0) && (isInBounds(unit.destinationX, unit.destinationY)) && (this.tiles[unit.destinationX][unit.destinationY].target == 0)) {
      // Unloading needs the miner on or beside the base tile: squared distance 0 or 1, so diagonal
      // neighbours do not count. The gold added is the whole cargo, and the miner then heads for
      // the nearest mineral.
      if (distSq(unit.destinationX, unit.destinationY, unit.getTileX(), unit.getTileY()) <= 1) { System.out.println("OK"); this.gold += unit.cargo; unit.cargo = 0;
        seekMineral(unit);
      }
    }

    //到达位置
    if ((unit.destinationX == unit.getTileX()) && (unit.destinationY == unit.getTileY()))
    {
      unit.attacking = false;

      // A miner on a mineral tile (type 5) takes harvestAmount per tick until it holds carryLimit.
      // With 2 and 50 that is 25 ticks. The tile's health drops by the same amount, and an
      // exhausted tile turns into type 0.
      if ((unit.kind == 6) && (isInBounds(unit.destinationX, unit.destinationY)) && (this.tiles[unit.destinationX][unit.destinationY].type == 5)) {
        if (unit.cargo < this.carryLimit) { unit.cargo += this.harvestAmount;
          this.tiles[unit.destinationX][unit.destinationY].health -= this.harvestAmount;
          if (this.tiles[unit.destinationX][unit.destinationY].health <= 0) { this.tiles[unit.destinationX][unit.destinationY].type = 0;
            seekBase(unit);
          }
        }
        else //返回基地
        {
          seekBase(unit);
        }
      }

      //Unit碰撞处理
      int otherIndex = findUnitAt(unit, unit.pixelX, unit.pixelY);

      if ((otherIndex >= 0) && (otherIndex < this.units.size()) && ((Unit)this.units.elementAt(otherIndex) != unit)) {
        int offsetX = this.game.randomInt(3) - 1;
        int offsetY = this.game.randomInt(3) - 1;
        if ((unit.getTileX() + offsetX >= 0) && (unit.getTileX() + offsetX < this.mapCols))
          unit.destinationX = (unit.getTileX() + offsetX);
        if ((unit.getTileY() + offsetY >= 0) && (unit.getTileY() + offsetY < this.mapRows))
          unit.destinationY = (unit.getTileY() + offsetY);
      }

      // Kind 5 keeps animating while it stands still.
      if (unit.kind == 5) {
        if (unit.animationFrame == 0) unit.animationFrame = 1; else
          unit.animationFrame = 0;
      }

    } else {
      if (unit.animationFrame == 0) unit.animationFrame = 1; else
        unit.animationFrame = 0;

      // Entries 0 to 3 are up, down, left and right. The directions array carries the index
      // through the sort.
      int[] distances = new int[4];
      int[] directions = new int[4];

      // A guard that fails leaves its entry at 0, which sorts first. chooseDirection still rejects
      // moves off the map.
      if (unit.pixelY > 0) distances[0] = distSq(unit.destinationX, unit.destinationY, unit.getTileX(), unit.getTileY() - 1);
      if (unit.pixelY < this.mapRows * this.tileSize) distances[1] = distSq(unit.destinationX, unit.destinationY, unit.getTileX(), unit.getTileY() + 1);
      if (unit.pixelX > 0) distances[2] = distSq(unit.destinationX, unit.destinationY, unit.getTileX() - 1, unit.getTileY());
      if (unit.pixelX < this.mapCols * this.tileSize) distances[3] = distSq(unit.destinationX, unit.destinationY, unit.getTileX() + 1, unit.getTileY());

      for (int i = 0; i < 4; ++i) directions[i] = i;

      //排序多方向，最佳方向
      for (int m = 3; m >= 0; --m)
        for (int j = 0; j < m; ++j)
          if (distances[j] > distances[(j + 1)]) {
            int swapDistance = distances[(j + 1)]; distances[(j + 1)] = distances[j]; distances[j] = swapDistance;
            int swapDirection = directions[(j + 1)]; directions[(j + 1)] = directions[j]; directions[j] = swapDirection;
          }

      // -1 means the unit is fighting or every neighbour is blocked, so it stays where it is this
      // tick.
      int direction = chooseDirection(unit, directions);
      if (direction == -1) return;
      unit.facing = direction;
      switch (unit.facing) {
      case 0:
        unit.pixelY -= unit.speed;
        break;
      case 1:
        unit.pixelY += unit.speed;
        break;
      case 2:
        unit.pixelX -= unit.speed;
        break;
      case 3:
        unit.pixelX += unit.speed;
        break;
      default:
        break;
      }
    }
  }

  /**
   * Returns the first unit other than the given one whose box contains the point: pixelX to pixelX
   * + 24 across, pixelY - 3 to pixelY + 19 down. It returns -1 when there is none.
   */
  public int findUnitAt(Unit unit, int x, int y)
  {
    for (int i = 0; i < this.units.size(); ++i) {
      Unit other = (Unit)this.units.elementAt(i);

      int size = 24;
      if ((unit == other) || (x < other.pixelX) || (x > other.pixelX + size) || (y < other.pixelY - 3) || (y > other.pixelY + size - 5))
        continue;
      return i;
    }

    return -1;
  }

  /**
   * The reach is a square of 24 * range px on each side of the point, not a circle. The first
   * opposing unit in list order wins, not the nearest one.
   */
  public int findEnemyNear(int side, int x, int y, int range)
  {
    int reach = 24 * range;

    for (int i = 0; i < this.units.size(); ++i) {
      Unit other = (Unit)this.units.elementAt(i);
      if ((side == other.side) || (x < other.pixelX - reach) || (x > other.pixelX + reach) || (y < other.pixelY - reach) || (y > other.pixelY + reach))
        continue;
      return i;
    }

    return -1;
  }

  public boolean isInBounds(int col, int row) {
    return (col >= 0) && (row >= 0) && (col < this.mapCols) && (row < this.mapRows);
  }

  /**
   * Every unit except side 0 kind 1 first checks for an enemy within 24 px. If there is one, both
   * halt on their current tiles and fight. Otherwise it returns the first direction, in the sorted
   * order, whose neighbour tile is on the map, has a type below 4 and has no overlay.
   */
  public int chooseDirection(Unit unit, int[] directions)
  {
    if ((unit.kind != 1) || (unit.side != 0))
    {
      int enemyIndex = findEnemyNear(unit.side, unit.pixelX, unit.pixelY, 1);
      if ((enemyIndex >= 0) && (enemyIndex < this.units.size()) && (((Unit)this.units.elementAt(enemyIndex)).side != unit.side)) {
        unit.destinationX = unit.getTileX();
        unit.destinationY = unit.getTileY();
        ((Unit)this.units.elementAt(enemyIndex)).destinationX = ((Unit)this.units.elementAt(enemyIndex)).getTileX();
        ((Unit)this.units.elementAt(enemyIndex)).destinationY = ((Unit)this.units.elementAt(enemyIndex)).getTileY();
        collideUnits(unit, (Unit)this.units.elementAt(enemyIndex));
        return -1;
      }
    }

    for (int j = 0; j < 4; ++j)
      if (directions[j] == 0) {
        if ((unit.getTileY() > 0) && (this.tiles[unit.getTileX()][(unit.getTileY() - 1)].type < 4) && (this.tiles[unit.getTileX()][(unit.getTileY() - 1)].target == -1)) return 0; }
      else if (directions[j] == 1) {
        if ((unit.getTileY() < this.mapRows - 1) && (this.tiles[unit.getTileX()][(unit.getTileY() + 1)].type < 4) && (this.tiles[unit.getTileX()][(unit.getTileY() + 1)].target == -1)) return 1; }
      else if (directions[j] == 2) {
        if ((unit.getTileX() > 0) && (this.tiles[(unit.getTileX() - 1)][unit.getTileY()].type < 4) && (this.tiles[(unit.getTileX() - 1)][unit.getTileY()].target == -1)) return 2; }
      else if (directions[j] == 3) {
        if ((unit.getTileX() < this.mapCols - 1) && (this.tiles[(unit.getTileX() + 1)][unit.getTileY()].type < 4) && (this.tiles[(unit.getTileX() + 1)][unit.getTileY()].target == -1)) return 3;
      }
    return -1;
  }

  /**
   * Damage is dealt whether or not the two are close. Within 15 px on both axes they also face
   * each other along the larger axis and the defender is pushed 6 px away. For dx = 10 and dy = 4
   * the attacker faces right, the defender faces left and moves 6 px right.
   */
  public void collideUnits(Unit attacker, Unit defender)
  {
    if ((abs(attacker.pixelX - defender.pixelX) <= 15) && (abs(attacker.pixelY - defender.pixelY) <= 15)) {
      attacker.attacking = true; defender.attacking = true;
      if ((defender.pixelX - attacker.pixelX >= 0) && (abs(defender.pixelX - attacker.pixelX) >= abs(defender.pixelY - attacker.pixelY))) {
        attacker.facing = 3; defender.facing = 2; defender.pixelX += 6;
      } else if ((defender.pixelY - attacker.pixelY >= 0) && (abs(defender.pixelX - attacker.pixelX) < abs(defender.pixelY - attacker.pixelY))) {
        attacker.facing = 1; defender.facing = 0; defender.pixelY += 6;
      } else if ((defender.pixelX - attacker.pixelX < 0) && (abs(defender.pixelX - attacker.pixelX) >= abs(defender.pixelY - attacker.pixelY))) {
        attacker.facing = 2; defender.facing = 3; defender.pixelX -= 6;
      } else if ((defender.pixelY - attacker.pixelY < 0) && (abs(defender.pixelX - attacker.pixelX) < abs(defender.pixelY - attacker.pixelY))) {
        attacker.facing = 0; defender.facing = 1; defender.pixelY -= 6;
      }

    } else {
      attacker.attacking = false; defender.attacking = false; }
    int bonus = 0;
    // Facing the same way adds 4 to the base 6, for 10 damage.
    if (attacker.facing == defender.facing) bonus += 4;
    defender.hp -= 6 + bonus;
  }

  /**
   * Each hit costs 4 hp and reveals the target's health bar. A side 1 target turns toward the
   * attacker's tile.
   */
  public void attackUnit(Unit attacker, Unit target)
  {
    try {
      target.healthBarVisible = true;
      target.attacking = true;
      target.hp -= 4;
      if (target.side == 1) {
        target.destinationX = attacker.getTileX();
        target.destinationY = attacker.getTileY();
      }
    } catch (Exception exception) { System.out.println("进攻错误！"); }
  }

  /**
   * A two-pixel grid of grey lines dims the screen behind the result panel.
   */
  public void drawGrid(Graphics g) {
    g.setColor(80, 80, 80);
    for (int i = 0; i < this.screenHeight; i += 2) g.drawLine(0, i, this.screenWidth - 1, i);
    for (int i = 0; i < this.screenWidth; i += 2) g.drawLine(i, 0, i, this.screenHeight - 1);
  }

  /**
   * A 16 px bar along the bottom holds the menu button, which is drawn sunken while the menu is
   * open, and ten health segments.
   */
  public void drawHud(Graphics g) {
    g.setFont(Font.getFont(0, 0, 8));
    this.game.drawRaisedBox(g, 0, this.screenHeight - 16, this.screenWidth, 16);
    if (!this.menuOpen) this.game.drawRaisedBox(g, 2, this.screenHeight - 15, 30, 13); else
      this.game.drawSunkenBox(g, 2, this.screenHeight - 15, 30, 13);

    for (int i = 0; i < 10; ++i)
    {
      this.game.drawDarkBox(g, 42 + i * 5, this.screenHeight - 13, 3, 10);
      g.setColor(255, 0, 0);
      // Lit segments are those with i below hp * 10 / maxHp of the selected unit, so hp 30 with
      // maxHp 60 lights 5 of 10. selectedUnit must index an existing unit whenever the HUD is drawn.
      if (i < ((Unit)this.units.elementAt(this.selectedUnit)).hp * 10 / ((Unit)this.units.elementAt(this.selectedUnit)).maxHp)
      {
        g.fillRect(42 + i * 5, this.screenHeight - 13, 3, 10);
      }
    }

    g.setColor(255, 255, 255);
    g.drawString("菜单", 5, this.screenHeight - 13, 20);
  }

  public void drawMenu(Graphics g) {
    String[] menuItems = new String[5];
    menuItems[0] = "继续游戏"; menuItems[1] = "察看装备"; menuItems[2] = "显示地图";
    menuItems[3] = "游戏帮助"; menuItems[4] = "回主菜单";

    // keyPressed wraps menuIndex with this count, so it must match the entries passed to
    // game.drawMenu.
    this.menuItemCount = menuItems.length;

    this.game.drawMenu(g, menuItems, 16, 2, 60, 18, this.menuIndex);
  }

  /**
   * Draws 4 px per tile. An overlay colour replaces the terrain colour, units are 2x2 dots, and a
   * red box marks the view.
   */
  public void drawMinimap(Graphics g) {
    for (int i = 0; i < this.mapCols; ++i)
      for (int j = 0; j < this.mapRows; ++j) {
        switch (this.tiles[i][j].type) {
        case 0: case 1: case 2: case 3: case 4:
          g.setColor(191, 255, 191); break;
        case 5:
          g.setColor(221, 72, 0); break;
        case 6:
          g.setColor(0, 255, 255); break;
        default:
          break;
        }
        if (this.tiles[i][j].target == 0) g.setColor(0, 0, 255);

        if (this.tiles[i][j].target == 1) g.setColor(255, 0, 255);

        // A type outside 0 to 6 keeps whatever colour was set last.
        g.fillRect(i * 4, j * 4, 4, 4);
      }

    for (int i = 0; i < this.units.size(); i++) {
      if (((Unit)this.units.elementAt(i)).side == 0) {
        g.setColor(255, 0, 0);
      }
      if (((Unit)this.units.elementAt(i)).side == 1) {
        g.setColor(0, 0, 225);
      }
      g.fillRect(((Unit)this.units.elementAt(i)).getTileX() * 4, ((Unit)this.units.elementAt(i)).getTileY() * 4, 2, 2);
    }

    g.setColor(0, 0, 0);
    g.drawRect(0, 0, this.mapCols * 4, this.mapRows * 4);

    g.setColor(255, 0, 0);
    // Pixel values are scaled by 4 / tileSize: viewX 48 gives x 8.
    g.drawRect(this.viewX * 4 / this.tileSize, this.viewY * 4 / this.tileSize, (this.screenWidth + 1) / this.tileSize * 4, this.screenHeight / this.tileSize * 4);
  }

  /**
   * Only action 1 acts. The shop keeps the game paused, while the map and help entries leave
   * paused as they were or clear it.
   */
  public void menuSelect(int action)
  {
    if (action != 1) return;
    switch (this.menuIndex)
    {
    case 0:
      this.paused = false; this.menuOpen = false; repaint(); serviceRepaints();
      break;
    case 1:
      this.paused = true; this.shopOpen = true; repaint(); serviceRepaints();
      break;
    case 2:
      this.minimapOpen = (!this.minimapOpen); this.paused = false;
      break;
    case 3:
      this.messageOpen = true; this.messageText = "游戏说明";
      break;
    case 4:
      // Returns to the main menu rather than the stage list.
      this.game.menuScreen.showStages = false; this.game.menuScreen.showMenu = true; this.game.menuScreen.showIntro = false;
      this.game.showMenu();
      break;
    default:
      break;
    }
  }

  public void drawShop(Graphics g)
  {
    this.game.drawRaisedBox(g, 4, 4, 120, 120);

    g.setFont(Font.getFont(0, 0, 8));
    this.game.drawDarkBox(g, 8, 24, 112, 86);

    g.setColor(0, 128, 255);
    // The highlight follows itemCursor at 18 px per row, the same pitch as the names.
    g.fillRect(8, 24 + this.itemCursor * 18, 112, 15);

    g.setColor(255, 255, 255);
    this.game.drawShadowText(g, "名称", 8, 7);
    this.game.drawShadowText(g, "数量", 80, 7);

    int row = 0;

    // itemRowCount ends equal to items.length.
    for (int k = 0; k < this.items.length; ++k) {
      g.drawString(this.items[k].title, 8, 24 + row * 18, 20);

      row++;
    }
    this.itemRowCount = row;

    this.game.drawRaisedBox(g, 10, 110, 36, 15);
    this.game.drawRaisedBox(g, 80, 110, 36, 15);

    g.setColor(255, 255, 255);
    g.drawString("选择", 12, 111, 20);
    g.drawString("取消", 82, 111, 20);
  }

  /**
   * Wraps the text at 9 characters per line, up to 6 lines. Characters past 54 are not drawn.
   */
  public void drawMessage(Graphics g)
  {
    int left = 4;
    int top = 10;

    int boxWidth = 120;
    // Height is 17 px per line plus 4: 20 characters gives (20 / 9 + 1) * 17 + 4 = 55.
    int boxHeight = (this.messageText.length() / 9 + 1) * 17 + 4;
    this.game.drawRaisedBox(g, left, top, boxWidth, boxHeight);

    String str = this.messageText;
    g.setColor(255, 255, 255);
    if (str.length() <= 9) {
      this.game.drawShadowText(g, str, left + 6, top + 4);
    } else {
      this.game.drawShadowText(g, str.substring(0, 9), left + 6, top + 4);
      if (str.length() < 18) this.game.drawShadowText(g, str.substring(9, str.length()), left + 6, top + 4 + 15); else
      {
        this.game.drawShadowText(g, str.substring(9, 18), left + 6, top + 4 + 15);
        if (str.length() < 27) this.game.drawShadowText(g, str.substring(18, str.length()), left + 6, top + 4 + 30); else
        {
          this.game.drawShadowText(g, str.substring(18, 27), left + 6, top + 4 + 30);
          if (str.length() < 36) this.game.drawShadowText(g, str.substring(27, str.length()), left + 6, top + 4 + 45); else
          {
            this.game.drawShadowText(g, str.substring(27, 36), left + 6, top + 4 + 45);
            if (str.length() < 45) this.game.drawShadowText(g, str.substring(36, str.length()), left + 6, top + 4 + 60); else
            {
              this.game.drawShadowText(g, str.substring(36, 45), left + 6, top + 4 + 60);
              if (str.length() < 54) this.game.drawShadowText(g, str.substring(45, str.length()), left + 6, top + 4 + 75); else
              {
                this.game.drawShadowText(g, str.substring(45, 54), left + 6, top + 4 + 75);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each frame is a 20 px wide cell of one strip, shown through a clip that is then restored to
   * the caller's.
   */
  public void drawEggEffect(int x, int y, Graphics g, int frame)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipHeight = g.getClipHeight();
    int clipWidth = g.getClipWidth();

    g.setClip(x, y, 20, 20);
    g.drawImage(this.eggImage, x - 20 * frame, y, 20);

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Same clip technique as the egg, with 35x30 frames.
   */
  public void drawBombEffect(int x, int y, Graphics g, int frame)
  {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipHeight = g.getClipHeight();
    int clipWidth = g.getClipWidth();

    g.setClip(x, y, 35, 30);
    g.drawImage(this.bombImage, x - 35 * frame, y, 20);

    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /**
   * Frames advance once per unpaused tick and stop at 3. Boxes stay in effects until startLevel
   * clears it.
   */
  public void updateEffects() {
    for (int i = 0; i < this.effects.size(); ++i) {
      Box box = (Box)this.effects.elementAt(i);
      if ((box.y >= 0) && (box.y < 3)) box.y += 1;
    }
  }

  /**
   * Picks the mineral tile (type 5) with the smallest squared distance. Because the test is >=,
   * ties go to the tile scanned later. With no mineral, or none under 2000, the destination stays
   * as it was.
   */
  public void seekMineral(Unit unit) {

    int bestX = -1;
    int bestY = -1;
    int fromX = unit.getTileX();
    int fromY = unit.getTileY();
    int bestDistance = 2000;  //最大估计

    for (int i = 0; i < this.mapCols; ++i) {
      for (int j = 0; j < this.mapRows; ++j) {
        if (this.tiles[i][j].type == 5)
          if (bestDistance >= distSq(i, j, fromX, fromY)) {
            bestDistance = distSq(i, j, fromX, fromY);
            bestX = i;
            bestY = j;
          }
      }
    }
    if (bestDistance < 2000) { unit.destinationX = bestX;
      unit.destinationY = bestY; }
  }

  /**
   * Same search as seekMineral, for base tiles (target 0) whose phase matches the unit's side.
   */
  public void seekBase(Unit unit) {
    int bestX = -1;
    int bestY = -1;
    int fromX = unit.getTileX();
    int fromY = unit.getTileY();
    int bestDistance = 2000;

    for (int i = 0; i < this.mapCols; ++i)
      for (int j = 0; j < this.mapRows; ++j) {
        if ((this.tiles[i][j].target == 0) && (this.tiles[i][j].phase == unit.side))
          if (bestDistance >= distSq(i, j, fromX, fromY)) {
            bestDistance = distSq(i, j, fromX, fromY);
            bestX = i;
            bestY = j;
          }
      }
    if (bestDistance < 2000) { unit.destinationX = bestX;
      unit.destinationY = bestY; }
  }

  /**
   * Shows the name, price and up to three 9-character lines of description for itemCursor.
   */
  public void drawItemDetail(Graphics g) {
    if (this.detailMode == 1) {
      this.game.drawRaisedBox(g, 4, 4, 120, 120);

      g.setFont(Font.getFont(0, 0, 8));
      this.game.drawShadowText(g, "名称：" + this.items[this.itemCursor].title, 8, 10);
      this.game.drawShadowText(g, "价格：" + this.items[this.itemCursor].price, 8, 28);

      this.game.drawShadowText(g, "说明：", 8, 46);
      String str = this.items[this.itemCursor].description;

      if (str.length() <= 9) {
        this.game.drawShadowText(g, str, 8, 59);
      } else {
        this.game.drawShadowText(g, str.substring(0, 9), 8, 59);
        if (str.length() < 18) this.game.drawShadowText(g, str.substring(9, str.length()), 8, 74); else
        {
          this.game.drawShadowText(g, str.substring(9, 18), 8, 74);
          if (str.length() < 27) this.game.drawShadowText(g, str.substring(18, str.length()), 8, 89); else {
            this.game.drawShadowText(g, str.substring(18, 27), 8, 89);
          }
        }
      }

      this.game.drawRaisedBox(g, 40, 105, 15, 15);
      this.game.drawRaisedBox(g, 56, 105, 15, 15);
      this.game.drawRaisedBox(g, 6, 105, 30, 15);
      this.game.drawRaisedBox(g, 80, 105, 30, 15);

      g.setColor(255, 255, 255);
      g.drawString("↑", 45, 108, 20);
      g.drawString("↓", 61, 108, 20);
      g.drawString("购买", 8, 106, 20);
      g.drawString("返回", 82, 106, 20);

      g.setColor(255, 255, 255);
      g.drawRect(116, 6, 6, 118);
      // The thumb is 116 / items.length px tall, 23 for 5 items, and moves down 23 px per
      // cursor step.
      g.fillRect(118, 8 + 116 / this.items.length * this.itemCursor, 3, 116 / this.items.length);
    }
  }

  private void pause(int millis)
  {
    try {
      Thread.sleep(millis);
    } catch (Exception exception) {
    }
  }

  public int abs(int value)
  {
    if (value < 0) return value * -1; return value;
  }

  /**
   * Squared distance, with no square root: (0,0) to (3,4) gives 25.
   */
  public int distSq(int x1, int y1, int x2, int y2) {
    return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
  }

  /**
   * Puts the point 10 px left of and above the screen centre, then clamps to the map and redraws
   * terrain. With x 200 on a 128 px screen, viewX is 200 - 64 + 10 = 146 before clamping.
   */
  public void centerView(int x, int y)
  {
    int left = x - this.screenWidth / 2 + 10;
    int top = y - this.screenHeight / 2 + 10;

    this.viewX = left;
    this.viewY = top;

    // The lower clamp comes first. On a map narrower than the screen, the upper clamp then sets a
    // negative view.
    if (this.viewX < 0) this.viewX = 0;
    if (this.viewY < 0) this.viewY = 0;

    // The upper limit keeps the screen inside the map: 10 tiles of 24 px on a 128 px screen
    // give 112.
    if (this.viewX >= this.mapCols * this.tileSize - this.screenWidth)
      this.viewX = (this.mapCols * this.tileSize - this.screenWidth);

    if (this.viewY >= this.mapRows * this.tileSize - this.screenHeight) {
      this.viewY = (this.mapRows * this.tileSize - this.screenHeight);
    }
    drawMap(this.bufferGraphics);
  }

  public void loadImages()
  {
    this.tileImages = new Image[6];
    // Each tile is cut by drawing the sheet shifted left by 24 * j px into a new 24x24 image. Tile
    // 2 starts at sheet x 48.
    Image sheet = this.game.loadImage("/dx.png"); int size = 24;
    for (int j = 0; j < 6; ++j) {
      this.tileImages[j] = Image.createImage(size, size);
      this.tileImages[j].getGraphics().drawImage(sheet, -1 * size * j, 0, 0);
    }

    // Unit sheets are indexed by kind, which drawUnit uses directly.
    this.unitImages = new Image[7];
    this.unitImages[0] = this.game.loadImage("/A1.png");
    this.unitImages[1] = this.game.loadImage("/A2.png");
    this.unitImages[2] = this.game.loadImage("/B1.png");
    this.unitImages[3] = this.game.loadImage("/B2.png");
    this.unitImages[4] = this.game.loadImage("/B3.png");
    this.unitImages[5] = this.game.loadImage("/B4.png");
    this.unitImages[6] = this.game.loadImage("/B5.png");

    this.tileOverlays = new Image[2];
    this.tileOverlays[0] = this.game.loadImage("/h1.png");
    this.tileOverlays[1] = this.game.loadImage("/h2.png");

    this.eggImage = this.game.loadImage("/egg.png");
    this.soldierImage = this.game.loadImage("/Psoldier.png");
    this.fireImage = this.game.loadImage("/fire.png");

    this.selectFirstImage = this.game.loadImage("/x1.png");
    this.selectSecondImage = this.game.loadImage("/y1.png");
    this.bombImage = this.game.loadImage("/bomb.png");
  }

  public void drawGameOver(Graphics g)
  {
    drawGrid(g);
    g.setColor(0, 0, 0); g.fillRect(14, 10, 100, 80); g.setColor(255, 255, 255); g.drawRect(14, 10, 100, 80);
    if (this.gameResult == -1) g.drawString("战役胜利!", 18, 15, 0);
    if (this.gameResult == -2) g.drawString("战斗失败!", 18, 15, 0);
    g.drawString("杀敌人数:" + this.killCount, 16, 30, 0);
    g.drawString("按任意键返回", 16, 60, 0);
  }

  /**
   * Losing either player unit (index 0 or 1) ends in defeat. Otherwise having no side 1 unit left
   * is a win. A result is shown, then the loop thread sleeps 3 s with the game paused before the
   * stage list opens.
   */
  public void checkGameOver(int removedIndex)
  {
    if ((removedIndex == 0) || (removedIndex == 1)) this.gameResult = -2;
    // With no bug left, the battle is won.
    boolean bugsLeft = false;
    // Side 1 units are the bugs counted here.
    for (int i = 0; i < this.units.size(); ++i) if (((Unit)this.units.elementAt(i)).side == 1) bugsLeft = true;
    if ((!bugsLeft) && (this.gameResult == 0)) this.gameResult = -1;
    if (this.gameResult != 0) {
      repaint();
      serviceRepaints();
      this.paused = true;
      pause(3000);
      this.game.menuScreen.showStages = true; this.game.menuScreen.showIntro = false;
      this.game.showMenu();
    }
  }
}
