/**
 * Pairs a title and description with a price; the battle's shop lists its items this way.
 */
public class StageInfo {
   
   public String title;

   
   public int price;

   
   public String description;

   
   public StageInfo(String title, int price, String description) {
      this.title = title;
      this.price = price;
      this.description = description;
   }
}
