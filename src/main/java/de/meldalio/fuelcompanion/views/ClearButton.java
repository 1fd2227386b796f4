/*
 * Shows a clear icon that empties a linked EditText when tapped, and is visible only while that
 * field has text. The field is given either by setEditText or by a resource id from the XML
 * attribute, resolved on each attach within the parent view's subtree. hookUpEditText sets the
 * initial visibility and adds one TextWatcher. watchedEditText keeps track of where that watcher
 * sits, so relinking first removes it from the old field.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.meldalio.tanken.R;

public class ClearButton extends FrameLayout {
    /**
     * Sentinel meaning no target id was given in XML, so no lookup happens on attach.
     */
    private static final int UNKNOWN_EDIT_TEXT_RESOURCE_ID = -1;

    private EditText editText;
    /**
     * Filled from index 0 of the ClearButton styleable when attributes are present.
     */
    private int editTextResId = UNKNOWN_EDIT_TEXT_RESOURCE_ID;
    /**
     * The field that currently holds textWatcher, kept so the watcher can be removed from the
     * right field later.
     */
    private EditText watchedEditText;
    private TextWatcher textWatcher;

    public ClearButton(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ClearButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The id is looked up only in the direct parent's subtree, so the EditText must be a
        // sibling or sit below the parent.
        if(editTextResId != UNKNOWN_EDIT_TEXT_RESOURCE_ID && getParent() != null && getParent() instanceof ViewGroup) {
            editText = ((ViewGroup) getParent()).findViewById(editTextResId);
            // Each call replaces the previously added TextWatcher, so only one watcher stays on
            // the field.
            hookUpEditText();
        }
    }

    private void init(Context context) {
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearButton);
            editTextResId = a.getResourceId(0, UNKNOWN_EDIT_TEXT_RESOURCE_ID);
            a.recycle();
        }

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        icon.setImageResource(R.drawable.ic_clear);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editText != null) {
                    // Clearing the text fires the watcher, which then hides this button.
                    editText.getText().clear();
                }
            }
        });

        addView(icon);
    }

    private void hookUpEditText() {
        // Removes the watcher from the previous field before linking the new one, so a field never
        // keeps a stale watcher.
        if(watchedEditText != null) {
            watchedEditText.removeTextChangedListener(textWatcher);
            watchedEditText = null;
        }
        if(editText != null) {
            // In the layout editor the current visibility is kept; otherwise the button starts
            // visible only if the field already has text.
            if(!isInEditMode()) {
                toggleButtonVisibility(editText.getText().length() != 0);
            }

            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Visibility is rechecked on every text change, using the field's full current
                    // length.
                    toggleButtonVisibility(editText.getText().length() != 0);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            editText.addTextChangedListener(textWatcher);
            watchedEditText = editText;
        }
    }

    private void toggleButtonVisibility(boolean hasText) {
        // Visibility is set only when it differs. GONE rather than INVISIBLE lets the layout
        // reclaim the space.
        if(hasText) {
            if(getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if(getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }

    /**
     * Passing null unhooks the old field and leaves the current visibility as it is.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        hookUpEditText();
    }
}
