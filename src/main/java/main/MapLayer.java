package main;

/** One map layer read from a .amb file (TileMap.readFrames), drawn by a TileLayer. */
final class MapLayer {
    /**
     * tiles is indexed with row below rows and col below columns.
     */
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
    /** tiles[row][col]: the tile ids (several: animated, one per frame), or null for none. */
    public Shorts[][] tiles;
    /** Scroll ratio against the main layer, 20.12. */
    public int scaleX;
    public int scaleY;
}
