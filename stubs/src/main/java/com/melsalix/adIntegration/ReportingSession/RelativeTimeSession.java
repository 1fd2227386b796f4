// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.ReportingSession;

import android.os.SystemClock;

import com.melsalix.adIntegration.ReportingSession.Events.SessionEvent;
import com.valrevik.utilities.logging.Logger;

public class RelativeTimeSession {
    private final SessionAdType adType;
    private long startMs;
    private long stopMs;

    public RelativeTimeSession(SessionAdType adType) {
        this.adType = adType;
    }

    public void start() {
        startMs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopMs = SystemClock.elapsedRealtime();
    }

    /** Events are only logged: no reporting server is served. */
    public void recordEvent(SessionEvent event) {
        Logger.d("[Session " + adType + "] " + event);
    }

    public int getServedInMs() {
        return (int) (stopMs - startMs);
    }
}
