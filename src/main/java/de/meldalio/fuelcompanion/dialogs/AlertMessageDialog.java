/*
 * Fragment-hosted alert that keeps its title and message in the arguments bundle and builds from
 * them an AlertDialog with a single OK button. Because the text lives in the arguments rather than
 * in fields, it is still there when the fragment is recreated.
 */
package de.meldalio.fuelcompanion.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertMessageDialog extends DialogFragment {
	
	private static final String ALERT_TITLE = "ALERT_TITLE";
	private static final String ALERT_MESSAGE = "ALERT_MESSAGE";

	/**
	 * Factory that stores both strings under fixed keys, which onCreateDialog reads back.
	 */
	public static AlertMessageDialog instance(String title, String message) {
		
		AlertMessageDialog frag = new AlertMessageDialog();
		Bundle args = new Bundle();
		args.putString(ALERT_TITLE, title);
		args.putString(ALERT_MESSAGE, message);
		frag.setArguments(args);
		return frag;
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString(ALERT_MESSAGE))
				.setTitle(getArguments().getString(ALERT_TITLE))
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dismiss();
		           }
		       });

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
