/*
 * Shows a list of gas stations handed over through SearchResultHelper, sorted by distance, and
 * opens a detail screen for the tapped station. The station list is taken from the helper once and
 * then cleared there. The fuel type from the launch intent is passed on to the detail screen.
 */
package de.meldalio.fuelcompanion.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.meldalio.fuelcompanion.adapter.LocationFragmentAdapter;
import de.meldalio.fuelcompanion.helpers.SearchResultHelper;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.GasStationComparators;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

import java.util.ArrayList;
import java.util.List;

public class AllGasStationsActivity extends AbstractRestartActivity {

    public static final String FUEL_TYPE_EXTRA = "fuel_type_extra";
    private TopBarView topBarView;
    private ListView listView;
    private LocationFragmentAdapter adapter;
    private String fuelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_all_gas_stations);
        initControls();
        initListeners();
        initData();
    }

    private void initControls() {
        topBarView = (TopBarView) findViewById(R.id.top_bar_view);
        listView = (ListView) findViewById(R.id.all_gas_stations_list);
        adapter = new LocationFragmentAdapter(this, false);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        topBarView.setOnButtonClickListener(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The adapter item at the tapped position is cast to GasStation. fuelType is
                // whatever initData set and can be null when the intent had no extras.
                startActivity(GasStationDetailActivity.createIntent(
                        AllGasStationsActivity.this,
                        fuelType,
                        (GasStation) adapter.getItem(i))
                );
            }
        });
    }

    private void initData() {
        List<GasStation> gasStations = SearchResultHelper.getGasStations();
        if (gasStations != null) {
            // Copies the helper's list before sorting, so the sort does not reorder the helper's
            // list.
            adapter.set(new ArrayList<>(gasStations));
            adapter.sort(GasStationComparators.DISTANCE_COMPARATOR);
            adapter.notifyDataSetChanged();
            // Consumes the hand-over. Any later call finds null and leaves the adapter as it is.
            SearchResultHelper.clearGasStations();
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // "Super" is used only when extras exist but lack the key. With no extras at all,
            // fuelType stays null.
            fuelType = getIntent().getExtras().getString(FUEL_TYPE_EXTRA, "Super");
        }
    }
}
