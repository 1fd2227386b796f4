/*
 * Shows a dialog that cannot be dismissed, whose only button opens this app's Play Store page and
 * closes the current screen.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selsavik.androidstdlib.utils.IntentUtils;

import de.meldalio.tanken.R;

/**
 * Blocking dialog: this version is below the minimum version; the only way on is the Play Store.
 */
public class ForceUpdateDialogFragment extends DialogFragment {

    /**
     * With setCancelable(false), neither the back key nor a tap outside dismisses the dialog, so
     * the button is the only exit.
     */
    public static ForceUpdateDialogFragment instance() {
        ForceUpdateDialogFragment fragment = new ForceUpdateDialogFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no negative button, which leaves the store as the only choice.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_message)
                .setPositiveButton(R.string.force_update_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(IntentUtils.createPlayStoreIntent(getActivity()));
                        // The activity is finished after the store intent starts, so returning
                        // from the store does not land back in this outdated version.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
