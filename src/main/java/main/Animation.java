/*
 * Holds a sequence of timed frames read from a stream and picks the frame that is active at a
 * given time. applyAt, applyAtWith and pickParts all walk the frame durations the same way and
 * store the chosen index in cursor. clear releases every frame's parts and drops the array.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class Animation {
    public final void load(DataInputStream stream, EntityTable entities, Sprite unit) throws IOException {
        byte count = stream.readByte();
        entries = new AnimationFrame[count];

        for (int i = 0; i < count; i++) {
            entries[i] = new AnimationFrame();
            entries[i].readEntry(stream, entities, unit);
        }
    }

    public final int totalDuration() {
        int sum = 0;

        for (int i = 0; i < entries.length; i++)
            sum += entries[i].duration;

        return sum;
    }

    public final void applyAt(int x, int y, int weight) {
        cursor = 0;

        // Subtracts each frame's duration until weight goes negative. With durations 3 and 4 and
        // weight 5, 5-3=2 advances to frame 1, then 2-4=-2 stops there.
        while ((weight -= entries[cursor].duration) >= 0)
            cursor++;

        entries[cursor].placeAt(x, y);
    }

    public final void clear() {
        for (int i = 0; i < entries.length; i++)
            entries[i].releaseParts();

        entries = null;
    }

    public final void applyAtWith(int x, int weight, Point point) {
        cursor = 0;

        while ((weight -= entries[cursor].duration) >= 0)
            cursor++;

        entries[cursor].placeAtPoint(x, point);
    }

    public final HitPart[] pickParts(int r) {
        cursor = 0;

        while ((r -= entries[cursor].duration) >= 0)
            cursor++;

        return entries[cursor].getParts();
    }

    private int cursor;
    private AnimationFrame[] entries;
}
