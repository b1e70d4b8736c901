package main;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A hit box of a frame. Record: layer (byte: 0 body box, 1 attack box), left, top, width, height (shorts,
 * pixels, relative to the sprite's origin as drawn unmirrored).
 */
final class HitPart {
    private byte layer;
    private short left;
    private short top;
    private short width;
    private short height;

    public final void load(DataInputStream in) throws IOException {
        layer = in.readByte();
        left = in.readShort();
        top = in.readShort();
        width = in.readShort();
        height = in.readShort();
    }

    public final byte getLayer() {
        return layer;
    }

    /** Whether this box, with the sprite at (sx, sy), overlaps the other box with its sprite at (ox, oy). */
    public final boolean intersects(int sx, int sy, boolean mirrored, int ox, int oy, boolean otherMirrored, HitPart other) {
        int x = mirrored ? sx - left - width : sx + left;
        int y = sy + top;
        int x2 = otherMirrored ? ox - other.left - other.width : ox + other.left;
        int y2 = oy + other.top;
        return x < x2 + other.width && x2 < x + width && y < y2 + other.height && y2 < y + height;
    }
}
