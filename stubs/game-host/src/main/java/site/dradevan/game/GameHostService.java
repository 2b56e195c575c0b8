/*
 * Stand-in for the game host: the JVM running Minecraft in the launcher's ":game" process, which
 * no registry serves. It takes what the launcher hands it (game folder, version, account name,
 * uuid and token, JVM arguments), writes the game's own log, logs/latest.log in the game folder,
 * marks the launch session in the app's last_launch_session.json as a clean exit, and ends.
 */
package site.dradevan.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class GameHostService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                run(intent);
            } catch (Exception e) {
                android.util.Log.e("DradevanGame", "game stand-in failed", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void run(Intent intent) throws Exception {
        File gameDir = new File(intent.getStringExtra("gameDir"));
        File logs = new File(gameDir, "logs");
        logs.mkdirs();
        String token = intent.getStringExtra("accessToken");
        String log = "[main/INFO]: Game folder: " + gameDir.getAbsolutePath() + "\n"
                + "[main/INFO]: Minecraft version: " + intent.getStringExtra("version") + "\n"
                + "[main/INFO]: JVM arguments: " + intent.getStringExtra("jvmArgs") + "\n"
                + "[main/INFO]: Setting user: " + intent.getStringExtra("username")
                + " (" + intent.getStringExtra("uuid") + ", " + intent.getStringExtra("userType") + ")\n"
                + "[main/INFO]: Access token: " + (token != null && token.length() > 1 ? "present" : "none") + "\n"
                + "[main/INFO]: Stopping!\n";
        try (FileOutputStream out = new FileOutputStream(new File(logs, "latest.log"))) {
            out.write(log.getBytes(StandardCharsets.UTF_8));
        }
        File sessionFile = new File(getFilesDir(), "last_launch_session.json");
        JSONObject session = sessionFile.isFile()
                ? new JSONObject(new String(Files.readAllBytes(sessionFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        session.put("status", "CLEAN_EXIT").put("exitCode", 0).put("exitedAt", System.currentTimeMillis());
        File tmp = new File(getFilesDir(), "last_launch_session.json.tmp");
        Files.write(tmp.toPath(), session.toString().getBytes(StandardCharsets.UTF_8));
        tmp.renameTo(sessionFile);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
