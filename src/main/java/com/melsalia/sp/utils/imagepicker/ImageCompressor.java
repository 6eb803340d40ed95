/*
 * Compresses one image file in a single pass. Builder collects the settings, and build constructs
 * the compressor and starts its worker at once, so every setter must come before build. The worker
 * runs compress, which reads the bounds, decodes with a power-of-two sample size, applies the
 * remaining scale and the EXIF rotation with one matrix, and encodes into cache/compressed under a
 * timestamped name. Success reaches onDone as a list of one file; any IOException,
 * RuntimeException or OutOfMemoryError reaches onError as a message.
 */
package com.melsalia.sp.utils.imagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Re-encodes an image file smaller before upload: images larger than MAX_DIMENSION pixels on a side
 * are scaled down to fit, the camera's EXIF rotation is applied to the pixels, and the result is
 * written in the chosen format and quality (JPEG at 80 unless set otherwise) to a new file in the
 * app's cache. The work runs on a background thread; the callback is called on the main thread.
 */
public class ImageCompressor {

    /**
     * Cap on the longer side of the output, in pixels.
     */
    private static final int MAX_DIMENSION = 1280;

    private final Context context;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    private final File file;
    private final OnCompressionDone callback;

    private ImageCompressor(Builder builder) {
        // The application context is kept so that the worker thread does not hold on to an
        // activity.
        this.context = builder.context.getApplicationContext();
        this.compressFormat = builder.compressFormat;
        this.quality = builder.quality;
        this.file = builder.file;
        this.callback = builder.callback;
    }

    private void start() {
        // The main looper is named explicitly, so callbacks arrive on the main thread even when
        // build is called from another thread.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<File> compressedFiles = new ArrayList<>();
                String error = null;
                try {
                    compressedFiles.add(compress(file));
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    // OutOfMemoryError is caught as well, so an image too large to decode ends in
                    // onError. Some exceptions carry no message, so toString then supplies at
                    // least the class name.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final String errorMsg = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback the file is still written, but nothing is told of it.
                        if (callback == null) {
                            return;
                        }
                        if (errorMsg == null) {
                            callback.onDone(compressedFiles);
                        } else {
                            callback.onError(errorMsg);
                        }
                    }
                });
            }
        }, "ImageCompressor").start();
    }

    private File compress(File source) throws IOException {
        // A null, missing or directory path fails here and reaches onError.
        if (source == null || !source.isFile()) {
            throw new IOException("Image file not found: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source.getName());
        }

        // Decode at the largest power-of-two reduction that still leaves the image at least
        // MAX_DIMENSION on its longer side, then scale the rest of the way exactly.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // For 4000x3000: 4000/2=2000 passes and 4000/4=1000 stops the loop, so the sample size is
        // 2. The decode gives about 2000x1500, and the scale below is 1280/2000=0.64, ending at
        // 1280x960.
        while (longer / (options.inSampleSize * 2) >= MAX_DIMENSION) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source.getName());
        }

        Matrix matrix = new Matrix();
        // Capped at 1 so smaller images, such as 800x600, are never enlarged and need no scale
        // step.
        float scale = Math.min(1f, (float) MAX_DIMENSION / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int rotation = exifRotation(source);
        if (rotation != 0) {
            // Rotation comes after scaling. createBitmap sizes the result to the rotated bounds,
            // so 1280x960 turned 90 degrees comes out as 960x1280.
            matrix.postRotate(rotation);
        }
        // An identity matrix means no copy at all; filter true smooths the scaled pixels.
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may hand back the same object; only a new one lets the original be
            // recycled.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File output = new File(outputDirectory(), "compressed_" + System.currentTimeMillis() + extension());
        OutputStream out = new FileOutputStream(output);
        try {
            // A false return from compress becomes an error; the finally closes the stream and
            // recycles the bitmap on both paths.
            if (!bitmap.compress(compressFormat, quality, out)) {
                throw new IOException("Cannot encode " + source.getName());
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return output;
    }

    /**
     * Only the three pure rotations are applied; mirrored orientations and unreadable EXIF count
     * as 0.
     */
    private static int exifRotation(File source) {
        try {
            int orientation = new ExifInterface(source.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private File outputDirectory() throws IOException {
        File directory = new File(context.getCacheDir(), "compressed");
        // The subfolder is created on first use; a failure to create it surfaces as onError.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        return directory;
    }

    private String extension() {
        switch (compressFormat) {
            case PNG:
                return ".png";
            case JPEG:
                return ".jpg";
            // Any format other than PNG and JPEG, such as the WEBP variants, gets .webp.
            default:
                return ".webp";
        }
    }

    public interface OnCompressionDone {
        /**
         * Called with exactly one file, the compressed copy.
         */
        void onDone(ArrayList<File> compressesFiles);

        void onError(String errorMsg);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults are JPEG at quality 80, no file (which fails with an IOException) and no
         * callback.
         */
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int quality = 80;
        private File file;
        private OnCompressionDone callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        /**
         * 0 to 100; ignored by lossless PNG.
         */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setCallback(OnCompressionDone callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Starts the compression and returns the running compressor.
         */
        public ImageCompressor build() {
            // The constructor copies the builder's values, so setter calls after build change
            // nothing for this run.
            ImageCompressor imageCompressor = new ImageCompressor(this);
            imageCompressor.start();
            return imageCompressor;
        }
    }
}
