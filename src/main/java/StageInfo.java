/**
 * Pairs a stage title and description with its index.
 */
public class StageInfo {
   
   public String title;

   
   public int index;

   
   public String description;

   
   public StageInfo(String title, int index, String description) {
      this.title = title;
      this.index = index;
      this.description = description;
   }
}
