/*
 * Turns a Microsoft sign-in into a Minecraft account by chaining HTTP calls: an OAuth token
 * request at login.live.com, Xbox Live user authentication, an XSTS authorization for the
 * Minecraft services relying party, then the Minecraft login and profile lookup. exchangeAuthCode
 * runs this chain for a new authorization code on a background thread and reports stages, success
 * or error through AuthCallback on the main looper. ensureFreshAccount runs the same chain
 * synchronously from a stored refresh token. Both paths share completeChain, which builds the
 * LauncherStore.Account. All requests go through small POST/GET helpers that end in readResp,
 * where any non-2xx status becomes an exception.
 */
package site.dradevan.launcher;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Minecraft Java Edition Microsoft OAuth2 flow (live → Xbox Live → XSTS → Minecraft services).
 *
 * <p>Uses the client {@value #CLIENT_ID} with
 * {@code redirect_uri=https://login.live.com/oauth20_desktop.srf}.</p>
 *
 * <p>The identity token string uses {@code "XBL3.0 x=" + uhs + ";" + xsts.Token}.</p>
 */
public final class MicrosoftAuthMobile {

    /**
     * OAuth client id used for the Microsoft sign-in.
     */
    public static final String CLIENT_ID = "YOUR_MICROSOFT_CLIENT_ID";

    /**
     * Redirect URI sent with the authorization and token requests.
     */
    public static final String REDIRECT_URI = "https://login.live.com/oauth20_desktop.srf";

    /**
     * Scope for Xbox Live authentication used by Minecraft.
     */
    public static final String SCOPE = "service::user.auth.xboxlive.com::MBI_SSL";

    /**
     * Authorization page requesting a code (without PKCE) for the desktop redirect.
     */
    public static final String AUTH_URL =
            "https://login.live.com/oauth20_authorize.srf?client_id="
                    + CLIENT_ID
                    + "&response_type=code&redirect_uri="
                    + "https%3A%2F%2Flogin.live.com%2Foauth20_desktop.srf"
                    + "&scope="
                    + "service%3A%3Auser.auth.xboxlive.com%3A%3AMBI_SSL"
                    + "&prompt=select_account"; // Always show the account picker.

    private MicrosoftAuthMobile() {
    }

    /**
     * Receives the progress and the outcome of exchangeAuthCode, always on the main thread. Any
     * number of onStage calls come first, then the task posts either onSuccess or, for any
     * Exception, onError.
     */
    public interface AuthCallback {

        /**
         * Brief milestone text for the progress overlay.
         */
        void onStage(String message);

        /**
         * Gets the account built by completeChain, holding the Minecraft access token, its expiry
         * time and the Microsoft refresh token, which is empty if the token response had none.
         */
        void onSuccess(LauncherStore.Account account);

        /**
         * Gets the exception's message. This is either a friendly text chosen in completeChain or
         * a raw "Auth HTTP code: body" text from readResp, with a generic text used when the
         * message is null.
         */
        void onError(String message);
    }

    /**
     * Exchanges an authorization code on a background thread; callbacks are posted to the main thread.
     */
    public static void exchangeAuthCode(String authCode, AuthCallback cb) {
        // The Handler is tied to the main looper, so every callback the worker posts runs on the
        // UI thread.
        Handler main = new Handler(Looper.getMainLooper());
        // Android forbids network I/O on the main thread, so the whole chain runs on this
        // separately named thread.
        new Thread(new ExchangeTask(authCode, cb, main), "DradevanMsAuth").start();
    }

    /**
     * POST {@code application/x-www-form-urlencoded}.
     */
    private static String postForm(String urlStr, String body) throws Exception {
        // The body must already be URL-encoded and is sent as UTF-8. As in the other helpers, the
        // connect timeout is 12 s and the read timeout is 20 s.
        HttpURLConnection c = (HttpURLConnection) new URL(urlStr).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(12000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A failed connect or write closes the stream and releases the connection.
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.flush();
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
        return readResp(c);
    }

    /**
     * POST {@code application/json}.
     */
    private static String postJson(String urlStr, String jsonBody) throws Exception {
        // Same shape as postForm but sends and accepts JSON; used for the Xbox Live, XSTS and
        // Minecraft login calls.
        HttpURLConnection c = (HttpURLConnection) new URL(urlStr).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(12000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Accept", "application/json");
        // A failed connect or write closes the stream and releases the connection.
        try (OutputStream os = c.getOutputStream()) {
            os.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            os.flush();
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
        return readResp(c);
    }

    /**
     * No method is set and nothing is written, so this stays a GET; the token travels in an
     * Authorization: Bearer header.
     */
    private static String getWithBearer(String urlStr, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(urlStr).openConnection();
        c.setConnectTimeout(12000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Authorization", "Bearer " + bearer);
        c.setRequestProperty("Accept", "application/json");
        return readResp(c);
    }

    private static String readResp(HttpURLConnection c) throws Exception {
        // getResponseCode sends the request. Error statuses read their body from getErrorStream,
        // and when that stream is null the text is simply empty.
        int code = c.getResponseCode();
        InputStream raw = code >= 200 && code < 300 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        if (raw != null) {
            BufferedInputStream bin = new BufferedInputStream(raw);
            byte[] chunk = new byte[4096];
            int r;
            try {
                while ((r = bin.read(chunk)) != -1) {
                    bout.write(chunk, 0, r);
                }
            } catch (Exception e) {
                // A read that fails partway releases the connection too.
                c.disconnect();
                throw e;
            } finally {
                bin.close();
            }
        }
        // The connection is released once the body is fully read, before the status check, so the
        // error path also disconnects.
        c.disconnect();
        String text = new String(bout.toByteArray(), StandardCharsets.UTF_8);
        // completeChain recognizes failures by searching this message for "HTTP 404" or numeric
        // codes from the body, so the prefix format matters. Only the first 180 characters are
        // kept, so codes must appear within them.
        if (code < 200 || code >= 300) {
            throw new Exception("Auth HTTP " + code + ": " + (text.length() > 180 ? text.substring(0, 180) : text));
        }
        return text;
    }

    /**
     * Profile ids come without hyphens — store in canonical dash form.
     */
    private static String formatDashedUuid(String raw32) {
        // Null gives an empty string. Input whose length is not 32 after removing hyphens comes
        // back unchanged.
        if (raw32 == null) {
            return "";
        }
        String h = raw32.replace("-", "");
        if (h.length() != 32) {
            return raw32;
        }
        // Splits 8-4-4-4-12; for example, 0123456789abcdef0123456789abcdef becomes
        // 01234567-89ab-cdef-0123-456789abcdef.
        return h.substring(0, 8)
                + "-"
                + h.substring(8, 12)
                + "-"
                + h.substring(12, 16)
                + "-"
                + h.substring(16, 20)
                + "-"
                + h.substring(20);
    }

    /**
     * MSA access/refresh pair → final MC credentials.
     */
    private static LauncherStore.Account completeChain(String msAccess, String msRefresh, StageReporter rep)
            throws Exception {
        // rep is null on the refresh path, so no stages are reported there.
        if (rep != null) {
            rep.stage("Authenticating with Xbox Live...");
        }
        JSONObject xb;
        // If the first call fails for any reason, there is exactly one retry with the "d="
        // prefixed ticket. An exception from the retry propagates, and the first exception is
        // dropped.
        try {
            xb = authenticateXboxLive(msAccess);
        } catch (Exception first) {
            /*
             * Retry once with the ticket prefixed by {@code d=}.
             */
            String alt = "d=" + msAccess;
            xb = authenticateXboxLive(alt);
        }
        // uhs comes from the first xui claim; a missing Token or DisplayClaims, or an empty xui
        // array, throws JSONException.
        String xblToken = xb.getString("Token");
        JSONObject dc = xb.getJSONObject("DisplayClaims");
        JSONArray xui = dc.getJSONArray("xui");
        String uhs = xui.getJSONObject(0).getString("uhs");

        if (rep != null) {
            rep.stage("Requesting Xbox XSTS security token...");
        }
        // The XSTS request trades the Xbox Live token for a JWT scoped to the Minecraft services
        // relying party, in the RETAIL sandbox.
        JSONObject propsXsts = new JSONObject();
        propsXsts.put("SandboxId", "RETAIL");
        JSONArray userTokens = new JSONArray();
        userTokens.put(xblToken);
        propsXsts.put("UserTokens", userTokens);
        JSONObject bodyXsts = new JSONObject();
        bodyXsts.put("Properties", propsXsts);
        bodyXsts.put("RelyingParty", "rp://api.minecraftservices.com/");
        bodyXsts.put("TokenType", "JWT");

        JSONObject xs;
        try {
            xs = new JSONObject(
                    postJson("https://xsts.auth.xboxlive.com/xsts/authorize", bodyXsts.toString()));
        } catch (Exception e) {
            // Certain XSTS failures are matched by numeric codes in the readResp message text and
            // replaced with user-facing explanations; any other failure is rethrown unchanged.
            String em = e.getMessage() != null ? e.getMessage() : "";
            if (em.contains("2148916233")) {
                throw new Exception(
                        "This Microsoft account does not have an Xbox profile yet. Sign in at xbox.com once to create "
                                + "one.");
            }
            if (em.contains("2148916238")) {
                throw new Exception(
                        "Child Microsoft account requires adult Xbox Family consent before playing Minecraft.");
            }
            if (em.contains("2148916235")) {
                throw new Exception("Xbox Live is unavailable in your account's region.");
            }
            throw e;
        }

        String xstsBearer = xs.getString("Token");

        if (rep != null) {
            rep.stage("Signing into Minecraft Java Services...");
        }
        JSONObject mcBody = new JSONObject();
        mcBody.put("identityToken", "XBL3.0 x=" + uhs + ";" + xstsBearer);
        JSONObject mcResp =
                new JSONObject(postJson("https://api.minecraftservices.com/authentication/login_with_xbox", mcBody
                .toString()));
        // access_token is required and a missing one throws. For the expiry, expires_in 86400
        // gives 86400 - 120 = 86280 s, while expires_in 200 gives max(300, 80) = 300 s.
        String mcToken = mcResp.getString("access_token");
        /*
         * Expire two minutes early, but never sooner than five minutes out; defaults to one day.
         */
        long expiresAt = System.currentTimeMillis() + Math.max(300, mcResp.optLong("expires_in", 86400) - 120) * 1000;

        if (rep != null) {
            rep.stage("Loading Minecraft Java profile...");
        }
        JSONObject prof;
        // The profile endpoint's 404 is matched on the "HTTP 404" text that readResp produces and
        // is reported as the game not being owned.
        try {
            prof = new JSONObject(getWithBearer("https://api.minecraftservices.com/minecraft/profile", mcToken));
        } catch (Exception e) {
            String em = e.getMessage() != null ? e.getMessage() : "";
            if (em.contains("HTTP 404")) {
                throw new Exception("This Microsoft account does not own Minecraft: Java Edition.");
            }
            throw e;
        }
        String name = prof.getString("name");
        String uuidRaw = prof.getString("id");

        // The id is "ms_" plus the raw undashed profile id, while the uuid field gets the dashed
        // form. ensureFreshAccount overwrites the id afterwards.
        return new LauncherStore.Account(
                "ms_" + uuidRaw,
                name,
                "microsoft",
                formatDashedUuid(uuidRaw),
                mcToken,
                msRefresh,
                expiresAt);
    }

    /**
     * Posts an RPS ticket and returns the parsed response; completeChain calls this once with the
     * raw token and, on failure, once more with the "d=" prefix.
     */
    private static JSONObject authenticateXboxLive(String rpsAccessToken) throws Exception {
        JSONObject propsXbl = new JSONObject();
        propsXbl.put("AuthMethod", "RPS");
        propsXbl.put("SiteName", "user.auth.xboxlive.com");
        propsXbl.put("RpsTicket", rpsAccessToken);

        JSONObject bodyXbl = new JSONObject();
        bodyXbl.put("Properties", propsXbl);
        bodyXbl.put("RelyingParty", "http://auth.xboxlive.com");
        bodyXbl.put("TokenType", "JWT");

        return new JSONObject(
                postJson("https://user.auth.xboxlive.com/user/authenticate", bodyXbl.toString()));
    }

    /**
     * For a Microsoft account with a refresh token whose access token expires within two minutes, mints new
     * credentials and returns them with the same id; otherwise returns {@code null}.
     */
    public static LauncherStore.Account ensureFreshAccount(LauncherStore.Account acc) throws Exception {
        // null means "keep the current account". It is returned for non-Microsoft accounts,
        // missing refresh tokens and still-valid tokens.
        if (acc == null || !"microsoft".equals(acc.type)) {
            return null;
        }
        if (acc.refreshToken == null || acc.refreshToken.trim().isEmpty()) {
            return null;
        }
        // Valid means more than two minutes of life left and an access token longer than five
        // characters. An expiry 90 s away fails this check and triggers a refresh.
        boolean tokenOk =
                acc.tokenExpiresAt > System.currentTimeMillis() + 120000L && acc.accessToken != null && acc
                        .accessToken.length() > 5;
        if (tokenOk) {
            return null;
        }

        // Refresh-token grant at the same endpoint as the code exchange, with every value
        // URL-encoded.
        String form =
                "client_id="
                        + URLEncoder.encode(CLIENT_ID, "UTF-8")
                        + "&refresh_token="
                        + URLEncoder.encode(acc.refreshToken, "UTF-8")
                        + "&grant_type=refresh_token&redirect_uri="
                        + URLEncoder.encode(REDIRECT_URI, "UTF-8")
                        + "&scope="
                        + URLEncoder.encode(SCOPE, "UTF-8");

        JSONObject tok = new JSONObject(postForm("https://login.live.com/oauth20_token.srf", form));
        String msAccess = tok.getString("access_token");
        // The rotated refresh token may be missing or blank; both cases keep the old one so the
        // account keeps a usable refresh token.
        String msRefreshNext = tok.optString("refresh_token", acc.refreshToken);
        if (msRefreshNext == null || msRefreshNext.length() == 0) {
            msRefreshNext = acc.refreshToken;
        }
        // Runs synchronously on the caller's thread with network I/O, so it must not be called
        // from the main thread.
        LauncherStore.Account fresh =
                completeChain(
                        msAccess,
                        msRefreshNext,
                        null);
        // The result keeps the stored id instead of "ms_" plus the uuid, so it stays the same
        // account entry.
        fresh.id = acc.id;
        return fresh;
    }

    /**
     * Lets completeChain report progress without knowing about threads. ExchangeTask's
     * implementation posts to the main Handler, and the refresh path passes null.
     */
    private interface StageReporter {
        void stage(String text);
    }

    /**
     * Carries one stage text to onStage on the Handler's thread; its values are fixed when the
     * post is made.
     */
    private static final class StagePost implements Runnable {
        private final AuthCallback cb;
        private final String s;

        StagePost(AuthCallback cb, String s) {
            this.cb = cb;
            this.s = s;
        }

        @Override
        public void run() {
            cb.onStage(s);
        }
    }

    /**
     * Delivers the finished account to onSuccess on the Handler's thread.
     */
    private static final class SuccessPost implements Runnable {
        private final AuthCallback cb;
        private final LauncherStore.Account acc;

        SuccessPost(AuthCallback cb, LauncherStore.Account acc) {
            this.cb = cb;
            this.acc = acc;
        }

        @Override
        public void run() {
            cb.onSuccess(acc);
        }
    }

    /**
     * Delivers the failure text to onError on the Handler's thread.
     */
    private static final class ErrorPost implements Runnable {
        private final AuthCallback cb;
        private final String err;

        ErrorPost(AuthCallback cb, String err) {
            this.cb = cb;
            this.err = err;
        }

        @Override
        public void run() {
            cb.onError(err);
        }
    }

    /**
     * Body of the thread started by exchangeAuthCode: exchange the code, run completeChain, then
     * post exactly one success or error.
     */
    private static final class ExchangeTask implements Runnable {
        private final String code;
        private final AuthCallback cb;
        private final Handler main;

        ExchangeTask(String code, AuthCallback cb, Handler main) {
            this.code = code;
            this.cb = cb;
            this.main = main;
        }

        @Override
        public void run() {
            StageReporter rep =
                    new StageReporter() {
                        @Override
                        public void stage(final String t) {
                            main.post(new StagePost(cb, t));
                        }
                    };
            try {
                rep.stage("Exchanging Microsoft OAuth token...");
                String form =
                        "client_id="
                                + URLEncoder.encode(CLIENT_ID, "UTF-8")
                                + "&code="
                                + URLEncoder.encode(code, "UTF-8")
                                + "&grant_type=authorization_code&redirect_uri="
                                + URLEncoder.encode(REDIRECT_URI, "UTF-8")
                                + "&scope="
                                + URLEncoder.encode(SCOPE, "UTF-8");
                JSONObject tok = new JSONObject(postForm("https://login.live.com/oauth20_token.srf", form));
                // A missing refresh_token becomes an empty string, which ensureFreshAccount later
                // treats as having no refresh token.
                LauncherStore.Account account =
                        completeChain(
                                tok.getString("access_token"),
                                tok.optString("refresh_token", ""),
                                rep);
                main.post(new SuccessPost(cb, account));
            } catch (Exception e) {
                // Every Exception, including JSON parse and encoding failures, is reported by its
                // message; a null message gets a generic text.
                String m = e.getMessage() != null ? e.getMessage() : "Microsoft sign-in failed.";
                main.post(new ErrorPost(cb, m));
            }
        }
    }
}
