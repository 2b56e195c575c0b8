/*
 * Gathers the launcher's defensive checks as static helpers: https URL checks against fixed host
 * lists, resolution of archive entry names under a root directory, file hash and free-space
 * checks, and a classifier for failure logs. diagnoseError wraps its inputs in an Evidence object
 * and scans the combined text with one regex per failure kind. It may open the named archive
 * through verifyModArchive, then picks one category by a fixed priority and builds an ErrorReport.
 * installCrashHandler chains a handler that writes the last uncaught stack trace to a file in the
 * app's files directory. consumeLastCrashReport later reads that file once and deletes it.
 */
package site.dradevan.launcher;

import android.content.Context;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Central safety helper.
 *
 * It blocks malformed archives and traversal paths, and converts unexpected
 * Java exceptions into launcher-readable diagnostics.
 */
public final class SafetyGuard {

    /**
     * Result of diagnoseError: category, summary and suggestedFix come from the single winning
     * Diagnosis. technicalDetail holds every evidence line, the raw context and message, and at
     * most the last 2400 characters of the trimmed log.
     */
    public static final class ErrorReport {
        public String category;
        public String summary;
        public String suggestedFix;
        public String technicalDetail;
    }

    /**
     * Scratch state for one diagnoseError call. set is called exactly once by the priority chain,
     * while evidence gathers every matched line no matter which category wins.
     */
    private static final class Diagnosis {
        String category;
        String summary;
        String suggestedFix;
        final StringBuilder evidence = new StringBuilder();

        void addEvidence(String value) {
            // Null and blank values are dropped, so a label for an unmatched pattern (which is
            // null) adds nothing and no empty lines appear.
            if (value == null || value.trim().length() == 0) return;
            // A newline goes only between entries, so the joined text never starts or ends with
            // one.
            if (evidence.length() > 0) evidence.append("\n");
            evidence.append(value);
        }

        void set(String category, String summary, String suggestedFix) {
            this.category = category;
            this.summary = summary;
            this.suggestedFix = suggestedFix;
        }
    }

    /**
     * One diagnosis input. combined joins context, message and log with newlines so that line()
     * can search all three at once, one line at a time.
     */
    private static final class Evidence {
        final String context;
        final String message;
        final String log;
        final String combined;
        final boolean explicitArchive;
        final File claimedArchive;
        final String recordedDownloadSource;

        Evidence(String context, String message, String log, File claimedArchive, String recordedDownloadSource) {
            this.context = context;
            this.message = message;
            this.log = log;
            this.combined = context + "\n" + message + "\n" + log;
            // Records whether the caller passed the archive itself. An archive found only by
            // scanning the text is verified later only when the text also looks like an install.
            this.explicitArchive = claimedArchive != null;
            String extracted = findArchivePath(this.combined);
            // The caller's file wins; otherwise the first archive-like path in the text is used,
            // e.g. "cannot open /sdcard/mods/a.jar" yields /sdcard/mods/a.jar.
            this.claimedArchive = claimedArchive != null ? claimedArchive : (extracted != null ? new File(extracted) : null);
            this.recordedDownloadSource = recordedDownloadSource;
        }

        String line(String pattern) {
            return lineIn(combined, pattern);
        }

        /**
         * The pattern is compiled on every call and matched against each LF- or CRLF-separated
         * line; the first line containing a match is returned trimmed. Null is returned for null
         * or empty text or no match, so in combined text a context line is found before a message
         * or log line.
         */
        String lineIn(String text, String pattern) {
            if (text == null || text.length() == 0) return null;
            Pattern p = Pattern.compile(pattern);
            String[] lines = text.split("\\r?\\n");
            for (int i = 0; i < lines.length; i++) {
                if (p.matcher(lines[i]).find()) return lines[i].trim();
            }
            return null;
        }

        /**
         * A caller-supplied source field takes precedence over any line in the text. Its prefix
         * contains a colon, so sourceValue later cuts the value off after "field:".
         */
        String recordedSourceLine() {
            if (recordedDownloadSource != null && recordedDownloadSource.trim().length() > 0) {
                return "launcher-recorded field: " + recordedDownloadSource.trim();
            }
            // Case-insensitive key names followed by '=' or ':' and a non-space value; the whole
            // trimmed line is returned, not just the value.
            return line(SOURCE_KEY + "\\s*[=:]\\s*\\S+");
        }
    }

