/*
 * Each broadcast first re-runs UpdateNotificationService.scheduleBackgroundChecks and then runs
 * one update check on a named worker thread. goAsync keeps the broadcast alive after onReceive
 * returns, until the thread calls finish in its finally block, even if the check throws.
 */
package site.dradevan.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the launcher release check on a background thread whenever a broadcast arrives.
 */
public final class UpdateBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null) return;

        final Context appCtx = context.getApplicationContext();
        UpdateNotificationService.scheduleBackgroundChecks(appCtx);

        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    UpdateNotificationService.checkAndNotify(appCtx, false);
                } catch (Throwable ignored) {
                } finally {
                    try { pendingResult.finish(); } catch (Throwable ignored) {}
                }
            }
        }, "DradevanAlarmUpdateCheck").start();
    }
}
