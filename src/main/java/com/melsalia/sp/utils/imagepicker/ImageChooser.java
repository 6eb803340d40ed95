/*
 * Drives an image pick for a fragment in three stages that share this object's state. selectImage
 * stores the listener and starts a camera or gallery intent. The fragment forwards its
 * onActivityResult, so the matching multipicker picker is built and fed the result. pickerCallback
 * then hands the images to the listener and, with cropping on, starts a background centre crop.
 * takePicture writes cameraImagePath and onActivityResult reads it, so the camera result must
 * reach the same ImageChooser that started the capture; a fresh instance ignores it. The listener
 * is read when results arrive, not when the pick starts.
 */
package com.melsalia.sp.utils.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.melsalia.sp.customdialogs.CommonDialog;
import com.melsalia.sp.utils.CommonUtils;
import com.melsalia.sp.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Lets the user take a photo or pick one from the gallery for a fragment, on multipicker's
 * ImagePicker (gallery) and CameraImagePicker (camera).
 * <p>
 * The pick is started through the fragment, so its result comes back to the fragment's
 * onActivityResult under multipicker's request codes: 3111 (Picker.PICK_IMAGE_DEVICE, gallery) or
 * 4222 (Picker.PICK_IMAGE_CAMERA, camera). The fragment hands it to {@link #onActivityResult};
 * multipicker then copies the image into the app's cache on its own thread and the listener gets
 * the chosen image on the main thread.
 * <p>
 * The camera writes into files/pictures, shared with the camera app through a FileProvider with
 * authority {@code <package>.multipicker.fileprovider} (multipicker's own authority, whose
 * res/xml/paths covers files/pictures).
 */
public class ImageChooser {

    private static final String TAG = "ImageChooser";
    /**
     * Subfolder of the app's internal files directory that receives camera photos.
     */
    private static final String CAMERA_DIRECTORY = "pictures";
    /**
     * Appended to the package name to form the FileProvider authority.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".multipicker.fileprovider";
    /**
     * A cropped image is a centre square at most this many pixels wide.
     */
    private static final int CROP_MAX_SIZE = 1024;

    private final Fragment fragment;
    private final boolean cropEnabled;
    /**
     * Set by each selectImage; the callbacks read it when results arrive, so the latest listener
     * receives them.
     */
    private OnImageSelectListener listener;
    /**
     * Where the camera was asked to write the photo; CameraImagePicker reads it from there.
     */
    private String cameraImagePath;

    private ImageChooser(Builder builder) {
        this.fragment = builder.fragment;
        this.cropEnabled = builder.cropEnabled;
    }

    /**
     * Asks whether to use the camera or the gallery, then starts that pick. The result arrives
     * through the fragment's onActivityResult; dismissing the question picks nothing.
     */
    public void selectImage(OnImageSelectListener listener) {
        // Stored before the activity check, so a detached fragment still replaces the listener
        // even though no question is shown.
        this.listener = listener;
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The confirm button (labelled Camera) takes a photo, and the cancel button (labelled
        // Gallery) opens the gallery.
        CommonDialog.With(activity).Show(CommonUtils.tr("Choose image via...", "None"),
                CommonUtils.tr("Camera", "None"), CommonUtils.tr("Gallery", "None"),
                new CommonDialog.ConfirmationDialogCallbacks() {
                    @Override
                    public void onOkClicked() {
                        takePicture();
                    }

                    @Override
                    public void onCancelClicked() {
                        pickFromGallery();
                    }
                });
    }

    /**
     * Hands over the result of a pick started here. Cancelled picks and other request codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = fragment.getActivity();
        // A detached fragment (no activity) drops the result, as does any result that is not
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK || activity == null) {
            return;
        }
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // Without data there is no Uri of the chosen image to copy.
            if (data == null) {
                return;
            }
            ImagePicker imagePicker = new ImagePicker(activity);
            imagePicker.setCacheLocation(cacheLocation(activity));
            imagePicker.setImagePickerCallback(pickerCallback);
            imagePicker.submit(data);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            // Null when this instance never started a capture, for example one created after the
            // fragment was recreated.
            if (cameraImagePath == null) {
                return;
            }
            CameraImagePicker cameraImagePicker = new CameraImagePicker(activity);
            cameraImagePicker.setCacheLocation(cacheLocation(activity));
            // This picker is new and did not start the capture, so reinitialize gives it the
            // output path recorded in takePicture.
            cameraImagePicker.reinitialize(cameraImagePath);
            cameraImagePicker.setImagePickerCallback(pickerCallback);
            cameraImagePicker.submit(data);
        }
    }

    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, Picker.PICK_IMAGE_DEVICE);
    }

    /**
     * The camera permission is declared by the app, so the camera app may only be used once it is
     * granted. Without it the permission is requested and the user picks again afterwards.
     */
    private void takePicture() {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }
        // When CAMERA is not in the manifest the check is skipped and the capture starts without
        // it, since a request for an undeclared permission cannot be granted.
        if (isPermissionDeclared(context, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer goes to the fragment's onRequestPermissionsResult under 4222; nothing in
            // this class reacts to it.
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, Picker.PICK_IMAGE_CAMERA);
            return;
        }
        File directory = new File(context.getFilesDir(), CAMERA_DIRECTORY);
        // Without the directory the camera has nowhere to write, so no pick is started.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Log.e(TAG, "Cannot create " + directory);
            return;
        }
        File photo = new File(directory, "camera_" + System.currentTimeMillis() + ".jpg");
        // Recorded before the camera starts, so onActivityResult can hand it to CameraImagePicker.
        cameraImagePath = photo.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full photo to this Uri instead of returning
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForCamera(context, photo));
        // The camera app needs write access to the content Uri to store the photo there.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, Picker.PICK_IMAGE_CAMERA);
    }

    /**
     * Starting through the fragment, not the activity, is what routes the result to the fragment's
     * onActivityResult. A failure is only logged, and for the camera cameraImagePath stays set.
     */
    private void start(Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // no app to handle it, or the fragment is no longer attached
            Log.e(TAG, "Cannot start the image pick: " + e);
        }
    }

    /**
     * A content Uri from the FileProvider; a plain file Uri when no provider is declared for the
     * authority.
     */
    private static Uri uriForCamera(Context context, File photo) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, photo);
        } catch (RuntimeException e) {
            Log.e(TAG, "No FileProvider for the camera, using a file Uri: " + e);
            return Uri.fromFile(photo);
        }
    }

    /**
     * Scans this app's own manifest permissions; requestedPermissions is null when the manifest
     * requests none.
     */
    private static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String requested : packageInfo.requestedPermissions) {
                    if (permission.equals(requested)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // treated as not declared
        }
        return false;
    }

    /**
     * Copies go to the external cache, or to the app's internal files when there is no external
     * storage.
     */
    private static int cacheLocation(Context context) {
        return context.getExternalCacheDir() != null ? CacheLocation.EXTERNAL_CACHE_DIR : CacheLocation.INTERNAL_APP_DIR;
    }

    /**
     * One callback serves both the gallery picker and the camera picker.
     */
    private final ImagePickerCallback pickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> images) {
            // A null or empty list, or no listener (selectImage never called on this instance),
            // ends the pick silently.
            if (listener == null || images == null || images.isEmpty()) {
                return;
            }
            listener.loadImage(images);
            // loadImage always runs first; the crop of the first image reaches croppedImage only
            // later, after its background work.
            if (cropEnabled) {
                cropToSquare(images.get(0).getOriginalPath());
            }
        }

        @Override
        public void onError(String message) {
            // Failures are only logged; the listener is not told.
            Log.e(TAG, "Image pick failed: " + message);
        }
    };

    /**
     * Cuts the centre square out of the image on a background thread and hands the new file to the
     * listener on the main thread.
     */
    private void cropToSquare(final String path) {
        // The context is taken on the main thread before the worker starts; a detached fragment or
        // a missing path means no crop.
        final Context context = fragment.getContext();
        if (context == null || path == null) {
            return;
        }
        // Crops are written to the internal cache, whatever cacheLocation chose for the picked
        // copy.
        final File directory = context.getCacheDir();
        // Created here so the result is posted to the main thread, whichever thread runs the crop.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File cropped = writeCentreSquare(path, new File(directory, "cropped_" + System.currentTimeMillis() + ".jpg"));
                // A failed decode or write produces no callback.
                if (cropped == null) {
                    return;
                }
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read on delivery, so a listener set by a later
                        // selectImage gets this crop.
                        if (listener != null) {
                            listener.croppedImage(cropped);
                        }
                    }
                });
            }
        }, "ImageChooserCrop").start();
    }

    /**
     * Reads only the bounds first, then picks a power-of-two sample size by halving while the
     * smaller side would stay at least 1024. For a 4000x3000 photo the side is 3000; 3000/2=1500
     * passes, so the sample is 2, and 3000/4=750 stops the loop. The bitmap decodes at about
     * 2000x1500, and the square is 1500 wide, cut from x=250, y=0. Returns the written file, or
     * null when the image cannot be decoded or written.
     */
    private static File writeCentreSquare(String path, File output) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = Math.min(bounds.outWidth, bounds.outHeight);
        // An unreadable file leaves outWidth and outHeight at -1.
        if (side <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= CROP_MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        try {
            OutputStream out = new FileOutputStream(output);
            try {
                // JPEG at quality 90, whatever the source format.
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // Closed in the inner finally so the stream is released even when compress throws;
                // an IOException from opening or closing gives null.
                out.close();
            }
            return output;
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the cropped image: " + e);
            return null;
        } finally {
            // createBitmap can return the source itself when the square is the whole bitmap, so
            // the same object is recycled only once.
            if (square != bitmap) {
                square.recycle();
            }
            bitmap.recycle();
        }
    }

    /**
     * Both methods run on the main thread; croppedImage comes only with cropping on and a
     * successful crop.
     */
    public interface OnImageSelectListener {
        /**
         * The chosen images, copied into the app's storage; getOriginalPath is the copy's path.
         */
        void loadImage(List<ChosenImage> images);

        /**
         * With cropping on, the centre square of the first chosen image, after loadImage.
         */
        void croppedImage(File file);
    }

    /**
     * cropEnabled is false unless set; unlike ImageCompressor.Builder, build starts nothing until
     * selectImage.
     */
    public static class Builder {
        private final Fragment fragment;
        private boolean cropEnabled;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setCropEnabled(boolean cropEnabled) {
            this.cropEnabled = cropEnabled;
            return this;
        }

        public ImageChooser build() {
            return new ImageChooser(this);
        }
    }
}
