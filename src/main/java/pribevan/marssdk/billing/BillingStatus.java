/*
 * Holds five public static string codes, "1" to "5", as named constants.
 */
package pribevan.marssdk.billing;

public class BillingStatus
{
    public static String CODE_ONE = "1";
    public static String CODE_TWO = "2";
    public static String CODE_THREE = "3";
    public static String CODE_FOUR = "4";
    public static String CODE_FIVE = "5";
}
