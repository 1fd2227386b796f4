/*
 * Base activity for profile screens that open either a location profile or a route profile.
 * Callers build the launch extras with the static bundle factories. onCreate reads those extras
 * back from the intent and passes the profile index and type to the subclass's three-argument
 * onCreate. An index of -1 means no existing profile was chosen.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;

public abstract class AbstractProfileActivity extends AbstractRestartLocationActivity {

    public static final int TYPE_LOCATION = 0;

    public static final int TYPE_ROUTE = 1;

    private static final String BUNDLE_PROFILE_INDEX = "profileindex";

    private static final String BUNDLE_TYPE = "profiletype";

    public static Bundle createLocationBundle() {
        return createLocationBundle(-1);
    }

    public static Bundle createLocationBundle(int index) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_PROFILE_INDEX, index);
        result.putInt(BUNDLE_TYPE, TYPE_LOCATION);
        return result;
    }

    public static Bundle createRouteBundle() {
        return createRouteBundle(-1);
    }

    public static Bundle createRouteBundle(int index) {
        Bundle result = new Bundle();
        result.putInt(BUNDLE_PROFILE_INDEX, index);
        result.putInt(BUNDLE_TYPE, TYPE_ROUTE);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If a superclass onCreate has already finished the activity, the subclass setup is
        // skipped.
        if (isFinishing()) {
            return;
        }
        // Missing extras fall back to index -1 and TYPE_LOCATION, the same values that
        // createLocationBundle() produces.
        onCreate(savedInstanceState,
                getIntent().getIntExtra(BUNDLE_PROFILE_INDEX, -1),
                getIntent().getIntExtra(BUNDLE_TYPE, TYPE_LOCATION)
        );
    }

    protected abstract void onCreate(Bundle savedInstanceState, int index, int type);

}
