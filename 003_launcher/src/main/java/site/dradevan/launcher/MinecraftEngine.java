/*
 * The launcher's engine: remote icons for the pages and the file sizes the update notice shows.
 */
package site.dradevan.launcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

final class MinecraftEngine {

    /** "512 B", "12.3 KB", "4.5 MB", "1.2 GB". */
    static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * Fetches the image off the UI thread, then sets it on the view from the view's own thread; a
     * failed fetch or an undecodable body leaves the view as it was.
     */
    void loadRemoteIcon(String url, ImageView target) {
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(8000);
                c.setReadTimeout(12000);
                if (c.getResponseCode() / 100 != 2) return;
                Bitmap bmp;
                try (InputStream in = c.getInputStream()) {
                    bmp = BitmapFactory.decodeStream(in);
                }
                if (bmp != null) target.post(() -> target.setImageBitmap(bmp));
            } catch (Exception ignored) {
            }
        }, "DradevanIconLoader").start();
    }
}
