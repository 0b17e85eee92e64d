/*
 * Saves a bitmap as a timestamped JPEG in a Wace folder under the public Pictures directory, then
 * broadcasts a media scan for the new file. It returns the file path, or an empty string on any
 * failure.
 */
package by.melnefen.wace.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapHelper {

    public static String getName() {
        // The name only goes down to the second, so two saves within the same second write to the
        // same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(new Date());
    }

    public static String save(Context mContext, Bitmap bm) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Wace/");

            boolean success = true;
            if (!file.exists()) {
                // mkdirs also creates any missing parent directories.
                success = file.mkdirs();
            }
            // An empty string signals failure here, on a failed write and in the catch below.
            if (!success) {
                return "";
            }

            File f = new File(file, getName() + ".jpg");
            OutputStream os = new FileOutputStream(f);
            try {
                // JPEG at quality 90. compress returns false when a write fails.
                if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, os)) return "";
                os.flush();
            } finally {
                // The stream is closed here even after the early return on a failed compress.
                os.close();
            }

            // The scan is requested only after the stream is closed, so the scanner reads the
            // complete file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
            mContext.sendBroadcast(intent);

            return f.getPath();
        } catch (Exception e) {
            // Any exception, including one from opening or closing the stream, ends here.
            return "";
        }
    }
}
