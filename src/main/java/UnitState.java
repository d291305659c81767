/**
 * Holds a unit's type, target, timer, activity, phase, owner and health, starting inactive with no
 * target or owner (-1) and other values zero.
 */
public class UnitState {
   
   public int type;
   
   public int target;
   
   public int timer;
   
   public boolean active;
   
   public int phase;
   
   public int owner;
   
   public int health;

   public UnitState() {
      this.type = 0;
      this.target = -1;
      this.timer = 0;
      this.active = false;
      this.owner = -1;
      this.phase = 0;
      this.health = 0;
      if(this.type == 5) {
         this.health = 100;
      }

   }
}
