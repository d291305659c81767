import static org.junit.Assert.*;

import org.junit.Test;

/** The battle screen (BattleCanvas), reached from the title as a player does. */
public class BattleTest {

   @Test
   public void opensWithTheObjectiveThatAnyKeyCloses() throws Exception {
      BattleCanvas battle = Phone.startBattle();
      assertTrue(battle.messageOpen);
      assertEquals(battle.game.dialogues[6][0], battle.messageText);
      assertEquals(0x112355, Phone.pixel(Phone.paint(battle), 120, 50));
      battle.keyPressed(Phone.DOWN);
      assertFalse(battle.messageOpen);
      assertEquals(-1, battle.pendingCommand);
      assertFalse(0x112355 == Phone.pixel(Phone.paint(battle), 120, 50));
   }
}
