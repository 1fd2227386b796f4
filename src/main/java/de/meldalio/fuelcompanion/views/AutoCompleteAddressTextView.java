package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import de.meldalio.fuelcompanion.activities.OnSearchResultListener;
import de.meldalio.fuelcompanion.adapter.AddressAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.tools.AutocompletePredictionWrapper;
import de.meldalio.fuelcompanion.tools.TextViewErrorHelper;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * View wrapping an AutoCompleteTextView which provides autocompletion of address texts.
 */
public class AutoCompleteAddressTextView extends RelativeLayout implements AdapterView.OnItemClickListener {

    /**
     * Bundle key for the stored Address; it is written only when an address is set.
     */
    private static final String BUNDLE_ADDRESS = "currentaddress";

    /**
     * Bundle key for the visible text; it is always written on save.
     */
    private static final String BUNDLE_TEXT = "currenttext";

    /**
     * Interface which is used to notify classes using this class when the address has been changed.
     */
    public interface OnAddressChangedListener {
        /**
         * Called when the user has selected an address from the autocompletion list.
         * @param address new address which has been set.
         */
        void onAddressChanged(Address address);
    }

    private AutoCompleteTextView autoComplete;

    private AddressAdapter adapter;

    private View progress;

    /**
     * Holds -1 when the XML has no imeOptions; isOption treats that as matching every action.
     */
    private int imeOptions;

    private OnAddressChangedListener listener;

    /**
     * Last address chosen or set from code; it stays null until one is set.
     */
    private Address address;

    public AutoCompleteAddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Passing null clears the stored address but leaves the visible text unchanged.
     */
    public void setAddress(final Address address) {
        this.address = address;

        if (address != null) {
            setAddress(Utils.formatAddress(address));
        }
    }

    /**
     * Only the displayed text changes here; the stored address field is not touched.
     */
    private void setAddress(final String text) {
        //remove the adapter in order to prevent the dropdown from showing up (setText(text) usually makes the dropdown get shown)
        autoComplete.setAdapter(null);
        autoComplete.setText(text);
        //place the cursor at the end of the text
        autoComplete.setSelection(autoComplete.getEditableText().length());
        autoComplete.setAdapter(adapter);
    }

    public void setAlternateSearchResultListener(final OnSearchResultListener listener){
        if(adapter != null){
            adapter.setAlternateSearchResultListener(listener);
        }
    }

    public void hideKeyboard() {
        Utils.hideKeyboard(getContext(), autoComplete);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items from the adapter must be AutocompletePredictionWrapper, or this cast throws.
        final AutocompletePredictionWrapper wrapper = (AutocompletePredictionWrapper) parent

                .getItemAtPosition(position);
        final AutocompletePrediction prediction = wrapper.getAutocompletePrediction();
        AnalyticsImpl.getInstance().didAutoComplete(String.valueOf(prediction.getFullText(null)));

        // The place result arrives asynchronously, so the field and listener change only after the
        // fetch succeeds.
        adapter.getPlaceById(prediction.getPlaceId(), new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                final Place myPlace = fetchPlaceResponse.getPlace();
                // Starts as an empty list, so an IOException from the geocoder ends in the
                // empty-result case below and nothing is changed.
                List<Address> addresses = new ArrayList<>();
                try {
                    Geocoder geocoder = new Geocoder(AutoCompleteAddressTextView.this.getContext(), Locale.GERMANY);
                    // Asks for at most one result for the place's coordinates.
                    addresses = geocoder.getFromLocation(myPlace.getLatLng().latitude, myPlace.getLatLng().longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null or empty geocoder result leaves the address, the text and the listener
                // untouched.
                if (addresses != null && !addresses.isEmpty()) {
                    final Address address = addresses.get(0);

                    //prefer to take the original 'touched' address name
                    final String fullText = String.valueOf(prediction.getFullText(null));
                    if (!TextUtils.isEmpty(fullText)) {
                        address.setAddressLine(0, fullText);
                    }

                    // The keyboard closes only when the field's IME action is Done or Go, or when
                    // no action was configured.
                    if (shouldCloseKeyboard()) {
                        hideKeyboard();
                    }

                    // The public overload stores the address and shows Utils.formatAddress of it
                    // without opening the dropdown.
                    setAddress(address);

                    if (listener != null) {
                        listener.onAddressChanged(address);
                    }
                }
            }
        });
    }

    public void setError(final CharSequence text) {
        TextViewErrorHelper.getInstance().setError(autoComplete, text);
    }

