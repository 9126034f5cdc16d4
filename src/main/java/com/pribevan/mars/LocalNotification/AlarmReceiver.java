/*
 * Turns an alarm broadcast into a notification built from the intent's extras, in one of three
 * ways. With a banner path, showNotification loads up to three local images into custom layouts
 * for the collapsed, expanded and heads-up views. With no url, a plain title-and-message
 * notification is posted, with an optional big picture from a local file. Otherwise BannerLoadTask
 * downloads the url's image off the main thread and posts from onPostExecute, with goAsync keeping
 * the broadcast open until then. On each path, a high-importance channel named after the app is
 * created when the default channel id is used, and tapping opens the app's launch intent.
 */
package com.pribevan.mars.LocalNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Used when the extras carry no channelID. Only this id gets its channel created here; any
     * other id is used as given.
     */
    private final String defaultChannelId = "UJMSDK_CHANNEL";

    /**
     * Default url in onReceive. An empty url selects the local-file path instead of the download.
     */
    private String nullText = "";


    /**
     * Owns the PendingResult from goAsync and must call finish on it once. Both exits of
     * onPostExecute do this.
     */
    private class BannerLoadTask extends ExecutorAsyncTask<String, Void, Bitmap> {

        private Context context;
        private String channelId = defaultChannelId;
        private int notifyId = 0;
        private String title = nullText;
        private String message = nullText;
        private int iconId = 0;
        private String url = "";
        private PendingResult pendingResult;

        /**
         * Reads the extras again instead of taking the values from onReceive. A missing title, msg
         * or url leaves that field null, and missing ints read as 0.
         */
        public BannerLoadTask(Context newCtx, Intent intent, PendingResult pendingResult) {
            context = newCtx;
            this.pendingResult = pendingResult;

            channelId = intent.getExtras().getString("channelID", defaultChannelId);
            notifyId = intent.getExtras().getInt("notifyID");
            title = intent.getExtras().getString("title");
            message = intent.getExtras().getString("msg");
            iconId = intent.getExtras().getInt("iconID");
            url = intent.getExtras().getString("url");
        }

        /**
         * Ignores the urls argument and uses the url field. A malformed URL or any I/O failure is
         * logged and leaves the result null, so the notification is still posted, just without a
         * picture.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {

            Bitmap bitmap = null;
            try {
                URL picUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (MalformedURLException e) {
                UjLog.printStackTrace(e);
            } catch (IOException e) {
                UjLog.printStackTrace(e);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager nothing is posted. Either way the broadcast ends here.
            if (manager == null) {
                pendingResult.finish();
                return;
            }

            // Using notifyId as the request code with FLAG_CANCEL_CURRENT gives each notification
            // id its own launch PendingIntent and replaces an earlier one with the same id.
            // FLAG_IMMUTABLE is the mutability flag that recent Android versions require.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Creating a channel whose id already exists keeps a single channel, so repeating this
            // on every alarm is fine. The name is the app label, taken from its string resource,
            // or from the non-localized label when labelRes is 0.
            if (channelId.equals(defaultChannelId)) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int stringId = applicationInfo.labelRes;
                String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

                manager.createNotificationChannel(
                        new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH));
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(pendingIntent);

            // A downloaded image serves as both the large icon and the expanded big picture.
            // bigLargeIcon(null) hides the large icon while the notification is expanded.
            if(bitmap != null ) {
                builder.setLargeIcon(bitmap);
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
            }


            // notifyId doubles as the notification id, so a later alarm with the same id replaces
            // this notification. The broadcast is released only after posting.
            manager.notify(notifyId, builder.build());
            pendingResult.finish();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        // channelID and url are the only extras read with defaults. Missing notifyID or iconID
        // read as 0, and missing strings read as null.
        String channelId = intent.getExtras().getString("channelID", defaultChannelId);
        int notifyId = intent.getExtras().getInt("notifyID");
        String title = intent.getExtras().getString("title");
        String message = intent.getExtras().getString("msg");
        int iconId = intent.getExtras().getInt("iconID");
        String imagePath = intent.getExtras().getString("imagePath");
        String androidBannerPath = intent.getExtras().getString("bannerPath");
        String androidBannerBigPath = intent.getExtras().getString("bannerBigPath");
        String androidBannerHeadsUpPath = intent.getExtras().getString("bannerHeadsUpPath");
        String packageName = context.getPackageName();
        String imageUrl = intent.getExtras().getString("url", nullText);

        // A non-empty bannerPath wins over everything else. Title, message, imagePath and url are
        // then unused, because showNotification sets no title or text.
        if(!TextUtils.isEmpty(androidBannerPath)) {
            showNotification(context, channelId, notifyId, iconId, androidBannerPath, androidBannerBigPath, androidBannerHeadsUpPath);
        }
        else if( imageUrl.equals("") ) {
            // On the path with no url, everything, including reading imagePath, runs synchronously
            // in onReceive, so goAsync is not needed.
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;

            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                    context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (channelId.equals(defaultChannelId)) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                int stringId = applicationInfo.labelRes;
                String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

                manager.createNotificationChannel(
                        new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH));
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, channelId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(pendingIntent);

            // A missing or unreadable file is logged and the notification is posted without the
            // picture. The summary text repeats the message in the expanded view.
            if(imagePath != null && !imagePath.equals("")) {
                File file = new File(imagePath);
                Bitmap bitmap = null;
                try {
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
                catch (IOException e)
                {
                    UjLog.printStackTrace(e);
                }

                if(bitmap != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null).setSummaryText(message));
                }
            }


            manager.notify(notifyId, builder.build());
        }
        else {
            // On the url path the notification is posted later, from onPostExecute. goAsync keeps
            // the broadcast, and with it the process, alive until then.
            BannerLoadTask task = new BannerLoadTask(context, intent, goAsync());
            task.execute();
        }
    }

    /**
     * Posts a notification with no title or text, whose look comes from custom layouts looked up
     * by name at run time. Each of the three paths is optional and independent. A path that is
     * empty, unreadable or not decodable just leaves that view unset.
     */
    private void showNotification(Context context, String channelId, int notifyId, int iconId, String bannerPath
            , String msgBigBannerPath, String msgHeadsUpBannerPath) {

        Bitmap bannerMsg = null;
        Bitmap bigBannerMsg = null;
        Bitmap headsUpBannerMsg = null;

        String packageName = context.getPackageName();

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId,
                context.getPackageManager().getLaunchIntentForPackage(packageName), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (channelId.equals(defaultChannelId)) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringId = applicationInfo.labelRes;
            String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

            manager.createNotificationChannel(
                    new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(iconId)
                        .setContentIntent(pendingIntent);


        // A FileNotFoundException is an IOException, so a missing file lands in the catch and
        // bannerMsg stays null.
        if(bannerPath != null && !bannerPath.equals("")) {
            File file = new File(bannerPath);

            try {
                FileInputStream fis = new FileInputStream(file);
                bannerMsg = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            catch (IOException e)
            {
                UjLog.printStackTrace(e);
            }

            if(bannerMsg != null) {
                // getIdentifier returns 0 when no resource has that name, so these layout and view
                // names must exist in the app's resources.
                int bannerNotificationLayout = context.getResources().getIdentifier("banner_notification", "layout", packageName);
                int bannerNotificationImage = context.getResources().getIdentifier("notification_image", "id", packageName);

                RemoteViews bannerNotification = new RemoteViews(packageName, bannerNotificationLayout);
                bannerNotification.setImageViewBitmap(bannerNotificationImage, bannerMsg);

                // DecoratedCustomViewStyle keeps the system header and frame around the custom
                // collapsed content. It is set only when the collapsed banner loads.
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomContentView(bannerNotification);

            }
        }

        if(msgBigBannerPath != null && !msgBigBannerPath.equals("")) {
            File file = new File(msgBigBannerPath);

            try {
                FileInputStream fis = new FileInputStream(file);
                bigBannerMsg = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            catch (IOException e)
            {
                UjLog.printStackTrace(e);
            }

            if(bigBannerMsg != null) {
                int bannerNotificationLayoutBig = context.getResources().getIdentifier("banner_notification_big", "layout", packageName);
                int bannerNotificationImageBig = context.getResources().getIdentifier("notification_image_big", "id", packageName);

                RemoteViews bannerNotificationBig = new RemoteViews(packageName, bannerNotificationLayoutBig);
                bannerNotificationBig.setImageViewBitmap(bannerNotificationImageBig, bigBannerMsg);

                // Sets the expanded view, whether or not the collapsed banner loaded.
                builder.setCustomBigContentView(bannerNotificationBig);
            }
        }

        if(msgHeadsUpBannerPath != null && !msgHeadsUpBannerPath.equals("")) {
            File file = new File(msgHeadsUpBannerPath);

            try {
                FileInputStream fis = new FileInputStream(file);
                headsUpBannerMsg = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            catch (IOException e)
            {
                UjLog.printStackTrace(e);
            }

            if(headsUpBannerMsg != null) {
                int bannerNotificationLayoutHeadsUp = context.getResources().getIdentifier("banner_notification_heads_up", "layout", packageName);
                int bannerNotificationImageHeadsUp = context.getResources().getIdentifier("notification_image_heads_up", "id", packageName);

                RemoteViews bannerNotificationHeadsUp = new RemoteViews(packageName, bannerNotificationLayoutHeadsUp);
                bannerNotificationHeadsUp.setImageViewBitmap(bannerNotificationImageHeadsUp, headsUpBannerMsg);

                // Sets the view shown when the notification appears as a heads-up.
                builder.setCustomHeadsUpContentView(bannerNotificationHeadsUp);
            }
        }


        // Posted even when no banner image loaded, leaving only the small icon and the launch
        // intent.
        manager.notify(notifyId, builder.build());
    }
}
