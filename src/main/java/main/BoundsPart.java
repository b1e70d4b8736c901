/*
 * Reads one rectangular region of a sprite sheet image and paints it at an anchor point. When
 * Sprite.transform is set, it mirrors the x position about Sprite.originX.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class BoundsPart
        extends SpritePart {
    private short left;
    private short top;
    private short width;
    private short height;

    public BoundsPart(EntityTable stage) {
        super(stage);
    }

    public final void load(DataInputStream in) throws IOException {
        // The base class reads the flags and image index first, so the stream must hold those two
        // bytes before the four region shorts.
        super.load(in);
        this.left = in.readShort();
        this.top = in.readShort();
        this.width = in.readShort();
        this.height = in.readShort();
    }

    public final void paint(int anchor, int base) {
        // Mirroring example: with originX 50, anchor 60 and width 10, x becomes 2*50-60-10 = 30,
        // which reflects the span 60..70 onto 30..40.
        GameCanvas.drawRegion(Sprite.graphics, this.owner.stage.getImage(this.index), Sprite.transform != 0 ? 2 * Sprite.originX - anchor - this.width : anchor, base, this.left, this.top, this.width, this.height, this.flags | Sprite.transform);
    }
}
