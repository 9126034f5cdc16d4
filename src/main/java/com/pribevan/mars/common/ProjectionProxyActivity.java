package com.pribevan.mars.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one screenshot through MediaProjection and stores it as a JPEG in MediaStore. start parks
 * the listener in a static field and launches the activity; onCreate moves the listener into the
 * instance, and the first onStart asks for screen-capture consent. On consent, startCapture
 * mirrors the screen into an ImageReader on a dedicated thread. The first frame accepted is
 * converted, saved and reported to onCaptured, then stopCapture stops the projection and closes
 * the activity. A refusal calls onCancelled and finishes.
 */
public class ProjectionProxyActivity extends Activity {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Display display;
    private ImageReader imageReader;
    private Handler handler;
    private VirtualDisplay virtualDisplay;
    /**
     * Filled from the display's real metrics in startCapture; they size both the ImageReader and
     * the virtual display.
     */
    private int screenDensity, screenWidth, screenHeight;
    /**
     * Identifies the consent request; onActivityResult ignores results with any other code.
     */
    private final int requestCode = 100;
    /**
     * Gates frame handling: set after the startup delay, cleared in stopCapture so frames queued
     * after the first save are dropped.
     */
    private boolean ready = false;
    /**
     * onStart runs again when the system consent dialog closes, so this flag makes sure the dialog
     * is launched only once.
     */
    private boolean requested = false;
    public interface ProjectionListener{
        /** The captured frame, saved in MediaStore under Pictures/ScreenShots. */
        void onCaptured(Uri image);
        /** The user refused the screen capture. */
        void onCancelled();
    }

    ProjectionListener listener;
    /**
     * A listener object can't go in Intent extras, so it waits here between start and onCreate,
     * which then clears the field.
     */
    private static ProjectionListener pendingListener;

    /**
     * Starts a capture from the caller's activity; the activity hands its result to the listener.
     */
    public static void start(Activity caller, ProjectionListener listener) {
        pendingListener = listener;
        caller.startActivity(new Intent(caller, ProjectionProxyActivity.class));
    }

    /**
     * Rows in plane 0 can be padded past width*pixelStride bytes, so the bitmap is made wide
     * enough to take whole rows and is then cropped. For example, with width 1080, pixelStride 4
     * and rowStride 4352, rowPadding is 32 bytes, or 8 pixels, so a 1088-wide bitmap is filled and
     * cut back to 1080.
     */
    public static Bitmap image_2_bitmap(Image image, Bitmap.Config config) {

        int width = image.getWidth();
        int height = image.getHeight();


        final Image.Plane[] planes = image.getPlanes();


        final ByteBuffer buffer = planes[0].getBuffer();


        int pixelStride = planes[0].getPixelStride();


        int rowStride = planes[0].getRowStride();

        // In bytes; it is divided by pixelStride below to get extra pixel columns.
        int rowPadding = rowStride - pixelStride * width;

        Log.d("WOW","pixelStride:"+pixelStride+". rowStride:"+rowStride+". rowPadding"+rowPadding);

        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, config);

        bitmap.copyPixelsFromBuffer(buffer);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Opens the system consent dialog; its answer comes back in onActivityResult under
     * requestCode.
     */
    public void ScreenCapture(){
        startActivityForResult(projectionManager.createScreenCaptureIntent(), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null projection starts no capture.
        if (RESULT_OK == resultCode && this.requestCode == requestCode) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                startCapture();
            }
        } else if (this.requestCode == requestCode) {
            if (listener != null) {
                listener.onCancelled();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // Moving the listener into the instance keeps the static field from holding it after the
        // handoff.
        setListener(pendingListener);
        pendingListener = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!requested) {
            requested = true;
            ScreenCapture();
        }
    }

    public void setListener(ProjectionListener listener){
        this.listener = listener;
    }

