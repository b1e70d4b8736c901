/*
 * A piece that places itself at a given point plus its own offset and registers with EntityTable.
 * It passes the same base point to every child, so each child applies its own offset; update
 * paints the follow object at the stored position.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class DrawnPiece extends Piece {
   public DrawnPiece(Sprite sheet) {
      super(sheet);
   }

   public final void load(DataInputStream stream, EntityTable table) throws IOException {
      super.load(stream, table);
   }

   public final void moveTo(int x, int y) {
      this.x = x + this.offsetX;
      this.y = y + this.offsetY;
      EntityTable.register(this);

      for(int i = 0; i < this.children.length; ++i) {
         this.children[i].moveTo(x, y);
      }

   }

   public final void update() {
      this.follow.paint(this.x, this.y);
   }
}
