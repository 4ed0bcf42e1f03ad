package com.renrilio.atma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The work photo's files: the camera's temporary file, its picture scaled to the screen, and the saved copy. */
public class BitmapUtils {

    /** A new empty file in the app's cache folder, which the FileProvider's paths cover, for the camera to write. */
    public static File createTempImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", context.getCacheDir());
    }

    public static boolean deleteImageFile(Context context, String imagePath) {
        return imagePath != null && new File(imagePath).delete();
    }

    /** The photo at imagePath, sampled down so that it is no larger than the screen. */
    public static Bitmap resamplePic(Context context, String imagePath) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scaleFactor = Math.min(options.outWidth / metrics.widthPixels, options.outHeight / metrics.heightPixels);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, scaleFactor);
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /** Keeps the bitmap as a JPEG in the app's pictures folder and returns its path, or null if it can't be written. */
    public static String saveImage(Context context, Bitmap image) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        try (OutputStream out = new FileOutputStream(imageFile)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return imageFile.getAbsolutePath();
    }
}