    /**
     * Sets the listener which get notified when the address has changed.
     * @param listener listener instance.
     */
    public void setOnAddressChangedListener(final OnAddressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle made by onSaveInstanceState takes this path; any other state goes straight
        // to the parent.
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            //add parent state again because we consumed it when creating the bundle
            super.onRestoreInstanceState(bundle.getParcelable("def"));

            // The address and the text are restored separately, so the saved text is shown as
            // typed rather than reformatted from the address.
            if(bundle.containsKey(BUNDLE_ADDRESS)) {
                address = bundle.getParcelable(BUNDLE_ADDRESS);
            }

            if(bundle.containsKey(BUNDLE_TEXT)) {
                setAddress(bundle.getString(BUNDLE_TEXT));
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        //state gets lost when we pass just the parent state, so we add it to the bundle
        bundle.putParcelable("def", super.onSaveInstanceState());

        if(address != null) {
            bundle.putParcelable(BUNDLE_ADDRESS, address);
        }

        // Saved even when empty, so a restore always rewrites the field.
        bundle.putString(BUNDLE_TEXT, autoComplete.getText().toString());
        return bundle;
    }

    private void init(final AttributeSet attrs) {
        // Attributes are read by position in the AutoCompleteAddressTextView styleable: 4 pretext,
        // 1 hint, 2 hint colour (default gray_medium), 0 background (default
        // button_background_inactive), and 3 icon, where 0 means none.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoCompleteAddressTextView);
        String preText = a.getString(4);
        String hint = a.getString(1);
        int hintColor = a.getColor(2, getResources().getColor(R.color.gray_medium));
        int background = a.getResourceId(0, R.drawable.button_background_inactive);
        int icon = a.getResourceId(3, 0);
        a.recycle();

        // Framework attributes are read through their own one-element arrays, so index 0 is the
        // only slot; -1 marks that imeOptions is absent.
        a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.imeOptions });
        imeOptions = a.getInt(0, -1);
        a.recycle();

        a = getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
        // A missing textColor yields -1, which as an ARGB int is opaque white and is applied as
        // is.
        int textColor = a.getInt(0, -1);
        a.recycle();

        // The layout must be inflated before initControls, because initControls looks up its
        // children by id.
        LayoutInflater.from(getContext()).inflate(R.layout.view_address_autocomplete, this);
        initControls(preText, hint, hintColor, imeOptions, background, icon, textColor);
        initAdapter();
    }

    private void initAdapter() {
        // The adapter needs the field and the progress view created by initControls, so this runs
        // after it.
        adapter = new AddressAdapter(getContext());
        adapter.setEditText(autoComplete);
        autoComplete.setOnItemClickListener(this);
        autoComplete.setAdapter(adapter);
        adapter.setProgressView(progress);
    }

    private void initControls(String preText, String hint, int hintTextColor, int options, int background, int icon, int textColor) {
        setBackgroundResource(background);
        autoComplete = findViewById(R.id.view_address_autocomplete);
        // Stops the inner field from saving and restoring its own text, so only this view's Bundle
        // carries it.
        autoComplete.setSaveEnabled(false);
        autoComplete.setHint(hint);
        autoComplete.setHintTextColor(hintTextColor);
        autoComplete.setTextColor(textColor);
        progress = findViewById(R.id.view_address_progress);
        TextView preTextView = (TextView) findViewById(R.id.view_address_pretext);
        preTextView.setText(preText);
        ImageView iconView = (ImageView) findViewById(R.id.view_address_icon);
        iconView.setImageResource(icon);

        // The pretext and icon are made visible only when set; otherwise they keep the visibility
        // given in the layout.
        if (preText != null) {
            preTextView.setVisibility(VISIBLE);
        }

        if (icon != 0) {
            iconView.setVisibility(VISIBLE);
        }

        // -1 leaves the IME options defined in the layout unchanged.
        if (options != -1) {
            autoComplete.setImeOptions(options);
        }
    }

    private boolean isOption(int option) {
        // Compares the action part of the value. The unset value -1 matches any option and the
        // keyboard then closes.
        return imeOptions == -1 || (imeOptions & EditorInfo.IME_MASK_ACTION) == option;
    }

    /**
     * Decides whether picking a suggestion should also close the keyboard.
     */
    private boolean shouldCloseKeyboard() {
        return isOption(EditorInfo.IME_ACTION_DONE) || isOption(EditorInfo.IME_ACTION_GO);
    }

}
