// Stand-in for the Peltezo survey SDK, which is not served; only the members this project calls. No survey service is reachable, so no invitation is ever made.
package de.peltezo.lib.utils;

import android.content.Context;

public final class DataValidator {
    private DataValidator() {
    }

    /** Locks come from the survey service, which is not served, so no user is locked. */
    public static boolean isUserCurrentlyLocked(Context context) {
        return false;
    }
}
