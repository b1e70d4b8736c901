/*
 * Loads an animated sprite from a stream: an EntityTable of parts, then a byte-counted list of
 * Animations. Images load lazily: getImage sees an empty slot and reloads the whole array, after
 * finding which GameConfig table holds that same array object. paint applies one frame of the
 * selected animation between an EntityTable registry reset and updateAll. collide pairs up hit
 * parts on chosen layers between two sprites' frames.
 */
package main;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    public static Graphics graphics;
    /** Transform of the pose being painted (0, or 0x10000 mirrored about x = originX, pixels); BoundsPart reads them. */
    public static int transform;
    public static int originX;
    /**
     * The table is built around this sprite.
     */
    private EntityTable      owner = new EntityTable(this);
    private short                animIndex;
    private Animation[]  animations;
    private Image[]            images;

    public final void setImages(Image a[]) {
        this.images = a;
    }

    public final Image getImage(int frame) {
        int i = frame;
        Sprite act = this;
        // The lookup compares array identity (==) against each of the three GameConfig tables in
        // turn. If no table holds this array, the slot stays null. Sets 13 and 14 first release
        // sets 5 to 9, set 12 first releases set 9, and a garbage collection follows in both
        // cases.
        if (act.images[i] == null) {
            int j;
            for (j = 0; j < GameConfig.imageSets.length; j++) {
                if (GameConfig.imageSets[j] == act.images) {
                    if (j == 13 || j == 14) {
                        GameConfig.releaseImages(7);
                        GameConfig.releaseImages(6);
                        GameConfig.releaseImages(5);
                        GameConfig.releaseImages(9);
                        GameConfig.releaseImages(8);
                        System.gc();
                    } else if (j == 12) {
                        GameConfig.releaseImages(9);
                        System.gc();
                    }

                    // Every slot is reloaded, not only the requested frame, so later lookups in
                    // the same set find their images.
                    for (int l = 0; l < act.images.length; l++) {
                        act.images[l] = ImageLoader.loadImage(GameConfig.imageNames[j][l]);
                    }

                    break;
                }
            }

            for (j = 0; j < GameConfig.tintedImageSets.length; j++) {
                if (GameConfig.tintedImageSets[j] == act.images) {
                    if (j == 13 || j == 14) {
                        GameConfig.releaseImages(7);
                        GameConfig.releaseImages(6);
                        GameConfig.releaseImages(5);
                        GameConfig.releaseImages(9);
                        GameConfig.releaseImages(8);
                        System.gc();
                    } else if (j == 12) {
                        GameConfig.releaseImages(9);
                        System.gc();
                    }

                    for (int i1 = 0; i1 < act.images.length; i1++) {
                        // Tinted sets blend each named image with its tintData entry; palette sets
                        // below do the same with paletteData.
                        act.images[i1] = ImageLoader.blendImages(GameConfig.imageNames[j][i1], GameConfig.tintData[j][i1]);
                    }

                    break;
                }
            }

            for (j = 0; j < GameConfig.paletteImageSets.length; j++) {
                if (GameConfig.paletteImageSets[j] == act.images) {
                    if (j == 13 || j == 14) {
                        GameConfig.releaseImages(7);
                        GameConfig.releaseImages(6);
                        GameConfig.releaseImages(5);
                        GameConfig.releaseImages(9);
                        GameConfig.releaseImages(8);
                        System.gc();
                    } else if (j == 12) {
                        GameConfig.releaseImages(9);
                        System.gc();
                    }

                    for (int j1 = 0; j1 < act.images.length; j1++) {
                        act.images[j1] = ImageLoader.blendImages(GameConfig.imageNames[j][j1], GameConfig.paletteData[j][j1]);
                    }

                    break;
                }
            }

        }
        return images[i];
    }

    public final void setAnimIndex(int i) {
        this.animIndex = (short) i;
    }

    public final void load(DataInputStream in) {
        try {
            this.owner.load(in);
            // The count is a signed byte, so at most 127 animations fit; a negative count makes
            // the array allocation throw.
            final byte nAnims = in.readByte();
            this.animations = new Animation[nAnims];
            int i = 0;
            for (; i < nAnims; i++) {
                final Animation anim = new Animation();
                anim.load(in, this.owner, this);
                this.animations[i] = anim;
            }
        } catch (Throwable thrown) {
            // Any failure, including IOException, is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    public final int getFrameCount() {
        return this.animations[this.animIndex].totalDuration();
    }

    public final void paint(int screenX, int screenY, int frameIdx) {
        GameCanvas.setDrawMode(0);
        EntityTable.resetRegistry();
        // Draw mode is set to 0 both before and after the frame is applied.
        this.animations[this.animIndex].applyAt(screenX, screenY, frameIdx);
        EntityTable.updateAll();
        GameCanvas.setDrawMode(0);
    }

    public final void release() {
        // Both fields are nulled, so a second call does nothing.
        if (this.owner != null) {
            this.owner.release();
            this.owner = null;
        }
        if (this.animations != null) {
            for (int i = 0; i < this.animations.length; i++) {
                if (this.animations[i] != null) {
                    this.animations[i].clear();
                    this.animations[i] = null;
                }
            }
            this.animations = null;
        }
    }

    public final void fetchBounds(int screenX, int screenY, Point wSize) {
        // The point is zeroed before the current animation fills it in.
        wSize.posX = 0;
        wSize.posY = 0;
        this.animations[this.animIndex].applyAtWith(screenX, screenY, wSize);
    }

    /**
     * 检测碰撞
     *
     * @param sx 当前位置 X
     * @param sy 当前位置 Y
     * @param af 当前动画ID
     * @param sf 当前帧ID
     * @param lt 参与检测的部件类型
     * @param s2 另一个精灵
     * @param dx 另一个精灵 X
     * @param dy 另一个精灵 Y
     * @param af2 另一个精灵的动画ID
     * @param sf2 另一个精灵的帧ID
     * @param lt2 另一个精灵参与检测的部件类型
     * @return 所有碰撞部件的索引 (成对), 无碰撞时为 null
     */
    public final byte[] collide(int sx, int sy, int af, int sf, int lt, boolean m, Sprite s2, int dx, int dy, int af2, int sf2, int lt2, boolean m2) {
        Animation af_ = this.animations[af];
        // Only the other sprite's frame parts are checked for null; this sprite's parts are used
        // directly.
        HitPart[] frames = s2.getFrames(af2, sf2);

        if (frames == null) {
            return null;
        }

        HitPart[] spriteFrames = af_.pickParts(sf);
        // The buffer holds every possible pair at two bytes each; for example, 3 and 4 parts give
        // 24 bytes.
        final byte[] buf = new byte[(spriteFrames.length * frames.length) << 1];
        byte[] indices = null;
        int count = 0;
        for (int i = 0; i < spriteFrames.length; i++) {
            if (spriteFrames[i].getLayer() == (byte) lt) {
                for (int j = 0; j < frames.length; j++) {
                    if (frames[j].getLayer() == (byte) lt2 && spriteFrames[i].intersects(sx, sy, m, dx, dy, m2, frames[j])) {
                        buf[count++] = (byte) i;
                        buf[count++] = (byte) j;
                    }
                }
            }
        }

        // The result is trimmed to exactly count bytes as (own index, other index) pairs, or null
        // when nothing hit, so callers test for null rather than for length.
        if (count > 0) {
            indices = new byte[count];
            for (int i = 0; i < count; i++) {
                indices[i] = buf[i];
            }
        }
        return indices;
    }

    public final HitPart[] getFrames(int af, int sf) {
        return this.animations[af].pickParts(sf);
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
