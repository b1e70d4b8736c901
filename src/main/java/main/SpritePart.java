/*
 * Base sprite part: it keeps its owning EntityTable and reads a flags byte followed by an image
 * index byte. paint does nothing here; subclasses such as BoundsPart override load and paint.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

class SpritePart {
    public EntityTable owner;
    public byte         index;
    public byte         flags;

    public SpritePart(EntityTable stage) {
        this.owner = stage;
        // -1 marks a part with no image until load reads an index.
        this.index = -1;
    }

    public void load(DataInputStream in)
            throws IOException {
        this.flags = in.readByte();
        this.index = in.readByte();
    }

    public void paint(int screenX, int screenY) {
    }
}
