package main;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A point of a frame placed at an offset from the sprite's origin; it draws the part it follows
 * (record types 3, 4, 6 of PieceGroup). Record: offsetX, offsetY (shorts, pixels), the part's index in
 * the EntityTable (byte, -1 none), child count (byte) and as many PieceGroup nodes.
 */
class Piece {
    protected Sprite sprite;
    protected EntityTable entityTable;
    protected SpritePart follow;
    protected int offsetX;
    protected int offsetY;
    protected int x;
    protected int y;
    protected SceneNode[] children;
    protected int children_num;

    public Piece(Sprite sprite) {
        this.sprite = sprite;
    }

    public void load(DataInputStream in, EntityTable table) throws IOException {
        entityTable = table;
        offsetX = in.readShort();
        offsetY = in.readShort();
        follow = table.getEntry(in.readByte());
        children = new SceneNode[in.readByte()];
        // children_num is the loop counter for every pass, so after load it equals
        // children.length.
        for (children_num = 0; children_num < children.length; children_num++) {
            children[children_num] = new PieceGroup();
            children[children_num].load(in, table, sprite);
        }
    }

    public void moveTo(int px, int py) {
        x = px + offsetX;
        y = py + offsetY;
        // Registered on each move, after x and y hold the new position.
        EntityTable.register(this);
        for (children_num = 0; children_num < children.length; children_num++) {
            // Children get the sprite's origin, not this point's position, so offsets don't add up
            // through nesting.
            children[children_num].moveTo(px, py);
        }
    }

    public void update() {
        // Draws at the position from the last moveTo; follow is null after release().
        follow.paint(x, y);
    }

    public void release() {
        for (children_num = 0; children_num < children.length; children_num++) {
            children[children_num].release();
        }
        children = null;
        follow = null;
    }

    /** Writes this point's offset from the sprite's origin into p. */
    public boolean matches(Point p) {
        p.posX = offsetX;
        p.posY = offsetY;
        return true;
    }
}
