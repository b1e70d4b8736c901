/*
 * Holds a mutable short array in a public field.
 */
package main;

public final class Shorts {

    public short[] values;
}
