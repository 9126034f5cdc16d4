/*
 * Global SDK switches for view mode, toasts, a controller value, a debug threshold of 2 and error
 * reporting, all public mutable statics.
 */
package pribevan.marssdk.generic;

public class SdkSettings{
    public static boolean UNITY_VIEW = false;
    public static boolean ToastSwitch = true;
    public static int SwitchController = 0;

    public static int Debug_Threshold = 2;
    public static boolean Debug_SendErrToServer = true;
}
