/*
 * Address autocomplete adapter backed by the Places SDK. Text typed into the bound field reaches
 * the Filter. performFiltering only stores the query and schedules the filter itself as a Runnable
 * 300 ms later, so a burst of keystrokes sends just the last query. run() requests address
 * predictions inside a fixed rectangle and country "de", reusing a session token. The results go
 * either to the alternate listener or into the adapter's own list, and errors are shown on the
 * EditText. getPlaceById fetches details for a chosen place with the same token and then drops it,
 * so the next query opens a new session.
 */
package de.meldalio.fuelcompanion.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.activities.OnSearchResultListener;
import de.meldalio.fuelcompanion.tools.AutocompletePredictionWrapper;
import de.meldalio.fuelcompanion.tools.TextViewErrorHelper;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AddressAdapter extends LazyListAdapter<AutocompletePredictionWrapper, AddressAdapter.ViewHolder> implements Filterable {

    /**
     * When set, results and clears go to this listener instead of the adapter's own list.
     */
    private OnSearchResultListener alternateSearchResultListener;

    /**
     * Created in the constructor, so it is bound to the constructing thread's Looper; the
     * debounced run() executes on that thread.
     */
    private Handler handler;
    private AutocompleteRunnableFilter filter;
    private EditText editText;
    private View progress;
    private Context context;
    /**
     * Updated after each request is dispatched; isSessionTokenValid measures the two-minute token
     * lifetime from here, so the window slides with every query.
     */
    private long lastAutocompleteRequestTimestamp;
    private AutocompleteSessionToken sessionToken;
    private final RectangularBounds countryBounds = RectangularBounds.newInstance(new LatLng(47.270210, 5.866240), new LatLng(55.058140, 15.042050));
    /**
     * Fields requested by getPlaceById: name, coordinates and formatted address.
     */
    private List<Place.Field> placeFields = new ArrayList<Place.Field>() {{
        add(Place.Field.NAME);
        add(Place.Field.LAT_LNG);
        add(Place.Field.ADDRESS);
    }};

    public AddressAdapter(Context context) {
        super(R.layout.list_item_address);
        handler = new Handler();
        filter = new AutocompleteRunnableFilter();
        this.context = context;
    }

    @Override
    public void fillViewHolder(AutocompletePredictionWrapper prediction, int position, ViewHolder holder) {
        holder.textview.setText(Utils.formatPredictionWrapper(prediction));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void initViewHolder(View rootView, ViewHolder holder) {
        holder.textview = (TextView) rootView.findViewById(R.id.list_item_address_address);
    }

    @Override
    public ViewHolder createHolder() {
        return new ViewHolder();
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setProgressView(View progress) {
        this.progress = progress;
    }

    /**
     * Posted through the EditText so it runs on the UI thread; with no EditText set, neither the
     * error is shown nor the progress view hidden.
     */
    private void setError(final int error) {
        if (editText != null) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    setErrorStartProgress(error);
                }
            });
        }
    }

    private void clearErrorStartProgress() {
        if (editText != null) {
            editText.setError(null);
        }
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the progress view, then hands the resource id (0 after a non-empty result) to
     * TextViewErrorHelper.
     */
    private void setErrorStartProgress(final int error) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        TextViewErrorHelper.getInstance().setError(editText, error);
    }

    /**
     * Posted through the progress view; with no progress view set, the old error on the EditText
     * is not cleared either.
     */
    private void startProgress() {
        if (progress != null) {
            progress.post(new Runnable() {
                @Override
                public void run() {
                    clearErrorStartProgress();
                }
            });
        }
    }

    public void setAlternateSearchResultListener(OnSearchResultListener listener) {
        this.alternateSearchResultListener = listener;
    }

    /**
     * Acts both as the Filter and as the delayed task it schedules; constraint carries the query
     * from performFiltering to run().
     */
    private class AutocompleteRunnableFilter extends Filter implements Runnable {
        private CharSequence constraint;

        @Override
        public void run() {
            // An empty query sends no request and only tells the alternate listener to clear;
            // without such a listener nothing happens.
            if (!TextUtils.isEmpty(constraint)) {
                startProgress();

                try {
                    // Reuses the token while it is still valid, so successive queries and the
                    // following place fetch share one session.
                    if (!isSessionTokenValid()) {
                        sessionToken = AutocompleteSessionToken.newInstance();
                    }
                    FindAutocompletePredictionsRequest autocompleteRequest = FindAutocompletePredictionsRequest.builder()
                            .setLocationRestriction(countryBounds)
                            .setCountry("de")
                            .setTypeFilter(TypeFilter.ADDRESS)
                            .setSessionToken(sessionToken)
                            .setQuery(String.valueOf(constraint))
                            .build();

                    PlacesClient client = FCApplication.instance.getPlacesClient();
                    // Play Services task listeners added without an executor run on the main
                    // thread, so results are published there.
                    client.findAutocompletePredictions(autocompleteRequest).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse response) {

                        List<AutocompletePredictionWrapper> newEntries = new ArrayList<>();
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            newEntries.add(new AutocompletePredictionWrapper(prediction));
                        }

                        FilterResults results = new FilterResults();
                        results.count = newEntries.size();
                        results.values = newEntries;
                        // Called directly, because performFiltering returns null and the Filter's
                        // own publish step then does nothing.
                        publishResults(constraint, results);

                        if (newEntries.isEmpty()) {
                            setError(R.string.address_filter_no_address);
                        } else {
                            setError(0);
                        }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            Log.e("Place autoComplete", "Autocomplete request failed", exception);
                            setError(R.string.address_filter_no_connection);
                        }
                    });
                    lastAutocompleteRequestTimestamp = System.currentTimeMillis();
                } catch (Exception e) {
                    setError(R.string.address_filter_no_connection);
                    DebugingUtils.e("AddressAdapter", "Error", e);
                }
            } else if (alternateSearchResultListener != null) {
                alternateSearchResultListener.onClearResults();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Wait a bit (timeout) so we do not do a busy query
            this.constraint = constraint;
            // Removing the pending run first restarts the 300 ms delay on every keystroke.
            // Example: queries at 0 ms and 200 ms leave one run at 500 ms, which sends only the
            // second query.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 300);
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filters on the null results from performFiltering, so only results passed in from
            // onSuccess are published.
            if (results != null) {
                if (alternateSearchResultListener != null) {
                    alternateSearchResultListener.onSearchResult(constraint, (List<AutocompletePredictionWrapper>) results.values);
                } else {
                    setObjects((List<AutocompletePredictionWrapper>) results.values);
                }
            }
        }
    }

    /**
     * The result arrives asynchronously through onSuccessListener; failures are only logged, so
     * the caller's listener is not called then.
     */
    public void getPlaceById(String placeId, OnSuccessListener<FetchPlaceResponse> onSuccessListener) {

        FetchPlaceRequest.Builder builder = FetchPlaceRequest.builder(placeId, placeFields);
        // An expired token is left off the request, so the fetch runs outside any session.
        if (isSessionTokenValid()) {
            builder.setSessionToken(sessionToken);
        }

        FetchPlaceRequest placeRequest = builder.build();
        FCApplication.instance.getPlacesClient().fetchPlace(placeRequest).addOnSuccessListener(onSuccessListener).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Log.e("GetPlace", "Fetching the place failed", exception);
            }
        });

        // Cleared right after dispatch, whatever the outcome, so the next autocomplete query
        // starts a fresh token.
        sessionToken = null;
    }

    private boolean isSessionTokenValid() {
        // Example: last request at t; a check at t+90 s keeps the token, one at t+150 s reports it
        // invalid.
        return sessionToken != null && System.currentTimeMillis() - lastAutocompleteRequestTimestamp < TimeUnit.MINUTES.toMillis(2);
    }

    class ViewHolder {
        TextView textview;
    }
}
