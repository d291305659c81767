/**
 * Holds a rectangle's position and size as public fields set by the constructor.
 */
public class Box {
   
   public int x;
   
   public int y;
   
   public int width;
   
   public int height;

   public Box(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }
}
