/*
 * Loads a layered tile map from an ".amb" resource and wraps each layer in a TileLayer for
 * drawing. The constructor reads every layer's grid, then builds one TileLayer per layer from the
 * caller's parallel id, image and flag arrays. The other methods forward view positions, tile sets
 * and following state to those layers, or add the layers to the render list. Sizes are in 20.12
 * fixed point, and each layer gets a horizontal scroll ratio measured against the main layer's
 * width.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Parsed layer data in file order; index k matches sprites, images and the constructor arrays.
     */
    private MapLayer[] frames;
    private Image[] images;
    private TileLayer[] sprites;
    private int frameTotal;
    private int startFrame;
    /**
     * Main layer pixel width in 20.12 fixed point, 983040 (240 px) until a layer sets it.
     */
    private int scaleX;
    private int scaleY;

    public TileMap(String path, Image[] layerImages, int[] layerIds, int[] layerFlags, int mainLayer) {
        InputStream resource;
        DataInputStream dataStream;
        String name = path;
        String extended = name.endsWith(".amb") ? name : new StringBuffer(String.valueOf(name)).append(".amb").toString();
        this.frameTotal = 0;
        this.scaleX = 983040;
        this.scaleY = 983040;
        // Selects which layer's size becomes the scroll reference.
        this.startFrame = mainLayer;
        this.images = layerImages;
        try {
            // The Class is looked up once and cached in the static field; it serves as the anchor
            // for opening the resource.
            Class objClass = objectClass;
            if (objClass == null) {
                try {
                    objClass = Class.forName("java.lang.Object");
                } catch (ClassNotFoundException ex) {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
                objectClass = objClass;
            }
            resource = World.openResource(objClass, extended);
            dataStream = new DataInputStream(resource);
            readFrames(dataStream);
            dataStream.close();
        } catch (Exception readError) {
            readError.printStackTrace();
        }
        if (this.frameTotal > 0) {
            this.sprites = new TileLayer[this.frameTotal];
            int k = 0;
            int m = 0;
            // layerIds, layerImages and layerFlags must each hold at least frameTotal entries.
            // stepLoading advances the loading display once per layer.
            while (k < this.frameTotal) {
                GameCanvas.stepLoading();
                this.sprites[k] = new TileLayer(layerIds[k], this.frames[k], this.images[k], this.frames[k].tileWidth, this.frames[k].tileHeight, World.viewWidth, World.viewHeight);
                this.sprites[k].setFlags(layerFlags[m]);
                k++;
                m++;
            }
        }
    }

    /**
     * Adds each present layer to the render list. It needs the layers to be built.
     */
    public final void updateSprites() {
        int i = 0;
        while (i < this.sprites.length) {
            if (this.sprites[i] != null) {
                Renderable.addObject(this.sprites[i]);
            }
            i++;
        }
    }

    public final void clearSprites() {
        if (this.sprites != null) {
            this.sprites = null;
        }
    }

    private void readFrames(DataInputStream dataInputStream) throws IOException {
        // Per layer the stream holds short columns, short rows, byte tile width, byte tile height
        // and a short record count, then the records, then rows times columns cells.
        this.frameTotal = dataInputStream.readByte();
        this.frames = new MapLayer[this.frameTotal];
        int k = 0;
        while (k < this.frameTotal) {
            this.frames[k] = new MapLayer();
            MapLayer frame = this.frames[k];
            frame.columns = dataInputStream.readShort();
            frame.rows = dataInputStream.readShort();
            frame.tileWidth = dataInputStream.readByte();
            frame.tileHeight = dataInputStream.readByte();
            short num = dataInputStream.readShort();
            short count = 0;
            if (num != 0) {
                count = num;
            }
            if (count > 0) {
                // the records are read to advance the stream; only types 0, 1 and 4 carry data
                short[][] sArr = new short[num][];
                int i = 0;
                int j = 0;
                while (j < num) {
                    // A type 2 record carries one more byte and a type 3 record three bytes. Types
                    // 0, 1 and 4 carry a byte and two shorts, and any other type has no payload.
                    byte type = dataInputStream.readByte();
                    switch (type) {
                        case 2:
                            dataInputStream.readByte();
                            break;
                        case 3:
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                            break;
                        case 0:
                        case 1:
                        case 4:
                            sArr[i] = new short[4];
                            sArr[i][0] = (short) type;
                            sArr[i][1] = (short) dataInputStream.readByte();
                            sArr[i][2] = dataInputStream.readShort();
                            sArr[i][3] = dataInputStream.readShort();
                            i++;
                            break;
                        default:
                            break;
                    }
                    j++;
                }
            }
            frame.tiles = new Shorts[frame.rows][frame.columns];
            int row = 0;
            while (row < frame.rows) {
                int col = 0;
                while (col < frame.columns) {
                    // Each cell is a flags byte, a short count and that many shorts. Flag bit 4
                    // adds two trailing bytes that are skipped, and a count of zero or less leaves
                    // the cell null.
                    byte flags = dataInputStream.readByte();
                    short count2 = dataInputStream.readShort();
                    Shorts tile;
                    if (count2 > 0) {
                        tile = new Shorts();
                        tile.values = new short[count2];
                        int q = 0;
                        while (q < count2) {
                            tile.values[q] = dataInputStream.readShort();
                            q++;
                        }
                        if ((flags & 4) != 0) {
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                        }
                    } else {
                        if ((flags & 4) != 0) {
                            dataInputStream.readByte();
                            dataInputStream.readByte();
                        }
                        tile = null;
                    }
                    frame.tiles[row][col] = tile;
                    col++;
                }
                row++;
            }
            // Layer 0 sets the reference size and a later main layer overwrites it. For example,
            // 20 columns of 16 px give 320 << 12 = 1310720.
            if (k == 0 || k == this.startFrame) {
                this.scaleX = this.frames[k].columns * this.frames[k].tileWidth << 12;
                this.scaleY = this.frames[k].rows * this.frames[k].tileHeight << 12;
            }
            k++;
        }
        int n = 0;
        while (n < this.frameTotal) {
            MapLayer frame = this.frames[n];
            // The reference width is final only after all layers are read, which is why this
            // second pass is needed.
            int width = frame.columns * frame.tileWidth << 12;
            int reference = this.scaleX;
            if (reference == 0) {
                reference = 983040;
            }
            // scroll ratio of this layer against the main layer, in 20.12 fixed point
            int ratio;
            // Equal widths scroll at 1.0. When both widths are at least 320 px, the ratio is the
            // width beyond 320 px over the reference beyond 320 px, and narrower layers get 0. For
            // 640 px against 480 px this is 1310720 / (655360 >> 12) = 8192, or 2.0.
            if (width == reference) {
                ratio = 4096;
            } else if (width >= 1310720 && reference >= 1310720) {
                int numerator = width - 1310720;
                int denominator = reference - 1310720;
                boolean negative = ((numerator ^ denominator) & 0x80000000) != 0;
                int shift = 12;
                // A reference of exactly 320 px gives a zero denominator, which yields the largest
                // int. A denominator of 4096 means 1.0, so the numerator is the ratio.
                if (denominator == 0) {
                    ratio = Integer.MAX_VALUE;
                } else if (denominator == 4096) {
                    ratio = numerator;
                } else if ((denominator & 0xfff) != 0) {
                    int absNum = numerator < 0 ? -numerator : numerator;
                    int absDen = denominator < 0 ? -denominator : denominator;
                    // scale both operands down until the shifted numerator cannot overflow
                    while ((absNum >= absDen ? absNum : absDen) >= 1 << 31 - shift) {
                        // Halving both operands keeps their ratio, and each halving takes one bit
                        // from the shift, which the final shift by 12 - shift puts back.
                        absNum >>= 1;
                        absDen >>= 1;
                        shift--;
                    }
                    int quotient = (absNum << shift) / absDen << 12 - shift;
                    ratio = negative ? -quotient : quotient;
                } else {
                    ratio = numerator / (denominator >> 12);
                }
            } else {
                ratio = 0;
            }
            frame.scaleX = ratio;
            // The vertical scroll ratio is always 1.0.
            frame.scaleY = 4096;
            n++;
        }
    }

    /**
     * Gives layer 1 the image as its tile set, with fixed arguments 0, 20 and 20. drawSpriteAlt
     * does the same for layer 0 with 1, 20 and 20.
     */
    public final void drawSprite(Image image, int x, int y, int anchor) {
        this.sprites[1].setTileSet(image, 0, 20, 20);
    }

    public final void drawSpriteAlt(Image image, int x, int y, int anchor, int flags) {
        this.sprites[0].setTileSet(image, 1, 20, 20);
    }

    public final void moveAll(int x, int y) {
        int j = 0;
        while (j < this.sprites.length) {
            // Every layer gets the same view position.
            this.sprites[j].setViewPosition(x, y);
            j++;
        }
    }

    /**
     * A negative coordinate keeps that layer's current value on that axis. For example,
     * moveSprite(2, -1, 50) keeps its x and sets y to 50.
     */
    public final void moveSprite(int index, int x, int y) {
        int newX = x;
        int newY = y;
        if (newX < 0) {
            newX = this.sprites[index].getViewX();
        }
        if (newY < 0) {
            newY = this.sprites[index].getViewY();
        }
        this.sprites[index].setViewPosition(newX, newY);
    }

    public final void setFollowing(int index, boolean enabled) {
        this.sprites[index].setFollowing(enabled);
    }

    /**
     * The constructor fills this lazily, and all instances share it.
     */
    private static Class objectClass;
}
