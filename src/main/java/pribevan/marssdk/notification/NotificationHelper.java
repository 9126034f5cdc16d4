/*
 * Manages local notifications: it creates, lists and deletes channels and groups through the
 * system NotificationManager, and it schedules alarms that later send an AlarmReceiver broadcast
 * carrying the title, message, icon and optional image paths or a url. Each schedule method goes
 * through buildIntent, which records the id in a JSON history in PrefsStore and fills the extras,
 * and then through scheduleAlarm, which keys the alarm by notifyId. rescheduleHistory and
 * cancelNotification use that history and the same key to cancel alarms. Permission requests pass
 * through optional dialogs and PermissionManager, and each outcome is reduced to a code from "1"
 * to "4". That code is sent as message "17", "1", and invokeCallback routes it by reflection to
 * MsgProcessRequestPermissionResult, which forwards it to NotificationBridge.Callback.
 */
package pribevan.marssdk.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pribevan.mars.LocalNotification.AlarmReceiver;
import com.pribevan.mars.bridge.NotificationBridge;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import pribevan.marssdk.storage.PrefsStore;

public class NotificationHelper {
    /**
     * Created lazily by getInstance without locking, so the first call should come from one
     * thread.
     */
    private static NotificationHelper instance;
    /**
     * The manager is read when the instance is built, so MarsMain must already hold a context
     * before the first getInstance call.
     */
    private final NotificationManager notificationManager = (NotificationManager) MarsMain.Instance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Maps a message id to a public method of this class that takes a String[], so invokeCallback
     * can dispatch by id; "1" is the only entry and is filled in by the constructor.
     */
    private Map<String, Method> callbacks = Collections.synchronizedMap(new HashMap<>());

    public NotificationHelper() {
        try {
            // getMethod finds only public methods, so MsgProcessRequestPermissionResult must stay
            // public and keep its String[] signature, or the lookup fails here and is only logged.
            this.callbacks.put("1", getClass().getMethod("MsgProcessRequestPermissionResult", String[].class));
        } catch (NoSuchMethodException e) {
            UjLog.printStackTrace(e);
        }
    }

