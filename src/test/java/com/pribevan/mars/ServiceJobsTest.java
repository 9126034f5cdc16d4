package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.bridge.NetworkStateBridge;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    private BackendStandIn backend;
    private ExampleHostActivity host;

    /** Starts the backend and the example host and waits until the SDK reports it is initialised. */
    private void start() throws Exception {
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        host = ExampleHostRun.launch(backend.url()).get();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void networkStateAnswersFromTheDevice() throws Exception {
        start();
        NetworkStateBridge bridge = NetworkStateBridge.getInstance();
        assertTrue(bridge.IsNetworkConnect());
        assertFalse(bridge.IsWiFiConnect());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(bridge.IsWiFiConnect());
        assertTrue(bridge.IsVPN());
        assertEquals("WIFI", bridge.GetNetworkType());
        assertFalse(bridge.IsNotMetered());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NONE", bridge.GetCellularType());
    }

    @Test
    public void logLinesReachTheGameAtTheServersLevel() throws Exception {
        backend = BackendStandIn.start();
        backend.settings.put("marsLogReport", new JSONObject()
                .put("log_report_enabled", true).put("crash_report_enabled", true).put("reportLevel", 3));
        start();
        UjLog.LogWarn("a warning");
        UjLog.LogErr("an error");
        assertEquals("MarsLogReporterBirdge.doEventLogReportResult [3, [[MARS] an error]]",
                ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventLogReportResult", 2000));
        assertFalse(ExampleHostActivity.messages.toString().contains("a warning"));
        MarsLogReporterBirdge.getInstance().setLogReportThreshold(4);
        UjLog.LogWarn("a second warning");
        assertTrue(ExampleHostActivity.messages.contains(
                "MarsLogReporterBirdge.doEventLogReportResult [4, [[MARS] a second warning]]"));
    }

    @Test
    public void anUncaughtExceptionIsReportedOnceAndHandedOn() throws Exception {
        backend = BackendStandIn.start();
        backend.settings.put("marsLogReport", new JSONObject().put("crash_report_enabled", true));
        start();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread worker = new Thread("worker");
        handler.uncaughtException(worker, new IllegalStateException("boom"));
        handler.uncaughtException(worker, new IllegalStateException("again"));
        String report = ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventCrashReportResult", 2000);
        assertTrue(report, report.startsWith("MarsLogReporterBirdge.doEventCrashReportResult [3, [FATAL EXCEPTION: worker"));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertEquals(1, ExampleHostActivity.messages.stream().filter(m -> m.contains("CrashReport")).count());
    }

    /** Plays the user's part in the permission request the SDK started: grants, or denies (asking again later or not). */
    private void answerPermission(int result, boolean askAgain) throws Exception {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PermissionProxyActivity.class.getName(), request.getComponent().getClassName());
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
        String[] permissions = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        for (String permission : permissions) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        proxy.onRequestPermissionsResult(1, permissions, results);
        assertTrue(proxy.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() throws Exception {
        start();
        NotificationBridge bridge = NotificationBridge.getInstance();
        bridge.createChannelGroup("events", "Events", "Event news");
        bridge.createChannel("daily", "Daily", NotificationManager.IMPORTANCE_DEFAULT, "events");
        assertEquals("[daily]", Arrays.toString(bridge.getAllChannel()));
        assertEquals("[events]", Arrays.toString(bridge.getAllGroup()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("events", manager.getNotificationChannel("daily").getGroup());
        long at = System.currentTimeMillis() + 60000;
        bridge.registerNotify("daily", 7, "Reward", "Your reward is ready", "", at);
        bridge.registerNotifyWithImage("", 8, "Picture", "With a picture", "", at, png());
        bridge.registerBannerNotify("", 9, "", at, png(), new byte[0], new byte[0]);
        bridge.registerNotifyWithURL("", 10, "Later", "Cancelled", "", at, "http://127.0.0.1:1/none.png");
        bridge.cancelNotify(10);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(3, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(at, alarm.getTriggerAtMs());
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Reward", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("daily", posted.getChannelId());
        assertEquals(host.getResources().getIdentifier("ic_msdk_notification", "drawable", host.getPackageName()),
                posted.getSmallIcon().getResId());
        assertNotNull(shadowOf(manager).getNotification(8).extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(shadowOf(manager).getNotification(9).contentView);
        assertEquals("UJMSDK_CHANNEL", shadowOf(manager).getNotification(9).getChannelId());
        bridge.cancelAllNotify();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void notificationPermissionAnswersEachCallbackOnce() throws Exception {
        start();
        NotificationBridge bridge = NotificationBridge.getInstance();
        bridge.getNotificationPermission(false);
        answerPermission(PackageManager.PERMISSION_DENIED, true);
        bridge.getNotificationPermission(false);
        answerPermission(PackageManager.PERMISSION_DENIED, false);
        bridge.getNotificationPermission(false);
        answerPermission(PackageManager.PERMISSION_GRANTED, false);
        assertTrue(bridge.areNotificationsEnabled());
        assertEquals(Arrays.asList("NotificationBridge.OnNotificationPermissionCancel null",
                        "NotificationBridge.OnNotificationPermissionDenied null",
                        "NotificationBridge.OnNotificationPermissionAllow null"),
                ExampleHostActivity.messages.stream().filter(m -> m.startsWith("NotificationBridge")).collect(Collectors.toList()));
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
