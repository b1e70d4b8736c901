/*
 * Keeps the parts of one sprite, read from a stream, plus a static list of pieces that updateAll
 * updates together. load must run before getEntry or release. getEntry turns any out-of-range
 * index into one shared empty part. The static list is separate from every instance.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class EntityTable {

    /**
     * The static methods use only row 0 and counts[0]; each row holds up to 100 pieces between
     * calls to resetRegistry.
     */
    private static Piece[][] registry = new Piece[0x02][0x64];
    private static short[] counts = new short[0x02];
    private static byte layer = 0;
    public Sprite stage;
    private SpritePart[] entries;
    private static SpritePart emptyEntry = new SpritePart(null);

    public EntityTable(Sprite s) {
        stage = s;
    }

    public final void load(DataInputStream dis)
            throws IOException {
        int i;
        // The count byte is masked, so it reads as 0 to 255 instead of a negative size; each entry
        // then starts with its own type byte, 0 for a plain part and 1 for a bounds part.
        for (entries = new SpritePart[0xff & dis.readByte()], i = 0;
             i < entries.length; i++) {
            switch (dis.readByte()) {
                case 0:
                    entries[i] = new SpritePart(this);
                    break;
                case 1:
                    entries[i] = new BoundsPart(this);
                    break;
                default:
                    break;
            }
            entries[i].load(dis);
        }
    }

    public final SpritePart getEntry(int index) {
        return index >= 0 && index < entries.length ? entries[index] : emptyEntry;
    }

    public final void release() {
        if (entries != null) {
            for (int i = 0x0; i < entries.length; i++) {
                entries[i] = null;
            }
        }
        entries = null;
        stage = null;
    }

    public static void resetRegistry() {
        // Old references stay in the array; register overwrites them from slot 0.
        counts[0] = 0x0;
    }

    public static void register(Piece m) {
        registry[0][counts[0]] = m;
        counts[0]++;
    }

    public static void updateAll() {
        for (int i = 0x0; i < counts[0]; i++) {
            registry[0][i].update();
        }
    }

}