    /**
     * Registered on the capture handler, so the cleanup runs on the capture thread. It releases
     * the display, detaches and closes the reader, and unregisters before quitting the looper;
     * quitSafely still runs messages that are already due.
     */
    private class ProjectionCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null) {
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }
                    mediaProjection.unregisterCallback(ProjectionCallback.this);
                    handler.getLooper().quitSafely();
                }
            });
        }
    }

    /**
     * ready is cleared first so later frames are ignored. stop is posted to the capture thread,
     * where it triggers ProjectionCallback.onStop, and the activity finishes without waiting for
     * it.
     */
    private void stopCapture() {
        ready = false;
        Log.d("WOW","Screen captured");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });
        finish();
    }

    /**
     * Builds names of the form Mars@yyyy-MM-dd_hh:mm:ss.jpg in the default locale, where hh is the
     * 12-hour clock hour; it also names the virtual display.
     */
    private String createFileName(){
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        String timeString = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss", Locale.getDefault()).format(date);
        String fileName = "@%s.jpg";
        return "Mars" + String.format(fileName, timeString);
    }

    /**
     * Gives the capture a dedicated Looper thread. The handler is bound to that thread's looper,
     * which is ready before it is used.
     */
    private void startCapture() {
        HandlerThread captureThread = new HandlerThread("capture");
        captureThread.start();
        // The reader listener, the virtual display and the projection callback all run on this
        // thread, so they never overlap one another.
        handler = new Handler(captureThread.getLooper());

        try {
            // The 500 ms sleep delays accepting frames. If interrupted, ready
            // stays false and every frame is ignored.
            Thread.sleep(500);
            ready = true;
        }
        catch (InterruptedException e){
        }

        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full physical size, including system bar areas, so the capture
        // covers the whole screen.
        display.getRealMetrics(metrics);
        screenDensity = metrics.densityDpi;

        UjLog.LogErr("metrics.widthPixels is " + metrics.widthPixels);
        UjLog.LogErr("metrics.heightPixels is " + metrics.heightPixels);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // RGBA_8888 stores 4 bytes per pixel in one plane, which is the layout image_2_bitmap
        // expects; at most 2 images are held at a time.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);

        // Registered before the virtual display, on the same handler, so onStop cleanup runs on
        // the capture thread (from API 34 a projection needs its callback before capturing).
        mediaProjection.registerCallback(new ProjectionCallback(), handler);

        // Mirrors the screen at the same size and density, drawing into the reader's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay(createFileName(),
                screenWidth, screenHeight, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                imageReader.getSurface(), null, handler);

        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader imgreader) {
                // Frames that arrive before the delay ends or after stopCapture are skipped.
                if (!ready)
                    return;
                try {
                    UjLog.LogErr("test");
                    // Takes the newest frame and drops older queued ones; returns null if none is
                    // ready.
                    Image image = imgreader.acquireLatestImage();
                    if (image != null) {
                        Bitmap b = image_2_bitmap(image, Bitmap.Config.ARGB_8888);
                        // Closed right after conversion so its buffer goes back to the reader.
                        image.close();
                        ContentResolver resolver = MarsMain.Instance().GetContext().getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, createFileName());
                        // RELATIVE_PATH exists only from Android Q (API 29); on older versions the
                        // row goes to the default location for external images.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, String.format("%s/%s/",Environment.DIRECTORY_PICTURES, "ScreenShots"));
                        }
                        // insert creates the MediaStore row; the returned Uri is written to below
                        // and then handed to the listener.
                        Uri imageUrl = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        OutputStream writer = resolver.openOutputStream(imageUrl);
                        if (writer == null)
                        {
                            throw new IOException("Failed to get output stream.");
                        }
                        try {
                            // Quality 100; the finally block closes the stream even if compress
                            // throws.
                            b.compress(Bitmap.CompressFormat.JPEG, 100, writer);
                        } finally {
                            writer.close();
                        }
                        // The listener hears of the capture only after the file is written, and
                        // stopCapture then ends the activity, so at most one image is reported.
                        if (listener != null) {
                            listener.onCaptured(imageUrl);
                        }
                        stopCapture();
                    }

                } catch (FileNotFoundException e) {
                    UjLog.printStackTrace(e);
                } catch (IOException e) {
                    UjLog.printStackTrace(e);
                }
            }
        }, handler);
    }
}