    // Cancels every alarm recorded in the local notification history.
    public void rescheduleHistory() {
        // The history is a JSON array of notify ids, written by addToHistory; an empty string
        // means nothing was ever scheduled.
        String notificationHistory = PrefsStore.getInstance().getString("LocalNotificationHistory", "");
        if (notificationHistory.equals("")) {
            return;
        }
        ArrayList<Integer> notificationHistoryArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(notificationHistory);
            for (int i = 0; i < jsonArray.length(); i++) {
                notificationHistoryArrayList.add(Integer.valueOf(jsonArray.getInt(i)));
            }
        } catch (JSONException e) {
            // If the stored text is not a valid array, nothing is parsed and nothing is cancelled;
            // if a later element is not an int, the ids read before it are still cancelled.
            UjLog.LogWarn(e.getMessage());
        }
        // The history itself is left in storage, so ids stay recorded after their alarms are
        // cancelled.
        for (int i2 = 0; i2 < notificationHistoryArrayList.size(); i2++) {
            cancelNotification(notificationHistoryArrayList.get(i2).intValue());
        }
    }

    public boolean isPaused() {
        // areNotificationsPaused exists only from API 29, so older devices always report not
        // paused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        return this.notificationManager.areNotificationsPaused();
    }

    public boolean isTargetSdkAtLeast33() {
        // Checks the app's declared target SDK, not the device's SDK level.
        int targetSdkVersion = MarsMain.Instance().GetContext().getApplicationInfo().targetSdkVersion;
        return targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public String[] getChannelGroupIds() {
        // Returns an empty array when no groups exist; the order is whatever the manager returns.
        List<NotificationChannelGroup> groups = this.notificationManager.getNotificationChannelGroups();
        String[] returnArray = new String[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            returnArray[i] = groups.get(i).getId();
        }
        return returnArray;
    }

    public String[] getChannelIds() {
        List<NotificationChannel> channels = this.notificationManager.getNotificationChannels();
        String[] returnArray = new String[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            returnArray[i] = channels.get(i).getId();
        }
        return returnArray;
    }

    public boolean areEnabled() {
        return this.notificationManager.areNotificationsEnabled();
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void deleteChannelGroup(String channelGroupID) {
        this.notificationManager.deleteNotificationChannelGroup(channelGroupID);
    }

    public void deleteChannel(String channelID) {
        this.notificationManager.deleteNotificationChannel(channelID);
    }

    /**
     * Reads the stored array, appends notifyId only if it is absent and writes the whole array
     * back, so each id appears once. For example, "[3,7]" with id 9 becomes "[3,7,9]", and with id
     * 7 it stays "[3,7]".
     */
    private void addToHistory(int notifyId) {
        String notificationHistory = PrefsStore.getInstance().getString("LocalNotificationHistory", "");
        ArrayList<Integer> notificationHistoryArrayList = new ArrayList<>();
        if (!notificationHistory.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(notificationHistory);
                for (int i = 0; i < jsonArray.length(); i++) {
                    notificationHistoryArrayList.add(Integer.valueOf(jsonArray.getInt(i)));
                }
            } catch (JSONException e) {
                UjLog.LogWarn(e.getMessage());
            }
        }
        if (!notificationHistoryArrayList.contains(Integer.valueOf(notifyId))) {
            notificationHistoryArrayList.add(Integer.valueOf(notifyId));
        }
        JSONArray jsonArray2 = new JSONArray(notificationHistoryArrayList);
        PrefsStore.getInstance().setString("LocalNotificationHistory", jsonArray2.toString());
    }

    public void requestNotificationPermission(boolean beAsked) {
        // From API 31 with beAsked, an explanation dialog is shown first and only its positive
        // button goes on to the system request; on older devices beAsked is passed straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (beAsked) {
                // The dialog must be built on the UI thread, so the work is posted to the activity
                // and this method returns at once, before any result is known.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message_title = UjTools.GetStringResource("notification_alert_title");
                        String message_content = UjTools.GetStringResource("notification_permission_content");
                        UjMaterialAlertDialog.getInstance().createAlert(message_title, message_content, new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType button) {
                                if (button == UjMaterialAlertDialog.ButtonType.Positive) {
                                    NotificationHelper.this.requestPermission(true);
                                } else {
                                    // Any button other than positive, here the neutral cancel,
                                    // reports "4".
                                    NotificationHelper.this.reportPermissionResult("4");
                                }
                            }
                        });
                        UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
                        UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
                        UjMaterialAlertDialog.getInstance().show();
                    }
                });
                return;
            } else {
                requestPermission(false);
                return;
            }
        }
        requestPermission(beAsked);
    }

    /**
     * beAsked decides whether a denial also opens the dialog that points the user to the settings
     * screen.
     */
    private void requestPermission(final boolean beAsked) {
        PermissionManager.Instance().RequestPermission(Manifest.permission.POST_NOTIFICATIONS, new PermissionManager.PermissionRequestCallbacks() {
            @Override
            public void OnCancel(String[] permissionNames) {
                NotificationHelper.this.reportPermissionResult("2");
            }

            @Override
            public void OnDenied(String[] permissionNames) {
                if (beAsked) {
                    NotificationHelper.this.openNotificationSettingsDialog();
                }
                // "3" is reported even when the settings dialog is shown, so the listener hears of
                // the denial before the user picks a button in that dialog.
                NotificationHelper.this.reportPermissionResult("3");
            }

            @Override
            public void OnConfirm(String[] permissionNames) {
                NotificationHelper.this.reportPermissionResult("1");
            }
        });
    }

    private void reportPermissionResult(String result) {
        // The result reaches MsgProcessRequestPermissionResult only through MarsMain's message
        // dispatch under ids "17" and "1", which must match the key registered in callbacks.
        MarsMain.Instance().SendMessage("17", "1", new String[]{result});
    }

    private void openNotificationSettingsDialog() {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message_title = UjTools.GetStringResource("notification_alert_title");
                String message_content = UjTools.GetStringResource("notification_permission_denied_content");
                UjMaterialAlertDialog.getInstance().createAlert(message_title, message_content, new UjMaterialAlertDialog.AlertDialogEvent() {
                    @Override
                    public void onClickEvent(UjMaterialAlertDialog.ButtonType button) {
                        if (button == UjMaterialAlertDialog.ButtonType.Positive) {
                            // Opening settings reports nothing, so a later change made there is
                            // not sent back through this path.
                            PermissionManager.Instance().OpenPermissionSetting();
                        } else {
                            NotificationHelper.this.reportPermissionResult("4");
                        }
                    }
                });
                UjMaterialAlertDialog.getInstance().setPositiveButton(UjTools.GetStringResource("gotoPermissionSettingButton"));
                UjMaterialAlertDialog.getInstance().setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"));
                UjMaterialAlertDialog.getInstance().show();
            }
        });
    }

    public void createChannel(String channelID, String name, int importance, String channelGroup) {
        NotificationChannel channel = new NotificationChannel(channelID, name, importance);
        // An empty group string leaves the channel ungrouped.
        if (!channelGroup.equals("")) {
            channel.setGroup(channelGroup);
        }
        this.notificationManager.createNotificationChannel(channel);
    }

    public void createChannelGroup(String id, String name, String desc) {
        NotificationChannelGroup group = new NotificationChannelGroup(id, name);
        // Group descriptions are supported only from API 28, so on older devices desc is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            group.setDescription(desc);
        }
        this.notificationManager.createNotificationChannelGroup(group);
    }

    public String findGroupIdOfChannel(String channelId) {
        // getNotificationChannelGroup(String) needs API 28, so on older devices the lookup always
        // yields "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Returns the first group whose channels include channelId, and "" when no group
            // contains it.
            for (String groupId : getChannelGroupIds()) {
                NotificationChannelGroup group = this.notificationManager.getNotificationChannelGroup(groupId);
                List<NotificationChannel> channels = group.getChannels();
                for (NotificationChannel channel : channels) {
                    if (channel.getId().equals(channelId)) {
                        return groupId;
                    }
                }
            }
            return "";
        }
        return "";
    }

    public void scheduleNotification(String channelID, int notifyId, String title, String msg, String iconName, long triggerAtMillis) {
        Intent intent = buildIntent(channelID, notifyId, title, msg, iconName);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    public void scheduleNotificationWithImage(String channelID, int notifyId, String title, String msg, String iconName, long triggerAtMillis, byte[] image) {
        String imagePath = "";
        // An empty array writes no file, and imagePath is still added to the intent as "".
        if (image.length > 0) {
            // JPEG data starts with the bytes 0xFF 0xD8
            boolean isJpg = image[0] == -1 && image[1] == -40;
            File outputDir = MarsMain.Instance().GetContext().getFilesDir();
            // The file name joins notifyId and the current time, for example id 5 at time 123
            // gives "5123.png", so each call writes a new file instead of replacing an older one.
            File outputFile = new File(outputDir, String.format(Locale.TAIWAN, "%d%s.%s", Integer.valueOf(notifyId), String.valueOf(System.currentTimeMillis()), isJpg ? "jpg" : "png"));
            UjLog.LogErr(outputFile.getAbsolutePath());
            try (FileOutputStream os = new FileOutputStream(outputFile)) {
                os.write(image);
                os.close();
                imagePath = outputFile.getAbsolutePath();
            } catch (IOException e) {
                // A write failure is rethrown unchecked, so the alarm is not scheduled;
                // buildIntent comes after the write, so the id is not added to the history either.
                throw new RuntimeException(e);
            }
        }
        Intent intent = buildIntent(channelID, notifyId, title, msg, iconName);
        intent.putExtra("imagePath", imagePath);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    public void scheduleNotificationWithUrl(String channelID, int notifyId, String title, String msg, String iconName, long triggerAtMillis, String url) {
        Intent intent = buildIntent(channelID, notifyId, title, msg, iconName);
        intent.putExtra("url", url);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    /**
     * Unlike the other schedule methods, this one returns silently and schedules nothing when
     * MarsMain has no context.
     */
    public void scheduleBannerNotification(String channelID, int notifyId, String iconName, long triggerAtMillis, byte[] banner, byte[] bannerBig, byte[] bannerHeadsUp) {
        Context context = MarsMain.Instance().GetContext();
        if (context == null) {
            return;
        }
        String bannerImagePath = "";
        if (banner.length > 0) {
            boolean isJpg = banner[0] == -1 && banner[1] == -40;
            // Banner file names depend only on notifyId, for example banner4.png, banner4Big.png
            // and banner4HeadsUp.jpg for id 4, so rescheduling the same id overwrites earlier
            // images.
            File outputFile = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%d.%s", Integer.valueOf(notifyId), isJpg ? "jpg" : "png"));
            try (FileOutputStream os = new FileOutputStream(outputFile)) {
                os.write(banner);
                os.close();
                bannerImagePath = outputFile.getAbsolutePath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        String bannerBigImagePath = "";
        if (bannerBig.length > 0) {
            boolean isJpg2 = bannerBig[0] == -1 && bannerBig[1] == -40;
            File outputFile2 = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%dBig.%s", Integer.valueOf(notifyId), isJpg2 ? "jpg" : "png"));
            try (FileOutputStream os2 = new FileOutputStream(outputFile2)) {
                os2.write(bannerBig);
                os2.close();
                bannerBigImagePath = outputFile2.getAbsolutePath();
            } catch (IOException e2) {
                throw new RuntimeException(e2);
            }
        }
        String bannerHeadsUpImagePath = "";
        if (bannerHeadsUp.length > 0) {
            boolean isJpg3 = bannerHeadsUp[0] == -1 && bannerHeadsUp[1] == -40;
            File outputFile3 = new File(context.getFilesDir(), String.format(Locale.TAIWAN, "banner%dHeadsUp.%s", Integer.valueOf(notifyId), isJpg3 ? "jpg" : "png"));
            try (FileOutputStream os3 = new FileOutputStream(outputFile3)) {
                os3.write(bannerHeadsUp);
                os3.close();
                bannerHeadsUpImagePath = outputFile3.getAbsolutePath();
            } catch (IOException e3) {
                throw new RuntimeException(e3);
            }
        }
        // Title and message are empty because this notification is carried by the three images.
        Intent intent = buildIntent(channelID, notifyId, "", "", iconName);
        intent.putExtra("bannerPath", bannerImagePath);
        intent.putExtra("bannerBigPath", bannerBigImagePath);
        intent.putExtra("bannerHeadsUpPath", bannerHeadsUpImagePath);
        scheduleAlarm(notifyId, intent, triggerAtMillis);
    }

    public void cancelNotification(int notifyId) {
        // The intent has no extras, but PendingIntent matching ignores extras, so with the same
        // receiver class and request code it finds the one created by scheduleAlarm.
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
        // Cancelling the PendingIntent as well as the alarm makes it stale, so the next
        // getBroadcast for this id creates a fresh one.
        pending.cancel();
    }

    public void invokeCallback(String msgId, String[] data) {
        try {
            Object[] objArr = {data};
            // The method is invoked on the singleton rather than on this. An unknown msgId makes
            // get return null, and that failure, like any thrown by the handler, is caught and
            // only logged.
            this.callbacks.get(msgId).invoke(getInstance(), objArr);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Handler for message "17", "1". data[0] is the result from reportPermissionResult: "1"
     * granted, "2" cancelled, "3" denied, "4" a dialog declined.
     */
    public void MsgProcessRequestPermissionResult(String[] data) {
        NotificationBridge.ICallbackEvent callback = NotificationBridge.Callback;
        if (callback == null) {
            return;
        }
        // Codes other than "1" to "4" match no case and are ignored.
        switch (data[0]) {
            case "1":
                callback.OnNotificationPermissionAllow();
                break;
            case "2":
                callback.OnNotificationPermissionCancel();
                break;
            case "3":
                callback.OnNotificationPermissionDenied();
                break;
            case "4":
                callback.OnNotificationPermissionDontAllow();
                break;
        }
    }

    private Intent buildIntent(String channelID, int notifyId, String title, String msg, String iconName) {
        // Recording the id comes first, so every alarm scheduled through this path can later be
        // cancelled by rescheduleHistory.
        addToHistory(notifyId);
        Intent intent = new Intent();
        intent.setClass(MarsMain.Instance().GetContext(), AlarmReceiver.class);
        // A null or empty channel leaves the channelID extra out entirely rather than storing an
        // empty value.
        if (channelID != null && !channelID.equals("")) {
            intent.putExtra("channelID", channelID);
        }
        intent.putExtra("notifyID", notifyId);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        int DEFAULT_ICON_ID = UjTools.GetResourceId("drawable", "ic_msdk_notification");
        int iconID = DEFAULT_ICON_ID;
        // The named drawable is used only when it resolves to a positive id; otherwise the default
        // ic_msdk_notification icon is kept.
        if (!iconName.isEmpty()) {
            int customIconID = UjTools.GetResourceId("drawable", iconName);
            if (customIconID > 0) {
                iconID = customIconID;
            }
        }
        intent.putExtra("iconID", iconID);
        return intent;
    }

    private void scheduleAlarm(int notifyId, Intent intent, long triggerAtMillis) {
        // The request code is notifyId, so scheduling again with the same id replaces the earlier
        // alarm. The flags are FLAG_IMMUTABLE and FLAG_UPDATE_CURRENT, so a still-live
        // PendingIntent for that id takes the new extras.
        PendingIntent pending = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), notifyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) MarsMain.Instance().GetContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP, so triggerAtMillis is wall-clock epoch milliseconds and the alarm
        // wakes the device. set is inexact from API 19, so delivery may be delayed.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }
}
