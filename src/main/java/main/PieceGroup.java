/*
 * Groups child pieces read from a stream and passes moves, release and point matching to each
 * child in order. load reads the base node data, then a signed count byte and one type byte per
 * child (3 plain, 4 drawn, 6 sprite group). Each child then loads its own data from the same
 * stream.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class PieceGroup extends SceneNode {

    private Piece[] children;
    /**
     * index is the loop counter shared by moveTo, release and matches, so it keeps the last
     * position reached by whichever ran last.
     */
    private byte index;

    public final void load(DataInputStream dis, EntityTable table, Sprite stage) throws IOException {
        super.load(dis, table, stage);
        byte count;
        int i;
        for (count = dis.readByte(), children = new Piece[count], i = 0; i < count; i++) {
            switch (dis.readByte()) {
                case 3:
                    children[i] = new Piece(stage);
                    break;
                case 4:
                    children[i] = new DrawnPiece(stage);
                    break;
                case 6:
                    children[i] = new SpriteGroup(stage);
                    break;
                default:
                    break;
            }
            children[i].load(dis, table);
        }
    }

    @Override
    public final void moveTo(int x, int y) {
        index = 0;
        for (; index < children.length; index++) {
            children[index].moveTo(x, y);
        }

    }

    @Override
    public final void release() {
        for (index = 0; index < children.length; index++) {
            children[index].release();
            children[index] = null;
        }
        children = null;
    }

    @Override
    public final boolean matches(Point p) {
        for (index = 0; index < children.length; index++) {
            if (children[index].matches(p)) {
                return true;
            }
        }
        return false;
    }

}
