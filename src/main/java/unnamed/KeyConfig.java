/*
 * One global key option that the canvas reads and tests set.
 */
package unnamed;

public class KeyConfig {

    // keys 1 and 3 also press key 2 (up)
    public static boolean diagonalUp = false;
}
