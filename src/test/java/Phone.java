import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way the phone does, in MicroEmulator's headless mode inside the test's JVM,
 * and presses its keys.
 */
public class Phone {

   public static final int LEFT_SOFT = -6;
   public static final int RIGHT_SOFT = -7;
   public static final int UP = -1;
   public static final int DOWN = -2;
   public static final int RIGHT = -4;
   public static final int FIRE = -5;

   public static StarCraft start() throws Exception {
      Object before = MIDletBridge.getCurrentMIDlet();
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "128", "StarCraft"});
      StarCraft game = null;
      for (int i = 0; i < 250 && (game == null || game == before || game.display.getCurrent() == null); i++) {
         Thread.sleep(20);
         Object midlet = MIDletBridge.getCurrentMIDlet();
         game = midlet instanceof StarCraft ? (StarCraft) midlet : null;
      }
      return game;
   }

   /** From the title through the menu, the skipped intro, the stage list and the briefing. */
   public static BattleCanvas startBattle() throws Exception {
      StarCraft game = start();
      press(game.menuScreen, LEFT_SOFT, LEFT_SOFT, RIGHT_SOFT, LEFT_SOFT, RIGHT_SOFT);
      waitUntilCurrent(game, game.gameScreen);
      return game.gameScreen;
   }

   public static void press(MainMenuCanvas menu, int... keyCodes) {
      for (int keyCode : keyCodes) menu.keyPressed(keyCode);
   }

   public static void waitUntilCurrent(StarCraft game, Object screen) throws InterruptedException {
      waitFor(() -> game.display.getCurrent() == screen);
   }

   /** Waits up to 5 s, as the battle's 150 ms ticks go by. */
   public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
      return condition.getAsBoolean();
   }

   /** Paints the screen into a 128x128 image, as the phone would show it. */
   public static Image paint(MainMenuCanvas canvas) {
      Image image = Image.createImage(128, 128);
      canvas.paint(image.getGraphics());
      return image;
   }

   public static Image paint(BattleCanvas canvas) {
      Image image = Image.createImage(128, 128);
      canvas.paint(image.getGraphics());
      return image;
   }

   public static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
