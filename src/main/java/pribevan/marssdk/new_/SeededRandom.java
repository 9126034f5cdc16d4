/*
 * Produces pseudo-random ints from one shared static seed, which is set from the clock at class
 * load and advanced by a linear congruential step on each call.
 */
package pribevan.marssdk.new_;

public class SeededRandom {

    private static int seed;

    static {
        seed = (int) (System.currentTimeMillis() % 2147483648L);
    }

    public static int nextInt(int bound) {
        if (bound <= 0) return 0;
        // The result lies in 0..bound-1. A bound of zero or less returns 0 without advancing the
        // seed.
        return advanceSeed() % bound;
    }

    public static int nextInt(int min, int max) {
        // Example: nextInt(10, 20) returns 10 plus a value in 0..9. If max is not above min, the
        // inner bound check returns 0, so min is returned.
        return min + nextInt(max - min);
    }

    public static int nextPercent() {
        return advanceSeed() % 100;
    }

    // Linear congruential step; yields a 15-bit value
    public static int advanceSeed() {
        seed = seed * 214013 + 2531011;
        // The int multiply wraps on overflow. Shifting drops the low 16 bits and the mask keeps
        // 15, so results run 0..32767 even when seed is negative.
        return (seed >> 16) & 0x7FFF;
    }
}
