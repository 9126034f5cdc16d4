/*
 * Holds one public static, mutable level value, 5 by default.
 */
package pribevan.marssdk.config;

public class Constants {
    public static int level = 5;
}