    /**
     * Outcome of verifyModArchive. corrupted is set only when the file could be examined and
     * failed a check; a missing, non-regular or unreadable file leaves it false and explains why
     * in evidence.
     */
    private static final class ArchiveCheck {
        boolean checked;
        boolean corrupted;
        String evidence;
    }

    /**
     * Key names of a recorded download source, matched without regard to case.
     */
    private static final String SOURCE_KEY = "(?i)(downloadsource|download_source|sourceurl|source_url|download source|download url)";

    /**
     * Hosts are compared lowercased, and each entry also admits any subdomain through a suffix
     * match with a leading dot.
     */
    private static final String[] TRUSTED_HOSTS = {
        "launcher-home.example",
        "www.launcher-home.example",
        "piston-meta.mojang.com",
        "piston-data.mojang.com",
        "launchermeta.mojang.com",
        "launcher.mojang.com",
        "libraries.minecraft.net",
        "resources.download.minecraft.net",
        "meta.fabricmc.net",
        "maven.fabricmc.net",
        "api.modrinth.com",
        "cdn.modrinth.com",
        "cdn-raw.modrinth.com",
        "github.com",
        "raw.githubusercontent.com",
        "objects.githubusercontent.com",
        "repo1.maven.org"
    };

    private SafetyGuard() {}

