package com.pribevan.mars.SelectPhoto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;

/**
 * Starts SelectPhotoFromGalleryOrCameraActivity and hands its results to listener. Results are
 * dropped while listener is null.
 */
public class SelectPhoto {
    /**
     * The activity reads the ordinal from the "type" extra; PHOTO_LIBRARY is 0, the activity's
     * default.
     */
    public enum SelectPhotoType {
        PHOTO_LIBRARY,
        CAMERA
    }

    public interface PhotoCallback {
        void doEventSucceeded(byte[] data);
        void doEventUserCancel();
        void doEventFailed(String errMsg);
    }

    private static SelectPhoto instance;

    public static SelectPhoto getInstance() {
        synchronized (SelectPhoto.class) {
            if (instance == null)
                instance = new SelectPhoto();
        }
        return instance;
    }

    public PhotoCallback listener;

    public boolean hasCamera() {
        return MarsMain.Instance().GetContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Sends no "type" extra, so the activity opens its default source, the photo library.
     */
    public void selectPhoto(float compress) {
        startSelectActivity(null, compress);
    }

    public void selectFromLibrary(float compress) {
        startSelectActivity(SelectPhotoType.PHOTO_LIBRARY, compress);
    }

    public void selectFromCamera(float compress) {
        startSelectActivity(SelectPhotoType.CAMERA, compress);
    }

    /**
     * compress is a 0 to 1 ratio; it is passed as the activity's 0 to 100 "quality" extra.
     */
    private void startSelectActivity(final SelectPhotoType type, final float compress) {
        final Activity activity = MarsMain.Instance().GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, SelectPhotoFromGalleryOrCameraActivity.class);
                if (type != null) {
                    intent.putExtra("type", type.ordinal());
                }
                intent.putExtra("quality", (int) (compress * 100));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * A null image means the user cancelled.
     */
    public static void sendResult(byte[] data) {
        PhotoCallback callback = getInstance().listener;
        if (callback == null) {
            return;
        }
        if (data == null) {
            callback.doEventUserCancel();
        } else {
            callback.doEventSucceeded(data);
        }
    }

    /**
     * width and height describe the encoded image; the callback receives only the bytes.
     */
    public static void sendResult(byte[] data, int width, int height) {
        sendResult(data);
    }

    public static void sendErrorCode(String code) {
        PhotoCallback callback = getInstance().listener;
        if (callback != null) {
            callback.doEventFailed(code);
        }
    }
}
