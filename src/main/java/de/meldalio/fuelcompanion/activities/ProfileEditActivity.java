/*
 * Edits an existing location or route profile, chosen by the id and type that the base class
 * passes into onCreate. initProfileView builds the matching profile view and wraps it in a
 * ProfileEditView with a delete listener. It adds that wrapper to the layout, then runs the
 * profile view's onCreate and loads the data. The edit view receives the activity's pause, resume,
 * destroy, low-memory and back events before the superclass does. Finishing an edit, dismissing or
 * deleting all end the activity, and route views request storage permission through
 * requestRuntimePermission.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.PermissionRequest;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.views.LoadingView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.fuelcompanion.views.profile.AbstractProfileView;
import de.meldalio.fuelcompanion.views.profile.LocationProfileView;
import de.meldalio.fuelcompanion.views.profile.OnFinishListener;
import de.meldalio.fuelcompanion.views.profile.OnPermissionRequestListener;
import de.meldalio.fuelcompanion.views.profile.ProfileEditView;
import de.meldalio.fuelcompanion.views.profile.RouteProfileView;
import de.meldalio.tanken.R;

/**
 * Activity for editing a profile (location or route) the user created earlier.
 *
 */
public class ProfileEditActivity extends AbstractProfileActivity implements View.OnClickListener {

    private TopBarView topBarView;

    private LoadingView loadingView;

    private ProfileEditView editView;

    private ProfileManager manager;

    /**
     * Built in initProfileView. The delete listener reads the profile to remove from it.
     */
    private AbstractProfileView<?> profileView;

    /**
     * Lets the edit view react before the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        editView.onBackPressed();
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Calls corresponding lifecycle method of {@link ProfileEditView}.
     */
    @Override
    public void onDestroy() {
        editView.onDestroy();
        super.onDestroy();
    }

    /**
     * Calls corresponding lifecycle method of {@link ProfileEditView}.
     */
    @Override
    public void onLowMemory() {
        editView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, int selectedProfileId, int selectedProfileType) {
        setContentView(R.layout.act_profile_edit);

        initControls(savedInstanceState, selectedProfileId, selectedProfileType);
        initListeners();
    }

    /**
     * Calls corresponding lifecycle method of {@link ProfileEditView}.
     */
    @Override
    public void onPause() {
        editView.onPause();
        super.onPause();
    }

    /**
     * Calls corresponding lifecycle method of {@link ProfileEditView}.
     */
    @Override
    public void onResume() {
        editView.onResume();
        super.onResume();
    }

    /**
     * Tracks that the screen appeared before the superclass start runs.
     */
    @Override
    protected void onStart() {
        TrackingUtils.trackEditLocationAndRouteAppeared(this);
        super.onStart();
    }

    private void initControls(Bundle savedInstanceState, int selectedProfileId, int selectedProfileType) {
        this.loadingView = (LoadingView) this.findViewById(R.id.act_profile_loadingview);
        this.topBarView = (TopBarView) this.findViewById(R.id.indicator);

        // loadingView must be found before this call, since both profile view types take it in
        // their constructors.
        initProfileView(savedInstanceState, selectedProfileId, selectedProfileType);
    }

    private void initListeners() {
        topBarView.setOnButtonClickListener(true, this);
    }

    private void initProfileView(Bundle savedInstanceState, int selectedProfileId, int selectedProfileType) {
        ViewGroup editViewContainer = (ViewGroup) findViewById(R.id.act_profile_edit_container);

        this.manager = ((FCApplication) getApplication()).getProfileManager();
        // Loads the profiles before either view is built with this manager and the selected id.
        this.manager.load();

        // type 0 is a location profile, anything else a route
        if (selectedProfileType == 0) {
            this.profileView = new LocationProfileView(this, this.loadingView, this.manager, selectedProfileId,
                new EditingFinishedListener());
        } else {
            // Only the route view also receives the activity a second time and a permission
            // request listener.
            this.profileView =
                new RouteProfileView(this, this.loadingView, this, this.manager, selectedProfileId,
                    new EditingFinishedListener(), new StoragePermissionRequestListener());
        }

        // Must follow the profile view's creation because the edit view wraps profileView. It
        // takes DeleteProfileListener to handle removal.
        this.editView =
            new ProfileEditView(this, this.manager, this.profileView, null, new DeleteProfileListener(), false,
                -321);

        editViewContainer.addView(this.editView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        // The edit view is already in the layout before the profile view's onCreate runs and
        // before loadAndShow fills it.
        this.profileView.onCreate(savedInstanceState, false, false);
        this.editView.loadAndShow();
    }

    private class StoragePermissionRequestListener implements OnPermissionRequestListener {
        @Override
        public void requestPermission(@NonNull PermissionRequest request) {
            requestRuntimePermission(request);
        }
    }

    /**
     * Dismissing and finishing an edit both just close the activity.
     */
    private class EditingFinishedListener implements OnFinishListener {

        @Override
        public void onDismiss() {
            finish();
        }

        @Override
        public void onEditFinish() {
            finish();
        }
    }

    private class DeleteProfileListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Removes the profile the view currently holds from the manager, then closes the
            // activity.
            Profile profile = profileView.getProfile();
            manager.removeProfile(profile);
            finish();
        }
    }

}
