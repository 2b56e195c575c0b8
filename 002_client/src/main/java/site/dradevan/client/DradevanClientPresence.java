/*
 * Reports the local player's name, normalized server address and equipped cape, aura and tag to a
 * presence API, and keeps the list of other users that the API returns so tab-list entries can be
 * checked and given their cosmetics. start must run first: it launches a daemon worker and a
 * shutdown hook, and until then onClientTick does nothing. onClientTick samples state on every
 * 20th call into volatile fields and wakes the worker through LOCK only when something differs,
 * and the worker then decides whether to post. postPresence rebuilds ONLINE_PLAYERS from each
 * successful response, and the lookup methods read that map from any thread.
 */
package site.dradevan.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_642;

/**
 * DRADEVAN protocol presence (client-side).
 *
 * Posts username + current server + equipped cosmetics to the API and keeps the list of
 * other Dradevan players returned by it. A worker thread sends an update whenever the state
 * changes and a heartbeat while connected to a server; the client tick feeds it the state.
 */
public final class DradevanClientPresence {

    private static final String PRESENCE_URL = "https://presence.example/api/client/presence";
    /**
     * Gap between repeat posts while the server stays non-empty. The worker only checks it when it
     * wakes, which is every 3000 ms or on a notify, so a heartbeat can go out up to about 3 s
     * late.
     */
    private static final long HEARTBEAT_MS = 35_000L;

    // Online Dradevan players reported by the API (username lowercase -> presence data)
    private static final class PlayerPresence {
        /**
         * Each field is forced to "none" when the API sends null or an empty string, so readers
         * never need their own empty checks.
         */
        final String tag;
        final String cape;
        final String aura;
        PlayerPresence(String tag, String cape, String aura) {
            this.tag = tag != null && !tag.isEmpty() ? tag : "none";
            this.cape = cape != null && !cape.isEmpty() ? cape : "none";
            this.aura = aura != null && !aura.isEmpty() ? aura : "none";
        }
    }
    /**
     * Keyed by lowercased username and rebuilt from each 200 response. Lookups also lowercase with
     * Locale.ROOT, so "Steve" and "STEVE" find the same entry.
     */
    private static final Map<String, PlayerPresence> ONLINE_PLAYERS = new ConcurrentHashMap<>();

    /**
     * Monitor the worker waits on; onClientTick notifies it to cut the wait short after a change.
     */
    private static final Object LOCK = new Object();
    private static volatile boolean started = false;
    /**
     * Set only by the shutdown hook; the worker checks it at the top of each loop pass.
     */
    private static volatile boolean shuttingDown = false;

    // Cached outbound snapshot (written on client tick, read by worker)
    private static volatile String activeUsername = "";
    /**
     * Empty means not on a server, and the worker sends no heartbeat then.
     */
    private static volatile String activeServer = "";
    private static volatile String activeTag = "none";
    private static volatile String activeCape = "none";
    private static volatile String activeAura = "none";
    /**
     * Touched only from onClientTick, which counts calls up to 20 before sampling.
     */
    private static volatile int tickCounter = 0;

    private DradevanClientPresence() {}

