// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.AutoRefresh;

import android.os.Handler;
import android.os.Looper;

public class RefreshTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh;

    public RefreshTimer(Runnable refresh) {
        this.refresh = refresh;
    }

    public void scheduleRefresh(int delayMs) {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, delayMs);
    }

    public void clearScheduledTasks() {
        handler.removeCallbacks(refresh);
    }
}
