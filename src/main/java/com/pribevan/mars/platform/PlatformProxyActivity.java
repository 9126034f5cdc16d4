/*
 * Hosts one share of an image or link. onCreate reads the target package, image source and request
 * code from the launch extras, share builds a SEND intent and opens a chooser for it, and
 * onActivityResult turns the outcome into a success or cancel message sent through MarsMain before
 * the activity closes. The chooser also posts the pick to IntentChooserReceiver through a
 * PendingIntent, and every result message carries the shared SocialMediaPlatform.Choosed_SNS
 * value. Images held as bytes are written to a file and exposed through the app's FileProvider so
 * the receiving app can read them.
 */
package com.pribevan.mars.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import android.os.Environment;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlatformProxyActivity extends Activity {
    public static final int INSTAGRAM_SHAREPHOTO = 1;
    public static final int FACEBOOK_SHAREPHOTO = 2;
    public static final int TWITTER_SHAREPHOTO = 3;
    public static final int CHOOSER_SHAREPHOTO = 9;
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";
    public static final String INSTAGRAM = "com.instagram.android";

    /**
     * onCreate sets this to the newest instance, and onDestroy clears it only while it still
     * points at itself, so destroying a stale instance does not wipe a newer one.
     */
    private static Activity currentActivity = null;
    /**
     * Static, so the list from the latest launch persists until the next onCreate replaces it.
     */
    private static String[] excludedPackages = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // Recreated while the share is open: its result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        // If appPackage or imgPath is missing, share throws, and the catch below reports a cancel.
        Bundle extras = getIntent().getExtras();
        String appPackage = extras.getString("appPackage");
        String imgPath = extras.getString("imgPath");
        int type = extras.getInt("protocol");


        Set<String> bundleKeys = extras.keySet();
        // A launch without an exclude list excludes nothing.
        excludedPackages = bundleKeys.contains("excludeList") ? extras.getStringArray("excludeList") : new String[]{};

        // Any failure while building or starting the share is reported as a cancel with the
        // current Choosed_SNS, and the activity closes because no result will come back. An image
        // that cannot be written counts as such a failure.
        try {
            share(appPackage, imgPath, type);
        } catch (Exception e) {
            UjLog.printStackTrace(e);
            MarsMain.Instance().SendMessage("19", SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG, new String[]{SocialMediaPlatform.Choosed_SNS});
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        if (currentActivity == this)
            currentActivity = null;
        super.onDestroy();
    }

    /**
     * imgPath picks the payload. The literal SharePhotoData means the bytes in
     * SocialMediaPlatform.SharePhotoData, a value containing https is sent as plain text, and
     * anything else is treated as a local file path. An appPackage of Chooser leaves the intent
     * open to every app; any other value restricts it to that package.
     */
    private void share(String appPackage, String imgPath, int protocol) throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        if(!appPackage.equals("Chooser"))
            intent.setPackage(appPackage);
        
        if(imgPath.equals("SharePhotoData"))
        {
            byte[] _data = SocialMediaPlatform.SharePhotoData;
            // The stored bytes are decoded into a bitmap, which saveToUri rewrites as PNG; a null
            // Uri means the write failed.
            Bitmap bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            Uri imgUri = saveToUri(bitmap);
            if (imgUri == null)
                throw new IOException("Share image could not be written");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        }
        else if(imgPath.contains("https"))
        {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, imgPath);
        }
        else
        {
            // The path must lie under a directory that the app's .fileprovider authority covers;
            // otherwise getUriForFile throws and the catch in onCreate reports a cancel.
            Uri imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imgPath));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        }

        Intent callbackIntent = new Intent(MarsMain.Instance().GetContext(), IntentChooserReceiver.class);
        // Mutable: the chooser fills in the chosen component.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MarsMain.Instance().GetContext(), 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Lets the receiving app read the content Uri placed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SocialMediaPlatform.Choosed_SNS = "None"; // 還原為初始值
        Intent chooser = Intent.createChooser(intent, UjTools.GetStringResource("phone_area_please_select"), pendingIntent.getIntentSender());
        // Components whose package or class name contains any excluded entry are hidden from the
        // chooser; with an empty list nothing is hidden.
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, findMatchingComponents(intent, excludedPackages).toArray(new ComponentName[0]));

        // The protocol value doubles as the request code, which onActivityResult receives but does
        // not branch on.
        startActivityForResult(chooser, protocol);
    }

