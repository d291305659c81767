public class Unit {
   
   public int kind;
   
   public int speed;
   
   public int range;
   
   public int pixelX;
   
   public int pixelY;
   
   public int side;
    
   public int destinationX;
    
   public int destinationY;
    
   public int facing;
    
   public boolean attacking;
    
   public int animationFrame;
    
   public int hp;
    
   public int maxHp;
    
   public boolean healthBarVisible;
    
   public int cargo;
   
   public int tileSize;

   
   /**
    * The unit starts on tile (tileX, tileY), at 24 px per tile, with that tile as its destination;
    * for example, tileX 3 gives pixelX 72.
    */
   public Unit(int kind, int tileX, int tileY, int side, int facing) {
      this.tileSize = 24;
      this.kind = kind;
      this.side = side;
      this.pixelX = tileX * this.tileSize;
      this.pixelY = tileY * this.tileSize;
      this.destinationX = tileX;
      this.destinationY = tileY;
      this.facing = facing;
      // Only kinds 0 to 5 get a speed and a range; any other kind keeps 0 for both. Every kind starts
      // at 100 hp.
      if(this.kind == 0) {
         this.speed = 6;
         this.range = 3;
      }

      if(this.kind == 1) {
         this.speed = 6;
         this.range = 1;
      }

      if(this.kind == 2) {
         this.speed = 2;
         this.range = 2;
      }

      if(this.kind == 3) {
         this.speed = 3;
         this.range = 3;
      }

      if(this.kind == 4) {
         this.speed = 4;
         this.range = 4;
      }

      if(this.kind == 5) {
         this.speed = 6;
         this.range = 6;
      }

      this.healthBarVisible = false;
      this.maxHp = 100;
      this.hp = this.maxHp;
      this.attacking = false;
      this.animationFrame = 0;
      this.cargo = 0;
   }

   
   public int getTileX() {
      return this.pixelX / this.tileSize;
   }

   
   public int getTileY() {
      return this.pixelY / this.tileSize;
   }
}
