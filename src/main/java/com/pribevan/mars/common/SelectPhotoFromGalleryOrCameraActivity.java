/*
 * Lets the user take a photo or pick one from the gallery, fixes its EXIF orientation, re-encodes
 * it as PNG and reports the bytes, width and height through SelectPhoto.sendResult. onCreate
 * chooses camera or gallery from the "type" extra. launchCamera uses createImageFile to make a
 * temp file whose path is kept in photoPath, and onSaveInstanceState preserves that path across
 * recreation. onActivityResult decodes the image, reads its orientation, rotates or flips it, then
 * compresses and reports it. A cancel reports null, failures report a code through finishWithError
 * ("1" no camera app, "2" I/O failure, "3" unexpected result code, "4" undecodable image), and
 * every path ends in finish().
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 從相冊或相機選擇圖片的 Activity
 */
public class SelectPhotoFromGalleryOrCameraActivity extends Activity {

    /**
     * Empty until createImageFile runs; restored from saved state when the activity is recreated
     * while the camera is open.
     */
    private String photoPath = "";

    private static final int REQUEST_IMAGE_PICK = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;

    /**
     * Reports to SelectPhoto before closing, so the caller receives an answer on every error path.
     */
    private void finishWithError(String code) {
        SelectPhoto.sendErrorCode(code);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap rawImage = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera writes to the file at photoPath, which was passed as EXTRA_OUTPUT, so
                // the data intent is not read here.
                rawImage = BitmapFactory.decodeFile(photoPath);
                orientation = readExifOrientation(Uri.fromFile(new File(photoPath)));
                // Safe to delete here because both the decode and the orientation read have
                // already consumed the file; only the in-memory bitmap remains.
                new File(photoPath).delete();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                SelectPhoto.sendResult((byte[]) null);
                finish();
                return;
            } else {
                finishWithError("3");
                return;
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                try {
                    InputStream imageStream = new BufferedInputStream(MarsMain.Instance().GetContext().getContentResolver().openInputStream(selectedImage));
                    // decodeStream returns null for data it can't decode, which leads to error "4"
                    // below.
                    rawImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (IOException e) {
                    finishWithError("2");
                    return;
                }

                orientation = readExifOrientation(selectedImage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                SelectPhoto.sendResult((byte[]) null);
                finish();
                return;
            } else {
                finishWithError("3");
                return;
            }
        }

        if (isFinishing()) {
            // readExifOrientation has already reported "2".
            return;
        }

        if (rawImage != null) {

            // Only the two pure flips and the three rotations are handled; other orientation
            // values, such as transpose, fall to default and leave the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rawImage = flipBitmap(rawImage, true, false);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rawImage = flipBitmap(rawImage, false, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rawImage = rotateBitmap(rawImage, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rawImage = rotateBitmap(rawImage, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rawImage = rotateBitmap(rawImage, 270);
                    break;
                default:
                    break;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Defaults to 80 when the extra is absent; PNG is lossless, and Bitmap.compress
            // ignores the quality hint for that format.
            int quality = getIntent().getIntExtra("quality", 80);
            rawImage.compress(Bitmap.CompressFormat.PNG, quality, stream);
            // Read after the transform, so a 4000x3000 capture tagged ROTATE_90 is reported as
            // 3000x4000.
            int width = rawImage.getWidth();
            int height = rawImage.getHeight();
            SelectPhoto.sendResult(stream.toByteArray(), width, height);
        } else {
            finishWithError("4");
        }

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated activity would have an empty photoPath and could not find the
        // camera's file.
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera or picker is already open; its result arrives in onActivityResult.
            photoPath = savedInstanceState.getString("photoPath", "");
            return;
        }
        // Defaults to 0; any value other than CAMERA's ordinal opens the gallery.
        int selectionType = getIntent().getIntExtra("type", 0);
        if (selectionType == SelectPhoto.SelectPhotoType.CAMERA.ordinal()) {
            launchCamera();
        } else {
            Intent photoLibraryIntent;
            // API 33 and later use the system photo picker; older versions use ACTION_PICK on
            // external images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                photoLibraryIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else {
                photoLibraryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            photoLibraryIntent.setType("image/*");
            startActivityForResult(photoLibraryIntent, REQUEST_IMAGE_PICK);
        }
    }

    private void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A null result means no app can take the picture, which is reported as "1".
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            // If file creation fails, photoFile stays null, so the camera is never launched after
            // the error is reported.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                finishWithError("2");
            }

            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider", which must match a
                // FileProvider declared for the app.
                Uri photoURI = FileProvider.getUriForFile(this, MarsMain.Instance().GetContext().getPackageName() + ".fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            finishWithError("1");
        }
    }

    private File createImageFile() throws IOException {
        String imageFileName = "takePictureCache";
        File storageDir = getExternalFilesDir("vnd.android.cursor.dir/image");
        // createTempFile inserts a generated part between prefix and suffix, so each capture gets
        // a new file name.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * On IOException it reports "2" and finishes, but still returns ORIENTATION_NORMAL, which is
     * why onActivityResult checks isFinishing before using the result.
     */
    private int readExifOrientation(Uri imageUri) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        
        try {
            try (InputStream inputStream = MarsMain.Instance().GetContext().getContentResolver().openInputStream(imageUri)) {
                ExifInterface exif = new ExifInterface(inputStream);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException ex) {
            UjLog.LogErr("錯誤");
            finishWithError("2");
        }

        return orientation;
    }

    /**
     * Builds a new bitmap with filtering on; a 90 or 270 degree turn swaps width and height.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * preScale by -1 mirrors across the chosen axis; the callers here set only one flag at a time.
     */
    public static Bitmap flipBitmap(Bitmap sourceBitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1f : 1f, vertical ? -1f : 1f);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    }
}
