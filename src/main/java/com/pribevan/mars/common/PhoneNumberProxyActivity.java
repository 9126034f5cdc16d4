/*
 * Activity that finishes at once when Google Play services are unavailable. Otherwise it stays
 * open until an activity result with request code 10 arrives, then finishes whatever the result,
 * logging the code when it isn't RESULT_OK.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

public class PhoneNumberProxyActivity extends Activity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are ignored and leave the activity open.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                UjLog.LogErr("[PhoneNumberActivity] - The result code is " + resultCode);

                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!UjTools.IsGooglePlayServicesAvailable(this)){
            finish();
        }
    }
}
