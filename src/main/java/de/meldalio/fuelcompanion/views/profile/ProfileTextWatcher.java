/*
 * Text watcher for the profile name field. After every edit, it copies the whole text into the
 * profile held by the view and removes any validation error shown on the field.
 */
package de.meldalio.fuelcompanion.views.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Writes the typed profile name into the edited profile and clears a shown error.
 */
public class ProfileTextWatcher implements TextWatcher {

    private final AbstractProfileView view;
    private final EditText editText;

    public ProfileTextWatcher(AbstractProfileView view, EditText editText) {
        this.view = view;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full text, not just the change, is written on each edit, so the profile always
        // matches the field.
        view.getProfile().setProfileName(s.toString());
        // Clearing the error on every keystroke hides a message as soon as the user starts
        // correcting the name.
        editText.setError(null);
    }
}
