/*
 * Robolectric tests that drive the SDK's bridges and platform calls against an in-process backend,
 * with the example host activity as the game. Each test starts the backend, first changing its
 * settings if it needs to, launches the host with the backend's URL and waits for the SDK's init
 * message; some tests then log in as a guest. Results are read from the messages the host records,
 * through ExampleHostActivity.messages and waitFor, and from ServiceCommands' static collections
 * of what reached the backend. Helpers play the user's and the system's part: answering permission
 * requests, writing the microphone's bytes, making clips playable and starting the photo activity.
 * After each test, stopBackend clears the login, destroys the host and stops the backend.
 */
package com.pribevan.mars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pribevan.mars.bridge.MarsGiftCodeBridge;
import com.pribevan.mars.bridge.MarsLogReporterBirdge;
import com.pribevan.mars.bridge.PlayerCharactorBridge;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.thirdparty.extensions.admoblib.UjAdvertisingIdClient;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.bridge.NetworkStateBridge;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.bridge.SelectPhotoBridge;
import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.common.ProjectionProxyActivity;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.example.ExampleHostActivity;
import com.pribevan.mars.example.ExampleHostRun;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.SelectPhotoPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendStandIn;
import backend.ServiceCommands;
import pribevan.marssdk.player.PlayerCharactor;
import pribevan.marssdk.ui.AccountDialogHost;
import pribevan.marssdk.util.AdvertisingIdHelper;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * Null until a test or start() creates it. A test that needs special settings starts it first
     * and edits its settings, and start() then keeps that instance. Stopped after every test.
     */
    private BackendStandIn backend;
    /**
     * Kept so stopBackend can take the host through pause, stop and destroy. It stays null in a
     * test that never calls start(), such as aDateAtNoonIsReadAsNoon, and stopBackend then skips
     * the host's teardown.
     */
    private ActivityController<ExampleHostActivity> controller;
    /**
     * The launched host activity. Tests read from it the activities the SDK started, resource ids
     * by name, and its file directories.
     */
    private ExampleHostActivity host;

    /** Starts the backend and the example host and waits until the SDK reports it is initialised. */
    private void start() throws Exception {
        // A backend a test has already started and configured is reused, so its settings reach the
        // SDK when it initialises.
        if (backend == null) {
            backend = BackendStandIn.start();
        }
        // The SDK is pointed at the in-process backend through the URL passed at launch.
        controller = ExampleHostRun.launch(backend.url());
        host = controller.get();
        // waitFor returns the first recorded message that starts with the given text, or null once
        // the timeout passes. A null here means initialisation did not finish within 20 seconds.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessInitMSDKCompleted", 20000));
    }

    /** Starts as start() does, then logs in as a guest. */
    private void startAndLogIn() throws Exception {
        start();
        // A device new to this backend: no account kept from an earlier run.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        LoginMgr.Instance().LoginByOneClickV2();
        // Tests run after this read the session and player ID from LoginMgr, so they depend on the
        // delegate-success message having arrived first.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateSuccess", 20000));
    }

    /** Sets the player's character through the bridge and waits for its result. */
    private void setCharacter(String id, String name, String server) throws Exception {
        // The call's own return code is ignored here; the result that matters arrives later as an
        // event.
        PlayerCharactorBridge.getInstance().setCharacterData(id, name, server);
        // Code 0 with an empty list is the only result accepted; any other result fails the
        // calling test.
        assertEquals("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult [0, []]",
                ExampleHostActivity.waitFor("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult", 10000));
        // Clearing the messages keeps later prefix waits from matching this event or anything
        // recorded before it.
        ExampleHostActivity.messages.clear();
        waitForTheWaitDialog();
    }

    /** Lets the SDK's wait dialog close (after its delay), as a player waits for it before the next action. */
    private static void waitForTheWaitDialog() throws Exception {
        // The wait is bounded at 5 seconds. If the dialog is still open after that, the caller
        // goes on anyway rather than hanging.
        long end = System.currentTimeMillis() + 5000;
        // The account dialog host's own dialog is left out because the gift panel stays open on
        // purpose while codes are redeemed. If it counted, every wait during the panel test would
        // run the full 5 seconds.
        while (ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d != AccountDialogHost.getInstance().getDialog())
                && System.currentTimeMillis() < end) {
            // No message is expected to start with "-", so this call works only as a pause of
            // about 50 ms between checks.
            ExampleHostActivity.waitFor("-", 50);
        }
    }

    /** Redeems once the gift-code cooldown left by an earlier redeem has passed; returns the code. */
    private void redeemWhenReady(String code) throws Exception {
        // Wraps a direct bridge redeem in the retry loop below.
        redeemWhenReady(() -> MarsGiftCodeBridge.getInstance().redeemGiftCode(code));
    }

    /** Redeems (again, as a player does after the "wait" toast) until the redeem isn't refused for the cooldown. */
    private void redeemWhenReady(Runnable redeem) throws Exception {
        // Attempts stop after 10 seconds even if every one is refused. The caller's own wait for
        // the final result then fails or passes on its own terms.
        long end = System.currentTimeMillis() + 10000;
        do {
            waitForTheWaitDialog();
            // Earlier cooldown refusals are dropped so the wait below can match only a refusal of
            // this attempt.
            ExampleHostActivity.messages.removeIf(m -> m.contains("[61007"));
            // The loop repeats while a 61007 result arrives within 1.1 seconds. An attempt that is
            // not refused makes that wait return null after 1.1 seconds, which ends the loop. For
            // example, with a 4000 ms cooldown, about three or four refused tries pass before one
            // goes through.
            redeem.run();
            // Past the send button's one-second click throttle too.
        } while (ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult [61007", 1100) != null
                && System.currentTimeMillis() < end);
    }

    @After
    public void stopBackend() throws Exception {
        // Skipped when the test never launched the host; only the backend is stopped then.
        if (controller != null) {
            // Lets any wait dialog close before the account is cleared and the activity is torn
            // down.
            waitForTheWaitDialog();
            // The player's account is cleared, as a game does on logging out, so the next start begins as a new device.
            LoginMgr.Instance().ClearMarsInfoForLogin();
            // The game's activity ends, as it does when the game closes, so nothing of it is kept for the next test.
            controller.pause().stop().destroy();
            // Runs whatever the main looper has queued by the destroy, so nothing from this test
            // is left to run in the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Guarded because a test may fail before any backend exists.
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void networkStateAnswersFromTheDevice() throws Exception {
        start();
        NetworkStateBridge bridge = NetworkStateBridge.getInstance();
        // On Robolectric's default active network the bridge reports a connection, but not Wi-Fi.
        assertTrue(bridge.IsNetworkConnect());
        assertFalse(bridge.IsWiFiConnect());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The active network's capabilities are replaced in place. The bridge's answers change
        // after each edit without being created again, so it reads the capabilities on every call.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(bridge.IsWiFiConnect());
        assertTrue(bridge.IsVPN());
        assertEquals("WIFI", bridge.GetNetworkType());
        // With only INTERNET and the transports set, the bridge reports the network as metered.
        assertFalse(bridge.IsNotMetered());
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // VALIDATED alone does not change that answer.
        assertFalse(bridge.IsNotMetered());
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // Only once NOT_METERED is present does IsNotMetered turn true.
        assertTrue(bridge.IsNotMetered());
        // With no active network info, the cellular type is reported as "NONE".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NONE", bridge.GetCellularType());
    }

    @Test
    public void logLinesReachTheGameAtTheServersLevel() throws Exception {
        // The backend is started here so its log settings are in place before the SDK reads them
        // at init.
        backend = BackendStandIn.start();
        // With reportLevel 3, the error below reaches the game and the warning does not.
        backend.settings.put("marsLogReport", new JSONObject()
                .put("log_report_enabled", true).put("crash_report_enabled", true).put("reportLevel", 3));
        startAndLogIn();
        ExampleHostActivity.messages.clear();
        UjLog.LogWarn("a warning");
        UjLog.LogErr("an error");
        // The event carries 3 and the line with the SDK's "[MARS] " prefix.
        assertEquals("MarsLogReporterBirdge.doEventLogReportResult [3, [[MARS] an error]]",
                ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventLogReportResult", 2000));
        // The warning, below the server's level, never reached the game.
        assertFalse(ExampleHostActivity.messages.toString().contains("a warning"));
        // After the threshold is raised to 4, a warning passes and its event carries 4.
        MarsLogReporterBirdge.getInstance().setLogReportThreshold(4);
        UjLog.LogWarn("a second warning");
        // Checked with no wait, so the game report is made during the LogWarn call itself.
        assertTrue(ExampleHostActivity.messages.contains(
                "MarsLogReporterBirdge.doEventLogReportResult [4, [[MARS] a second warning]]"));
        MarsLogReporterBirdge.getInstance().setLogReportEnabled(false);
        // Once reporting to the game is turned off, even an error stays out of the messages.
        UjLog.LogErr("not reported");
        assertFalse(ExampleHostActivity.messages.toString().contains("not reported"));
        // The extra true sends the line to the server even though reports to the game are now off.
        UjLog.LogErr("sent to the server", true);
        long end = System.currentTimeMillis() + 5000;
        // The send to the backend happens asynchronously, so the test polls the recorded logs for
        // up to 5 seconds.
        while (ServiceCommands.logs.isEmpty() && System.currentTimeMillis() < end) {
            ExampleHostActivity.waitFor("-", 50);
        }
        JSONObject sent = ServiceCommands.logs.get(0);
        assertEquals("sent to the server", sent.getString("l2s_log"));
        // The log is sent with the login session made in startAndLogIn.
        assertEquals(LoginMgr.Instance().GetLoginSession(), sent.getString("session"));
    }

    @Test
    public void anUncaughtExceptionIsReportedOnceAndHandedOn() throws Exception {
        backend = BackendStandIn.start();
        // Only crash reporting is switched on; log reporting keeps the backend's default.
        backend.settings.put("marsLogReport", new JSONObject().put("crash_report_enabled", true));
        start();
        // After start() the default handler is the one the SDK installed. It is called directly,
        // so no thread actually dies.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread worker = new Thread("worker");
        handler.uncaughtException(worker, new IllegalStateException("boom"));
        // A second exception comes through the same handler; the count below shows it produces no
        // second report.
        handler.uncaughtException(worker, new IllegalStateException("again"));
        String report = ExampleHostActivity.waitFor("MarsLogReporterBirdge.doEventCrashReportResult", 2000);
        // The report opens with the thread name given to the handler and carries the first
        // exception's message.
        assertTrue(report, report.startsWith("MarsLogReporterBirdge.doEventCrashReportResult [3, [FATAL EXCEPTION: worker"));
        assertTrue(report.contains("IllegalStateException: boom"));
        // Exactly one crash report arrives for the two exceptions.
        assertEquals(1, ExampleHostActivity.messages.stream().filter(m -> m.contains("CrashReport")).count());
    }

    /** Plays the user's part in the permission request the SDK started: grants, or denies (asking again later or not). */
    private void answerPermission(int result, boolean askAgain) throws Exception {
        // The SDK starts PermissionProxyActivity for a result from the host. Taking the next
        // started activity both checks and consumes that request.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PermissionProxyActivity.class.getName(), request.getComponent().getClassName());
        // Building the proxy with the SDK's intent and running setup makes it issue the real
        // permission request, which the shadow records.
        PermissionProxyActivity proxy = Robolectric.buildActivity(PermissionProxyActivity.class, request).setup().get();
        String[] permissions = shadowOf(proxy).getLastRequestedPermission().requestedPermissions;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting only on PERMISSION_GRANTED means a later CheckPermission sees the
            // permissions as held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        }
        for (String permission : permissions) {
            // The rationale flag tells the SDK whether the user can be asked again. The tests show
            // that a denial with true is reported as a cancel and a denial with false as a denial.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, result);
        // The answer is delivered straight to the proxy, as the system would deliver it.
        proxy.onRequestPermissionsResult(1, permissions, results);
        // The proxy finishes as soon as it has an answer, so no request stays open for the next
        // one.
        assertTrue(proxy.isFinishing());
        // Runs the callbacks posted to the main looper, so the game's callback messages are
        // recorded before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationsAreScheduledPostedAndCancelled() throws Exception {
        start();
        NotificationBridge bridge = NotificationBridge.getInstance();
        // The group is created before the channel, because the channel names it as its group, as
        // the assert on getGroup shows.
        bridge.createChannelGroup("events", "Events", "Event news");
        bridge.createChannel("daily", "Daily", NotificationManager.IMPORTANCE_DEFAULT, "events");
        assertEquals("[daily]", Arrays.toString(bridge.getAllChannel()));
        assertEquals("[events]", Arrays.toString(bridge.getAllGroup()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("events", manager.getNotificationChannel("daily").getGroup());
        // One minute ahead, so the alarms are only scheduled; they are fired by hand below.
        long at = System.currentTimeMillis() + 60000;
        bridge.registerNotify("daily", 7, "Reward", "Your reward is ready", "", at);
        bridge.registerNotifyWithImage("", 8, "Picture", "With a picture", "", at, png());
        // Registered with an empty channel id; the notification is posted on UJMSDK_CHANNEL, as
        // checked below.
        bridge.registerBannerNotify("", 9, "", at, png(), new byte[0], new byte[0]);
        // The picture is served by the backend, so the URL below resolves to these bytes.
        ServiceCommands.files.put("dss/pictures/event.png", png());
        bridge.registerNotifyWithURL("", 10, "Event", "With a downloaded picture", "", at, backend.url() + "dss/download/dss/pictures/event.png");
        bridge.registerNotify("daily", 11, "Later", "Cancelled", "", at);
        // Cancelling before the alarm fires removes its alarm, so notification 11 is never posted.
        bridge.cancelNotify(11);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Five were registered and one was cancelled, leaving four: ids 7, 8, 9 and 10.
        assertEquals(4, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(at, alarm.getTriggerAtMs());
            // Sending each alarm's PendingIntent plays the alarm firing and makes the SDK post the
            // notification.
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Reward", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your reward is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("daily", posted.getChannelId());
        // The small icon is the drawable named ic_msdk_notification in the app's own resources.
        assertEquals(host.getResources().getIdentifier("ic_msdk_notification", "drawable", host.getPackageName()),
                posted.getSmallIcon().getResId());
        assertNotNull(shadowOf(manager).getNotification(8).extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(shadowOf(manager).getNotification(9).contentView);
        assertEquals("UJMSDK_CHANNEL", shadowOf(manager).getNotification(9).getChannelId());
        long end = System.currentTimeMillis() + 5000;
        // Notification 10 is posted only after its picture is downloaded, so the test polls for it
        // for up to 5 seconds.
        while (shadowOf(manager).getNotification(10) == null && System.currentTimeMillis() < end) {
            ExampleHostActivity.waitFor("-", 50);
        }
        assertEquals("Event", shadowOf(manager).getNotification(10).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shadowOf(manager).getNotification(10).extras.get(Notification.EXTRA_PICTURE));
        assertNull(shadowOf(manager).getNotification(11));
        bridge.cancelAllNotify();
        // cancelAllNotify leaves no scheduled alarms.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void notificationPermissionAnswersEachCallbackOnce() throws Exception {
        start();
        NotificationBridge bridge = NotificationBridge.getInstance();
        bridge.getNotificationPermission(false);
        // A denial with ask-again true is reported as OnNotificationPermissionCancel.
        answerPermission(PackageManager.PERMISSION_DENIED, true);
        bridge.getNotificationPermission(false);
        // A denial with ask-again false is reported as OnNotificationPermissionDenied.
        answerPermission(PackageManager.PERMISSION_DENIED, false);
        bridge.getNotificationPermission(false);
        // The grant gives OnNotificationPermissionAllow, and notifications then count as enabled.
        answerPermission(PackageManager.PERMISSION_GRANTED, false);
        assertTrue(bridge.areNotificationsEnabled());
        // Exactly one callback per request, in the order of the requests.
        assertEquals(Arrays.asList("NotificationBridge.OnNotificationPermissionCancel null",
                        "NotificationBridge.OnNotificationPermissionDenied null",
                        "NotificationBridge.OnNotificationPermissionAllow null"),
                ExampleHostActivity.messages.stream().filter(m -> m.startsWith("NotificationBridge")).collect(Collectors.toList()));
    }

    private static byte[] png() {
        // A small 4 x 4 bitmap keeps the payload short. PNG ignores the quality argument of 100,
        // so the bytes come out the same for the same bitmap.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void additionalProtocolsReachTheBackendAndEachReplyTheGame() throws Exception {
        startAndLogIn();
        // The handler for protocol 4242 replies with 4243, status "0" and the request's data
        // echoed back, so each reply shows what the SDK sent.
        backend.register(4242, (request, reply) -> reply.add(4243, "0").put("data", request.getString("data")));
        MarsPlatform.AdditionalMarsProtocol(4242, new String[] {"mars"});
        MarsPlatform.AdditionalGameProtocol(4242, new String[] {"game"});
        // Each argument array reaches the backend joined with commas and a trailing comma:
        // {"alpha", "beta"} becomes "alpha,beta,".
        MarsPlatform.AdditionalApiProtocol(4242, new String[] {"alpha", "beta"});
        // One reply is expected for each of the three calls, each passed to the game in the
        // additional-protocol event.
        for (String data : new String[] {"mars,", "game,", "alpha,beta,"}) {
            assertNotNull(data, ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessDelegateAdditionalProtocol [[{\"reply\":4243,\"status\":\"0\",\"data\":\"" + data + "\"}]]", 10000));
        }
    }

    @Test
    public void characterIsSetOnTheServerAndReadBack() throws Exception {
        startAndLogIn();
        PlayerCharactorBridge bridge = PlayerCharactorBridge.getInstance();
        // The call returns 0 right away; the server's result comes later as an event.
        assertEquals(0, bridge.setCharacterData("c-7", "Hero", "s-2"));
        assertEquals("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult [0, []]",
                ExampleHostActivity.waitFor("PlayerCharactorBridge.doEventPlayerCharacterDataSetResult", 10000));
        // The backend stores the character as server/id/name under the login session.
        assertEquals("s-2/c-7/Hero", ServiceCommands.characters.get(LoginMgr.Instance().GetLoginSession()));
        assertTrue(bridge.IsSet());
        assertEquals("c-7", bridge.GetCharacterId());
        assertEquals("Hero", bridge.GetCharacterName());
        assertEquals("s-2", bridge.GetServerId());
        // The same id, name and server are not new; changing only the id to c-8 is.
        assertFalse(bridge.isNewCharacter("c-7", "Hero", "s-2"));
        assertTrue(bridge.isNewCharacter("c-8", "Hero", "s-2"));
        // An empty name is refused with 67026.
        assertEquals(67026, bridge.setCharacterData("c-8", "", "s-2"));
    }

    @Test
    public void giftCodesAreQueriedAndRedeemed() throws Exception {
        startAndLogIn();
        MarsGiftCodeBridge gifts = MarsGiftCodeBridge.getInstance();
        // Clears the character, so the redeem and the query below are refused with 67026, the same
        // code the character bridge gives for an empty name.
        PlayerCharactor.getInstance().reset();
        assertEquals(67026, gifts.redeemGiftCode("SPRING"));
        assertEquals(67026, gifts.QueryGifts());
        setCharacter("c-1", "Hero", "s-1");
        // Once a character is set, the query returns 0 and its result arrives as an event.
        assertEquals(0, gifts.QueryGifts());
        assertEquals("MarsGiftCodeBridge.doEventQueryGiftsResult [0, [0, 0]]",
                ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventQueryGiftsResult", 10000));
        // An empty code is refused at once with 61009.
        assertEquals(61009, gifts.redeemGiftCode(""));
        // The backend hands out this token for SPRING.
        ServiceCommands.giftCodes.put("SPRING", "gift-token-1");
        // The earlier query may have left a cooldown, so the redeem is retried until it is not
        // refused.
        redeemWhenReady("SPRING");
        assertEquals("MarsGiftCodeBridge.doEventRedeemCodeResult [0, [0, gift-token-1]]",
                ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult [0", 10000));
        // A successful redeem is followed by a new-gift event.
        assertNotNull(ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventNewGiftIsComing [[1]]", 1000));
        // Redeeming the same code a second time gives 61004.
        redeemWhenReady("SPRING");
        assertNotNull(ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult [61004, [61004, ]]", 10000));

        // A query the server fails to answer still reaches the game, with 41007.
        backend.register(61, (request, reply) -> {
            // Handler 61 is replaced by one that throws, so the query gets no answer from the
            // server.
            throw new org.json.JSONException("down");
        });
        // The call itself still returns 0; the failure reaches the game only in the event, as
        // 41007.
        assertEquals(0, gifts.QueryGifts());
        assertEquals("MarsGiftCodeBridge.doEventQueryGiftsResult [41007, [41007, 0]]",
                ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventQueryGiftsResult [41007", 10000));
    }

    @Test
    public void aRedeemDuringTheCooldownIsRefused() throws Exception {
        backend = BackendStandIn.start();
        // A 4000 ms cooldown is set before start, so it applies from the first redeem.
        backend.settings.put("gift_code_config", new JSONObject().put("coolDownMs", 4000));
        startAndLogIn();
        setCharacter("c-1", "Hero", "s-1");
        MarsGiftCodeBridge gifts = MarsGiftCodeBridge.getInstance();
        // An unknown code goes through to the server and comes back as 61009.
        redeemWhenReady("UNKNOWN");
        assertNotNull(ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult [61009", 10000));
        // A second redeem inside the cooldown returns 61007 at once.
        assertEquals(61007, gifts.redeemGiftCode("UNKNOWN"));
        // Checked with no wait, so the refusal event is recorded during the call itself.
        assertTrue(ExampleHostActivity.messages.contains("MarsGiftCodeBridge.doEventRedeemCodeResult [61007, [61007]]"));
        ExampleHostActivity.messages.clear();
        // Once the cooldown has passed, the same unknown code reaches the server again and gives
        // 61009 again.
        redeemWhenReady("UNKNOWN");
        assertNotNull(ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult [61009", 10000));
    }

    @Test
    public void theGiftPanelRedeemsWhatIsTyped() throws Exception {
        startAndLogIn();
        setCharacter("c-3", "Mage", "s-1");
        ServiceCommands.giftCodes.put("PANEL", "gift-token-2");
        assertEquals(0, MarsGiftCodeBridge.getInstance().OpenGiftCodePanel());
        // Runs the posted work that shows the panel before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        AccountDialogHost dialogs = AccountDialogHost.getInstance();
        // The gift panel is frame 129 of the account dialog host.
        assertEquals(129, dialogs.getCurrentFrameID());
        assertTrue(dialogs.isShowing());
        Dialog dialog = dialogs.getDialog();
        // Views are found by resource name, since the host package's R ids are looked up at
        // runtime.
        TextView input = dialog.findViewById(host.getResources().getIdentifier("inputGiftCode", "id", host.getPackageName()));
        input.setText("PANEL");
        View send = dialog.findViewById(host.getResources().getIdentifier("btnSend", "id", host.getPackageName()));
        // Clicking send goes through the same cooldown and throttle as a direct redeem, so the
        // click is repeated until it is not refused.
        redeemWhenReady(() -> send.performClick());
        assertEquals("MarsGiftCodeBridge.doEventRedeemCodeResult [0, [0, gift-token-2]]",
                ExampleHostActivity.waitFor("MarsGiftCodeBridge.doEventRedeemCodeResult", 10000));
        // The overload that takes server, character and name opens the same frame.
        assertEquals(0, MarsGiftCodeBridge.getInstance().OpenGiftCodePanel("s-9", "c-9", "Rogue"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(129, dialogs.getCurrentFrameID());
    }

    @Test
    public void imagesAreUploadedAndServedBackByTheirKey() throws Exception {
        startAndLogIn();
        byte[] avatar = png();
        MarsPlatform.UploadPersonalImage("p-1", "topic", "avatar", avatar);
        String personal = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessImagePersonalUpload", 10000);
        // A successful upload reports 1 and the key under which the backend stored the image.
        assertTrue(personal, personal.startsWith("MarsPlatform.doMsgProcessImagePersonalUploadSuccess [[1, dss/"));
        // The key runs from "dss/" up to the closing "]]". For example, "...[[1, dss/a/b]]" gives
        // "dss/a/b".
        String key = personal.substring(personal.indexOf("dss/"), personal.length() - 2);
        // The key's last part is made from the given id, the player ID, the topic and the name,
        // joined with underscores.
        assertTrue(key.endsWith("/p-1_" + LoginMgr.Instance().GetPlayerID() + "_topic_avatar"));
        assertArrayEquals(avatar, download(key));

        // 300 * 1024 + 1 = 307201 bytes, one byte over the limit. The upload is refused with [[0,
        // 10]] within a second.
        MarsPlatform.UploadPersonalImage("p-1", "topic", "big", new byte[300 * 1024 + 1]);
        assertEquals("MarsPlatform.doMsgProcessImagePersonalUploadFail [[0, 10]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessImagePersonalUploadFail", 1000));

        byte[] thumbnail = new byte[] {1, 2, 3};
        MarsPlatform.UploadMessageImage(avatar, thumbnail);
        String message = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessImageMessageUpload", 10000);
        assertTrue(message, message.startsWith("MarsPlatform.doMsgProcessImageMessageUploadSuccess [[1, dss/"));
        // The text between "[[" and "]]" is split on ", ". keys[0] is the status 1, keys[1] the
        // image's key and keys[2] the thumbnail's key.
        String[] keys = message.substring(message.indexOf("[[") + 2, message.length() - 2).split(", ");
        assertArrayEquals(avatar, download(keys[1]));
        assertArrayEquals(thumbnail, download(keys[2]));
    }

    @Test
    public void imageUploadsThatFailReportTheFailure() throws Exception {
        backend = BackendStandIn.start();
        // The upload URLs are changed before start. Message images are sent to a download path for
        // a file the backend lacks, and personal images to a local port the test expects no server
        // on.
        backend.settings.getJSONObject("dssSettings")
                .put("message_image_uploadURL", backend.url() + "dss/download/none")
                .put("personal_image_uploadURL", "http://127.0.0.1:1/");
        startAndLogIn();
        MarsPlatform.UploadMessageImage(png(), new byte[] {1, 2, 3});
        // The backend's 404 is passed to the game as the failure code.
        assertEquals("MarsPlatform.doMsgProcessImageMessageUploadFail [[0, 404]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessImageMessageUpload", 10000));
        MarsPlatform.UploadPersonalImage("p-1", "topic", "avatar", png());
        // When no HTTP status exists, the failure is reported as -100.
        assertEquals("MarsPlatform.doMsgProcessImagePersonalUploadFail [[0, -100]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessImagePersonalUpload", 10000));
    }

    /** What the backend serves for a download key, as a client fetching it gets it. */
    private byte[] download(String key) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(backend.url() + "dss/download/" + key).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (java.io.InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The microphone's part: what MediaRecorder would have written to the recording file. */
    private static byte[] speak(String words) throws Exception {
        // The bytes are returned so that uploads and downloaded copies can be compared to exactly
        // what was written.
        byte[] voice = words.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // currentVoicePath is set when a recording starts, so this must be called after the start
        // call and before the stop.
        java.nio.file.Files.write(new java.io.File(VoiceRecorder.Instance().currentVoicePath).toPath(), voice);
        return voice;
    }

    /** The speaker's part: the clip at this path plays for a second. */
    private static void playable(java.io.File clip) {
        // Robolectric's MediaPlayer shadow plays only clips it has info for: here a 1000 ms clip
        // that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void voiceIsRecordedUploadedDownloadedAndPlayed() throws Exception {
        startAndLogIn();
        MarsPlatform.SetVolume(7);
        assertEquals(7, MarsPlatform.GetVolume());
        // 15 is the device's maximum for the stream the SDK controls.
        assertEquals(15, MarsPlatform.GetMAXVolume());

        // The first recording asks for the microphone: the SDK's dialog, then the system's request.
        MarsPlatform.RecordStart_SyncLock(true);
        // Idling shows the SDK's own explanation dialog first.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the system's permission request is started through the proxy.
        shadowOf(Looper.getMainLooper()).idle();
        answerPermission(PackageManager.PERMISSION_GRANTED, false);
        // Written after the start call, because the start sets the path the bytes are written to.
        byte[] voice = speak("hello");
        // Stopping a plain recording uploads it as a voice message.
        MarsPlatform.RecordStop_SyncLock();
        String uploaded = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoiceMessageUpload", 10000);
        assertTrue(uploaded, uploaded.startsWith("MarsPlatform.doMsgProcessVoiceMessageUploadSuccess [[1, dss/"));
        String key = uploaded.substring(uploaded.indexOf("dss/"), uploaded.length() - 2);
        // The backend received exactly the recorded bytes.
        assertArrayEquals(voice, ServiceCommands.files.get(key));

        // Played from the copy kept on the device.
        java.io.File local = new java.io.File(host.getExternalFilesDir("DSS"), key.substring(key.lastIndexOf('/') + 1));
        assertArrayEquals(voice, java.nio.file.Files.readAllBytes(local.toPath()));
        // Registered before the play call, so the shadow can prepare the clip.
        playable(local);
        MarsPlatform.DownloadAndPlayFile(key);
        // Lets the player prepare and start before IsPlayingFile is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MarsPlatform.IsPlayingFile(key));
        // Moving the clock 2 seconds, past the clip's 1 second, lets playback complete.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("MarsPlatform.doMsgProcessVoicePlayComplete [[" + key + "]]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoicePlay", 1000));

        // Downloaded again by its key when the device no longer has it.
        ExampleHostActivity.messages.clear();
        // With the local copy gone, the play call must fetch the file from the backend by its key.
        assertTrue(local.delete());
        MarsPlatform.DownloadAndPlayFile(key);
        // The download runs in real time while the clip plays on the looper's clock, so both are
        // advanced together.
        assertEquals("MarsPlatform.doMsgProcessVoicePlayComplete [[" + key + "]]",
                waitWhilePlaying("MarsPlatform.doMsgProcessVoicePlay"));
        // The downloaded file is saved back where the local copy was.
        assertArrayEquals(voice, java.nio.file.Files.readAllBytes(local.toPath()));

        // A personal voice, kept until the game uploads it; one recording cancelled.
        ExampleHostActivity.messages.clear();
        // The 2 passed here comes back in the personal upload's success message as its second
        // value.
        MarsPlatform.RecordPersonalVoiceStart_SyncLock("p-1", "intro", 2, false);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] personal = speak("about me");
        MarsPlatform.RecordStop_SyncLock();
        // A personal recording is not uploaded on stop; only its completion is reported.
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoiceRecordComplete", 1000));
        java.io.File temporary = new java.io.File(VoiceRecorder.Instance().currentVoicePath);
        playable(temporary);
        MarsPlatform.PlayTemporaryVoice();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the temporary voice early still reports a play completion, with the file's
        // name.
        MarsPlatform.StopTemporaryVoice();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoicePlayComplete [[" + temporary.getName() + "]]", 1000));
        // The kept recording is uploaded only now.
        MarsPlatform.UploadTemporaryVoice();
        String personalUpload = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoicePersonalUpload", 10000);
        assertTrue(personalUpload, personalUpload.startsWith("MarsPlatform.doMsgProcessVoicePersonalUploadSuccess [[1, 2, dss/"));
        String personalKey = personalUpload.substring(personalUpload.indexOf("dss/"), personalUpload.length() - 2);
        assertArrayEquals(personal, ServiceCommands.files.get(personalKey));

        MarsPlatform.RecordStart_SyncLock(true);
        shadowOf(Looper.getMainLooper()).idle();
        speak("never mind");
        java.io.File cancelled = new java.io.File(VoiceRecorder.Instance().currentVoicePath);
        // Cancelling deletes the recording's file.
        MarsPlatform.RecordCancel_SyncLock();
        assertFalse(cancelled.exists());
        // The false argument is the opposite of the true passed to the earlier starts.
        MarsPlatform.RecordStart_SyncLock(false);
        shadowOf(Looper.getMainLooper()).idle();
        speak("not this one");
        java.io.File givenUp = new java.io.File(VoiceRecorder.Instance().currentVoicePath);
        MarsPlatform.RecordStop_SyncLock();
        // A clip the player can't open: an error, then the end of play.
        ExampleHostActivity.messages.clear();
        // The shadow throws an IOException for this path, so the clip cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(givenUp.getPath()), new java.io.IOException());
        // An error event and then a completion are both expected, in that order.
        MarsPlatform.PlayTemporaryVoice();
        assertNotNull(ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoicePlayComplete", 1000));
        assertEquals(Arrays.asList("MarsPlatform.doMsgProcessVoicePlayError [[" + givenUp.getName() + ", what=1, extra=-1004]]",
                        "MarsPlatform.doMsgProcessVoicePlayComplete [[" + givenUp.getName() + "]]"),
                ExampleHostActivity.messages.stream().filter(m -> m.contains("VoicePlay")).collect(Collectors.toList()));
        // Given up before its upload starts: the upload fails, and the player isn't sent to log in again.
        MarsPlatform.UploadTemporaryVoice();
        // Giving up at once deletes the file before the upload reads it.
        MarsPlatform.GiveUpTemporaryVoice();
        assertFalse(givenUp.exists());
        // The upload of the given-up file is reported as a voice-message upload failure with -100.
        String failed = ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessVoiceMessageUpload", 10000);
        // This failure does not make the SDK ask for a new login.
        assertFalse(ExampleHostActivity.messages.toString().contains("NeedRelogin"));
        assertEquals("MarsPlatform.doMsgProcessVoiceMessageUploadFail [[0, -100]]", failed);
    }

    /** Runs the device's clock on (the clip plays) until a message starting with the prefix arrives. */
    private static String waitWhilePlaying(String prefix) throws Exception {
        // The deadline is in real time, 10 seconds, while the looper's clock moves 200 ms per
        // round.
        long end = System.currentTimeMillis() + 10000;
        String message;
        // Each round waits 50 ms of real time for the message and then advances the main looper
        // 200 ms. Network work and playback both progress that way.
        while ((message = ExampleHostActivity.waitFor(prefix, 50)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        // Null if nothing arrived in time, so the caller's assert shows the missing message.
        return message;
    }

    /** The activity the SDK started to select a photo, as the system starts it. */
    private SelectPhotoFromGalleryOrCameraActivity photoActivity() {
        // The SDK posts the start of its activity, so the looper is run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SelectPhotoFromGalleryOrCameraActivity.class.getName(), started.getComponent().getClassName());
        // Running setup on the built activity takes it through the lifecycle steps in which it
        // starts the picker or camera.
        return Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, started).setup().get();
    }

    @Test
    public void permissionsAreRequestedCheckedAndAnsweredOnce() throws Exception {
        start();
        PermissionManager permissions = PermissionManager.Instance();
        // printer makes a callback object whose calls are recorded as messages named after the
        // interface's owner and method, such as PermissionManager.OnDenied.
        PermissionManager.PermissionRequestCallbacks game = ExampleHostActivity.printer(PermissionManager.PermissionRequestCallbacks.class);
        String microphone = android.Manifest.permission.RECORD_AUDIO;
        assertFalse(permissions.CheckPermission(microphone));

        permissions.RequestPermission(microphone, game);
        // A denial with no ask-again gives OnDenied.
        answerPermission(PackageManager.PERMISSION_DENIED, false);
        permissions.RequestPermissions(new String[] {microphone}, game);
        // A denial that may be asked again gives OnCancel.
        answerPermission(PackageManager.PERMISSION_DENIED, true);
        permissions.RequestPermissionByDialog(microphone, "The microphone records voice messages.", game);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermission(PackageManager.PERMISSION_GRANTED, false);
        assertTrue(permissions.CheckPermissions(new String[] {microphone}));
        // A permission already held is confirmed with no proxy activity; idling delivers that
        // OnConfirm.
        permissions.RequestPermission(microphone, game);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one callback per request, in the order of the requests.
        assertEquals(Arrays.asList("PermissionManager.OnDenied [[android.permission.RECORD_AUDIO]]",
                        "PermissionManager.OnCancel [[android.permission.RECORD_AUDIO]]",
                        "PermissionManager.OnConfirm [[android.permission.RECORD_AUDIO]]",
                        "PermissionManager.OnConfirm [[android.permission.RECORD_AUDIO]]"),
                ExampleHostActivity.messages.stream().filter(m -> m.startsWith("PermissionManager.")).collect(Collectors.toList()));

        permissions.OpenPermissionSetting();
        // The settings screen is started for a result, with the app's own package in the data URI.
        Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + host.getPackageName(), settings.getDataString());
    }

    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is set to one color, so the picture's content does not depend on
        // uninitialised memory.
        bitmap.eraseColor(0xFF2E7D32);
        return bitmap;
    }

    @Test
    public void photosAreSelectedFromTheGalleryAndTheCamera() throws Exception {
        start();
        SelectPhotoPlatform photos = SelectPhotoPlatform.Instance();
        PackageManager packages = host.getPackageManager();
        // No camera feature is reported until the test declares one.
        assertFalse(photos.HasCamera());
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A newly created bridge sees the feature just set, so the check reads it at call time.
        assertTrue(new SelectPhotoBridge().HasCamera());

        // Gallery: the picker answers with a picture of 6 x 4.
        photos.SelectPhotoFromGallery(0.8f);
        SelectPhotoFromGalleryOrCameraActivity gallery = photoActivity();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The gallery is opened with the photo picker's PICK_IMAGES action.
        assertEquals("android.provider.action.PICK_IMAGES", pick.getAction());
        java.io.File picked = new java.io.File(host.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            picture(6, 4).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker returns a file URI for a 6 x 4 PNG written to the cache directory.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(gallery.isFinishing());
        String selected = ExampleHostActivity.waitFor("SelectPhotoPlatform.", 1000);
        // The success event carries the picture as a printed list of signed bytes; the assertion
        // pins its first four.
        assertTrue(selected, selected.startsWith("SelectPhotoPlatform.doEventSucceeded [[-119, 80, 78, 71"));

        // No camera app: reported as such.
        ExampleHostActivity.messages.clear();
        // Nothing yet handles the capture intent, so the activity finishes and the missing camera
        // app is reported.
        new SelectPhotoBridge().SelectPhotoFromCamera(1f);
        assertTrue(photoActivity().isFinishing());
        assertEquals("SelectPhotoPlatform.doEventNotFoundCameraApp null", ExampleHostActivity.waitFor("SelectPhotoPlatform.", 1000));

        // Camera: the camera app writes its picture where the SDK asked.
        ExampleHostActivity.messages.clear();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        // Declaring an activity that handles ACTION_IMAGE_CAPTURE makes the SDK send the request
        // to it.
        shadowOf(packages).addResolveInfoForIntent(capture, cameraApp);
        photos.SelectPhotoFromCamera(1f);
        SelectPhotoFromGalleryOrCameraActivity camera = photoActivity();
        Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The SDK passes the camera a content URI from its file provider as the place to write the
        // picture.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pribevan.tcsmeng.fileprovider", output.getAuthority());
        // The file behind that URI is the one the SDK created in this external files directory; it
        // is taken as the first entry and overwritten with a 3 x 5 PNG.
        java.io.File photoFile = java.util.Objects.requireNonNull(
                host.getExternalFilesDir("vnd.android.cursor.dir/image").listFiles())[0];
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photoFile)) {
            picture(3, 5).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera's result comes with no data intent; the SDK reads the file it supplied.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(ExampleHostActivity.waitFor("SelectPhotoPlatform.", 1000).startsWith("SelectPhotoPlatform.doEventSucceeded [["));
    }

    @Test
    public void aPhotoSelectionCancelledByTheUserIsReportedAsCancelled() throws Exception {
        start();
        SelectPhotoPlatform.Instance().SelectPhoto(0.5f);
        SelectPhotoFromGalleryOrCameraActivity gallery = photoActivity();
        // The picker's request is answered with RESULT_CANCELED.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
        assertEquals("SelectPhotoPlatform.doEventUserCancel null", ExampleHostActivity.waitFor("SelectPhotoPlatform.", 1000));
        // A cancel gives exactly one SelectPhotoPlatform event.
        assertEquals(1, ExampleHostActivity.messages.stream().filter(m -> m.startsWith("SelectPhotoPlatform.")).count());
    }

    /** The SDK starts its advertising-id helper afresh (as on the next start of the game). */
    private static void freshAdvertisingIdHelper() {
        // Without the reset, the helper would keep the id or availability it read before.
        AdvertisingIdHelper.getInstance().reset();
    }

    private static String advertisingIdWhenRead(String expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String id;
        // The id is read again every 50 ms for up to 5 seconds until it matches. The last value
        // read is returned, so a wrong id shows in the assert.
        while (!(id = MarsPlatform.GetAdvertisingId()).equals(expected) && System.currentTimeMillis() < end) {
            ExampleHostActivity.waitFor("-", 50);
        }
        return id;
    }

    @Test
    public void advertisingIdComesFromTheExtensionOrIsReportedUnavailable() throws Exception {
        start();
        // With no client installed, the extension is reported not available with 201.
        UjAdvertisingIdClient.uninstall();
        freshAdvertisingIdHelper();
        assertFalse(MarsPlatform.IsEnabledAdvertisingId());
        assertEquals("MarsPlatform.doMsgProcessExtensionNotAvailable [201, []]",
                ExampleHostActivity.waitFor("MarsPlatform.doMsgProcessExtensionNotAvailable", 1000));

        // The true makes IsEnabledAdvertisingId return true, and the false given at 706 makes it
        // return false.
        UjAdvertisingIdClient.install("aaid-1", true);
        freshAdvertisingIdHelper();
        assertEquals("aaid-1", advertisingIdWhenRead("aaid-1"));
        assertTrue(MarsPlatform.IsEnabledAdvertisingId());
        UjAdvertisingIdClient.install("aaid-2", false);
        // Without a fresh helper, ResetAdvertisingId is what makes the SDK read the new id.
        MarsPlatform.ResetAdvertisingId();
        assertEquals("aaid-2", advertisingIdWhenRead("aaid-2"));
        assertFalse(MarsPlatform.IsEnabledAdvertisingId());
        // Of all the reads in this test, only the first, made with no client installed, reported
        // the extension missing.
        assertEquals(1, ExampleHostActivity.messages.stream().filter(m -> m.contains("ExtensionNotAvailable")).count());

        // A message sent to extension 201 reaches the installed client as its name and arguments.
        MarsMain.Instance().SendExtensionPluginMessage("201", "ShowBanner", new String[] {"bottom"});
        assertEquals(Arrays.asList("ShowBanner [bottom]"), UjAdvertisingIdClient.messages);
        // Uninstalled so later tests start with no client.
        UjAdvertisingIdClient.uninstall();
    }

    @Test
    public void restartStartsTheLaunchIntentForANativeHost() throws Exception {
        start();
        // A launcher intent that resolves to the host activity lets the restart find the app's
        // launch activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.getPackageName());
        ResolveInfo launch = new ResolveInfo();
        launch.activityInfo = new ActivityInfo();
        launch.activityInfo.packageName = host.getPackageName();
        launch.activityInfo.name = ExampleHostActivity.class.getName();
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(launcher, launch);
        // The restart finishes the host at once; starting the launch intent and killing the
        // process follow, so the test polls for both.
        UjTools.RestartUnity();
        assertTrue(host.isFinishing());
        long end = System.currentTimeMillis() + 5000;
        Intent started;
        while (((started = shadowOf(host).peekNextStartedActivity()) == null || !ShadowProcess.wasKilled(android.os.Process.myPid()))
                && System.currentTimeMillis() < end) {
            ExampleHostActivity.waitFor("-", 50);
        }
        // The activity started again is the host found through the launcher intent.
        assertEquals(ExampleHostActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aDateAtNoonIsReadAsNoon() {
        // The tool takes months counting from 1 and GregorianCalendar from 0, so 1 there matches 0
        // here. The hour is given as 12 on both sides, so a result read on a twelve-hour clock
        // would be off by twelve hours.
        assertEquals(new java.util.GregorianCalendar(2026, 0, 2, 12, 30, 0).getTimeInMillis(), UjTools.DateTime(2026, 1, 2, 12, 30, 0));
    }

    @Test
    public void aScreenshotIsWrittenToThePictures() throws Exception {
        start();
        ShadowContentResolver resolver = shadowOf(host.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The next insert gets id 1, so the stream registered for that id receives whatever the
        // SDK writes.
        resolver.setNextDatabaseIdForInserts(1);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        // The screenshot is made from the main looper's work, so the looper is idled before the
        // insert is read.
        UjTools.Screenshot("p-1", false);
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // The saved image's display name starts with "Mars@".
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Mars@"));
        assertEquals("Pictures/ScreenShots/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] jpeg = written.toByteArray();
        // Checks that the stream starts with the two bytes a JPEG file begins with.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // A saved screenshot is shown through the file provider, with read access for the viewer.
        UjTools.ShowScreenshot(new java.io.File(host.getExternalFilesDir(null), "shot.jpg"));
        Intent view = shadowOf(host).getNextStartedActivity();
        // The saved file is shown through the file provider's content URI, with its name under
        // "images/".
        assertEquals("content://com.pribevan.tcsmeng.fileprovider/images/shot.jpg", view.getData().toString());
        // Without this flag the viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aScreenCaptureRefusedByTheUserIsReportedToItsCaller() throws Exception {
        start();
        ProjectionProxyActivity.ProjectionListener caller = ExampleHostActivity.printer(ProjectionProxyActivity.ProjectionListener.class);
        // start launches ProjectionProxyActivity from the given activity and hands it the
        // listener.
        ProjectionProxyActivity.start(host, caller);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProjectionProxyActivity.class.getName(), started.getComponent().getClassName());
        // Running setup makes the proxy ask the system for screen-capture consent.
        ProjectionProxyActivity projection = Robolectric.buildActivity(ProjectionProxyActivity.class, started).setup().get();
        Intent consent = shadowOf(projection).getNextStartedActivityForResult().intent;
        // The user's refusal comes back as RESULT_CANCELED, and the proxy finishes.
        shadowOf(projection).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(projection.isFinishing());
        // The caller is told exactly once, through onCancelled.
        assertEquals(Arrays.asList("ProjectionProxyActivity.onCancelled null"),
                ExampleHostActivity.messages.stream().filter(m -> m.startsWith("ProjectionProxyActivity.")).collect(Collectors.toList()));
    }
}
