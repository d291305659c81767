public class Unit {
   
   public int kind;
   
   public int damage;
   
   public int armor;
   
   public int pixelX;
   
   public int pixelY;
   
   public int side;
    
   public int tileX;
    
   public int tileY;
    
   public int facing;
    
   public boolean dead;
    
   public int cooldown;
    
   public int maxHp;
    
   public int hp;
    
   public boolean selected;
    
   public int frame;
   
   public int tileSize;

   
   /**
    * Positions are kept both in tiles and in pixels, at 24 px per tile; for example, tileX 3 gives
    * pixelX 72.
    */
   public Unit(int kind, int tileX, int tileY, int side, int facing) {
      this.tileSize = 24;
      this.kind = kind;
      this.side = side;
      this.pixelX = tileX * this.tileSize;
      this.pixelY = tileY * this.tileSize;
      this.tileX = tileX;
      this.tileY = tileY;
      this.facing = facing;
      // Only kinds 0 to 5 get damage and armor; any other kind keeps 0 for both. Every kind starts
      // at 100 hp.
      if(this.kind == 0) {
         this.damage = 6;
         this.armor = 3;
      }

      if(this.kind == 1) {
         this.damage = 6;
         this.armor = 1;
      }

      if(this.kind == 2) {
         this.damage = 2;
         this.armor = 2;
      }

      if(this.kind == 3) {
         this.damage = 3;
         this.armor = 3;
      }

      if(this.kind == 4) {
         this.damage = 4;
         this.armor = 4;
      }

      if(this.kind == 5) {
         this.damage = 6;
         this.armor = 6;
      }

      if(this.kind == 5) {
         this.damage = 6;
         this.armor = 6;
      }

      this.selected = false;
      this.hp = 100;
      this.maxHp = this.hp;
      this.dead = false;
      this.cooldown = 0;
      this.frame = 0;
   }

   
   public int getTileX() {
      return this.pixelX / this.tileSize;
   }

   
   public int getTileY() {
      return this.pixelY / this.tileSize;
   }
}
