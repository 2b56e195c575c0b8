/*
 * Stand-in for the outside servers the launcher and the client mod call by fixed https names,
 * which these machines cannot reach: the Microsoft / Xbox / Minecraft sign-in chain, the update
 * server, the telemetry and log-upload server, the skin and avatar hosts, the presence API and
 * the client feed. One HTTPS server answers all of them by the request's Host header, computing
 * each answer from the request and from what earlier requests left (issued codes and tokens,
 * posted presence, uploaded logs). Runs reach it through the hosts file beside this module, which
 * maps those names to this machine, and trust its self-signed certificate through the trust store
 * the build makes. Sign-in is not rebuilt: the chain only hands out tokens it can check again.
 */
package site.dradevan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Issued sign-in codes, tokens and refresh tokens, each to the account name it belongs to. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> msTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> xblTokens = new ConcurrentHashMap<>();
    private final Map<String, String> xstsTokens = new ConcurrentHashMap<>();
    private final Map<String, String> mcTokens = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /** The release the update server holds. */
    public volatile String releaseVersion = "2.3.0";
    public volatile String releaseTitle = "Dradevan Launcher update";
    public volatile String releaseSummary = "Faster launches and fixes.";
    public volatile long releaseSizeBytes = 24_117_248L;
    /** The Discord application id the client feed names. */
    public volatile String discordAppId = "1181818181818181818";

    /** Telemetry events accepted, in order, as posted. */
    public final List<JsonObject> telemetry = new ArrayList<>();
    /** Uploaded logs by id. */
    public final Map<String, JsonObject> logs = new ConcurrentHashMap<>();
    /** Presence by lower-cased user name: the posted user, server and cosmetics. */
    public final Map<String, JsonObject> presence = new ConcurrentHashMap<>();
    /** Every request, as "host method path". */
    public final List<String> requests = new ArrayList<>();

    private final HttpsServer server;

    private StandInServer(HttpsServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? args[0] : "stubs/service-server/target/standin/keystore.p12",
                args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Stand-in server on port " + s.server.getAddress().getPort() + "; Ctrl-C ends it");
    }

    public static StandInServer start(String keystore, int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "StandInServer");
            t.setDaemon(true);
            return t;
        }));
        StandInServer s = new StandInServer(https);
        https.createContext("/", s::handle);
        https.start();
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (requests) {
            requests.add(host + " " + method + " " + path);
        }
        try {
            switch (host) {
                case "login.live.com":
                    signIn(ex, path, new String(body, StandardCharsets.UTF_8));
                    break;
                case "user.auth.xboxlive.com":
                case "xsts.auth.xboxlive.com":
                    xbox(ex, host, json(body));
                    break;
                case "api.minecraftservices.com":
                    minecraft(ex, path, body);
                    break;
                case "updates.example":
                    updates(ex, query(ex.getRequestURI().getRawQuery()).getOrDefault("current", "0"));
                    break;
                case "launcher.example":
                    launcherApi(ex, path, body);
                    break;
                case "minotar.net":
                case "mc-heads.net":
                    images(ex, path);
                    break;
                case "presence.example":
                    presence(ex, json(body));
                    break;
                case "client-site.example":
                    JsonObject client = new JsonObject();
                    client.addProperty("discordRpcAppId", discordAppId);
                    JsonObject feed = new JsonObject();
                    feed.add("client", client);
                    send(ex, 200, feed);
                    break;
                default:
                    send(ex, 404, error("unknown host " + host));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    // ---- sign-in chain ----

    /**
     * The authorize page signs in at once as login_hint (default "DradevanTester") and redirects
     * to the desktop address with a new code; the token endpoint takes a code it issued, once, or
     * a refresh token it issued.
     */
    private void signIn(HttpExchange ex, String path, String form) throws IOException {
        if (path.equals("/oauth20_authorize.srf")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String user = q.getOrDefault("login_hint", "DradevanTester");
            String code = "M.C" + counter.incrementAndGet() + "_" + token(user).substring(0, 12);
            codes.put(code, user);
            ex.getResponseHeaders().add("Location", "https://login.live.com/oauth20_desktop.srf?code=" + code);
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        if (!path.equals("/oauth20_token.srf")) {
            send(ex, 404, error("not found"));
            return;
        }
        Map<String, String> f = query(form);
        String user = "refresh_token".equals(f.get("grant_type"))
                ? refreshTokens.remove(String.valueOf(f.get("refresh_token")))
                : codes.remove(String.valueOf(f.get("code")));
        if (user == null) {
            JsonObject err = error("invalid_grant");
            err.addProperty("error_description", "The provided value for the 'code' parameter is not valid.");
            send(ex, 400, err);
            return;
        }
        String access = "EwA" + token(user + counter.incrementAndGet());
        String refresh = "M.R3_" + token("r" + user + counter.incrementAndGet());
        msTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject out = new JsonObject();
        out.addProperty("token_type", "bearer");
        // Nothing here ever expires a token, so the 3600 seconds reported are never enforced,
        // unlike the real sign-in service, where an access token stops working after that time.
        out.addProperty("expires_in", 3600);
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", refresh);
        send(ex, 200, out);
    }

    private void xbox(HttpExchange ex, String host, JsonObject req) throws IOException {
        JsonObject props = req.getAsJsonObject("Properties");
        String user;
        if (host.startsWith("user.")) {
            String ticket = props.get("RpsTicket").getAsString();
            user = msTokens.get(ticket.startsWith("d=") ? ticket.substring(2) : ticket);
        } else {
            user = xblTokens.get(props.getAsJsonArray("UserTokens").get(0).getAsString());
        }
        if (user == null) {
            JsonObject err = new JsonObject();
            err.addProperty("XErr", 2148916233L);
            send(ex, 401, err);
            return;
        }
        String issued = (host.startsWith("user.") ? "xbl" : "xsts") + token(user + counter.incrementAndGet());
        (host.startsWith("user.") ? xblTokens : xstsTokens).put(issued, user);
        JsonObject claim = new JsonObject();
        claim.addProperty("uhs", token("uhs" + user).substring(0, 16));
        JsonArray xui = new JsonArray();
        xui.add(claim);
        JsonObject claims = new JsonObject();
        claims.add("xui", xui);
        // Only Token and DisplayClaims are sent, while the real Xbox token services also return
        // IssueInstant and NotAfter timestamps.
        JsonObject out = new JsonObject();
        out.addProperty("Token", issued);
        out.add("DisplayClaims", claims);
        send(ex, 200, out);
    }

    private void minecraft(HttpExchange ex, String path, byte[] body) throws IOException {
        if (path.equals("/authentication/login_with_xbox")) {
            String identity = json(body).get("identityToken").getAsString();
            String user = xstsTokens.get(identity.substring(identity.indexOf(';') + 1));
            if (user == null) {
                send(ex, 401, error("UNAUTHORIZED"));
                return;
            }
            String mc = "mc" + token(user + counter.incrementAndGet());
            mcTokens.put(mc, user);
            JsonObject out = new JsonObject();
            out.addProperty("username", UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString());
            out.addProperty("access_token", mc);
            out.addProperty("expires_in", 86400);
            send(ex, 200, out);
        } else if (path.equals("/minecraft/profile")) {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String user = mcTokens.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) {
                send(ex, 401, error("UNAUTHORIZED"));
                return;
            }
            JsonObject out = new JsonObject();
            // Only id and name are returned, while Minecraft's real profile also lists the
            // account's skins and capes.
            out.addProperty("id", UUID.nameUUIDFromBytes(("profile:" + user).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            out.addProperty("name", user);
            send(ex, 200, out);
        } else {
            send(ex, 404, error("not found"));
        }
    }

    // ---- updates, telemetry, logs ----

    private void updates(HttpExchange ex, String current) throws IOException {
        JsonObject latest = new JsonObject();
        latest.addProperty("version", releaseVersion);
        latest.addProperty("title", releaseTitle);
        latest.addProperty("summary", releaseSummary);
        latest.addProperty("sizeBytes", releaseSizeBytes);
        JsonObject out = new JsonObject();
        out.addProperty("latestVersion", releaseVersion);
        out.addProperty("updateAvailable", newer(releaseVersion, current));
        out.add("latest", latest);
        send(ex, 200, out);
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private void launcherApi(HttpExchange ex, String path, byte[] body) throws IOException {
        if (path.equals("/api/client/telemetry")) {
            JsonObject event = json(body);
            if (!event.has("event") || !event.has("clientId")) {
                send(ex, 400, error("event and clientId are required"));
                return;
            }
            synchronized (telemetry) {
                telemetry.add(event);
            }
            JsonObject out = new JsonObject();
            out.addProperty("ok", true);
            send(ex, 200, out);
        } else if (path.equals("/api/client/mobile/logs")) {
            JsonObject log = json(body);
            String id = "log-" + counter.incrementAndGet();
            logs.put(id, log);
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            out.addProperty("viewUrl", "https://launcher.example/logs/" + id);
            send(ex, 200, out);
        } else if (path.startsWith("/logs/") && logs.containsKey(path.substring(6))) {
            send(ex, 200, logs.get(path.substring(6)));
        } else {
            send(ex, 404, error("not found"));
        }
    }

    // ---- skins and avatars ----

    /** A skin (64x64) or an avatar (the given size) drawn in colours taken from the name. */
    private void images(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length < 3 || !(parts[1].equals("skin") || parts[1].equals("avatar"))) {
            send(ex, 404, error("not found"));
            return;
        }
        String name = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
        int size = parts[1].equals("avatar") && parts.length > 3 ? Integer.parseInt(parts[3].replaceAll("\\D", "")) : 64;
        byte[] hash = sha(name.toLowerCase());
        // The real hosts serve the player's uploaded skin. Here the picture is a square in one
        // colour taken from the SHA-256 of the lower-cased name, with its bottom half darker, so a
        // name gives the same colours each time whatever its letter case.
        Color base = new Color(hash[0] & 0xFF, hash[1] & 0xFF, hash[2] & 0xFF);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, size, size);
        g.setColor(base.darker());
        g.fillRect(0, size / 2, size, size / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
        ex.close();
    }

    // ---- presence ----

    /** Keeps each user's server and cosmetics; answers with the others on the same server. */
    private void presence(HttpExchange ex, JsonObject posted) throws IOException {
        String user = posted.has("username") ? posted.get("username").getAsString() : "";
        if (user.isEmpty()) {
            send(ex, 400, error("username is required"));
            return;
        }
        String srv = posted.has("server") ? posted.get("server").getAsString() : "";
        if (srv.isEmpty()) presence.remove(user.toLowerCase());
        else presence.put(user.toLowerCase(), posted);
        JsonArray players = new JsonArray();
        for (Map.Entry<String, JsonObject> e : presence.entrySet()) {
            if (srv.isEmpty() || e.getKey().equals(user.toLowerCase())) continue;
            if (srv.equals(e.getValue().get("server").getAsString())) players.add(e.getValue());
        }
        JsonObject out = new JsonObject();
        out.add("players", players);
        send(ex, 200, out);
    }

    // ---- helpers ----

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static byte[] sha(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String token(String seed) {
        StringBuilder sb = new StringBuilder();
        for (byte b : sha(seed + System.nanoTime())) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
