// Stand-in for the HERE SDK (Premium 3.x), which is not served; only the members this project calls.
package com.here.android.mpa.common;

import android.content.Context;

public final class ApplicationContext {
    /** The engine stand-in needs no context. */
    public ApplicationContext(Context context) {
    }
}
