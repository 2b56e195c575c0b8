/*
 * Checks that an anonymous telemetry event, once enabled in settings, reaches StandInServer and is
 * then dropped from the stored queue. The test starts the shared server through NetworkJobsTest,
 * turns on the preference, starts MobileTelemetry, fires one client-download event, and polls
 * until delivery and the queue's cleanup are both visible.
 */
package site.dradevan.launcher;

import static org.junit.Assert.assertEquals;
import static site.dradevan.launcher.MainActivityTest.waitFor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.dradevan.standin.StandInServer;

/** Telemetry against the stand-in server, in its own JVM: the telemetry queue binds to the first app it sees. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryDeliveryTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void telemetryDeliveredAndRemovedFromQueue() throws Exception {
        NetworkJobsTest.startServer();
        StandInServer server = NetworkJobsTest.server;
        // commit writes the setting synchronously, before MobileTelemetry.start runs.
        ctx.getSharedPreferences("dradevan_settings_v1", Context.MODE_PRIVATE).edit().putBoolean("anonymous_telemetry", true).commit();
        MobileTelemetry.start(ctx);
        MobileTelemetry.fire(MobileTelemetry.EVENT_CLIENT_DOWNLOAD);
        // Both conditions are awaited together, because delivery can be seen before the queue is
        // cleared; the "" default never equals "[]", so a missing key keeps the wait going.
        waitFor(() -> server.telemetry.size() == 1
                && "[]".equals(ctx.getSharedPreferences("dradevan_telemetry_v1", Context.MODE_PRIVATE).getString("pending_events", "")));
        assertEquals("client_download", server.telemetry.get(0).get("event").getAsString());
        assertEquals("mobile", server.telemetry.get(0).get("platform").getAsString());
    }

}
