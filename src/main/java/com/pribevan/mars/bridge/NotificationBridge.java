/*
 * Lazily created singleton that forwards notification scheduling, cancelling, channel and
 * channel-group management and permission queries to NotificationHelper, passing arguments through
 * unchanged. The static Callback receives the outcome of a permission request. Its four methods
 * default to empty bodies, so a receiver overrides only the outcomes it needs; nothing in this
 * class calls them.
 */
package com.pribevan.mars.bridge;

import pribevan.marssdk.notification.NotificationHelper;

public class NotificationBridge{

    /**
     * Four permission outcomes: allow, don't allow, denied and cancel.
     */
    public interface ICallbackEvent{
        default void OnNotificationPermissionAllow(){}

        default void OnNotificationPermissionDontAllow(){}

        default void OnNotificationPermissionDenied(){}

        default void OnNotificationPermissionCancel(){}
    }

    public static ICallbackEvent Callback;

    private static NotificationBridge instance;

    public static NotificationBridge getInstance(){
        if(instance == null){
            instance = new NotificationBridge();
        }
        return instance;
    }

    /**
     * The arguments go through unchanged and in the same order; the unit of scheduleTime is set by
     * NotificationHelper.
     */
    public void registerNotify(String channelId, int channelImportance, String groupId, String title, String contextTitle, long scheduleTime){

        NotificationHelper.getInstance().scheduleNotification(channelId, channelImportance, groupId, title, contextTitle, scheduleTime);

    }

    /**
     * Banner notifications take no groupId, and the three byte arrays are passed as given.
     */
    public void registerBannerNotify(String channelId, int channelImportance, String title, long scheduleTime, byte[] bannerData, byte[] iconData, byte[] missingData){

        NotificationHelper.getInstance().scheduleBannerNotification(channelId, channelImportance, title, scheduleTime, bannerData, iconData, missingData);
    }

    /**
     * pngDatas is handed over as raw bytes for NotificationHelper to decode.
     */
    public void registerNotifyWithImage(String channelId, int channelImportance, String groupId, String title, String context, long scheduleTime, byte[] pngDatas){
        NotificationHelper.getInstance().scheduleNotificationWithImage(channelId, channelImportance, groupId, title, context, scheduleTime, pngDatas);
    }


    public void registerNotifyWithURL(String channelId, int channelImportance, String groupId, String title, String context, long scheduleTime, String url){
        NotificationHelper.getInstance().scheduleNotificationWithUrl(channelId, channelImportance, groupId, title, context, scheduleTime, url);
    }

    public void cancelNotify(int id) {
        NotificationHelper.getInstance().cancelNotification(id);
    }

    /**
     * Takes no id and hands the whole job to NotificationHelper.rescheduleHistory.
     */
    public void cancelAllNotify() {
        NotificationHelper.getInstance().rescheduleHistory();
    }

    public void createChannelGroup(String groupId, String groupName, String description) {
        NotificationHelper.getInstance().createChannelGroup(groupId, groupName, description);
    }

    public String[] getAllGroup(){
        return NotificationHelper.getInstance().getChannelGroupIds();
    }

    public void deleteChannelGroup(String groupId){
        NotificationHelper.getInstance().deleteChannelGroup(groupId);
    }

    public void createChannel(String channelId, String name, int importance, String description){
        NotificationHelper.getInstance().createChannel(channelId,name, importance, description);
    }

    public void deleteChannel(String channelId){
        NotificationHelper.getInstance().deleteChannel(channelId);
    }

    public String[] getAllChannel(){
        return NotificationHelper.getInstance().getChannelIds();
    }

    /**
     * Returns the group id that NotificationHelper finds for the channel.
     */
    public String checkChannelParentGroup(String channelId){
        return NotificationHelper.getInstance().findGroupIdOfChannel(channelId);
    }

    /**
     * The flag is passed through; NotificationHelper decides whether a prompt is shown.
     */
    public void getNotificationPermission(boolean isRequestPermission){
        NotificationHelper.getInstance().requestNotificationPermission(isRequestPermission);
    }

    public boolean areNotificationsEnabled(){
        return NotificationHelper.getInstance().areEnabled();
    }

    /**
     * Reports whether the target SDK is 33 or above, the level at which Android makes posting
     * notifications a runtime permission.
     */
    public boolean hasRuntimePermissionSupported(){
        return NotificationHelper.getInstance().isTargetSdkAtLeast33();
    }
    public boolean areNotificationsPaused(){
        return NotificationHelper.getInstance().isPaused();
    }

}
