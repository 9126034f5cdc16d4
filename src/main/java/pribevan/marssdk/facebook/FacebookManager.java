/*
 * Drives Facebook login, permission checks, sharing and app-event logging through one shared
 * instance, launching separate activities on the UI thread for each interactive step. Login and
 * friend-list flows run as a BackgroundTask whose worker polls FacebookConfig.loginDone every 10
 * ms, so they only finish once some code sets that flag to 1. Within this file, forceLogin's
 * preAction and requestExtendedPermission set it. The task clears the flag before preAction and
 * again after postAction, so each task starts and ends at 0. Logging and sharing calls are
 * independent of that flag.
 */
package pribevan.marssdk.facebook;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Arrays;

public class FacebookManager
{

    // region Member
    private static FacebookManager instance;
    private AppEventsLogger appEventsLogger = null;
    public static byte[] sharePhotoBytes;
    // endregion

    // region Singleton
    public static FacebookManager getInstance()
    {
        // Lazily creates the instance on first call; later calls return the same object.
        if (instance == null)
        {
            instance = new FacebookManager();
        }
        return instance;
    }
    // endregion

    public void forceLogin(final String[] permission,final int platform)
    {
        // preAction either finishes the login at once, which sets loginDone so the wait below ends
        // immediately, or hands off to the login activity and leaves the flag at 0.
        TaskActions force = new TaskActions() {

            @Override
            public void preAction()
            {
                UjLog.LogErr("ForceLogin PreAction");
                if(isLoggedIn())
                {
                    FacebookConfig.loginDone = 1;
                    // Builds token, profile id, name and a 960x960 picture URI; with no current
                    // profile, the last three become empty strings, so the joined value still has
                    // three commas, e.g. "tok,,,".
                    String[] infos = new String[] {
                       AccessToken.getCurrentAccessToken().getToken(),
                       Profile.getCurrentProfile() != null?  Profile.getCurrentProfile().getId(): "",
                       Profile.getCurrentProfile() != null? Profile.getCurrentProfile().getName(): "",
                       Profile.getCurrentProfile() != null? Profile.getCurrentProfile().getProfilePictureUri(960, 960).toString(): ""
                    };
                    String snsInfo = String.join(",",infos);
                    LoginMgr.Instance().RequestDispatcherSns(platform,snsInfo);
                }
                else
                {
                    // Clearing any stale or expired session first means the login activity starts
                    // from a logged-out state.
                    logOut();
                    FacebookManager.getInstance().startLoginActivity(permission,platform);
                }
            }

            @Override
            public void postAction()
            {
                UjLog.LogErr("ForceLogin PostAction");
            }

            @Override
            public void backgroundAction()
            {
                UjLog.LogErr("ForceLogin DoBackgroundAction");
                try
                {
                    // Blocks the worker until loginDone becomes 1; an interrupt ends the wait
                    // through the catch below.
                    while (FacebookConfig.loginDone == 0)
                    {
                        Thread.sleep(10);
                    }
                }
                catch (Exception e)
                {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
            }
        };
        new BackgroundTask(force).execute();
    }

    // region AppEventsLogger quick log
    public void initAppEventLogger(){
        try{
            // Reads the app's manifest meta-data; if the application has no meta-data bundle, the
            // containsKey call throws and the catch only logs the message.
            ApplicationInfo ai = MarsMain.Instance().GetActivity().getPackageManager().getApplicationInfo(MarsMain.Instance().GetActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if(bundle.containsKey("com.facebook.sdk.ApplicationId"))
            {
                if(!FacebookSdk.isInitialized())
                {
                    UjLog.LogWarn("Facebook SDK not auto initialized before calling InitAppEventLogger, use deprecated initialize api");
                }
                AppEventsLogger.activateApp(MarsMain.Instance().GetActivity().getApplication());

                // The logger is created only once, while activateApp runs on every call; logEvent
                // and logEventName do nothing until this has succeeded.
                if(appEventsLogger == null)
                    appEventsLogger = AppEventsLogger.newLogger(MarsMain.Instance().GetContext());
            }
            else
            {
                UjLog.LogErr("missing meta-data : com.facebook.sdk.ApplicationId");
            }
        }
        catch(Exception e)
        {
            UjLog.LogErr(e.getMessage());
        }
    }

    public void requestFriendList(){
        // With no network, no task is started and loginDone is left untouched.
        if(!NetworkManager.getInstance().checkNetwork())
            return;
        TaskActions friendinvite = new TaskActions() {
            @Override
            public void preAction() {

            }

            @Override
            public void postAction()
            {
                // postAction runs before onPostExecute resets the flag, so a value of 1 here means
                // the permission step finished; the permission is still checked again because the
                // token may lack user_friends.
                if (FacebookConfig.loginDone == 1)
                {
                    if (!hasPermission("user_friends"))
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("PermissionError"));
                        return;
                    }
                    FacebookFriendList.RequestFriendList();
                }
            }

            @Override
            public void backgroundAction() {
                try
                {
                    // If both permissions are already granted this sets loginDone to 1 at once and
                    // the wait below ends; otherwise it logs out and opens the permission
                    // activity, and the wait lasts until the flag is set elsewhere.
                    FacebookManager.getInstance().requestExtendedPermission(1, new String[] { "public_profile", "user_friends" });
                    while(FacebookConfig.loginDone == 0)
                    {
                        Thread.sleep(10);
                    }
                }
                catch (Exception e)
                {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
            }
        };
        new BackgroundTask(friendinvite).execute();
    }

    public void logOut(){
        LoginManager.getInstance().logOut();
    }
    //endregion

    // region Login
    public void startLoginActivity(final String[] permission,final int platform)
    {
        try
        {
            // The activity is started from the UI thread so this method can be called from worker
            // threads such as a BackgroundTask.
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(MarsMain.Instance().GetActivity(), FacebookLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("permission", permission);
                    bundle.putInt("platform", platform);
                    intent.putExtras(bundle);
                    MarsMain.Instance().GetActivity().startActivity(intent);
                }
            });
        }
        catch(Exception e)
        {
            UjLog.printStackTrace(e);
        }
    }

    /**
     * Returns true only for a current, unexpired token whose granted set contains the permission.
     * For example, a token granting only public_profile asked for user_friends logs the error and
     * returns false; an expired token that does include user_friends logs nothing but still
     * returns false.
     */
    public boolean hasPermission(String permission)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null)
        {
            if (!token.getPermissions().contains(permission))
            {
                UjLog.LogErr("[HasContainPermission Error] Permission:[" + permission + "] not found in :" + Arrays.toString(token.getPermissions().toArray()));
            }
        }
        return token != null && token.getPermissions().contains(permission) && !token.isExpired();
    }

    public void logEventName(String eventName)
    {
        if(appEventsLogger != null)
            appEventsLogger.logEvent(eventName);
    }
    //endregion

    // region Permission
    public void requestExtendedPermission(final int type, final String[] permission)
    {
        boolean permissionCheck = true;
        // Stops at the first missing permission; an empty array leaves the check true and counts
        // as granted.
        for(String per : permission)
        {
            if(!hasPermission(per))
            {
                permissionCheck = false;
                break;
            }
        }
        if(permissionCheck)
        {
            FacebookConfig.loginDone = 1;
            // A bind mode other than -1 means a bind is pending: success is reported with the
            // player id and the value 16, then the mode is reset to -1 so it is reported only
            // once.
            if(LoginMgr.Instance().GetBindMode() != -1)
            {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(16) });
                LoginMgr.Instance().SetBindMode(-1);
            }
        }
        else
        {
            // Resetting the flag and logging out before opening the permission activity keeps any
            // polling task waiting until permissions are granted again.
            FacebookConfig.loginDone = 0;
            UjLog.LogInfo("[RequestExtendedPermission permissionCheck = false , ForceLogOut]");
            logOut();
            try
            {
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(MarsMain.Instance().GetActivity(), RequestExtendedPermissionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type",type);
                        bundle.putStringArray("permission", permission);
                        intent.putExtras(bundle);
                        MarsMain.Instance().GetActivity().startActivity(intent);
                    }
                });
            }
            catch(Exception e)
            {
                UjLog.printStackTrace(e);
            }
        }
    }
    //endregion

    // region Feed
    public void shareLink(final String appLinkUrl)
    {
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(),FacebookSharerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appLinkUrl",appLinkUrl);
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }

    public void sharePhoto(byte[] image)
    {
        if(image == null)
        {
            UjLog.LogErr("DoSharePhotoWithAPI Image byte is null");
            return;
        }
        // The image bytes go through this static field instead of the intent extras, so the share
        // activity must read them from here; a later call overwrites them.
        FacebookManager.sharePhotoBytes = image;
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(MarsMain.Instance().GetActivity(),FacebookSharePhotoActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                MarsMain.Instance().GetActivity().startActivity(intent);
            }
        });
    }
    //endregion

    // region Support Method
    boolean isLoggedIn()
    {
        // Package-private helper: true only for a non-null, unexpired current token.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public void logEvent(String eventNameString, Bundle bundle)
    {
        if(appEventsLogger != null)
            appEventsLogger.logEvent(eventNameString,bundle);
    }

    public void logEvent(String eventNameString,double valueToSum,Bundle bundle)
    {
        if(appEventsLogger != null)
            appEventsLogger.logEvent(eventNameString,valueToSum,bundle);
    }

    /**
     * Runs a TaskActions in three steps: preAction from onPreExecute after loginDone is cleared,
     * backgroundAction from doInBackground, and postAction from onPostExecute before loginDone is
     * cleared again.
     */
    private static class BackgroundTask extends ExecutorAsyncTask<Void, Void, Integer>
    {
        TaskActions action;

        BackgroundTask(TaskActions action)
        {
            this.action = action;
        }

        @Override
        protected void onPreExecute()
        {
            FacebookConfig.loginDone = 0;
            action.preAction();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            action.backgroundAction();
            // The returned value is ignored by onPostExecute.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            action.postAction();
            FacebookConfig.loginDone = 0;
        }
    }
    //endregion
    
    interface TaskActions
    {
        void preAction();
        void postAction();
        void backgroundAction();
    }
}
