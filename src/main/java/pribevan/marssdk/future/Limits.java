package pribevan.marssdk.future;

/**
 * Two public mutable integer limits, 20 and 5.
 */
public class Limits {
    public static int primaryLimit = 20;
    public static int secondaryLimit = 5;
}
