/*
 * Lets the user set the current location by typing an address and picking a suggestion.
 * AutoCompleteAddressTextView sends its prediction results and the typed query to this activity's
 * list adapter. The adapter shows each prediction with the matching part of the text colored
 * white. List taps are forwarded back to the address view. When it reports a non-null Address, the
 * coordinates are saved through the application and the activity finishes with RESULT_OK. The back
 * button hides the keyboard and finishes with RESULT_CANCELED.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.meldalio.fuelcompanion.adapter.FilterableArrayAdapter;
import de.meldalio.fuelcompanion.tools.AutocompletePredictionWrapper;
import de.meldalio.fuelcompanion.views.AutoCompleteAddressTextView;
import de.meldalio.tanken.R;

import java.text.Normalizer;
import java.util.List;

/**
 * Allows user to set the current location manually by entering an address.
 */
public class ManualLocationActivity extends AbstractRestartLocationActivity {

    private AutoCompleteAddressTextView addressTextView;
    private SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manual_location);

        addressTextView = (AutoCompleteAddressTextView) findViewById(R.id.address_input);

        // The address view delivers its results through this listener, and the activity shows them
        // in its own ListView.
        addressTextView.setAlternateSearchResultListener(new OnSearchResultListener() {
            @Override
            public void onSearchResult(CharSequence constraint, List<AutocompletePredictionWrapper> results) {
                // The constraint is stored before the items are set, so getView highlights rows
                // against the query that produced them.
                adapter.setConstraint(constraint);
                // add all fetched search results to the adapter
                adapter.set(results);
            }

            @Override
            public void onClearResults() {
                // Clearing the constraint as well means any rows added later are shown without a
                // highlight until a new query arrives.
                adapter.setConstraint(null);
                adapter.clear();
            }
        });

        addressTextView.setOnAddressChangedListener(new AutoCompleteAddressTextView.OnAddressChangedListener() {
            @Override
            public void onAddressChanged(Address address) {
                // A null address is ignored and the screen stays open.
                if (address != null) {
                    // save result
                    getFCApplication().saveLocation((float) address.getLatitude(), (float) address.getLongitude());
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // Resource 0 is never inflated, because getView always inflates list_item_search_result
        // itself.
        adapter = new SearchResultAdapter(this, 0);

        ListView listView = (ListView) findViewById(R.id.search_result_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are forwarded with unchanged arguments, so the address view's own
                // item-click handling resolves the selection.
                addressTextView.onItemClick(parent, view, position, id);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressTextView.hideKeyboard();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private class SearchResultAdapter extends FilterableArrayAdapter<AutocompletePredictionWrapper> {

        private CharSequence constraint;

        SearchResultAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions past the current count return null instead of reading outside the item
            // list.
            if (position >= getCount()) {
                return null;
            }

            // init view holder
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_result, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            setItemData((ViewHolder) convertView.getTag(), getItem(position));
            return convertView;
        }

        private void setItemData(ViewHolder holder, AutocompletePredictionWrapper prediction) {
            // The full prediction text is read with no character style, so the only span on a row
            // is the highlight added below.
            SpannableString fullText = prediction.getAutocompletePrediction().getFullText(null);

            if (!TextUtils.isEmpty(constraint)) {
                SpannableString styledText = new SpannableString(fullText);
                // The match is searched on lowercased text with accents removed, and the span uses
                // that index on the original text. Example: query "mun" in "München, Germany"
                // gives index 0, and the span covers "Mün".
                int beginIndex = indexOfSubstring(fullText, constraint);
                if (beginIndex >= 0) {
                    styledText.setSpan(
                            new ForegroundColorSpan(Color.WHITE),
                            beginIndex,
                            beginIndex + constraint.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                holder.locationName.setText(styledText);
            } else {
                holder.locationName.setText(fullText);
            }
        }

        /**
         * Index of the substring in the text, ignoring case and diacritical marks, or -1 if not found.
         */
        private int indexOfSubstring(CharSequence text, CharSequence substring) {
            String plainText = removeDiacriticalMarks(text);
            String plainSubstring = removeDiacriticalMarks(substring);
            return plainText.toLowerCase().indexOf(plainSubstring.toLowerCase());
        }

        /**
         * NFD splits accented letters into a base letter plus combining marks, and the regex
         * deletes those marks. For example, "ü" becomes "u". Null or empty input returns "".
         */
        private String removeDiacriticalMarks(CharSequence constraint) {
            if (!TextUtils.isEmpty(constraint)) {
                String normalizedString = Normalizer.normalize(constraint, Normalizer.Form.NFD);
                return normalizedString.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
            } else {
                return "";
            }
        }

        /**
         * Set by the search listener and read by setItemData when rows are bound.
         */
        void setConstraint(CharSequence constraint) {
            this.constraint = constraint;
        }

        private class ViewHolder {

            /**
             * Looked up once in the constructor so that binding a recycled row skips findViewById.
             */
            TextView locationName;

            ViewHolder(View itemView) {
                locationName = (TextView) itemView.findViewById(R.id.location_name);
            }

        }

    }

}
