// Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): there is no Facebook app
// here, so the dialog reports that it cannot show unless the host says it can, through setCanShow.
// Showing starts the share screen for a result with request code 64207 (the link, for a link); the
// activity passes the screen's result to its CallbackManager. RESULT_OK reports success, with no
// post id since nothing is published; any other result reports that the user cancelled.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int SHARE_REQUEST_CODE = 64207;
    private static final String ACTION_SHARE = "com.facebook.share.SHARE";

    private static volatile boolean canShow;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Host side: whether the share dialog can show (false until set). */
    public static void setCanShow(boolean canShow) {
        ShareDialog.canShow = canShow;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return canShow;
    }

    public boolean canShow(ShareContent content) {
        return canShow;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerResultHandler(SHARE_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(null));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.setData(((ShareLinkContent) content).getContentUrl());
        }
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
