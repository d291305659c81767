/*
 * Plays the title screen from a fresh game in each test. Each test presses soft keys, arrows and
 * FIRE on MainMenuCanvas and checks its flags, cursors, message fields, painted pixels and the
 * screen on the display. From the title, LEFT_SOFT opens a four-entry menu: 0 starts the intro, 1
 * loads, 2 opens help pages and 3 exits. The intro leads to the stage list, whose first stage runs
 * the briefing into the battle.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title, its menu and the screens it leads to (MainMenuCanvas and StarCraft). */
public class MenuTest {

   /**
    * The tests expect menu.message to equal this final character of the line being shown.
    */
   private static String lastChar(String line) {
      return line.substring(line.length() - 1);
   }

   @Test
   public void startsOnTheTitleScreen() throws Exception {
      StarCraft game = Phone.start();
      assertSame(game.menuScreen, game.display.getCurrent());
      assertTrue(game.menuScreen.showMenu);
      assertFalse(game.menuScreen.showSubmenu);
      // Blue at (4,60) marks the painted title.
      assertEquals(0x0000ff, Phone.pixel(Phone.paint(game.menuScreen), 4, 60));
   }

   @Test
   public void mainMenuOpensWrapsActivatesAndCloses() throws Exception {
      MainMenuCanvas menu = Phone.start().menuScreen;
      menu.keyPressed(Phone.LEFT_SOFT);
      assertTrue(menu.showSubmenu);
      // Four entries: UP from entry 0 wraps to 3, and DOWN wraps back to 0.
      menu.keyPressed(Phone.UP);
      assertEquals(3, menu.menuCursor);
      menu.keyPressed(Phone.DOWN);
      assertEquals(0, menu.menuCursor);
      menu.keyPressed(Phone.DOWN);
      // 0x0000c8 at (57,66) is the highlight on entry 1; RIGHT_SOFT then closes the menu.
      assertEquals(0x0000c8, Phone.pixel(Phone.paint(menu), 57, 66));
      menu.keyPressed(Phone.RIGHT_SOFT);
      assertFalse(menu.showSubmenu);

      // Entry 2 closes the menu and opens the panel.
      Phone.press(menu, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      assertFalse(menu.showSubmenu);
      assertTrue(menu.showPanel);
   }

   @Test
   public void introTypesItsLinesAndSkipsToTheStageList() throws Exception {
      StarCraft game = Phone.start();
      MainMenuCanvas menu = game.menuScreen;
      Phone.press(menu, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
      assertTrue(menu.showIntro);
      assertEquals(lastChar(game.storyLines[0]), menu.message);
      // FIRE advances the intro one line, and RIGHT_SOFT skips it to the stage list, resetting
      // introLine to 0.
      menu.keyPressed(Phone.FIRE);
      assertEquals(1, menu.introLine);
      assertEquals(lastChar(game.storyLines[1]), menu.message);
      menu.keyPressed(Phone.RIGHT_SOFT);
      assertTrue(menu.showStages);
      assertEquals(0, menu.introLine);

      menu = Phone.start().menuScreen;
      Phone.press(menu, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
      for (int line = 1; line < 7; line++) {
         menu.keyPressed(Phone.LEFT_SOFT);
         assertEquals(line, menu.introLine);
      }
      assertFalse(menu.showStages);
      menu.keyPressed(Phone.LEFT_SOFT);
      assertTrue(menu.showStages);
      assertEquals(0x4397d6, Phone.pixel(Phone.paint(menu), 100, 5));
   }

   @Test
   public void stageListWrapsGoesBackAndOffersOnlyTheFirstStage() throws Exception {
      StarCraft game = Phone.start();
      MainMenuCanvas menu = game.menuScreen;
      // RIGHT_SOFT on the stage list goes back to the title menu.
      Phone.press(menu, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
      assertFalse(menu.showStages);
      assertTrue(menu.showMenu);

      // Five stages: UP from stage 0 wraps to 4. Choosing stage 1 shows the trial alert and sets
      // dialogStep to -1, while stage 0 starts the briefing at step 0.
      Phone.press(menu, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.UP);
      assertEquals(4, menu.listCursor);
      menu.keyPressed(Phone.DOWN);
      assertEquals(0, menu.listCursor);
      Phone.press(menu, Phone.DOWN, Phone.LEFT_SOFT);
      assertEquals("试玩版只提供第一关！", ((Alert) game.display.getCurrent()).getString());
      assertEquals(-1, menu.dialogStep);
      Phone.press(menu, Phone.UP, Phone.LEFT_SOFT);
      assertEquals(0, menu.dialogStep);
      assertFalse(menu.showStages);
   }

   @Test
   public void briefingAlternatesBoxesAndLeadsIntoTheBattle() throws Exception {
      StarCraft game = Phone.start();
      MainMenuCanvas menu = game.menuScreen;
      // The briefing opens with its box above y 60. Each step moves to the next dialogue and the
      // box swaps between top and bottom.
      Phone.press(menu, Phone.LEFT_SOFT, Phone.LEFT_SOFT, Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
      assertEquals(lastChar(game.dialogues[0][0]), menu.message);
      assertTrue(menu.messageY < 60);
      menu.keyPressed(Phone.FIRE);
      assertEquals(1, menu.dialogStep);
      assertEquals(lastChar(game.dialogues[1][0]), menu.message);
      assertTrue(menu.messageY > 60);
      for (int line = 2; line < 6; line++) menu.keyPressed(Phone.LEFT_SOFT);
      assertEquals(lastChar(game.dialogues[5][0]), menu.message);
      // The battle screen is only created after the sixth dialogue, and dialogStep then returns to
      // -1.
      assertNull(game.gameScreen);
      menu.keyPressed(Phone.LEFT_SOFT);
      assertEquals(-1, menu.dialogStep);
      assertSame(game.gameScreen, game.display.getCurrent());
   }

   @Test
   public void loadingShowsTheTrialAlert() throws Exception {
      StarCraft game = Phone.start();
      // LEFT_SOFT on entry 1, load, shows the trial alert.
      Phone.press(game.menuScreen, Phone.LEFT_SOFT, Phone.DOWN, Phone.LEFT_SOFT);
      assertEquals("试玩版不提供游戏保存！", ((Alert) game.display.getCurrent()).getString());
   }

   @Test
   public void helpPagesCycleAndClose() throws Exception {
      MainMenuCanvas menu = Phone.start().menuScreen;
      // UP twice from entry 0 reaches entry 2. The help panel has five pages: UP wraps to page 4,
      // and two DOWNs go 4, 0, 1.
      Phone.press(menu, Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.LEFT_SOFT);
      assertTrue(menu.showPanel);
      menu.keyPressed(Phone.UP);
      assertEquals(4, menu.panelCursor);
      Phone.press(menu, Phone.DOWN, Phone.DOWN);
      assertEquals(1, menu.panelCursor);
      assertEquals(0xffffff, Phone.pixel(Phone.paint(menu), 120, 40));
      menu.keyPressed(Phone.FIRE);
      assertFalse(menu.showPanel);
   }

   @Test
   public void exitEndsTheMidlet() throws Exception {
      final StarCraft game = Phone.start();
      Phone.press(game.menuScreen, Phone.LEFT_SOFT, Phone.UP);
      // Once the MIDlet has ended, the repaint at the end of keyPressed waits for good.
      Thread press = new Thread() {
         public void run() {
            game.menuScreen.keyPressed(Phone.LEFT_SOFT);
         }
      };
      press.setDaemon(true);
      press.start();
      // Polls for up to two seconds until the emulator's current MIDlet is no longer this game.
      for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++) Thread.sleep(20);
      assertNotSame(game, MIDletBridge.getCurrentMIDlet());
   }
}
