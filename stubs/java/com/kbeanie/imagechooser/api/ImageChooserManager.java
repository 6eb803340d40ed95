// Stand-in for the old image-chooser library's ImageChooserManager. choose() starts the gallery
// (ACTION_GET_CONTENT, type 291) or the camera (ACTION_IMAGE_CAPTURE writing to a file in the app's
// files, type 294) for a result under the type's number. submit() then, on a background thread,
// copies the picked image into the app's files (or takes the camera's file), makes a thumbnail and
// reports a ChosenImage to the listener. The camera's file is shared through AndroidX's
// FileProvider under the app's one FileProvider authority, "<package>.multipicker.fileprovider" (AndroidX
// core 1.1's FileProvider takes a single authority). Not the real library.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final int REQUEST_PICK_PICTURE = 291;
    private static final int REQUEST_CAPTURE_PICTURE = 294;
    private static final String FOLDER = "imagechooser";
    private static final int THUMBNAIL_MAX_SIDE = 640;

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this(activity, null, type, shouldCreateThumbnails);
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this(null, fragment, type, shouldCreateThumbnails);
    }

    private ImageChooserManager(Activity activity, Fragment fragment, int type, boolean shouldCreateThumbnails) {
        if (type != REQUEST_PICK_PICTURE && type != REQUEST_CAPTURE_PICTURE) {
            throw new IllegalArgumentException("Cannot choose images for type " + type);
        }
        this.activity = activity;
        this.fragment = fragment;
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Opens the gallery or the camera; returns the file the camera writes to (null for the gallery). */
    public String choose() throws Exception {
        if (listener == null) {
            throw new IllegalStateException("ImageChooserListener cannot be null. Forgot to set ImageChooserListener?");
        }
        Intent intent;
        if (type == REQUEST_PICK_PICTURE) {
            filePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            File photo = File.createTempFile("IMG_", ".jpg", folder(context()));
            filePath = photo.getAbsolutePath();
            Uri output = FileProvider.getUriForFile(context(), context().getPackageName() + ".multipicker.fileprovider", photo);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, type);
        } else {
            activity.startActivityForResult(intent, type);
        }
        return filePath;
    }

    /** After the caller was recreated: the camera's file path that choose() returned. */
    public void reinitialize(String path) {
        filePath = path;
    }

    public void submit(final int requestCode, final Intent data) {
        if (requestCode != type) {
            listener.onError("onActivityResult requestCode is different from the type the chooser was initialized with.");
            return;
        }
        final Context context = context();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File folder = folder(context);
                    File original = requestCode == REQUEST_PICK_PICTURE ? copyPicked(context, folder, data) : takenPhoto();
                    File thumbnail = shouldCreateThumbnails ? makeThumbnail(folder, original) : null;
                    listener.onImageChosen(new ChosenImage(original.getAbsolutePath(),
                            thumbnail == null ? null : thumbnail.getAbsolutePath()));
                } catch (IOException | RuntimeException e) {
                    listener.onError(e.getMessage());
                }
            }
        }).start();
    }

    private File copyPicked(Context context, File folder, Intent data) throws IOException {
        Uri picked = data == null ? null : data.getData();
        if (picked == null) {
            throw new IOException("No image was picked.");
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(picked));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(picked.toString());
        }
        if (extension == null || extension.isEmpty()) {
            extension = "jpg";
        }
        File copy = File.createTempFile("IMG_", "." + extension, folder);
        InputStream in = context.getContentResolver().openInputStream(picked);
        if (in == null) {
            throw new IOException("Cannot read the picked image " + picked);
        }
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy;
    }

    private File takenPhoto() throws IOException {
        File photo = filePath == null ? null : new File(filePath);
        if (photo == null || photo.length() == 0) {
            throw new IOException("The camera returned no photo.");
        }
        return photo;
    }

    /** A JPEG copy whose longer side is at most THUMBNAIL_MAX_SIDE pixels. */
    private File makeThumbnail(File folder, File original) throws IOException {
        // Makes a single thumbnail, where the library also makes a smaller second one for
        // getFileThumbnailSmall.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(original, bounds);
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longerSide <= 0) {
            throw new IOException("Not an image: " + original.getName());
        }
        // Decode at a power-of-two fraction that still has at least THUMBNAIL_MAX_SIDE pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longerSide / (options.inSampleSize * 2) >= THUMBNAIL_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(original, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + original.getName());
        }
        float scale = (float) THUMBNAIL_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        String name = original.getName();
        File thumbnail = new File(folder, name.substring(0, name.lastIndexOf('.')) + "_thumb.jpg");
        OutputStream out = new FileOutputStream(thumbnail);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        return thumbnail;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Context context() {
        return (fragment != null ? fragment.requireContext() : activity).getApplicationContext();
    }

    private static File folder(Context context) throws IOException {
        File folder = new File(context.getFilesDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return folder;
    }
}