    public static void start() {
        // Repeat calls return here, so the hook and the worker are created once.
        if (started) return;
        started = true;

        // On JVM exit, if a username is known and a server was set, one last post sends an empty
        // server and "none" for every cosmetic. It runs on the hook thread and is bounded by the
        // 4500 ms timeouts in postPresence.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            shuttingDown = true;
            String u = activeUsername;
            if (u != null && !u.isEmpty() && !activeServer.isEmpty()) {
                postPresence(u, "", "none", "none", "none");
            }
        }, "Dradevan-Presence-Shutdown"));

        Thread worker = new Thread(DradevanClientPresence::workerLoop, "Dradevan-Presence");
        // Daemon, so this thread does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    public static void onClientTick(class_310 client) {
        if (!started || client == null) return;
        tickCounter++;
        // State is sampled on every 20th call: calls 1 to 19 return here, and the 20th resets the
        // counter and reads the client.
        if (tickCounter < 20) return;
        tickCounter = 0;

        String user = "";
        // Prefers the name from field_1724's method_7334 and falls back to method_1548's
        // method_1676. With neither, user stays empty and the worker will not post.
        if (client.field_1724 != null && client.field_1724.method_7334() != null) {
            user = client.field_1724.method_7334().name();
        } else if (client.method_1548() != null) {
            user = client.method_1548().method_1676();
        }
        if (user == null) user = "";

        String srv = "";
        class_642 info = client.method_1558();
        if (info != null && info.field_3761 != null) {
            // Normalized so the same server typed with different case, surrounding spaces or a
            // ":25565" suffix compares equal and is not treated as a change.
            srv = normalizeServer(info.field_3761);
        }

        // Cape and aura map empty to "none", but the tag is kept as stored, so an empty tag
        // compares and posts as "".
        String tag = DradevanClientMod.CONFIG.equippedTag != null ? DradevanClientMod.CONFIG.equippedTag : "none";
        String cape = DradevanClientMod.CONFIG.equippedCape != null ? DradevanClientMod.CONFIG.equippedCape : "none";
        if (cape.isEmpty()) cape = "none";
        String aura = DradevanClientMod.CONFIG.equippedAura != null ? DradevanClientMod.CONFIG.equippedAura : "none";
        if (aura.isEmpty()) aura = "none";

        // Only wake/update worker when something actually changes
        boolean changed = !user.equals(activeUsername)
                || !srv.equals(activeServer)
                || !tag.equals(activeTag)
                || !cape.equals(activeCape)
                || !aura.equals(activeAura);
        if (changed) {
            // Captured before the overwrite so a move from some server to none can be detected.
            String prevSrv = activeServer;
            activeUsername = user;
            activeServer = srv;
            activeTag = tag;
            activeCape = cape;
            activeAura = aura;

            // If server left, clear the local map so we don't show old badges
            if (srv.isEmpty() && !prevSrv.isEmpty()) {
                ONLINE_PLAYERS.clear();
            }

            synchronized (LOCK) {
                // Wakes the worker from its 3000 ms wait so the change is posted right away
                // instead of at the next timeout.
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Returns true when the given entry is the local player.
     */
    public static boolean isLocalPlayer(class_640 entry) {
        if (entry == null || entry.method_2966() == null) return false;
        class_310 mc = class_310.method_1551();
        if (mc == null) return false;
        // Matches by UUID from the player entity first. Before that entity exists, it falls back
        // to a case-insensitive comparison with the session name.
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(entry.method_2966().id())) return true;
        String sessionName = mc.method_1548() != null ? mc.method_1548().method_1676() : null;
        return sessionName != null && sessionName.equalsIgnoreCase(entry.method_2966().name());
    }

    /**
     * Returns true if the given player (by entry) is a known Dradevan user.
     * Local player is always true; remote players are true only when they appear in
     * the latest presence response.
     */
    public static boolean isDradevanPlayer(class_640 entry) {
        if (entry == null || entry.method_2966() == null) return false;
        // The local player counts even before any response has arrived.
        if (isLocalPlayer(entry)) return true;
        String name = entry.method_2966().name();
        if (name == null) return false;
        return ONLINE_PLAYERS.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns the equipped cosmetic tag for the given player.
     * For the local player it returns the client-selected tag.
     * For remote Dradevan players it returns the tag broadcast by the server API.
     * Returns "none" when there is no tag to display.
     */
    public static String getEquippedTag(class_640 entry) {
        if (entry == null || entry.method_2966() == null) return "none";
        if (isLocalPlayer(entry)) {
            // Reads the config directly, so the local tag shows at once without waiting for a
            // round trip.
            return DradevanClientMod.CONFIG.equippedTag != null ? DradevanClientMod.CONFIG.equippedTag : "none";
        }
        String name = entry.method_2966().name();
        if (name == null) return "none";
        PlayerPresence pp = ONLINE_PLAYERS.get(name.toLowerCase(Locale.ROOT));
        return pp != null ? pp.tag : "none";
    }

    /** Returns the equipped cosmetic cape id for a remote player (or "none"). */
    public static String getEquippedCape(String playerName) {
        // There is no local-player check here; the local name returns the API's entry if the
        // response lists it, else "none".
        if (playerName == null || playerName.isEmpty()) return "none";
        PlayerPresence pp = ONLINE_PLAYERS.get(playerName.toLowerCase(Locale.ROOT));
        return pp != null ? pp.cape : "none";
    }

    /** Returns the equipped cosmetic aura id for a remote player (or "none"). */
    public static String getEquippedAura(String playerName) {
        if (playerName == null || playerName.isEmpty()) return "none";
        PlayerPresence pp = ONLINE_PLAYERS.get(playerName.toLowerCase(Locale.ROOT));
        return pp != null ? pp.aura : "none";
    }

    private static void workerLoop() {
        // Last-sent values live only in this thread. Because they start empty, the first pass
        // after joining a server always posts.
        String lastServerSent = "";
        String lastTagSent = "";
        String lastCapeSent = "";
        String lastAuraSent = "";
        long lastSentAt = 0L;

        while (!shuttingDown) {
            try {
                String username = activeUsername;
                String server = activeServer;
                String tag = activeTag;
                String cape = activeCape;
                String aura = activeAura;

                long now = System.currentTimeMillis();
                // A server change always counts, including leaving, which posts an empty server
                // once. Cosmetic changes count only while on a server, and a username change alone
                // does not count. Example: equipping a cape in the main menu posts nothing; the
                // post on joining a server then carries it.
                boolean stateChanged = !server.equals(lastServerSent)
                        || (!server.isEmpty() && (
                        !tag.equals(lastTagSent)
                                || !cape.equals(lastCapeSent)
                                || !aura.equals(lastAuraSent)
                ));
                // Example: last post at 100000 ms and now at 135000 gives 35000 >= 35000, so a
                // heartbeat is due.
                boolean due = !server.isEmpty() && (now - lastSentAt) >= HEARTBEAT_MS;

                // The last-sent values are updated even when the request failed, because
                // postPresence swallows its errors. A failed post is therefore repeated only by
                // the next heartbeat or change.
                if (!username.isEmpty() && (stateChanged || due)) {
                    postPresence(username, server, tag, cape, aura);
                    lastServerSent = server;
                    lastTagSent = tag;
                    lastCapeSent = cape;
                    lastAuraSent = aura;
                    lastSentAt = System.currentTimeMillis();
                }

                synchronized (LOCK) {
                    // Sleeps up to 3 s, or less if onClientTick notifies.
                    LOCK.wait(3000L);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Throwable ignored) {
                // Any other failure backs off for 10 s before the loop tries again, so repeated
                // errors do not spin.
                try {
                    synchronized (LOCK) {
                        LOCK.wait(10_000L);
                    }
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void postPresence(String username, String server, String tag, String cape, String aura) {
        HttpURLConnection conn = null;
        try {
            JsonObject payload = new JsonObject();
            payload.addProperty("username", username);
            payload.addProperty("server", server);
            payload.addProperty("tag", tag);
            // Cape and aura fall back to "none" even if called with empty values; the tag is sent
            // unchanged.
            payload.addProperty("cape", (cape == null || cape.isEmpty()) ? "none" : cape);
            payload.addProperty("aura", (aura == null || aura.isEmpty()) ? "none" : aura);

            byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) URI.create(PRESENCE_URL).toURL().openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Both timeouts cap how long one post can block the worker or the shutdown hook.
            conn.setConnectTimeout(4500);
            conn.setReadTimeout(4500);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("User-Agent", "Dradevan-Client-Mod/1.0.56");

            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }

            // Any other status leaves the map untouched. Only a 200 whose body has a "players"
            // array replaces it.
            if (conn.getResponseCode() == 200) {
                try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("players") && root.get("players").isJsonArray()) {
                        JsonArray arr = root.getAsJsonArray("players");
                        // Built separately, so a parse error midway (Gson's getAsString throws on
                        // an object value) escapes before the live map is touched and leaves the
                        // previous list in place.
                        Map<String, PlayerPresence> next = new ConcurrentHashMap<>();
                        for (JsonElement el : arr) {
                            if (!el.isJsonObject()) continue;
                            JsonObject po = el.getAsJsonObject();
                            String pn = po.has("username") && !po.get("username").isJsonNull() ? po.get("username").getAsString() : "";
                            String pt = po.has("tag") && !po.get("tag").isJsonNull() ? po.get("tag").getAsString() : "none";
                            String pc = po.has("cape") && !po.get("cape").isJsonNull() ? po.get("cape").getAsString() : "none";
                            String pa = po.has("aura") && !po.get("aura").isJsonNull() ? po.get("aura").getAsString() : "none";
                            // Entries without a username are dropped. If two names differ only in
                            // case, the later one wins.
                            if (!pn.isEmpty()) {
                                next.put(pn.toLowerCase(Locale.ROOT), new PlayerPresence(pt, pc, pa));
                            }
                        }
                        // An empty "players" array therefore removes every remote player.
                        ONLINE_PLAYERS.clear();
                        ONLINE_PLAYERS.putAll(next);
                    }
                }
            }
        } catch (Throwable ignored) {
            // Presence is best-effort only; never break gameplay for it.
        } finally {
            // disconnect runs on success and failure alike.
            if (conn != null) conn.disconnect();
        }
    }

    private static String normalizeServer(String raw) {
        String s = raw.trim().toLowerCase(Locale.ROOT);
        // Only the default port is stripped: " Play.Host:25565 " becomes "play.host", while
        // "play.host:25566" keeps its port.
        if (s.endsWith(":25565")) {
            s = s.substring(0, s.length() - ":25565".length());
        }
        return s;
    }
}
