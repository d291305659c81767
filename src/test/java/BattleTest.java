/*
 * Plays the battle screen through the emulator, starting a fresh game for each test and pressing
 * keys as a player would. Each test then checks the battle's fields or pixels of a painted frame.
 * Tests that need exact positions set paused, place units by hand and step updateUnits themselves,
 * so the battle's own ticks don't move anything. Tests that rely on timing instead let the ticks
 * run and poll with Phone.waitFor or sleep.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The battle screen (BattleCanvas), reached from the title as a player does. */
public class BattleTest {

   /** The battle with its opening message closed. */
   private static BattleCanvas battle() throws Exception {
      BattleCanvas battle = Phone.startBattle();
      // startBattle leaves the objective message open, and this key only closes it.
      battle.keyPressed(Phone.FIRE);
      return battle;
   }

   /**
    * The tests treat index 0 as the marine, 1 as the nurse and 2 onward as the bugs.
    */
   private static Unit unit(BattleCanvas battle, int index) {
      return (Unit) battle.units.elementAt(index);
   }

   @Test
   public void opensWithTheObjectiveThatAnyKeyCloses() throws Exception {
      BattleCanvas battle = Phone.startBattle();
      assertTrue(battle.messageOpen);
      assertEquals(battle.game.dialogues[6][0], battle.messageText);
      // 0x112355 at (120,50) is the message box; once the box is closed, another colour shows
      // there.
      assertEquals(0x112355, Phone.pixel(Phone.paint(battle), 120, 50));
      battle.keyPressed(Phone.DOWN);
      assertFalse(battle.messageOpen);
      // The key that closes the message is not kept as a pending command.
      assertEquals(-1, battle.pendingCommand);
      assertFalse(0x112355 == Phone.pixel(Phone.paint(battle), 120, 50));
   }

   @Test
   public void heldArrowMovesTheUnitAndTheViewScrollsWithIt() throws Exception {
      BattleCanvas battle = battle();
      Unit marine = unit(battle, 0);
      battle.keyPressed(Phone.RIGHT);
      // Waits until the view has scrolled at least one 24-pixel tile, which shows the marine keeps
      // walking while the arrow stays down.
      assertTrue(Phone.waitFor(() -> battle.viewX >= 24));
      battle.keyReleased(Phone.RIGHT);
      // Waits past a tick so the release takes hold before the position is read.
      Thread.sleep(200);
      int x = marine.pixelX;
      assertEquals(3, marine.facing);
      // The marine is drawn screenWidth/2 - 10 from the view's left edge, so the view has followed
      // it.
      assertEquals(battle.screenWidth / 2 - 10, marine.pixelX - battle.viewX);
      // Three more ticks pass, and the marine must not move without a key held.
      Thread.sleep(450);
      assertEquals(x, marine.pixelX);
   }

   @Test
   public void starAndDigitsSelectAUnitAndCentreTheView() throws Exception {
      BattleCanvas battle = battle();
      battle.paused = true;
      Unit nurse = unit(battle, 1);
      nurse.pixelX = 120;
      nurse.pixelY = 96;
      // '*' steps to the next unit and centres on it: the nurse at (120,96) puts the view at
      // (66,42), 54 pixels up and left of it.
      battle.keyPressed('*');
      assertEquals(1, battle.selectedUnit);
      assertEquals(120 - 54, battle.viewX);
      assertEquals(96 - 54, battle.viewY);
      // A second '*' wraps back to the marine, and the view returns to the origin.
      battle.keyPressed('*');
      assertEquals(0, battle.selectedUnit);
      assertEquals(0, battle.viewX);
      assertEquals(0, battle.viewY);
      // Digits pick a unit by its 1-based number, so '2' selects index 1.
      battle.keyPressed('2');
      assertEquals(1, battle.selectedUnit);
      battle.keyPressed('1');
      assertEquals(0, battle.selectedUnit);
   }

