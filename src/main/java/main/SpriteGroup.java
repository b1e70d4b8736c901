/*
 * Fixed piece that passes its position on to its child pieces. moveTo places the group at an
 * offset from a base point, registers it, and moves every child to the same base point. matches
 * fills the given Point with the group's offset and reports whether any child matches it.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class SpriteGroup extends Piece {

    public SpriteGroup(Sprite sprite) {
        super(sprite);
    }

    public final void load(DataInputStream datainputstream,
                           EntityTable entitytable) throws IOException {
        super.load(datainputstream, entitytable);
        // Reads the one byte that follows the inherited Piece data and throws it away, so the
        // stream stays aligned for whatever is read next.
        datainputstream.readByte();
    }

    public final void moveTo(int i, int j) {
        x = i + offsetX;
        y = j + offsetY;
        // Children get the raw base point and not this group's shifted position, so each child
        // adds its own offset.
        entityTable.register(this);
        for (children_num = 0; children_num < children.length; children_num++) {
            children[children_num].moveTo(i, j);
        }
    }

    public final void update() {
    }

    /**
     * The caller's Point is overwritten before the children are tested, so it keeps this group's
     * offset afterwards. The loop uses the shared children_num field as its counter.
     */
    public final boolean matches(Point point) {
        point.posX = offsetX;
        point.posY = offsetY;

        for (children_num = 0; children_num < children.length; children_num++) {
            if (children[children_num].matches(point)) {
                return true;
            }
        }

        return false;
    }

}
