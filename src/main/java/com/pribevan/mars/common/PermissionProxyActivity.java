package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity that exists to issue one permission request and report its outcome. It finishes after
 * onRequestPermissionsResult.
 */
public class PermissionProxyActivity extends Activity {

    ArrayList<String> granted;
    ArrayList<String> deniedPermissions;
    ArrayList<String> rationalePermissions;

    boolean isNative = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UjLog.LogInfo("[PermissionProxyActivity] onActivityResult");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Status is PROCESSING while this activity lives and returns to NONE in onDestroy.
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_PROCESSING;
        // Recreated while the request is open: its result still arrives here.
        if (savedInstanceState != null) {
            return;
        }

        // Expects extras holding either "permission" or "permissions". The single key wins if both
        // are present.
        if(getIntent().getExtras().containsKey("permission")){

            ActivityCompat.requestPermissions( this,
                    new String[]{getIntent().getExtras().getString("permission")},
                    PermissionManager.REQUEST_ANDROID_PERMISSION);
        }
        else if(getIntent().getExtras().containsKey("permissions")){

            String[] controlPermissions = getIntent().getExtras().getStringArray("permissions");
            if(controlPermissions == null){
                UjLog.LogErr("[PermissionProxyActivity] NG, permissions is null");
            }
            else {
                ActivityCompat.requestPermissions(this,
                        controlPermissions,
                        PermissionManager.REQUEST_ANDROID_PERMISSION);
            }
        }


        // Read after the request is issued. If the extra is absent, isNative stays false.
        if(getIntent().getExtras().containsKey("IsNative")){
            isNative = getIntent().getExtras().getBoolean("IsNative");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.PERMISSION_REQUEST_STATUS = PermissionManager.PERMISSION_NONE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UjLog.LogWarn("[onRequestPermissionsResult] requested permissions:" + Arrays.toString(permissions) + " , grantResults : "+Arrays.toString(grantResults));
        granted = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        rationalePermissions = new ArrayList<>();

        // Only REQUEST_ANDROID_PERMISSION is classified. Any other code skips all reporting but
        // still finishes.
        if (requestCode == PermissionManager.REQUEST_ANDROID_PERMISSION) {

            for (int i = 0; i < permissions.length; i++) {

                String permission =permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    UjLog.LogInfo("[onRequestPermissionsResult] PermissionManager.REQUEST_ANDROID_PERMISSION :" + permission);
                    granted.add(permission);
                }
                else if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                {
                    // After a denial, false usually means the user asked not to be prompted again.
                    // Such permissions are reported as denied, and the rest as needing a
                    // rationale.
                    if (!shouldShowRequestPermissionRationale(permission)) {

                        deniedPermissions.add(permission);
                    } else {
                        rationalePermissions.add(permission);
                    }
                }
            }

            // Confirm is sent only when every permission was granted. An empty result also takes
            // this branch, with an empty array. On partial grants the granted ones are not
            // reported; denied and rationale lists may both be sent.
            if(granted.size() == permissions.length){

                String[] permissionResult = new String[ granted.size()];

                for(int j = 0 ; j < granted.size() ; j++){
                    permissionResult[j] = granted.get(j);
                }
                PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCONFIRM, permissionResult);

                if (!isNative) {
                    // The native plugin routes "0" back to the manager, which the line above has done.
                    MarsMain.Instance().SendMessage("0", "1", permissionResult);
                }
            }
            else{
                if(deniedPermissions.size()>0){

                    String[] permissionResult = new String[ deniedPermissions.size()];

                    for(int j = 0 ; j < deniedPermissions.size() ; j++){
                        permissionResult[j] = deniedPermissions.get(j);
                    }

                    PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONDENIED, permissionResult);
                    if (!isNative) {
                        MarsMain.Instance().SendMessage("0", "2", permissionResult);
                    }
                }

                if(rationalePermissions.size()>0){
                    String[] permissionResult = new String[ rationalePermissions.size()];

                    for(int j = 0 ; j < rationalePermissions.size() ; j++){
                        permissionResult[j] = rationalePermissions.get(j);
                    }
                    PermissionManager.Instance().SendMessageToPermissionManager(PermissionManager.MESSAGE_ONCANCEL, permissionResult);
                    if (!isNative) {
                        MarsMain.Instance().SendMessage("0", "0", permissionResult);
                    }
                }
            }
        }

        // Finishes whatever the request code or result, which resets the status in onDestroy.
        finish();
    }

}
