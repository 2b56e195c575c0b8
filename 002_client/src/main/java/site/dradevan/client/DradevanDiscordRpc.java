/*
 * Publishes Discord Rich Presence on Windows by speaking the local IPC pipe protocol from one
 * daemon worker thread. The game thread calls onClientTick, which rebuilds a details/state pair
 * every 40 ticks and wakes the worker through LOCK only when that text changes; setEnabled wakes
 * it the same way. The worker gets an application id from a system property or one feed request,
 * connects to the first pipe that answers a handshake, and sends SET_ACTIVITY only when the text
 * differs from the last successful send. On any failure it drops the pipe and retries after a
 * timed wait, and nothing happens until start has been called.
 */
package site.dradevan.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_310;
import net.minecraft.class_642;

public final class DradevanDiscordRpc {
  private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("win");
  private static final String FEED_URL = "https://client-site.example/api/client/feed";

  /**
   * Captured once at class load, so the elapsed-time display counts from then and does not reset
   * on reconnects.
   */
  private static final long START_EPOCH_SEC = System.currentTimeMillis() / 1000L;
  private static final String PROFILE_NAME = cleanProp("dradevan.profile.name", "Dradevan Profile");
  private static final String MC_VERSION = cleanProp("dradevan.profile.version", "1.21.11");
  private static final String LOADER_NAME = cleanProp("dradevan.profile.loader", "Fabric");

  private static volatile boolean started = false;
  private static volatile boolean enabled = true;
  /**
   * Non-digit characters are stripped, and an id shorter than 16 digits is treated as absent by
   * the worker.
   */
  private static volatile String appId = digitsOnly(
    System.getProperty("dradevan.discord.app_id", "")
  );

  private static volatile String currentDetails = clamp("Minecraft " + MC_VERSION + " · " + LOADER_NAME);
  private static volatile String currentState = clamp("In Main Menu · " + PROFILE_NAME);
  /**
   * Counts calls to onClientTick, and resetting at 40 gives one presence recompute per 40 calls.
   */
  private static volatile int tickCounter = 0;

  /**
   * Used only as a wait/notify monitor, so producers can cut the worker's timed waits short.
   */
  private static final Object LOCK = new Object();
  private static volatile boolean shuttingDown = false;

  /**
   * Non-null means a handshake succeeded; closePipeQuietly nulls it before closing, so a failed
   * close never leaves a stale handle.
   */
  private static RandomAccessFile pipe = null;
  /**
   * Incremented before each use, so the first frame carries nonce 2.
   */
  private static long nonce = 1L;

  private DradevanDiscordRpc() {}

