package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where ImageLoader's bitmaps come from: a download, or a "local" copy kept on disk (a web image
 * is downloaded into the cache directory once, then decoded from there).
 */
public class BitmapSource {

    public static class Loader {

        public static Bitmap download(String url) {
            byte[] data = ResourceUtils.downloadBytes(url);
            if (data == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        public static Bitmap decodeLocal(Context context, String url) {
            // -1 means the image is decoded at full size.
            return decodeLocal(context, url, -1, -1);
        }

        /**
         * Decodes at a size no smaller than width x height when both are positive, else at full
         * size. Null when the image cannot be had.
         */
        public static Bitmap decodeLocal(Context context, String url, int width, int height) {
            File file = localFile(context, url);
            if (file == null || !file.isFile()) {
                return null;
            }
            String path = file.getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // This first pass reads only the image dimensions into options.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // For example, a 1000x800 image with a 200x200 target: a sample of 2 gives 500x400
                // and 4 gives 250x200, both large enough, while 8 gives 125x100, so the sample
                // stays 4.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                // A fresh Options is used so the real decode is not limited to bounds only.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeFile(path, options);
        }

        private static File localFile(Context context, String url) {
            if (url.startsWith("file://")) {
                return new File(url.substring("file://".length()));
            }
            if (url.startsWith("/")) {
                return new File(url);
            }
            // Only a remote URL needs the context, to find the cache directory.
            if (context == null) {
                return null;
            }
            File dir = new File(context.getCacheDir(), "mumu_sdk_images");
            File file = new File(dir, ResourceUtils.toCacheFileName(url));
            // A file already cached is reused as is, without fetching it again.
            if (file.isFile()) {
                return file;
            }
            byte[] data = ResourceUtils.downloadBytes(url);
            if (data == null) {
                return null;
            }
            FileOutputStream out = null;
            try {
                // The directory is created only after a download has succeeded.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return null;
                }
                out = new FileOutputStream(file);
                out.write(data);
                return file;
            } catch (Exception e) {
                ErrorLogger.logException(e);
                // A partly written file is removed so that a later call does not take it as a
                // cached copy.
                ResourceUtils.deleteFileIfExists(file);
                return null;
            } finally {
                // Runs on every path, including the early return, where out is still null.
                IoUtils.closeQuietly(out);
            }
        }
    }
}