   @Test
   public void fireHitsTheBugInRangeWhichTurnsOnTheMarine() throws Exception {
      BattleCanvas battle = battle();
      battle.paused = true;
      Unit marine = unit(battle, 0);
      Unit bug = unit(battle, 2);
      bug.pixelX = 72;
      bug.pixelY = 48;
      // One update with the bug on tile (3,2) makes it the marine's target.
      battle.updateUnits();
      assertEquals(2, battle.enemyTarget);
      battle.keyPressed(Phone.FIRE);
      // Waits for at least two hits; each hit costs a multiple of 4, as checked below.
      assertTrue(Phone.waitFor(() -> bug.hp <= 92));
      assertTrue(marine.attacking);
      assertEquals(0, (100 - bug.hp) % 4);
      assertTrue(bug.healthBarVisible);
      // The blue pixel just above the bug is its health bar, now shown because it was hit.
      assertEquals(0x0000ff, Phone.pixel(Phone.paint(battle), bug.pixelX + 1, bug.pixelY - 3));
      // The bug's destination becomes the marine's tile, so it heads for the unit that shot it.
      assertEquals(marine.getTileX(), bug.destinationX);
      assertEquals(marine.getTileY(), bug.destinationY);
      battle.keyReleased(Phone.FIRE);
      Thread.sleep(200);
      assertFalse(marine.attacking);

      // Far from the marine's starting tile, the bug beside it is still its target.
      marine.pixelX = 192;
      // Puts the marine on tile (8,8) and the bug on (7,8).
      marine.pixelY = 192;
      bug.pixelX = 168;
      bug.pixelY = 192;
      battle.updateUnits();
      assertEquals(2, battle.enemyTarget);
   }

   @Test
   public void bugsCloseInAndFightAndTheDeadAreCounted() throws Exception {
      BattleCanvas battle = battle();
      battle.paused = true;
      Unit marine = unit(battle, 0);
      Unit bug = unit(battle, 2);
      bug.pixelX = 24;
      bug.pixelY = 96;
      // Steps until the marine first takes damage, with 20 steps at most. The bug walks from
      // pixelY 96 up to 72, and the first hit costs the marine 6.
      for (int i = 0; i < 20 && marine.hp == 100; i++) battle.updateUnits();
      assertEquals(72, bug.pixelY);
      assertEquals(94, marine.hp);

      Unit dying = unit(battle, 4);
      // A unit at 0 hp leaves the list on the next update. Its corpse Box keeps its pixelX in
      // width, and it adds one to killCount. gameResult stays 0 while other bugs live.
      dying.hp = 0;
      battle.updateUnits();
      assertFalse(battle.units.contains(dying));
      assertEquals(1, battle.corpses.size());
      assertEquals(dying.pixelX, ((Box) battle.corpses.elementAt(0)).width);
      assertEquals(1, battle.killCount);
      assertEquals(0, battle.gameResult);
   }

   @Test
   public void radarShowsTheMapAndUnitsUntilASoftKey() throws Exception {
      BattleCanvas battle = battle();
      battle.paused = true;
      battle.keyPressed('#');
      assertTrue(battle.minimapOpen);
      // With the radar open, the top-left corner shows blue at (5,5) and red at (4,8).
      assertEquals(0x0000ff, Phone.pixel(Phone.paint(battle), 5, 5));
      assertEquals(0xff0000, Phone.pixel(Phone.paint(battle), 4, 8));
      // LEFT_SOFT only closes the radar and does not open the battle menu it would otherwise open.
      battle.keyPressed(Phone.LEFT_SOFT);
      assertFalse(battle.minimapOpen);
      assertFalse(battle.menuOpen);
   }

   @Test
   public void rightSoftKeyTogglesTheHudWithTheSelectedUnitsHealth() throws Exception {
      BattleCanvas battle = battle();
      battle.paused = true;
      // The HUD bar row at y 118: red reaches x 43 at full health, and at 50 hp red is still at 63
      // with black at 68.
      assertEquals(0xff0000, Phone.pixel(Phone.paint(battle), 43, 118));
      unit(battle, 0).hp = 50;
      assertEquals(0xff0000, Phone.pixel(Phone.paint(battle), 63, 118));
      assertEquals(0x000000, Phone.pixel(Phone.paint(battle), 68, 118));
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertFalse(battle.hudVisible);
      assertFalse(0xff0000 == Phone.pixel(Phone.paint(battle), 43, 118));
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertTrue(battle.hudVisible);
   }

   /**
    * Opens the battle menu and paints it once, as the menu test does before moving its cursor. It
    * then steps down entry times and confirms with LEFT_SOFT.
    */
   private static void chooseInMenu(BattleCanvas battle, int entry) {
      battle.keyPressed(Phone.LEFT_SOFT);
      Phone.paint(battle);
      for (int i = 0; i < entry; i++) battle.keyPressed(Phone.DOWN);
      battle.keyPressed(Phone.LEFT_SOFT);
   }

