/*
 * Restarts the host app. It finds the current activity (Unity's currentActivity via reflection,
 * else the SDK's activity), relaunches the package's launch intent from a background thread, kills
 * the process and finishes the activity.
 */
package pribevan.marssdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Field;

public class AppRestarter {
    private Class<?> unityPlayerClass;
    private Field activityField;
    public Activity activity;

    void fetchActivity() {
        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            activityField = unityPlayerClass.getField("currentActivity");
            // currentActivity is a static field, so the object passed to get is ignored.
            activity = (Activity) activityField.get(unityPlayerClass);
        } catch (Exception e) {
            UjLog.LogInfo(e.toString());
        }
        if (activity == null) {
            // A native (non-Unity) host has no UnityPlayer: its activity is the one the SDK runs in.
            activity = MarsMain.Instance().GetActivity();
        }
    }

    public void restartApp() {
        fetchActivity();
        // The relaunch and kill run on a new thread while finish runs right after start on the
        // calling thread, so the two have no fixed order.
        new Thread() {
            @Override
            public void run() {
                Context context = activity.getBaseContext();
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                Process.killProcess(Process.myPid());
            }
        }.start();
        activity.finish();
    }
}
