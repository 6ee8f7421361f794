/*
 * Copies one bundled asset into app-private storage a single time, streaming it in 4 KB chunks.
 */
package io.dcloud.H5E219DFF.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the bundled asset upload.jpg to filesDir/upload.jpg, the file the speed test
     * uploads; a copy already there is kept.
     */
    public static void moveUploadFile(Context context) {
        File file = new File(context.getFilesDir(), "upload.jpg");
        // Only existence is checked, not size or content.
        if (file.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("upload.jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 at end of stream, and each pass writes len bytes, which may be fewer
            // than 4096.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The failure is only printed, and the caller is not told that the copy did not
            // finish.
            e.printStackTrace();
        } finally {
            try {
                // Either stream can still be null here when open or the FileOutputStream
                // constructor threw.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
