/*
 * Checks the battle's rules on one shared battle, started once and paused so its own ticks leave
 * units alone, by calling tile lookup, view centring, enemy search, direction choice and collision
 * on hand-made units.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the battle rests on, checked on the level's own map. */
public class BattleRulesTest {

   private static BattleCanvas battle;

   @BeforeClass
   public static void startBattle() throws Exception {
      battle = Phone.startBattle();
      battle.paused = true;
   }

   @Test
   public void aUnitStandsOnTheTileItsPixelsFallIn() {
      Unit unit = new Unit(2, 3, 2, 1, 0);
      assertEquals(3, unit.getTileX());
      assertEquals(2, unit.getTileY());
      // Tiles are 24 pixels tall: 23 more pixels keep the unit in tile 2, and the 24th moves it to
      // tile 3.
      unit.pixelY += 23;
      assertEquals(2, unit.getTileY());
      unit.pixelY += 1;
      assertEquals(3, unit.getTileY());
   }

   @Test
   public void centredViewStaysInsideTheMap() {
      battle.centerView(216, 216);
      // 112 is ten 24-pixel tiles less the 128-pixel screen, so a view centred on 216 is held at
      // the map's edge.
      assertEquals(10 * 24 - 128, battle.viewX);
      assertEquals(10 * 24 - 128, battle.viewY);
   }

   @Test
   public void enemiesAreFoundInASquareRangeInListOrder() {
      Vector units = new Vector();
      units.addElement(new Unit(0, 0, 0, 0, 1));
      units.addElement(new Unit(2, 2, 2, 1, 0));
      units.addElement(new Unit(2, 1, 1, 1, 0));
      Vector levelUnits = battle.units;
      // Swapped back in finally, because every later test shares this battle.
      battle.units = units;
      try {
         // At range 2 the units on tiles (2,2) and (1,1) both qualify and the earlier one in the
         // list wins; at range 1 only (1,1) does.
         assertEquals(1, battle.findEnemyNear(0, 0, 0, 2));
         assertEquals(2, battle.findEnemyNear(0, 0, 0, 1));
         assertEquals(0, battle.findEnemyNear(1, 24, 24, 1));
         assertEquals(-1, battle.findEnemyNear(0, 100, 100, 1));
      } finally {
         battle.units = levelUnits;
      }
   }

   @Test
   public void unitsStepAroundWallsAndOverlays() {
      // Each result is the second entry of its preference array, so the first one is refused on
      // the level's map.
      assertEquals(0, battle.chooseDirection(new Unit(1, 2, 2, 0, 0), new int[] {3, 0, 1, 2}));
      assertEquals(1, battle.chooseDirection(new Unit(1, 1, 2, 0, 0), new int[] {0, 1, 2, 3}));
   }

   @Test
   public void collisionsCostSixOrTenWhenBothFaceTheSameWay() {
      Unit bug = new Unit(2, 0, 0, 1, 1);
      Unit apart = new Unit(0, 4, 4, 0, 1);
      battle.collideUnits(bug, apart);
      assertEquals(90, apart.hp);
      assertFalse(apart.attacking);

      Unit touching = new Unit(0, 0, 0, 0, 1);
      touching.pixelX = 10;
      battle.collideUnits(bug, touching);
      assertEquals(3, bug.facing);
      assertEquals(2, touching.facing);
      // The touching unit is pushed out to 16 pixels and both start attacking, while the distant
      // unit ends at 90 without attacking.
      assertEquals(16, touching.pixelX);
      assertTrue(bug.attacking && touching.attacking);
      assertEquals(94, touching.hp);

      Unit below = new Unit(0, 0, 0, 0, 1);
      below.pixelY = 10;
      battle.collideUnits(bug, below);
      assertEquals(1, bug.facing);
      assertEquals(0, below.facing);
      assertEquals(16, below.pixelY);
   }
}