// Instagram支援
    public void ShareToInstagramStory(byte[] data) throws Exception
    {
        // Sends the image to Instagram's add-to-story action from MarsMain's activity rather than
        // this one, and grants Instagram read access to the file first. If no activity resolves
        // the action, nothing is launched and no message is sent.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        Uri imgUri = saveToUri(bitmap);
        // Create instance
        Intent storiesIntent = new Intent("com.instagram.share.ADD_TO_STORY");
        storiesIntent.setType("image/*");
        storiesIntent.putExtra("interactive_asset_uri", imgUri);
        storiesIntent.putExtra("top_background_color", "#33FF33");
        storiesIntent.putExtra("bottom_background_color", "#FF00FF");

        // Instantiate activity and verify it will resolve implicit intent
        Activity activity = MarsMain.Instance().GetActivity();
        activity.grantUriPermission(INSTAGRAM, imgUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (activity.getPackageManager().resolveActivity(storiesIntent, 0) != null) {
            activity.startActivityForResult(storiesIntent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every path ends in finish. RESULT_OK sends the success message, RESULT_FIRST_USER only
        // logs and sends nothing, and RESULT_CANCELED or any other code sends the cancel message.
        // Each message carries Choosed_SNS as it reads at that moment.
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode = protocol
        if(Activity.RESULT_OK == resultCode)
        {
            UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto Success");
            UjTools.SafeToast(UjTools.GetStringResource("KeyboardHelperDone"));
            MarsMain.Instance().SendMessage("19", SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG, new String[]{SocialMediaPlatform.Choosed_SNS});            
            if(null != data)
                UjLog.LogInfo("data:" + data.getDataString());
        }
        else if(Activity.RESULT_CANCELED == resultCode)
        {
            UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto Cancel");
            UjTools.SafeToast(UjTools.GetStringResource("UjAlertDialogCancel"));
            MarsMain.Instance().SendMessage("19", SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG, new String[]{SocialMediaPlatform.Choosed_SNS});

            if(null != data)
                UjLog.LogInfo("data:" + data.getDataString());
        }
        else if(Activity.RESULT_FIRST_USER == resultCode)
        {
            UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto first user");
            if(null != data)
                UjLog.LogInfo("data:" + data.getDataString());
        }
        else
        {
            UjLog.LogInfo(SocialMediaPlatform.Choosed_SNS + " SharePhoto not determined");
            UjTools.SafeToast(UjTools.GetStringResource("UjAlertDialogCancel"));
            MarsMain.Instance().SendMessage("19", SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG, new String[]{SocialMediaPlatform.Choosed_SNS});
        }

        finish(); 
    }

    /**
     * Writes the bitmap to a fixed to-share.png in the app's external Pictures directory, so each
     * share overwrites the previous file, and returns its FileProvider Uri. On IOException it logs
     * and returns null. The quality value of 90 is passed, but PNG output is lossless.
     */
    private Uri saveToUri(Bitmap bm)
    {
        Uri fileuri = null;
        try
        {
            File file = new File(MarsMain.Instance().GetContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "to-share.png");
            FileOutputStream stream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            fileuri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        catch (IOException e)
        {
            UjLog.printStackTrace(e);
        }

        return fileuri;
    }

    /**
     * Asks the package manager for every activity that can handle shareIntent and keeps those
     * whose package or class name contains an entry of needs as a substring, so an entry like
     * com.twitter matches every component in that package. A component that matches two entries is
     * added twice, and an empty needs gives an empty list.
     */
    private ArrayList<ComponentName> findMatchingComponents(Intent shareIntent, String[] needs)
    {
        ArrayList<ComponentName> comps = new ArrayList<ComponentName>();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        for(ResolveInfo resInfo : resInfos)
        {
            ActivityInfo actInfo = resInfo.activityInfo;
            String pkgName = actInfo.packageName;
            String sClassName = actInfo.name;
            for(String appPackage : needs) // 支援AppPackage與ClassName
            {
                if(pkgName.contains(appPackage) || sClassName.contains(appPackage))
                {
                    comps.add(new ComponentName(pkgName, sClassName));
                }
            }
        }
        return comps;
    }
}
