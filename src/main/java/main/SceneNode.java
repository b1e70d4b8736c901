/*
 * Base for a tree of nodes loaded from a stream. Each node reads an int key and a signed child
 * count, then reads one type byte per child before loading that child recursively. release tears
 * the tree down depth first and nulls each slot, and matches reports false unless a subclass
 * overrides it.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

abstract class SceneNode {
    public int key;

    public SceneNode[] children;

    private byte childIndex;

    public void load(DataInputStream stream, EntityTable entities, Sprite unit) throws IOException {
        byte childCount;

        key = stream.readInt();
        // A count of zero or less returns at once and leaves children null.
        if ((childCount = stream.readByte()) <= 0)
            return;

        children = new SceneNode[childCount];
        for (childIndex = 0; childIndex < childCount;) {
            // Type byte 0 is the only tag that creates a child here, as a PieceGroup.
            switch (stream.readByte()) {
                case '\0':
                    children[childIndex] = new PieceGroup();
                    break;
            }

            children[childIndex].load(stream, entities, unit);
            childIndex++;
        }
    }

    public abstract void moveTo(int i, int j);

    public void release() {
        for (childIndex = 0; childIndex < children.length;) {
            children[childIndex].release();
            children[childIndex] = null;
            childIndex++;
        }

        children = null;
    }

    public boolean matches(Point point) {
        return false;
    }
}
