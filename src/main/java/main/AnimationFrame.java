package main;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One frame of an animation. Record: duration in ticks (byte), node count (byte) and as many PieceGroup
 * nodes (what is drawn), hit box count (byte) and as many HitPart records.
 */
final class AnimationFrame {
    /**
     * A frame of duration 0 is never picked by Animation's lookup, because subtracting 0 never
     * goes negative.
     */
    public int duration;
    private SceneNode[] nodes;
    private HitPart[] parts;

    public final void readEntry(DataInputStream in, EntityTable entities, Sprite sprite) throws IOException {
        duration = in.readUnsignedByte();
        nodes = new SceneNode[in.readUnsignedByte()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new PieceGroup();
            nodes[i].load(in, entities, sprite);
        }
        parts = new HitPart[in.readUnsignedByte()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new HitPart();
            parts[i].load(in);
        }
    }

    /** Places the frame's nodes at the sprite's origin (x, y), registering what they draw. */
    public final void placeAt(int x, int y) {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].moveTo(x, y);
        }
    }

    /** Writes into p the offset of the first point under the node whose key is key. */
    public final void placeAtPoint(int key, Point p) {
        for (int i = 0; i < nodes.length; i++) {
            // The loop stops at the first node whose key fits and whose matches fills p. If no
            // node matches, p stays as it was.
            if (nodes[i].key == key && nodes[i].matches(p)) {
                return;
            }
        }
    }

    public final HitPart[] getParts() {
        return parts;
    }

    public final void releaseParts() {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].release();
        }
        // The frame cannot be used after this. Animation drops its whole array right after.
        nodes = null;
        parts = null;
    }
}
