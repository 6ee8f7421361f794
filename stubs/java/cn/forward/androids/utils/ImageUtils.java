/*
 * Stands in for ImageUtils of the "Androids" library (cn.forward.androids), which no registry
 * serves: only the member MyImageView calls.
 */
package cn.forward.androids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class ImageUtils {

    /** Decodes the file, sampled down by powers of two until it fits the screen; null if unreadable. */
    public static Bitmap createBitmapFromPath(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        int sample = 1;
        while (options.outWidth / sample > screen.widthPixels || options.outHeight / sample > screen.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
