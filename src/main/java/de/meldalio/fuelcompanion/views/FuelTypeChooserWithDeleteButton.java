/*
 * Adds a delete button to the fuel type chooser and places it in a wrapper found among the
 * chooser's siblings, with clicks passed on to the registered delete listener.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.meldalio.tanken.R;

public class FuelTypeChooserWithDeleteButton extends FuelTypeChooser {
    public interface OnDeleteClickListener {
        void onDelete();
    }

    private OnDeleteClickListener onDeleteClickListener;

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    private View deleteButton;

    public FuelTypeChooserWithDeleteButton(Context context) {
        super(context);
    }

    public FuelTypeChooserWithDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FuelTypeChooserWithDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initControls() {
        // Runs as part of the superclass setup, so the button exists before the view is attached.
        super.initControls();
        // Inflated without a parent, so the layout params are set by hand below.
        deleteButton = LayoutInflater.from(getContext()).inflate(R.layout.delete_button, null, false);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        deleteButton.setLayoutParams(layoutParams);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A delete listener must be registered before the button can be clicked.
                onDeleteClickListener.onDelete();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view can have only one parent, so on a new attach the button is removed from its old
        // place before it is added again.
        if (deleteButton.getParent() != null) {
            ((ViewGroup) deleteButton.getParent()).removeView(deleteButton);
        }
        ((ViewGroup) ((ViewGroup) getParent()).findViewById(R.id.bottom_settings_wrapper)).addView(deleteButton);
    }
}