    public static boolean isTrustedDradevanApkUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.trim().length() == 0) return false;
        try {
            URI uri = new URI(rawUrl.trim());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            if (scheme == null || !"https".equalsIgnoreCase(scheme)) return false;
            if (uri.getRawUserInfo() != null) return false;
            if (host == null) return false;
            String h = host.toLowerCase(Locale.US);
            if (!("launcher-home.example".equals(h) || "www.launcher-home.example".equals(h))) return false;
            if (path == null || !path.startsWith("/downloads/")) return false;
            String p = path.toLowerCase(Locale.US);
            // The check runs on the lowercased path, so dot segments, the "%2e" sequence in any
            // case, and backslashes are all refused.
            if (p.contains("..") || p.contains("%2e") || p.contains("\\")) return false;
            return p.endsWith(".apk");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTrustedDownloadUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.trim().length() == 0) return false;
        try {
            URI uri = new URI(rawUrl.trim());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || !"https".equalsIgnoreCase(scheme)) return false;
            if (host == null || host.length() == 0) return false;
            String h = host.toLowerCase(Locale.US);
            for (int i = 0; i < TRUSTED_HOSTS.length; i++) {
                String trusted = TRUSTED_HOSTS[i];
                if (h.equals(trusted) || h.endsWith("." + trusted)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Resolves an archive entry name under root, or throws SecurityException. Textual checks run
     * first, then a canonical-path prefix check that also covers names which only escape through
     * symbolic links.
     */
    public static File safeResolveChild(File root, String entryName) throws Exception {
        if (root == null || entryName == null) {
            throw new SecurityException("Blocked invalid null path");
        }
        // Backslashes are turned into slashes before any check, so "..\\x" is caught by the same
        // segment test as "../x".
        String normalizedInput = entryName.replace('\\', '/').trim();
        // Refuses empty names, absolute paths, NUL characters and any colon, such as a drive
        // letter like "C:".
        if (normalizedInput.length() == 0 || normalizedInput.startsWith("/") || normalizedInput.contains("\0") || normalizedInput.contains(":")) {
            throw new SecurityException("Blocked unsafe path: " + entryName);
        }

        // Only a segment that is exactly ".." is refused: "a/../b" throws, while "a..b" passes.
        String[] parts = normalizedInput.split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i])) {
                throw new SecurityException("Blocked path traversal attempt: " + entryName);
            }
        }

        // Canonical forms resolve "." segments and symbolic links on both sides, so the comparison
        // below works on real locations.
        File canonicalRoot = root.getCanonicalFile();
        File out = new File(canonicalRoot, normalizedInput).getCanonicalFile();
        String rootPath = canonicalRoot.getAbsolutePath();
        // The trailing separator stops a sibling such as /data/root2 from passing as a prefix of
        // /data/root.
        if (!rootPath.endsWith(File.separator)) rootPath += File.separator;
        String outPath = out.getAbsolutePath();
        // The root itself is allowed, so an entry like "." or "a/.." resolves to root rather than
        // failing.
        if (!outPath.equals(canonicalRoot.getAbsolutePath()) && !outPath.startsWith(rootPath)) {
            throw new SecurityException("Blocked archive path outside sandbox: " + entryName);
        }
        return out;
    }

    /**
     * A null or blank expected hash returns true and the file is not read at all. A missing file
     * returns false. An unknown algorithm name makes MessageDigest throw, which also returns
     * false.
     */
    public static boolean verifyFileHash(File file, String algorithm, String expectedHex) {
        if (expectedHex == null || expectedHex.trim().length() == 0) return true;
        if (file == null || !file.exists()) return false;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 32768);
            byte[] buffer = new byte[32768];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    md.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            byte[] digest = md.digest();
            // Builds lowercase hex with two digits per byte; digest length times two sizes the
            // builder exactly.
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                int v = digest[i] & 0xff;
                // Pads values below 16, so the byte 0x0a becomes "0a" rather than "a", keeping the
                // string aligned with the expected hex.
                if (v < 16) sb.append('0');
                sb.append(Integer.toHexString(v));
            }
            // The comparison ignores case and surrounding whitespace in the expected value.
            return sb.toString().equalsIgnoreCase(expectedHex.trim());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null dir skips the check. The directory is created first so that StatFs has an existing
     * path to query.
     */
    public static void ensureFreeStorageMb(File dir, long requiredMb) throws Exception {
        if (dir == null) return;
        if (!dir.exists()) dir.mkdirs();
        try {
            StatFs fs = new StatFs(dir.getAbsolutePath());
            // Integer division rounds down, e.g. 1,572,864 free bytes count as 1 MB, so a
            // borderline case is reported as too little space.
            long availableMb = fs.getAvailableBytes() / (1024L * 1024L);
            if (availableMb < requiredMb) {
                throw new Exception("Low storage space: " + availableMb + " MB free, at least " + requiredMb + " MB required.");
            }
        } catch (IllegalArgumentException ignored) {
            // StatFs rejected the path; the check is skipped.
        }
    }

    /**
     * Null becomes an empty string, and only a single leading U+FEFF is removed.
     */
    public static String stripBom(String raw) {
        if (raw == null) return "";
        if (raw.length() > 0 && raw.charAt(0) == '\uFEFF') return raw.substring(1);
        return raw;
    }

    /**
     * Overload without an explicit archive or recorded source; an archive path can still be picked
     * up from the text.
     */
    public static ErrorReport diagnoseError(String context, String message, String log) {
        return diagnoseError(context, message, log, null, null);
    }

    public static ErrorReport diagnoseError(String context,
                                            String message,
                                            String log,
                                            File claimedArchive,
                                            String recordedDownloadSource) {
        // Nulls become empty strings only for scanning; the original arguments are used when
        // building the detail, so a null context or message is omitted there rather than printed
        // empty.
        String safeContext = context != null ? context : "";
        String safeMessage = message != null ? message : "";
        String safeLog = log != null ? log : "";
        Evidence evidence = new Evidence(safeContext, safeMessage, safeLog, claimedArchive, recordedDownloadSource);
        Diagnosis diagnosis = new Diagnosis();

        // Every pattern below scans all lines independently and keeps its first matching line or
        // null. All of them feed the evidence, even those whose category loses in the priority
        // chain.
        String memory = evidence.line("(?i)outofmemoryerror|out of memory|gc overhead limit exceeded|cannot allocate memory|lowmemorykiller");
        String jvm = evidence.line("(?i)could not create the java virtual machine|error occurred during initialization of vm|unrecognized (vm )?option|could not reserve enough space|failed to start jvm|jvm startup|jre21[^\\n]*(missing|failed|not found)|prereq[^\\n]*(missing|failed)");
        String nativeLoad = evidence.line("(?i)unsatisfiedlinkerror|dlopen failed|cannot locate symbol|failed to load native library|failed to load library");
        String renderer = evidence.line("(?i)(glfw|egl|opengl|libltw|libgl4es|gles|vulkan|failed to load required shader|couldn't compile pipeline|couldn't find source for fragment shader)[^\\n]*(failed|error|exception|rejected|unsupported|cannot|unable|not available|createcontext|initializ|shader|pipeline)");
        String missingDependency = evidence.line("(?i)missing dependency|unmet dependency|moddependencyexception|depends on[^\\n]*mod|requires[^\\n]*(fabric-api|fabric api|mod)|no such mod|fabric-api[^\\n]*(missing|required|not found)");
        String compatibility = evidence.line("(?i)modresolutionexception|incompatible|conflicting|mixin[^\\n]*(failed|error)|mixinapplyerror|requires minecraft|loader version|duplicate mod id");
        String nativeSignal = evidence.line("(?i)signal\\s+\\d+\\s*\\(SIG(SEGV|ABRT|BUS|ILL|FPE)\\)|fatal signal|\\bSIG(SEGV|ABRT|BUS|ILL|FPE)\\b|backtrace:");
        // This broad pattern is never added as evidence; it only decides between "Unknown crash"
        // and "Cause not determined".
        String exception = evidence.line("(?i)(\\b[a-z]+exception\\b|\\bthrowable\\b|uncaught|fatal|process stopped|process[^\\n]*died|exit code|\\banr\\b|crashed)");

        diagnosis.addEvidence(label("Out of memory", memory));
        diagnosis.addEvidence(label("JVM startup", jvm));
        diagnosis.addEvidence(label("Native library loading", nativeLoad));
        diagnosis.addEvidence(label("Renderer initialization", renderer));
        diagnosis.addEvidence(label("Missing dependency", missingDependency));
        diagnosis.addEvidence(label("Mod compatibility", compatibility));
        diagnosis.addEvidence(label("Native fatal signal", nativeSignal));

        // The install words must appear in the context or message; the log counts only through
        // explicit failure phrases, so a log line merely mentioning a download does not trigger
        // archive verification.
        boolean installOperation = evidence.lineIn(safeContext + "\n" + safeMessage, "(?i)\\b(install|installing|download|downloading|extract|extracting|unzip|mrpack)\\b") != null
                || evidence.lineIn(safeLog, "(?i)(download failed|failed to download|install failed|extraction failed|unzip failed|network error)") != null;
        ArchiveCheck archiveCheck = null;
        // The archive is opened when it was passed explicitly, or when it was found in the text
        // and the operation looks like an install.
        if (evidence.claimedArchive != null && (evidence.explicitArchive || installOperation)) {
            archiveCheck = verifyModArchive(evidence.claimedArchive);
            diagnosis.addEvidence(archiveCheck.evidence);
        }
        String sourceLine = evidence.recordedSourceLine();
        boolean sourceRecorded = sourceLine != null;
        // The recorded source counts only if the text after the first '=' or ':' from its key on
        // passes isTrustedDownloadUrl.
        boolean trustedSource = sourceRecorded && isTrustedDownloadUrl(sourceValue(sourceLine));
        if (sourceLine != null) {
            diagnosis.addEvidence("Recorded download source metadata: " + sourceLine);
        } else if (archiveCheck != null) {
            diagnosis.addEvidence("Recorded download source metadata: none found for " + evidence.claimedArchive.getAbsolutePath());
        }

        // Priority order: memory, JVM, native loading, renderer, missing dependency,
        // compatibility, corrupted archive, no source, unlisted source, generic crash, nothing. A
        // log with both an OutOfMemoryError and a mixin failure is therefore reported as "Out of
        // memory".
        if (memory != null) {
            diagnosis.set("Out of memory",
                    "The supplied log contains an out-of-memory condition.",
                    "Reduce memory pressure before launching, and check the exact exception in the evidence below.");
        } else if (jvm != null) {
            diagnosis.set("JVM startup failure",
                    "The Java VM reported a startup failure before Minecraft began.",
                    "Check the exact VM error in the evidence below and verify the bundled runtime files are intact.");
        } else if (nativeLoad != null) {
            diagnosis.set("Native library loading failure",
                    "A native library could not be loaded, as stated by the supplied log.",
                    "Check the exact loader error in the evidence below and retry after confirming the runtime libraries are present.");
        } else if (renderer != null) {
            diagnosis.set("Renderer initialization failure",
                    "The supplied log contains a renderer initialization failure.",
                    "Review the exact renderer error in the evidence below and retry with the recorded graphics settings.");
        } else if (missingDependency != null) {
            diagnosis.set("Missing dependency",
                    "The supplied log reports a missing mod dependency.",
                    "Install the dependency named in the evidence below for the matching Minecraft version.");
        } else if (compatibility != null) {
            diagnosis.set("Mod compatibility issue",
                    "The supplied log reports a mod compatibility conflict.",
                    "Compare the exact mod names and version requirements in the evidence below.");
        } else if (archiveCheck != null && archiveCheck.corrupted) {
            diagnosis.set("Corrupted archive",
                    "Archive verification failed for " + evidence.claimedArchive.getAbsolutePath() + ".",
                    "Re-download the archive and retry. The failed verification step is listed in the evidence below.");
        } else if (archiveCheck != null && !sourceRecorded) {
            diagnosis.set("Unverified download source",
                    "No download-source metadata was recorded for " + evidence.claimedArchive.getAbsolutePath() + "; its origin could not be verified.",
                    "Record or verify the download source for this archive before retrying.");
        } else if (archiveCheck != null && !trustedSource) {
            diagnosis.set("Unverified download source",
                    "The recorded download source for " + evidence.claimedArchive.getAbsolutePath() + " is not a verified source.",
                    "Confirm the recorded download source in the evidence below before retrying.");
        } else if (nativeSignal != null || exception != null) {
            diagnosis.set("Unknown crash",
                    "A crash was detected, but the available evidence does not identify a specific cause.",
                    "Copy the full report and inspect the exact evidence line below.");
        } else {
            diagnosis.set("Cause not determined",
                    "There is not enough evidence to determine a cause.",
                    "Provide the full launcher and game log, then run the inspector again.");
            // Only this case adds fixed evidence text, so the Evidence section is never empty when
            // no pattern matched.
            diagnosis.addEvidence("No evidence: no file path, exception text, native signal, or metadata field was found in the supplied context, message, or log.");
        }

        ErrorReport report = new ErrorReport();
        report.category = diagnosis.category;
        report.summary = diagnosis.summary;
        report.suggestedFix = diagnosis.suggestedFix;
        StringBuilder detail = new StringBuilder();
        // The evidence may still be empty when a category was chosen from a pattern that adds no
        // evidence, giving a bare "Evidence:" header.
        detail.append("Evidence:\n").append(diagnosis.evidence).append("\n");
        if (context != null) detail.append("Context: ").append(context).append("\n");
        if (message != null) detail.append("Message: ").append(message).append("\n");
        if (log != null && log.trim().length() > 0) {
            detail.append("\n--- Diagnostics Tail ---\n");
            String trimmed = log.trim();
            // Keeps the tail, where crashes are usually reported: a 5000-character log keeps
            // characters 2600 through 4999.
            if (trimmed.length() > 2400) detail.append(trimmed.substring(trimmed.length() - 2400));
            else detail.append(trimmed);
        }
        report.technicalDetail = detail.toString();
        return report;
    }

    /**
     * Passes null through so that addEvidence skips patterns that matched nothing.
     */
    private static String label(String name, String value) {
        return value != null ? name + " evidence: " + value : null;
    }

    private static String sourceValue(String line) {
        if (line == null) return "";
        // The scan starts at the key, so a timestamp or logger prefix with a colon is skipped.
        Matcher key = Pattern.compile(SOURCE_KEY + "\\s*[=:]").matcher(line);
        for (int i = key.find() ? key.start() : 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '=' || c == ':') return line.substring(i + 1).trim();
        }
        return "";
    }

    /**
     * Characters that end a path token while scanning backwards from an archive suffix.
     */
    private static boolean isPathBreak(char c) {
        return Character.isWhitespace(c) || c == '"' || c == '\'' || c == '(' || c == ')'
                || c == '[' || c == ']' || c == '{' || c == '}' || c == ';' || c == ',';
    }

    /**
     * Suffixes are tried in a fixed order, so a .jar path anywhere wins over an earlier .zip path.
     * A suffix matches as a substring without checking the next character. A candidate must
     * contain a slash or backslash, so a bare "mod.jar" is skipped and the next occurrence is
     * tried.
     */
    private static String findArchivePath(String text) {
        String lower = text.toLowerCase(Locale.US);
        String[] suffixes = new String[] { ".jar", ".zip", ".mrpack" };
        for (int k = 0; k < suffixes.length; k++) {
            int index = lower.indexOf(suffixes[k]);
            while (index >= 0) {
                int start = index;
                while (start > 0 && !isPathBreak(text.charAt(start - 1))) start--;
                String candidate = text.substring(start, index + suffixes[k].length()).trim();
                if (candidate.indexOf('/') >= 0 || candidate.indexOf('\\') >= 0) return candidate;
                // Moves past the current occurrence so each one is considered in turn.
                index = lower.indexOf(suffixes[k], index + suffixes[k].length());
            }
        }
        return null;
    }

    /**
     * Same textual rules as safeResolveChild but without trimming or canonical paths, because
     * entries here are only read, never written.
     */
    private static boolean isSafeEntryName(String entryName) {
        if (entryName == null || entryName.length() == 0) return false;
        String normalized = entryName.replace('\\', '/');
        if (normalized.startsWith("/") || normalized.contains("\0") || normalized.contains(":")) return false;
        String[] parts = normalized.split("/");
        for (int i = 0; i < parts.length; i++) {
            if ("..".equals(parts[i])) return false;
        }
        return true;
    }

    /**
     * The ZIP end-of-central-directory record is at least 22 bytes and may be followed by a
     * comment of up to 65535 bytes, so only that tail needs reading. Any read failure returns
     * false, which the caller reports as corruption.
     */
    private static boolean hasCentralDirectory(File file) {
        try {
            long length = file.length();
            if (length < 22) return false;
            int readLength = (int) Math.min(length, 22 + 65535);
            byte[] tail = new byte[readLength];
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                raf.seek(length - readLength);
                raf.readFully(tail);
            } finally {
                raf.close();
            }
            // Scans backwards from the last offset where a full 22-byte record fits. For a
            // 100-byte file all 100 bytes are read and the scan starts at index 78.
            for (int i = readLength - 22; i >= 0; i--) {
                if ((tail[i] & 0xff) == 0x50
                        && (tail[i + 1] & 0xff) == 0x4b
                        && ((tail[i + 2] & 0xff) == 0x05)
                        && ((tail[i + 3] & 0xff) == 0x06)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the whole entry into memory; a null stream is turned into an IOException so the
     * caller's IOException branch reports it.
     */
    private static byte[] readEntry(ZipFile zip, ZipEntry entry) throws IOException {
        InputStream in = zip.getInputStream(entry);
        if (in == null) throw new IOException("No input stream for entry " + entry.getName());
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                buffer.write(buf, 0, read);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Returns null when the metadata is acceptable, otherwise a message naming the first failed
     * field. optString converts non-string values, so a numeric schemaVersion of 1 becomes "1" and
     * passes, while a missing key gives "".
     */
    private static String checkFabricMetadata(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String[] required = new String[] { "schemaVersion", "id", "version" };
            for (int i = 0; i < required.length; i++) {
                String value = object.optString(required[i], "");
                if (value == null || value.trim().length() == 0) {
                    return "Invalid fabric.mod.json metadata: missing or empty required field '" + required[i] + "'";
                }
            }
            return null;
        } catch (Exception e) {
            return "Invalid fabric.mod.json metadata: " + e.toString();
        }
    }

    /**
     * Checks run in order and the first failure returns. Missing, non-regular and unreadable files
     * are not marked corrupted. Empty files, a missing end record, unsafe names, size mismatches,
     * a missing fabric.mod.json or bad metadata all are.
     */
    private static ArchiveCheck verifyModArchive(File archive) {
        ArchiveCheck result = new ArchiveCheck();
        String identity = archive.getAbsolutePath();
        result.checked = true;
        if (!archive.exists()) {
            result.evidence = "Archive path: " + identity + " | Result: file not found; integrity not verified";
            return result;
        }
        if (!archive.isFile()) {
            result.evidence = "Archive path: " + identity + " | Result: not a regular file; integrity not verified";
            return result;
        }
        if (!archive.canRead()) {
            result.evidence = "Archive path: " + identity + " | Result: file not readable; integrity not verified";
            return result;
        }
        if (archive.length() == 0L) {
            result.corrupted = true;
            result.evidence = "Archive path: " + identity + " | Result: empty file (size = 0 bytes)";
            return result;
        }
        if (!hasCentralDirectory(archive)) {
            result.corrupted = true;
            result.evidence = "Archive path: " + identity + " | Result: no ZIP end-of-central-directory signature found";
            return result;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(archive);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] fabricJson = null;
            int entryCount = 0;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Names are checked before directories are skipped, so a directory entry with a
                // ".." segment also marks the archive corrupted.
                if (!isSafeEntryName(name)) {
                    result.corrupted = true;
                    result.evidence = "Archive path: " + identity + " | Unsafe archive entry path: " + name;
                    return result;
                }
                // Directories are neither counted nor read; entryCount counts file entries only.
                if (entry.isDirectory()) continue;
                entryCount++;
                byte[] data = readEntry(zip, entry);
                // A size of -1 means unknown and skips the comparison; otherwise the bytes
                // actually read must equal the declared size.
                if (entry.getSize() >= 0 && data.length != entry.getSize()) {
                    result.corrupted = true;
                    result.evidence = "Archive path: " + identity + " | Entry size mismatch for " + name + ": expected " + entry.getSize() + ", read " + data.length;
                    return result;
                }
                // Only an exact root-level name matches, so "META-INF/fabric.mod.json" does not
                // count; if the name appears twice, the later entry's data is kept.
                if ("fabric.mod.json".equals(name)) fabricJson = data;
            }
            if (fabricJson == null) {
                result.corrupted = true;
                result.evidence = "Archive path: " + identity + " | Missing fabric.mod.json at archive root (checked " + entryCount + " file entries)";
                return result;
            }
            String metadataIssue = checkFabricMetadata(new String(fabricJson, StandardCharsets.UTF_8));
            if (metadataIssue != null) {
                result.corrupted = true;
                result.evidence = "Archive path: " + identity + " | " + metadataIssue;
                return result;
            }
            result.corrupted = false;
            result.evidence = "Archive path: " + identity + " | Verified: central directory present, "
                    + entryCount + " file entries read without error, no traversal entries, fabric.mod.json at root with required metadata fields";
            return result;
        } catch (ZipException ze) {
            result.corrupted = true;
            result.evidence = "Archive path: " + identity + " | ZipException: " + ze.getMessage();
            return result;
        } catch (IOException ioe) {
            result.corrupted = true;
            result.evidence = "Archive path: " + identity + " | IOException while reading entry: " + ioe.toString();
            return result;
        } catch (Exception e) {
            result.corrupted = true;
            result.evidence = "Archive path: " + identity + " | Verification failure: " + e.toString();
            return result;
        } finally {
            if (zip != null) {
                try { zip.close(); } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Stores the current default handler so it is still called afterwards. Calling this twice
     * wraps the first SafeCrashHandler in a second one. The file name must match the one
     * consumeLastCrashReport reads.
     */
    public static void installCrashHandler(final Context ctx) {
        final File crashFile = new File(ctx.getFilesDir(), "last_crash.txt");
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new SafeCrashHandler(crashFile, prev, ctx));
    }

    /**
     * Writes the stack trace first and the log line second, each in its own catch-all, then always
     * hands the throwable on to the earlier handler.
     */
    private static final class SafeCrashHandler implements Thread.UncaughtExceptionHandler {
        private final File crashFile;
        private final Thread.UncaughtExceptionHandler previous;
        private final Context context;

        SafeCrashHandler(File crashFile, Thread.UncaughtExceptionHandler previous, Context context) {
            this.crashFile = crashFile;
            this.previous = previous;
            this.context = context;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // The file is overwritten on every crash, so only the most recent trace is kept.
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                pw.println("Thread: " + thread.getName());
                throwable.printStackTrace(pw);
                pw.flush();
                File parent = crashFile.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                FileOutputStream out = new FileOutputStream(crashFile);
                out.write(sw.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                out.close();
            } catch (Throwable ignored) {
            }
            try {
                // A failure while logging is swallowed so that the earlier handler is still
                // reached.
                LauncherLog.append(context, "CRASH", "Thread " + thread.getName() + " :: " + throwable.toString());
            } catch (Throwable ignored) {
            }
            // Whatever the earlier handler does happens only after the file is written; with no
            // earlier handler, this method simply returns.
            if (previous != null) previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * One-shot read: returns null for a missing or empty file, otherwise the UTF-8 text, and
     * deletes the file afterwards. A file that fails to read is deleted too, so it is never
     * offered again.
     */
    public static String consumeLastCrashReport(Context ctx) {
        File crashFile = new File(ctx.getFilesDir(), "last_crash.txt");
        if (!crashFile.exists() || crashFile.length() == 0L) return null;
        try {
            FileInputStream in = new FileInputStream(crashFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int read;
            try {
                while ((read = in.read(buf)) != -1) bos.write(buf, 0, read);
            } finally {
                in.close();
            }
            crashFile.delete();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            crashFile.delete();
            return null;
        }
    }
}
