package com.selsavik.androidstdlib.views.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsavik.androidstdlib.R;

/**
 * A Dialog for custom actions
 * Supports a ProgressDialog, TextInput, custom views, ListView,...
 * Shows a Title, (or Icon) and up to two Buttons
 */
public class KwDialog extends Builder
{
	// BUtton count to count all visible buttons
	private int												countButtons			= 0;

	// Static vars
	public static final int									ICON_LARGE				= 42;
	public static final int									ICON_MEDIUM				= 34;
	public static final int									ICON_SMALL				= 26;
	private final static int								TWO_BUTTONS				= 2;
	private static final int								MAX_BUTTONS				= 3;
	public static final int									SMALL					= 0;
	public static final int									NORMAL					= 1;

	// Static Constructor
	public static KwDialog builder(Activity activity)
	{
		// API 11 and later get the Holo dark theme. Older versions use the unthemed constructor,
		// since that constructor and theme constant need Honeycomb.
		return (Build.VERSION.SDK_INT < 11) ? new KwDialog(activity) : new KwDialog(activity, AlertDialog.THEME_HOLO_DARK);
	}

	protected Activity										activity;

	// Layout item definition
	protected Button										mButtonOne;
	protected Button										mButtonTwo;
	protected TextView										mMessage;
	protected EditText										mInput;
	protected ProgressBar									mProgress;
	protected ImageView										mIcon;
	protected TextView										mTitle;
	protected FrameLayout									mContentHolder;
	private View											dialogView;
	private AlertDialog										dialog;
	private View											dividerVerOne;
	private View											dividerVerTwo;

	/**
	 * Default Constructor
	 * 
	 * @param activity
	 */
	public KwDialog(Activity activity)
	{
		super(activity);
		init(activity);
	}

	/**
	 * Constructor for themed AlertDialogs
	 * 
	 * @param activity
	 * @param theme
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public KwDialog(Activity activity, int theme)
	{
		super(activity, theme);
		init(activity);
	}

	/**
	 * Get the AlertDialog inside the builder.
	 * Create the dialog if it doesn't already exist
	 * 
	 * @return AlertDialog
	 */
	public AlertDialog dialog()
	{
		// Built once and cached, so every later call returns the same AlertDialog instance.
		if (dialog == null) dialog = super.create();
		return dialog;
	}