  /**
   * Only the first call on Windows has any effect, because later calls return at the started check
   * and register no second hook or worker.
   */
  public static void start(boolean initialEnabled) {
    if (!IS_WINDOWS || started) return;
    started = true;
    enabled = initialEnabled;
    // The shutdown hook stops the loop and closes the pipe, which sends a close frame while the
    // process ends.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      shuttingDown = true;
      closePipeQuietly();
    }, "Dradevan-DiscordRPC-Shutdown"));
    Thread worker = new Thread(DradevanDiscordRpc::workerLoop, "Dradevan-DiscordRPC");
    // As a daemon thread the worker never keeps the JVM alive on its own.
    worker.setDaemon(true);
    worker.start();
  }

  public static void setEnabled(boolean value) {
    // Skipping unchanged values avoids waking the worker for nothing.
    if (enabled == value) return;
    enabled = value;
    synchronized (LOCK) { LOCK.notifyAll(); }
  }

  /**
   * Recomputes the presence text every 40 ticks and wakes the worker only
   * when the text changed; all pipe and network work stays on the worker.
   */
  public static void onClientTick(class_310 client) {
    if (!IS_WINDOWS || !started || client == null) return;
    if (++tickCounter < 40) return; // ~2 s on client tick
    tickCounter = 0;

    String nextDetails = clamp("Minecraft " + MC_VERSION + " · " + LOADER_NAME);
    class_642 srv = client.method_1558();
    String nextState;
    if (srv != null && srv.field_3761 != null && !srv.field_3761.isBlank()) {
      String host = srv.field_3761.trim();
      // Strips the default port, so "play.host:25565" becomes "play.host", while any other port
      // stays visible.
      if (host.endsWith(":25565")) host = host.substring(0, host.length() - 6);
      nextState = clamp("Playing " + host);
    } else if (client.method_1542()) {
      nextState = clamp("Playing Singleplayer · " + PROFILE_NAME);
    } else if (client.field_1687 != null) {
      nextState = clamp("In Game · " + PROFILE_NAME);
    } else {
      nextState = clamp("In Main Menu · " + PROFILE_NAME);
    }

    // Only a real change wakes the worker; otherwise it sleeps out its 5-second wait and sees the
    // same key again.
    if (!nextDetails.equals(currentDetails) || !nextState.equals(currentState)) {
      currentDetails = nextDetails;
      currentState = nextState;
      synchronized (LOCK) { LOCK.notifyAll(); }
    }
  }

  // ——— worker ———

  private static void workerLoop() {
    boolean fetchedRemote = false;
    // Holds details and state joined by a newline; null forces the next loop pass to resend.
    String lastSentKey = null;

    while (!shuttingDown) {
      try {
        if (!enabled) {
          // Disabling sends an empty activity before closing, and resetting the key makes
          // re-enabling send again.
          if (pipe != null) { clearActivityAndClose(); lastSentKey = null; }
          waitSignal(5000);
          continue;
        }

        // Without a configured app id, ask the feed endpoint once.
        if (appId.length() < 16 && !fetchedRemote) {
          // Set before the request, so a failed or empty fetch is never retried during this run.
          fetchedRemote = true;
          String remote = fetchRemoteAppId();
          if (remote.length() >= 16) appId = remote;
        }
        // With no usable id the loop just polls every 15 seconds and never opens a pipe.
        if (appId.length() < 16) { waitSignal(15000); continue; }

        if (pipe == null) {
          if (!connectPipe(appId)) { waitSignal(12000); continue; }
          // A fresh connection has no activity yet, so the current text must be sent even if it
          // matches the previous key.
          lastSentKey = null;
        }

        String det = currentDetails;
        String st = currentState;
        String key = det + "\n" + st;
        if (!key.equals(lastSentKey)) {
          // The key is recorded only after the reply frame is read; a failed send closes the pipe
          // so the next pass reconnects.
          if (sendActivity(det, st)) lastSentKey = key;
          else { closePipeQuietly(); lastSentKey = null; }
        }

        waitSignal(5000);
      } catch (Throwable ignored) {
        // Any unexpected error resets the connection and backs off 10 seconds instead of ending
        // the worker.
        closePipeQuietly();
        lastSentKey = null;
        waitSignal(10000);
      }
    }

    closePipeQuietly();
  }

  private static boolean connectPipe(String clientId) {
    // Tries pipe indices 0 through 9 in order and keeps the first one that accepts the opcode 0
    // handshake and returns a reply.
    for (int i = 0; i < 10; i++) {
      RandomAccessFile candidate = null;
      try {
        candidate = new RandomAccessFile("\\\\.\\pipe\\discord-ipc-" + i, "rw");
        JsonObject handshake = new JsonObject();
        handshake.addProperty("v", 1);
        handshake.addProperty("client_id", clientId);
        writeFrame(candidate, 0, handshake.toString());
        // Read the handshake reply.
        readFrame(candidate);
        // Stored only after the reply read succeeds, so a pipe that accepts the write but never
        // answers is not kept.
        pipe = candidate;
        return true;
      } catch (Throwable ignored) {
        // Each failed candidate is closed before the next index is tried, so no handle leaks.
        if (candidate != null) try { candidate.close(); } catch (IOException ignore) {}
      }
    }
    return false;
  }

  private static boolean sendActivity(String details, String state) {
    if (pipe == null) return false;
    try {
      JsonObject timestamps = new JsonObject();
      timestamps.addProperty("start", START_EPOCH_SEC);

      JsonObject assets = new JsonObject();
      assets.addProperty("large_image", "dradevan_logo");
      assets.addProperty("large_text", clamp("Dradevan Client · " + PROFILE_NAME));

      JsonArray buttons = new JsonArray();
      JsonObject btn1 = new JsonObject();
      btn1.addProperty("label", "Get Dradevan Client");
      btn1.addProperty("url", "https://client-site.example/client/download");
      buttons.add(btn1);
      JsonObject btn2 = new JsonObject();
      btn2.addProperty("label", "Dradevan Website");
      btn2.addProperty("url", "https://client-site.example");
      buttons.add(btn2);

      JsonObject activity = new JsonObject();
      activity.addProperty("details", details);
      activity.addProperty("state", state);
      activity.add("timestamps", timestamps);
      activity.add("assets", assets);
      activity.add("buttons", buttons);

      JsonObject args = new JsonObject();
      // Sends the game process id alongside the activity.
      args.addProperty("pid", ProcessHandle.current().pid());
      args.add("activity", activity);

      JsonObject frame = new JsonObject();
      frame.addProperty("cmd", "SET_ACTIVITY");
      frame.add("args", args);
      // Each frame gets a distinct nonce string, for example "mvx-mod-2" and then "mvx-mod-3".
      frame.addProperty("nonce", "mvx-mod-" + (nonce += 1));

      writeFrame(pipe, 1, frame.toString());
      readFrame(pipe);
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * Sends SET_ACTIVITY with no activity field, and the finally block closes the pipe even if that
   * send fails.
   */
  private static void clearActivityAndClose() {
    if (pipe == null) return;
    try {
      JsonObject args = new JsonObject();
      args.addProperty("pid", ProcessHandle.current().pid());
      JsonObject frame = new JsonObject();
      frame.addProperty("cmd", "SET_ACTIVITY");
      frame.add("args", args);
      frame.addProperty("nonce", "mvx-clear-" + (nonce += 1));
      writeFrame(pipe, 1, frame.toString());
      readFrame(pipe);
    } catch (Throwable ignored) {
    } finally {
      closePipeQuietly();
    }
  }

  private static void closePipeQuietly() {
    RandomAccessFile p = pipe;
    pipe = null;
    if (p != null) {
      // Sends opcode 2 with an empty object before closing, with each step's failure ignored so
      // the close still runs.
      try { writeFrame(p, 2, "{}"); } catch (Throwable ignored) {}
      try { p.close(); } catch (Throwable ignored) {}
    }
  }

  private static void writeFrame(RandomAccessFile f, int opcode, String json) throws IOException {
    byte[] payload = json.getBytes(StandardCharsets.UTF_8);
    // Frames start with an 8-byte little-endian header holding the opcode and then the UTF-8
    // payload length in bytes, not characters.
    ByteBuffer hdr = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    hdr.putInt(opcode);
    hdr.putInt(payload.length);
    f.write(hdr.array());
    f.write(payload);
  }

  private static String readFrame(RandomAccessFile f) throws IOException {
    byte[] hdr = new byte[8];
    f.readFully(hdr);
    ByteBuffer bb = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
    bb.getInt(); // opcode, unused
    int len = bb.getInt();
    // Rejects negative lengths or bodies over 1,048,576 bytes before allocating the buffer.
    if (len < 0 || len > 1 << 20) throw new IOException("Invalid Discord RPC frame length: " + len);
    byte[] body = new byte[len];
    f.readFully(body);
    return new String(body, StandardCharsets.UTF_8);
  }

  private static String fetchRemoteAppId() {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) URI.create(FEED_URL).toURL().openConnection();
      conn.setConnectTimeout(4000);
      conn.setReadTimeout(4000);
      conn.setRequestProperty("User-Agent", "Dradevan-Client-Mod/1.0");
      // Any non-200 status, missing "client" object, null id or exception yields "", which the
      // caller treats as no id.
      if (conn.getResponseCode() != 200) return "";
      try (InputStreamReader r = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
        JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
        if (!root.has("client") || !root.get("client").isJsonObject()) return "";
        JsonObject c = root.getAsJsonObject("client");
        if (!c.has("discordRpcAppId") || c.get("discordRpcAppId").isJsonNull()) return "";
        // The value is passed through digitsOnly, so the result holds only its digit characters.
        return digitsOnly(c.get("discordRpcAppId").getAsString());
      }
    } catch (Throwable ignored) {
      return "";
    } finally {
      // Runs on every path, including the early returns inside the try.
      if (conn != null) conn.disconnect();
    }
  }

  // ——— helpers ———

  private static void waitSignal(long ms) {
    synchronized (LOCK) {
      // The interrupt flag is restored rather than swallowed, and the wait may end early on
      // notify, on a spurious wakeup or on the timeout.
      try { LOCK.wait(ms); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
    }
  }

  /**
   * A property that is unset or only whitespace falls back to the default.
   */
  private static String cleanProp(String key, String fallback) {
    String v = System.getProperty(key, "").trim();
    return v.isEmpty() ? fallback : v;
  }

  private static String digitsOnly(String raw) {
    if (raw == null || raw.isEmpty()) return "";
    StringBuilder sb = new StringBuilder(raw.length());
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      if (c >= '0' && c <= '9') sb.append(c);
    }
    return sb.toString();
  }

  /** Keeps activity text between 2 and 126 characters. */
  private static String clamp(String s) {
    String trimmed = s == null ? "" : s.trim();
    // Text shorter than two characters after trimming gets a trailing space, so "x" becomes "x ".
    if (trimmed.length() < 2) return trimmed + " ";
    return trimmed.length() > 126 ? trimmed.substring(0, 126) : trimmed;
  }
}
