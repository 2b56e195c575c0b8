/*
 * The launcher's engine: starts the game in the app's ":game" process, loads remote icons for the
 * pages and formats the file sizes the update notice shows.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

final class MinecraftEngine {

    /** The game's host component, declared in the manifest in the ":game" process. */
    static final String GAME_HOST = "site.dradevan.game.GameHostService";

    /** Hands the game its folder, version, account and JVM arguments in the ":game" process. */
    void launch(Context ctx, File gameDir, String version, LauncherStore.Account account, String jvmArgs) {
        Intent game = new Intent().setClassName(ctx, GAME_HOST)
                .putExtra("gameDir", gameDir.getAbsolutePath())
                .putExtra("version", version)
                .putExtra("username", account.username)
                .putExtra("uuid", account.uuid)
                .putExtra("accessToken", account.accessToken)
                .putExtra("userType", "microsoft".equals(account.type) ? "msa" : "legacy")
                .putExtra("jvmArgs", jvmArgs);
        ctx.startService(game);
    }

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
