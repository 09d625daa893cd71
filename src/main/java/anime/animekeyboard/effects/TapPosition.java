/*
 * A mutable pair of integer view coordinates for one tap, passed to spawnEffect.
 */
package anime.animekeyboard.effects;

public class TapPosition {
   public int x;
   public int y;

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
   }

   public TapPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