   @Test
   public void battleMenuPausesAndOffersItsFiveEntries() throws Exception {
      BattleCanvas battle = battle();
      StarCraft game = battle.game;
      battle.keyPressed(Phone.LEFT_SOFT);
      assertTrue(battle.menuOpen);
      assertTrue(battle.paused);
      Phone.paint(battle);
      battle.keyPressed(Phone.UP);
      // Five entries: UP from entry 0 wraps to 4, and DOWN wraps back to 0. FIRE on entry 0 closes
      // the menu and resumes.
      assertEquals(4, battle.menuIndex);
      battle.keyPressed(Phone.DOWN);
      assertEquals(0, battle.menuIndex);
      battle.keyPressed(Phone.FIRE);
      assertFalse(battle.menuOpen);
      assertFalse(battle.paused);

      // Entry 2 opens the radar without pausing the battle.
      chooseInMenu(battle, 2);
      assertTrue(battle.minimapOpen);
      assertFalse(battle.paused);
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertFalse(battle.minimapOpen);

      // Entry 3 shows the help message. RIGHT_SOFT and FIRE each close it and leave the battle
      // running.
      chooseInMenu(battle, 3);
      assertTrue(battle.messageOpen);
      assertEquals("游戏说明", battle.messageText);
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertFalse(battle.messageOpen);
      assertFalse(battle.paused);
      chooseInMenu(battle, 3);
      battle.keyPressed(Phone.FIRE);
      assertFalse(battle.messageOpen);
      assertFalse(battle.paused);

      // Entry 4 goes to the title menu, not the stage list.
      chooseInMenu(battle, 4);
      assertSame(game.menuScreen, game.display.getCurrent());
      assertTrue(game.menuScreen.showMenu);
      assertFalse(game.menuScreen.showStages);
   }

   @Test
   public void shopListsTheItemsAndCancelGoesBackToTheBattle() throws Exception {
      BattleCanvas battle = battle();
      chooseInMenu(battle, 1);
      assertTrue(battle.shopOpen);
      assertTrue(battle.paused);
      assertFalse(battle.menuOpen);
      // Entry 1 opens the paused shop, with its panel colour at (100,26) and five item rows.
      // RIGHT_SOFT cancels and resumes the battle.
      assertEquals(0x0080ff, Phone.pixel(Phone.paint(battle), 100, 26));
      assertEquals(5, battle.itemRowCount);
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertFalse(battle.shopOpen);
      assertFalse(battle.paused);
   }

   @Test
   public void itemDetailStepsThroughAllFiveItems() throws Exception {
      BattleCanvas battle = battle();
      chooseInMenu(battle, 1);
      // LEFT_SOFT in the shop leaves it for item detail mode 1, on item 0. The cursor wraps over
      // items 0 to 4, and RIGHT_SOFT sets detailMode to -1 and resumes.
      battle.keyPressed(Phone.LEFT_SOFT);
      assertFalse(battle.shopOpen);
      assertEquals(1, battle.detailMode);
      assertEquals(0, battle.itemCursor);
      for (int item = 1; item < 5; item++) {
         battle.keyPressed(Phone.DOWN);
         assertEquals(item, battle.itemCursor);
      }
      assertEquals(0xffffff, Phone.pixel(Phone.paint(battle), 119, 110));
      battle.keyPressed(Phone.DOWN);
      assertEquals(0, battle.itemCursor);
      battle.keyPressed(Phone.UP);
      assertEquals(4, battle.itemCursor);
      battle.keyPressed(Phone.RIGHT_SOFT);
      assertEquals(-1, battle.detailMode);
      assertFalse(battle.paused);
   }

   @Test
   public void losingTheNurseShowsDefeatThenTheStageList() throws Exception {
      BattleCanvas battle = battle();
      StarCraft game = battle.game;
      unit(battle, 1).hp = 0;
      // Losing the nurse sets gameResult to -2 and draws the defeat screen. The game then switches
      // to the stage list by itself.
      assertTrue(Phone.waitFor(() -> battle.gameResult == -2));
      assertEquals(0x000000, Phone.pixel(Phone.paint(battle), 60, 50));
      Phone.waitUntilCurrent(game, game.menuScreen);
      assertSame(game.menuScreen, game.display.getCurrent());
      assertTrue(game.menuScreen.showStages);
      assertEquals(0x4397d6, Phone.pixel(Phone.paint(game.menuScreen), 100, 5));
   }

   @Test
   public void killingEveryBugWinsAndAnyKeyReturnsToTheStageList() throws Exception {
      BattleCanvas battle = battle();
      StarCraft game = battle.game;
      for (int i = 2; i < battle.units.size(); i++) unit(battle, i).hp = 0;
      // Zeroing every bug from index 2 on gives -1, a win, with five kills and only the marine and
      // nurse left. Any key then returns to the stage list.
      assertTrue(Phone.waitFor(() -> battle.gameResult == -1));
      assertEquals(5, battle.killCount);
      assertEquals(2, battle.units.size());
      battle.keyPressed(Phone.DOWN);
      assertTrue(game.menuScreen.showStages);
      Phone.waitUntilCurrent(game, game.menuScreen);
      assertSame(game.menuScreen, game.display.getCurrent());
   }
}
