package main;

import javax.microedition.lcdui.Image;

/**
 * The sheets' image tables, indexed by sheet (= character kind, 1 Axel ... 17; 0 stage objects).
 * A sheet draws from one of the three Image[] arrays of its index (Sprite.setImages), in its own colours,
 * in colouring 1 or in colouring 2; Sprite.getImage loads an array again when its images were released.
 * Image i of sheet j is "/s<j>_<i>.png"; colourings 1 and 2 take the palette of "/p<j>_1.png" and
 * "/p<j>_2.png" (indexed-colour PNGs, see ImageLoader.blendImages).
 */
final class GameConfig {
    public static final int SHEETS = 18;
    public static final int IMAGES = 4;
    public static Image[][] imageSets = new Image[SHEETS][IMAGES];
    public static Image[][] tintedImageSets = new Image[SHEETS][IMAGES];
    public static Image[][] paletteImageSets = new Image[SHEETS][IMAGES];
    public static String[][] imageNames = new String[SHEETS][IMAGES];
    public static String[][] tintData = new String[SHEETS][IMAGES];
    public static String[][] paletteData = new String[SHEETS][IMAGES];

    static {
        for (int j = 0; j < SHEETS; j++) {
            for (int i = 0; i < IMAGES; i++) {
                imageNames[j][i] = new StringBuffer("s").append(j).append('_').append(i).toString();
                tintData[j][i] = new StringBuffer("p").append(j).append("_1").toString();
                paletteData[j][i] = new StringBuffer("p").append(j).append("_2").toString();
            }
        }
    }

    /** Drops sheet j's images in all three colourings; they are loaded again when next drawn. */
    public static void releaseImages(int j) {
        ImageLoader.releaseImages(imageSets[j]);
        ImageLoader.releaseImages(tintedImageSets[j]);
        ImageLoader.releaseImages(paletteImageSets[j]);
    }
}
