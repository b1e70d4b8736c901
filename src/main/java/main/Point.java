package main;

// spatial point used for position tracking

public final class Point {

    /**
     * Public and mutable so callers can pass one instance to fill.
     */
    public int posX;
    public int posY;

}