	public void addCustomView(View v)
	{
		// The message is hidden so only the custom view shows. removeAllViews also drops the
		// default content, but mInput and mProgress still point to those detached views.
		if (mMessage != null) mMessage.setVisibility(View.GONE);
		mContentHolder.removeAllViews();
		mContentHolder.addView(v);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.AlertDialog.Builder#setIcon(android.graphics.drawable.Drawable)
	 */
	@Override
	public Builder setIcon(Drawable icon)
	{
		if (mIcon != null)
		{
			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageDrawable(icon);
		}
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.AlertDialog.Builder#setIcon(int)
	 */
	@Override
	public Builder setIcon(int drawableRes)
	{
		// Resolves through the stored activity, which both constructors set in init before
		// anything else runs.
		return setIcon(activity.getResources().getDrawable(drawableRes));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.AlertDialog.Builder#setMessage(java.lang.CharSequence)
	 */
	@Override
	public Builder setMessage(CharSequence message)
	{
		if (mMessage != null)
		{
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(message);
		}
		return this;
	}

	/**
	 * Sets the Negative Button
	 * Button Type will be NORMAL
	 * Word will be "Cancel"
	 * 
	 * @param listener
	 * @return this builder
	 */
	public Builder setNegativeButton(View.OnClickListener listener)
	{
		return setNegativeButton(activity.getString(R.string.btn_cancel), listener);
	}

	/**
	 * Set the Negative Button
	 * Button Type will be NORMAL
	 * 
	 * @param text
	 * @param listener
	 * @return this builder
	 */
	public Builder setNegativeButton(CharSequence text, View.OnClickListener listener)
	{
		return setNegativeButton(text, NORMAL, listener);
	}

	/**
	 * Set the Negative Button
	 * 
	 * @param text
	 * @param type
	 * @param listener
	 * @return this builder
	 */
	public Builder setNegativeButton(CharSequence text, int type, View.OnClickListener listener)
	{
		if (mButtonTwo != null)
		{
			mButtonTwo.setVisibility(View.VISIBLE);
			mButtonTwo.setText(text);
			// A SMALL button gets 14sp text and is not added to countButtons, so it never makes a
			// divider appear. Only NORMAL buttons count.
			if (type == SMALL) mButtonTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			else countButtons++;

			// Dividers are recomputed after every count change so they follow the visible buttons.
			setDivider();

			mButtonTwo.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * Sets the Positive Button with the given text
	 * 
	 * @param text
	 * @param listener
	 * @return this builder
	 */
	public Builder setPositiveButton(CharSequence text, View.OnClickListener listener)
	{
		if (mButtonOne != null)
		{
			boolean wasShown = mButtonOne.getVisibility() == View.VISIBLE;
			mButtonOne.setVisibility(View.VISIBLE);
			mButtonOne.setText(text);
			mButtonOne.setOnClickListener(listener);

			// Only a button that was not shown yet adds to the count, so reusing it counts once.
			if (!wasShown) countButtons++;
			setDivider();
		}
		return this;
	}

	/**
	 * Set positive Button
	 * Word will be "OK"
	 * 
	 * @param listener
	 * @return this builder
	 */
	public Builder setPositiveButton(View.OnClickListener listener)
	{
		return setPositiveButton(activity.getString(android.R.string.ok), listener);
	}

	@Override
	public Builder setTitle(CharSequence title)
	{
		if (mTitle != null)
		{
			mTitle.setText(title);
		}
		return this;
	}

	@Override
	public Builder setTitle(int textRes)
	{
		return setTitle(activity.getResources().getString(textRes));
	}

	/**
	 * Shows a ProgressBar in the Content Area
	 * 
	 * @return the ProgressBar to modify
	 * @throws NullPointerException
	 */
	public ProgressBar showProgress() throws NullPointerException
	{
		if (mProgress == null) throw new NullPointerException("Couldn't find a ProgressBar");
		mProgress.setVisibility(View.VISIBLE);
		// A progress dialog drops the positive button, and its count goes down by one.
		hidePositiveButton();
		return mProgress;
	}

	/**
	 * Shows an EditText in the Content Area
	 * 
	 * @return the EditText to modify
	 * @throws NullPointerException
	 */
	public EditText useTextInput(String hint) throws NullPointerException
	{
		if (mInput == null) throw new NullPointerException("Couldn't find an EditText!");
		mInput.setVisibility(View.VISIBLE);
		mInput.setHint(hint);
		// The keyboard shows a "Done" action instead of a newline or next key.
		mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInput.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
		mInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Closes the soft keyboard when the field loses focus, so it does not stay open
				// over the dialog.
				if (!hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		return mInput;
	}

	/**
	 * Hide the Negative Button, and set Count Buttons back
	 */
	private void hideNegativeButton()
	{
		if (mButtonTwo != null)
		{
			mButtonTwo.setVisibility(View.GONE);
			// Keeps countButtons in step with what setDivider uses to choose dividers.
			countButtons--;
			setDivider();
		}
	}

	/**
	 * Hide the Positive Button, and set Count Buttons back
	 */
	private void hidePositiveButton()
	{
		if (mButtonOne != null)
		{
			mButtonOne.setVisibility(View.GONE);
			countButtons--;
			setDivider();
		}
	}

	/**
	 * Inits the Builder with a given Activity
	 * 
	 * @param activity
	 */
	private void init(Activity activity)
	{
		// The activity must be set before createView, which inflates the layout with it.
		this.activity = activity;
		createView();
		// The inflated layout takes the place of the standard AlertDialog content.
		setView(dialogView);
	}

	/**
	 * Sets the vertical divider between the Buttons
	 */
	private void setDivider()
	{
		// Fewer than 2 counted buttons show no divider, exactly 2 show the first, and exactly 3
		// show both. Any other count leaves the dividers as they were.
		if (countButtons < TWO_BUTTONS)
		{
			dividerVerOne.setVisibility(View.GONE);
			dividerVerTwo.setVisibility(View.GONE);
		}
		else if (countButtons == TWO_BUTTONS)
		{
			dividerVerOne.setVisibility(View.VISIBLE);
			dividerVerTwo.setVisibility(View.GONE);
		}
		else if (countButtons == MAX_BUTTONS)
		{
			dividerVerOne.setVisibility(View.VISIBLE);
			dividerVerTwo.setVisibility(View.VISIBLE);
		}
	}

	protected void createView()
	{
		// A view that already exists is reused, but its children are looked up again and content
		// is added again.
		if (dialogView == null)
		{
			dialogView = View.inflate(activity, R.layout.kw_dialog, null);
		}

		mIcon = (ImageView) dialogView.findViewById(R.id.icon);

		// Framework ids are used here, so kw_dialog must define android:id/title, button1, button2
		// and custom.
		mTitle = (TextView) dialogView.findViewById(android.R.id.title);

		mMessage = (TextView) dialogView.findViewById(R.id.message);

		mButtonOne = (Button) dialogView.findViewById(android.R.id.button1);

		dividerVerOne = dialogView.findViewById(R.id.divider_ver_one);

		mButtonTwo = (Button) dialogView.findViewById(android.R.id.button2);

		dividerVerTwo = dialogView.findViewById(R.id.divider_ver_two);

		mContentHolder = (FrameLayout) dialogView.findViewById(android.R.id.custom);

		setContentView();
	}

	protected void setContentView()
	{
		// The default content holds the text input and progress bar. Both stay hidden until
		// useTextInput or showProgress is called.
		View view = View.inflate(activity, R.layout.kw_dialog_content, null);
		if (view != null)
		{
			mContentHolder.addView(view);
			mInput = (EditText) view.findViewById(R.id.dialog_input);
			mProgress = (ProgressBar) view.findViewById(R.id.dialog_progress);
		}
	}

	/**
	 * Shortly sets the Color of the Divider
	 * 
	 * @param colorRes
	 */
	protected void setDividerColor(int colorRes)
	{
		// Returns without error when no view has been inflated yet.
		if (dialogView == null) return;

		final int color = activity.getResources().getColor(colorRes);
		dialogView.findViewById(R.id.titleDivider).setBackgroundColor(color);
	}

	/**
	 * Method to add a ListView to the Dialog
	 * Make sure that all ListViews use the standard parent
	 * 
	 * @param listView
	 */
	protected void addBlankListView(ListView listView)
	{
		// The button row moves out of the scroll view and goes under the list in a new vertical
		// layout, so the list scrolls by itself instead of inside a ScrollView. This requires the
		// buttons to sit in the scroll view's first child and dialogView to be a ViewGroup.
		ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollView);
		View ref = scrollView.findViewById(R.id.buttons);
		// Remove Buttons from parent
		((ViewGroup) scrollView.getChildAt(0)).removeView(ref);
		// Remove ScrollView
		((ViewGroup) dialogView).removeView(scrollView);

		LinearLayout lila = new LinearLayout(activity);
		lila.setOrientation(LinearLayout.VERTICAL);

		lila.addView(listView);
		lila.addView(ref);
		((ViewGroup) dialogView).addView(lila);
	};

}
