/*
 * Base editor screen for a profile of type E. It holds the profile being edited, the manager that
 * stores it, and a fuel type chooser that writes the chosen fuel into the profile. The constructor
 * picks the profile by index: zero or more loads a stored profile, -1 asks the subclass for a new
 * one, and -2 takes the my-location profile. onCreate must run before configure or show, because
 * it inflates the subclass layout and looks up the save button, name field and chooser container.
 * Saving validates first and shows an error dialog on failure; otherwise it adds and persists the
 * profile and notifies the OnFinishListener.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selsavik.androidstdlib.utils.StringUtils;

import de.meldalio.fuelcompanion.dialogs.ErrorDialog;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.tanken.R;

public abstract class AbstractProfileView<E extends Profile>
                extends RelativeLayout implements FuelTypeChooser.OnFuelTypeChangedListener, ProfileLifecycle {
    /**
     * The bundle key for the map state.
     */
    public static final String MAPBUNDLE_KEY = "mapbundle";
    /**
     * Tag that marks the chooser inside its container, so a second one is not added.
     */
    private static final String TAG_FUEL_CHOOSER = "fuel chooser is added";

    private OnFinishListener onFinishListener;
    private FrameLayout fueltTypeChooserContainer;

    /**
     * Profile position in the manager, or -1 for a new profile and -2 for the my-location profile;
     * subclasses read it too.
     */
    protected int index;

    private EditText profileEditText;
    private View saveButton;
    private Profile profile;
    private ProfileManager profileManager;
    private ProfileTextWatcher titleWatcher;
    /**
     * True only while the save button's handler runs, so saveData shows the created toast only on
     * that path.
     */
    private boolean createProfile = false;
    private Loading loader;

    public AbstractProfileView(Context context, Loading loader, ProfileManager manager, OnFinishListener onFinishListener) {
        // -1 creates a new profile
        this(context, loader, manager, -1, onFinishListener);
    }

    public AbstractProfileView(Context context, Loading loader, ProfileManager profileManager, int index, OnFinishListener onFinishListener) {
        super(context);
        this.loader = loader;
        this.profileManager = profileManager;
        this.onFinishListener = onFinishListener;
        this.index = index;
        // Runs inside the constructor, before any view exists, so a subclass createNewProfile
        // cannot rely on its own fields or views.
        loadProfile();
    }

    public E getProfile() {
        return (E) profile;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public void hide() {
        removeFuelTypeChooser();
    }

    /**
     * Returns null when valid; otherwise it returns the message for the first failing check. An
     * empty name is checked first, then a name the manager reports as already taken, with the
     * profile itself passed along for the comparison.
     */
    public String isValidAndReturnErrorText() {
        if(TextUtils.isEmpty(profile.getProfileName())) {
            return getContext().getString(R.string.profile_error_profilename_empty);
        }

        // check if a profile with the given name already exists
        if(profileManager.profileAlreadyExists(profile.getProfileName(), profile)) {
            return getContext().getString(R.string.profile_error_already_exists);
         }
        // no error
        return null;
    }

    protected void configure() {
        // register listeners
        profileEditText.setText(profile.getProfileName());
        // The watcher is attached only once, so a repeated configure resets the text without
        // stacking listeners.
        if(titleWatcher == null) {
            titleWatcher = new ProfileTextWatcher(this, profileEditText);
            profileEditText.addTextChangedListener(titleWatcher);
        }

        addFuelTypeChooser();
    }

    public void configureAndShow() {
        configure();
        show();
    }

    @Override
    public void onBackPressed() {
        profileManager.reset();
        hide();
    }

    @Override
    public void onDestroy() {}

    @Override
    public void onLowMemory() {}

    /**
     * Must be called once after construction. The subclass inflates its layout first, so the ids
     * returned by the resource getters can be found.
     */
    public void onCreate( Bundle savedInstanceState, boolean isMapsEnabled, boolean showSaveButton) {
        onCreateView(LayoutInflater.from(getContext()), savedInstanceState, isMapsEnabled);
        initControlls(showSaveButton);
        initListeners(showSaveButton);
    }

    protected abstract void onCreateView(LayoutInflater inflater, Bundle savedInstanceState, boolean isMapsEnabled);

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onFuelTypeChangedListener(String fuelType) {
        profile.setFuelType(fuelType);
    }

    public boolean saveAndFinish() {
        String errorMessage = isValidAndReturnErrorText();

        // Any non-empty message blocks saving; the dialog only shows it, and the caller gets
        // false.
        if(StringUtils.isNullOrEmpty(errorMessage)) {
            saveData();
            return true;
        } else {
            Context context = getContext();
            ErrorDialog dialog = new ErrorDialog(context, null, errorMessage, context.getString(android.R.string.ok));
            dialog.show();
            return false;
        }
    }

    public void finish() {
        if(onFinishListener != null) {
            onFinishListener.onDismiss();
        }
    }

    public void show() {
        addFuelTypeChooser();
    }

    protected Loading getLoader() {
        return loader;
    }

    protected abstract void showProfileCreatedToast();
    protected abstract int getSaveButtonRes();
    protected abstract int getProfileEditTextRes();
    private void initControlls(boolean showSaveButton) {
        saveButton = findViewById(getSaveButtonRes());
        fueltTypeChooserContainer = (FrameLayout)findViewById(getFuelTypeChooserContainerRes());
        if(!showSaveButton) {
            saveButton.setVisibility(View.GONE);
            // The divider is optional; a layout without one is left as is.
            View saveButtonDivider = findViewById(getSaveButtonDividerRes());
            if(saveButtonDivider != null) {
                saveButtonDivider.setVisibility(GONE);
            }
        }
        profileEditText = (EditText) findViewById(getProfileEditTextRes());
    }

    private void initListeners(boolean showSaveButton) {
        if(showSaveButton) {
            saveButton.setOnClickListener(new SaveListener());
        }
    }

    protected abstract Profile createNewProfile();

    private void loadProfile() {
        // -2 is the gps profile, -1 a new profile
        if(index >= 0) {
            profile = profileManager.getProfile(index);
        } else if(index == -2) {
            profile = profileManager.getMyLocationProfile();
        } else if(index == -1) {
            profile = createNewProfile();
        }
    }

    private void addFuelTypeChooser() {
        // This guard makes repeated show and configure calls harmless. hide removes every child of
        // the container, so the next show adds a fresh chooser.
        if(fueltTypeChooserContainer.findViewWithTag(TAG_FUEL_CHOOSER) != null) {
            // fuel type chooser is already there, there is no reason to add the fuel chooser again.
            return;
        }

        Context context = getContext();
        FuelTypeChooser fuelChooser =  new FuelTypeChooser(context);
        fuelChooser.setTag(TAG_FUEL_CHOOSER);
        fuelChooser.setClipChildren(false);
        fuelChooser.setClipToPadding(false);

        FrameLayout.LayoutParams fuelContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fueltTypeChooserContainer.addView(fuelChooser, fuelContainerParams);
        fuelChooser.setOnFuelTypeChangedListener(this);
        // The selection is taken from the profile, so a re-added chooser reflects the current
        // fuel.
        fuelChooser.setSelectedFuelType(getProfile().getFuelType());
    }

    private void removeFuelTypeChooser() {
        fueltTypeChooserContainer.removeAllViews();
    }

    protected abstract int getSaveButtonDividerRes();
    protected abstract int getFuelTypeChooserContainerRes();

    private class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The flag is cleared right after the call, so a failed validation does not leave it
            // set for a later save.
            createProfile = true;
            saveAndFinish();
            createProfile = false;
        }
    }

    protected void saveData() {
        getProfileManager().addIfNotAlreadyExists(getProfile());
        profileManager.save();
        // Called without a null check, so a finish listener is required whenever saving can
        // succeed.
        onFinishListener.onEditFinish();
        if(createProfile) {
            showProfileCreatedToast();
            createProfile = false;
        }
    }
}
