/*
 * Checks and requests Android runtime permissions for the SDK's current activity, and turns the
 * outcomes into calls on one shared PermissionRequestCallbacks object. Each request method first
 * confirms the permissions are declared in the app's manifest. It then either starts
 * PermissionProxyActivity with the permissions still missing, or reports them as already granted.
 * Outcome strings reach DoMessageProcess, which maps them to message codes and posts them to a
 * Handler; the handler indexes the processors array by that code, and the chosen processor calls
 * the matching callback method. The singleton, the activity and the callbacks are all static, so
 * results go to whichever callbacks a request method set last.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pribevan.mars.common.PermissionProxyActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PermissionManager {

    //Permission Status
    public static final int PERMISSION_NONE         = 0;
    public static final int PERMISSION_PREPARE      = 1;
    public static final int PERMISSION_PROCESSING   = 2;
    public static final int PERMISSION_EXIST        = 3;
    public static final int PERMISSION_DENIE        = 4;
    public static final int PERMISSION_CANCEL       = 5;

    /**
     * String outcome codes accepted by DoMessageProcess, each mapped to one MESSAGE_* code: "1" to
     * MESSAGE_ONCONFIRM, "0" to MESSAGE_ONCANCEL and "2" to MESSAGE_ONDENIED.
     */
    public static final String PERMISSION_MSG_ONCANCEL="0";
    public static final String PERMISSION_MSG_ONCONFIRM="1";
    public static final String PERMISSION_MSG_USRDENIED="2";

    /**
     * Carries the permission array as Message.obj from SendMessageToPermissionManager to the
     * processors; the array reference is stored as given.
     */
    public class PermissionMessage{
        private String[] permissions;
        public PermissionMessage(String[] msg){
            permissions=msg;
        }
        public String[] getPermissions() {
            return permissions;
        }
    }


    /**
     * Used both as Message.what and as indices into processors, so each must stay below
     * processorCount (0, 1 and 2 against a count of 3).
     */
    public static final int MESSAGE_ONCANCEL=0;
    public static final int MESSAGE_ONCONFIRM=1;
    public static final int MESSAGE_ONDENIED=2;


    private static PermissionManager instance;
    /**
     * Shared by every request; methods that take a PermissionRequestCallbacks overwrite it, and
     * methods without one leave the previous value in place.
     */
    private static PermissionRequestCallbacks callbacks;
    /**
     * The activity the SDK runs in, taken again on each Instance() call, so requests start their
     * intents from the game's current activity (a recreated activity replaces the old one).
     */
    private static Activity activity;

    // the count of event handler
    private static int processorCount=3;

    /**
     * The same request code is used for the proxy activity and for the settings screen, so the
     * activity's result handling cannot tell the two apart by code alone.
     */
    public static final int REQUEST_ANDROID_PERMISSION = 1;
    public static int PERMISSION_REQUEST_STATUS = PERMISSION_NONE;

    public interface PermissionRequestCallbacks
    {
        void OnConfirm(String[] permission);
        void OnDenied(String[] permission);
        void OnCancel(String[] permission);
    }

    /**
     * Lazily installs a fallback that only logs warnings, so dispatch never calls through null;
     * passing null as a request's callbacks also ends up here.
     */
    public static PermissionRequestCallbacks GetCallback(){
        if(callbacks==null){
            callbacks = new PermissionRequestCallbacks() {
                @Override
                public void OnCancel(String[] permission) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnCancel not Overrided");
                }

                @Override
                public void OnConfirm(String[] permission) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnConfirm not Overrided");
                }

                @Override
                public void OnDenied(String[] permission) {
                    UjLog.LogWarn("PermissionRequestCallbacks OnDenied not Overrided");
                }
            };
        }
        return callbacks;
    }

    /**
     * Indexed by MESSAGE_* codes; filled in the constructor and read by
     * MessageHandler.handleMessage.
     */
    protected PermissionProcessor[] processors;
    /**
     * Placed in every slot first, so an index below processorCount without its own processor logs
     * an error instead of failing on null; with the current count all three slots are overwritten.
     */
    protected PermissionProcessor defaultProcessor =new PermissionProcessor() {
        public void process(PermissionMessage message) {
            UjLog.LogErr("You should override PermissionProcesser!");
        }
    };
    /**
     * Each processor looks up the callbacks through GetCallback at dispatch time rather than when
     * it is created, so it reaches whatever callbacks are set when the message is handled.
     */
    PermissionProcessor confirmProcessor=new PermissionProcessor() {
        @Override
        public void process(PermissionMessage message) {
            GetCallback().OnConfirm(message.getPermissions());
        }
    };
    PermissionProcessor cancelProcessor=new PermissionProcessor() {
        @Override
        public void process(PermissionMessage message) {
            GetCallback().OnCancel(message.getPermissions());
        }
    };
    PermissionProcessor deniedProcessor=new PermissionProcessor() {
        @Override
        public void process(PermissionMessage message) {
            GetCallback().OnDenied(message.getPermissions());
        }
    };

    public interface PermissionProcessor{
        void process(PermissionMessage message);
    }

    /**
     * The default processors fill every slot before the specific ones are assigned; the later
     * assignments decide the final mapping.
     */
    public PermissionManager(){
        activity = MarsMain.Instance().GetActivity();

        //Initialize event and set default processor
        processors=new PermissionProcessor[processorCount];
        for(int i=0;i<processorCount;i++){
            processors[i]=defaultProcessor;
        }
        processors[MESSAGE_ONCONFIRM]=confirmProcessor;
        processors[MESSAGE_ONCANCEL]=cancelProcessor;
        processors[MESSAGE_ONDENIED]=deniedProcessor;
    }

    /**
     * Builds the manager once, but reassigns the static activity on every call, even when the
     * instance already exists.
     */
    public static PermissionManager Instance(){
        if(instance==null) {
            instance = new PermissionManager();
        }
        activity = MarsMain.Instance().GetActivity();
        return instance;
    }

    /**
     * Checks against the static activity, so it reflects the activity stored by the most recent
     * constructor or Instance() call.
     */
    public boolean CheckPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)== PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Stops at the first permission that is undeclared (after a log and a toast) or not granted.
     * For ["A","B"] with A granted and B not, it returns false after checking B. An empty array
     * returns true.
     */
    public boolean CheckPermissions(String[] permissions) {
        boolean check=true;

        for (String permission:permissions){
            if (!PermissionInManifest(permission))
            {
                UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
                return false;
            }

            check = CheckPermission(permission);
            if(!check){
                //only one return false
               return false;
            }
        }
        return true;
    }

    /**
     * Reads this package's requestedPermissions with GET_PERMISSIONS and looks for an exact string
     * match. A null list gives false, and any exception is logged and also gives false.
     */
    public boolean PermissionInManifest(String permission){
        try {
            boolean result=false;
            PackageInfo packageInfo = MarsMain.Instance().GetContext().getPackageManager().getPackageInfo(MarsMain.Instance().GetContext().getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermission = packageInfo.requestedPermissions;
            if(requestedPermission != null) {
                for (String p : requestedPermission) {
                    if(p.equals(permission)) {
                        result=true;
                        break;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            UjLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * Does not touch callbacks, so the outcome goes to the last callbacks set, or to the logging
     * fallback.
     */
    public void RequestPermission(String permission)
    {

        if (!PermissionInManifest(permission))
        {
            UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
            return;
        }

        boolean check = CheckPermission(permission);
        if(!check) {
            // The proxy receives the single permission under "permission"; IsNative is true only
            // when the plugin type is PLUGIN_NATIVE.
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            //report the permission as already granted
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL,PERMISSION_MSG_ONCONFIRM, new String[] {permission});
        }
    }

    /**
     * callbacks is replaced only after the manifest check passes, so an undeclared permission
     * leaves the earlier callbacks in place.
     */
    public void RequestPermissionByDialog(String permission, String message, PermissionRequestCallbacks request) {
        if (!PermissionInManifest(permission))
        {
            UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
            return;
        }

        callbacks=request;
        boolean check = CheckPermission(permission);
        if(!check) {
            UjLog.LogInfo("[RequestPermissionByDialog] Need Request Permission (shouldShow): "+permission);
            UjMaterialAlertDialog.AlertDialogEvent listener = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                    // Only the Positive button starts the proxy; any other button makes this
                    // method report nothing to the callbacks.
                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permission", permission);
                        // IsNative is always true here, whatever the plugin type.
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    }
                }
            };
            UjMaterialAlertDialog.getInstance().createPermissionDialog(message, listener).show();
        } else {
            //report the permission as already granted
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM,new String[]{permission});
        }
    }

    /**
     * callbacks is replaced before the manifest loop, so it changes even when an undeclared
     * permission aborts the whole request without a dialog.
     */
    public void RequestPermissionsByDialog(String[] permissions, String message, PermissionRequestCallbacks request) {
        final ArrayList<String> permissionList = new ArrayList<>(); //Store the permissions that really need to request
        callbacks=request;

        UjLog.LogInfo("[RequestPermissionsByDialog] CheckPermission : " + Arrays.toString(permissions));
        for (String permission : permissions) {

            if (!PermissionInManifest(permission)) {
                UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
                return;
            }

            boolean check = CheckPermission(permission);
            if (!check) {
                permissionList.add(permission);
            }
        }

        // For ["CAMERA","RECORD_AUDIO"] with CAMERA granted, the dialog appears and a Positive
        // click sends only ["RECORD_AUDIO"] under "permissions". If every permission is granted,
        // the confirmation carries the full input array.
        if(permissionList.size()>0) {
            //need request this permission
            UjLog.LogInfo("[RequestPermissionsByDialog]Need Request Permission (shouldShow): " + permissionList.toString());
            UjMaterialAlertDialog.AlertDialogEvent clickListener = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                    if (buttonType == UjMaterialAlertDialog.ButtonType.Positive) {
                        String[] needPermission = new String[permissionList.size()];
                        // The array is built at click time from the list captured by the listener,
                        // which is why the list is final.
                        needPermission = permissionList.toArray(needPermission);

                        Intent intent = new Intent(activity, PermissionProxyActivity.class);
                        intent.putExtra("permissions", needPermission);
                        intent.putExtra("IsNative", true);
                        activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
                    }
                }
            };

            UjMaterialAlertDialog.getInstance().createPermissionDialog(message, clickListener).show();
        } else {
            //report the permissions as already granted
            Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM, permissions);
        }
    }

    /**
     * Leaves callbacks unchanged and aborts on the first undeclared permission. Only the
     * permissions still missing go to the proxy, while the all-granted branch reports the original
     * array.
     */
    public void RequestPermissions(String[] permissions)
    {

        ArrayList<String> permissionList = new ArrayList<>();
        for(String permission : permissions){

            if (!PermissionInManifest(permission))
            {
                UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
                return;
            }

            boolean check = CheckPermission(permission);
            if(!check){
                permissionList.add(permission);
            }
        }

        if (permissionList.size()>0)
        {
            String[] needPermission = new String[permissionList.size()];
            needPermission = permissionList.toArray(needPermission);

            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", needPermission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            //report the permissions as already granted
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL,PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    /**
     * Like the single-permission RequestPermission, except that the given callbacks are installed
     * once the manifest check passes.
     */
    public void RequestPermission(String permission, PermissionRequestCallbacks request)
    {
        if (!PermissionInManifest(permission))
        {
            UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
            UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
            return;
        }
        callbacks=request;
        boolean check = CheckPermission(permission);
        if(!check) {
            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            UjLog.LogErr(permission);
            intent.putExtra("permission", permission);
            intent.putExtra("IsNative", MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            //report the permission as already granted
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL,PERMISSION_MSG_ONCONFIRM, new String[] {permission});
        }
    }

    /**
     * Delegates so that the plugin-type rule for IsNative lives with the caller-chosen overload
     * below.
     */
    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request)
    {
        // IsNative follows PLUGIN_NATIVE, as in the other request methods.
        RequestPermissions(permissions,request,MarsMain.Instance().GetPluginType() == OperationBase.PLUGIN_NATIVE);
    }

    /**
     * IsNative is taken from the caller, and callbacks is replaced before any manifest check, as
     * in RequestPermissionsByDialog.
     */
    public void RequestPermissions(String[] permissions, PermissionRequestCallbacks request,boolean IsNative)
    {

        ArrayList<String> permissionList = new ArrayList<>();
        callbacks=request;
        for(String permission : permissions){

            if (!PermissionInManifest(permission))
            {
                UjLog.LogErr("Pemission [" + permission +"] not found in AndroidManifest ");
                UjTools.SafeToast("Pemission ["+permission+"] not found in AndroidManifest ");
                return;
            }

            boolean check = CheckPermission(permission);
            if(!check){
                permissionList.add(permission);
            }
        }

        if (permissionList.size()>0)
        {
            String[] needPermission = new String[permissionList.size()];
            needPermission = permissionList.toArray(needPermission);

            Intent intent = new Intent(activity, PermissionProxyActivity.class);
            intent.putExtra("permissions", needPermission);
            intent.putExtra("IsNative", IsNative);
            activity.startActivityForResult(intent, REQUEST_ANDROID_PERMISSION);
        } else {
            //report the permissions as already granted
            MarsMain.Instance().SendMessage(PERMISSION_MSG_ONCANCEL,PERMISSION_MSG_ONCONFIRM, permissions);
        }
    }

    /**
     * Opens the system app-details screen for the package of MarsMain's current activity, which is
     * fetched directly here rather than through the static activity field.
     */
    public void OpenPermissionSetting(){
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", MarsMain.Instance().GetActivity().getPackageName(), null));

        MarsMain.Instance().GetActivity().startActivityForResult(localIntent, REQUEST_ANDROID_PERMISSION);
    }

    //
    // Permission Callbacks
    //

    private static class MessageHandler extends android.os.Handler {

        /**
         * Holds the manager weakly; once the manager is gone, handleMessage drops incoming
         * messages.
         */
        private final WeakReference<PermissionManager> managerRef;

        public MessageHandler(PermissionManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionManager manager = managerRef.get();
            if (manager != null) {
                PermissionMessage message=(PermissionMessage)msg.obj;
                // msg.what is used directly as the array index, so a value outside 0 to 2 throws
                // ArrayIndexOutOfBoundsException; msg.obj must be a PermissionMessage or the cast
                // fails.
                manager.processors[msg.what].process(message);
            }
        }
    }

    /**
     * Uses Handler's no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the manager, and construction on a thread without a Looper throws.
     */
    private final MessageHandler handler = new MessageHandler(this);

    //
    // Get Activity Handler
    //
    public Handler GetHandler() {
        return handler;
    }

    //
    // Send Task to Permission Manager
    //
    public void SendMessageToPermissionManager(int message,String[] permissions){

        // obtainMessage stores the code as what and the wrapper as obj, and sendToTarget only
        // queues it, so the callback runs later on the handler's thread, never inside this call.
        PermissionMessage msg=new PermissionMessage(permissions);
        GetHandler().obtainMessage(message, msg).sendToTarget();
    }

    //
    // Message Process
    //
    public void DoMessageProcess(String msg,String[] permissions){
        // A switch on a String throws NullPointerException for a null msg; unknown codes are only
        // logged and no callback fires. Each case goes through Instance(), which also refreshes
        // the static activity.
        switch (msg){
            case PERMISSION_MSG_ONCONFIRM:
                // send back to Handler Manager
                Instance().SendMessageToPermissionManager(MESSAGE_ONCONFIRM,permissions);
                break;
            case PERMISSION_MSG_ONCANCEL:
                Instance().SendMessageToPermissionManager(MESSAGE_ONCANCEL,permissions);
                break;
            case PERMISSION_MSG_USRDENIED:
                Instance().SendMessageToPermissionManager(MESSAGE_ONDENIED,permissions);
                break;
            default:
                UjLog.LogErr("PermissionProocess DoMessage msg:"+msg+" , not defined");
        }
    }
}
