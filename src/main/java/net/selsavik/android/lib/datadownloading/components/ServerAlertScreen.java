package net.selsavik.android.lib.datadownloading.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.selsavik.androidstdlib.utils.IntentUtils;

import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;

/**
 * When there was a problem with the server.
 */
public abstract class ServerAlertScreen extends Activity {

	/**
	 * Indicates visibility of the {@link ServerAlertScreen}.
	 */
	public static boolean isVisible;

	private boolean extraButtonEnabled = true;

	public static void showServerAlert(Context ctx, Class<?> serverAlertClass, CommunicationEvent evt, boolean finishCurrent) {
		// Events whose result is not a ServerAlert are ignored, and so is a null result.
		if (!(evt.getResult() instanceof ServerAlert)) {
			return;
		}
		showServerAlert(ctx, serverAlertClass, (ServerAlert) evt.getResult(), finishCurrent);
	}

	@SuppressLint("InlinedApi")
	public static void showServerAlert(Context context, Class<?> serverAlertClass, ServerAlert alert, boolean finishCurrent) {
		// isVisible is static, so it is shared by every alert screen class. onCreate sets it, and
		// finish or onBackPressed clears it. While any alert is showing, further calls are
		// dropped, so only one alert is launched at a time.
		if (isVisible) {
			return;
		}
		final Intent i = new Intent(context, serverAlertClass);
		i.putExtra("ServerAlert", alert);

		if (finishCurrent) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// On API levels above 10, CLEAR_TASK is added only when finishCurrent is true. Android
		// applies it only together with FLAG_ACTIVITY_NEW_TASK.
		if (finishCurrent && Build.VERSION.SDK_INT > 10) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

		try {
			context.startActivity(i);

			// The caller is finished only after startActivity returned without throwing, so a
			// failed start leaves it open. A non-Activity context, such as the application, is
			// never finished.
			if (context instanceof Activity && finishCurrent) {
				((Activity) context).finish();
			}
		} catch (final ActivityNotFoundException ex) {
			DebugingUtils.e(serverAlertClass.getSimpleName(), ex.getMessage(), ex);
		} catch (ClassCastException ex) {
			// the class does not extend Activity
			DebugingUtils.e(serverAlertClass.getSimpleName(), ex.getMessage(), ex);
		}
	}

	@Override
	public void finish() {
		// Clearing the flag here and in onBackPressed lets the next showServerAlert call open a
		// screen again.
		isVisible = false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		isVisible = false;
		super.onBackPressed();
	}

	// sets up the alert views as soon as the layout is set
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The views must exist before fillViews and setErrorMode look them up. The layout must
		// contain android.R.id.title, message and the button ids used.
		setupServerAlert();
	};

	private void setButton(String text, OnClickListener l, int buttonId) {
		// The layout must contain a TextView with this id; otherwise btn is null and the next line
		// throws.
		final TextView btn = ((TextView) findViewById(buttonId));
		btn.setVisibility(View.VISIBLE);
		// A null listener keeps whatever listener the button already had.
		if (l != null) {
			btn.setOnClickListener(l);
		}
		btn.setText(text);
	}

	protected void fillViews(ServerAlert alert) {
		if (alert == null) {
			return;
		}
		((TextView) findViewById(android.R.id.title)).setText(alert.getTitle());
		((TextView) findViewById(android.R.id.message)).setText(alert.getMessage());
	}

	protected ServerAlert getDataFromBundle() {
		if (getIntent() == null) {
			return null;
		}
		final Bundle b = getIntent().getExtras();
		if (b == null) {
			return null;
		}
		if (!b.containsKey("ServerAlert")) {
			return null;
		}
		// This yields null when there is no intent, no extras or no "ServerAlert" key.
		return (ServerAlert) b.getSerializable("ServerAlert");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isVisible = true;
	}

	@Override
	protected void onDestroy() {
		isVisible = false;
		super.onDestroy();
	}

	/**
	 * Starts the {@link Intent} which redirects the user to the Play Store.
	 */
	protected void openPlayStore() {
		final Intent i = IntentUtils.createPlayStoreIntent(this);
		startActivity(i);
	}

	/**
	 * Sets the extra button of the dialog.
	 * 
	 * @param nameId
	 *            The Id for the String to display.
	 * @param l
	 *            The {@link OnClickListener} for the button.
	 */
	protected void setExtraButton(final int nameId, OnClickListener l) {
		setExtraButton(getString(nameId), l);
	}

	/**
	 * Sets the extra button of the dialog, if it is enabled.
	 * 
	 * @param text
	 *            The text to display.
	 * @param l
	 *            The {@link OnClickListener} for the button.
	 */
	protected void setExtraButton(final String text, OnClickListener l) {
		// When disabled, button2 is left untouched and keeps the visibility defined by the layout.
		if (!extraButtonEnabled) {
			return;
		}
		setButton(text, l, android.R.id.button2);
	}

	protected void setExtraButtonEnabled(boolean enabled) {
		extraButtonEnabled = enabled;
	}

	protected void setNegativeButton(int id, OnClickListener l) {
		setNegativeButton(getString(id), l);
	}

	protected void setNegativeButton(String text, OnClickListener l) {
		setButton(text, l, android.R.id.button3);
	}

	protected void setPositiveButton(int id, OnClickListener l) {
		setPositiveButton(getString(id), l);
	}

	protected void setPositiveButton(String text, OnClickListener l) {
		setButton(text, l, android.R.id.button1);
	};

	/**
	 * Defines the behaviour of the alert screen and which buttons are shown. Called after {@link #fillViews(ServerAlert)}.
	 * 
	 * @param alert
	 *            alert containing necessary data.
	 */
	protected abstract void setErrorMode(ServerAlert alert);

	protected void setupServerAlert() {
		final ServerAlert alert = getDataFromBundle();
		// fillViews skips a null alert, but setErrorMode still receives it and must handle null.
		fillViews(alert);
		setErrorMode(alert);
	}
}
