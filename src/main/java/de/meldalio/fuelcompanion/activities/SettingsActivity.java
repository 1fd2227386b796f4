/*
 * Settings screen that edits the profile list and the default search settings held by the
 * application's ProfileManager. initManager loads the manager and its MyLocationProfile first, and
 * the list, the fuel chooser and both sliders then read from or write into them. The profile list
 * is a DragSortListView whose Dragger controller reports drags, drops and removals back here, and
 * each is followed by a refresh of the adapter from the manager. Changes stay in memory until
 * onPause saves them, and onDestroy prunes routes through RouteManager. A tap on a profile opens
 * the editor that fits its type.
 */
package de.meldalio.fuelcompanion.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.androidstdlib.utils.DebugingUtils;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.adapter.ProfileAdapter;
import de.meldalio.fuelcompanion.analytics.AnalyticsImpl;
import de.meldalio.fuelcompanion.model.FavoriteProfile;
import de.meldalio.fuelcompanion.model.LocationProfile;
import de.meldalio.fuelcompanion.model.Profile;
import de.meldalio.fuelcompanion.model.RouteProfile;
import de.meldalio.fuelcompanion.tools.AnalyticsUtils;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.MyLocationProfile;
import de.meldalio.fuelcompanion.tools.Preferences;
import de.meldalio.fuelcompanion.tools.ProfileManager;
import de.meldalio.fuelcompanion.tools.RouteManager;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.AgeSliderView;
import de.meldalio.fuelcompanion.views.Dragger;
import de.meldalio.fuelcompanion.views.FuelTypeChooser;
import de.meldalio.fuelcompanion.views.RangeSliderView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

public class SettingsActivity extends AbstractRestartActivity implements DragSortListView.DragSortListener,
        RangeSliderView.OnRangeChangedListener, FuelTypeChooser.OnFuelTypeChangedListener, Dragger
        .OnProfileClickListener
{
    public static final String OVERVIEW_TAG_PART = "Uebersicht";
    public static final String IMPRINT_TAG_PART = "Impressum";
    public static final String PRIVACY_TAG_PART = "Datenschutz";
    public static final String HELP_TAG_PART = "Hilfe";
    public static final String HOME_SETTINGS_TAG_PART = "Home::Einstellungen::";
    public static final String STANDARD_SETTINGS_TAG_PART = "Standard-Einstellungen::";
    public static final String DISTANCE_TAG_PART = "Entfernung::";
    public static final String FUEL_TYPE_TAG_PART = "Spritsorte::";
    public static final String TAG = SettingsActivity.class.getCanonicalName();

    private ProfileManager manager;
    private MyLocationProfile locationProfile;
    private DragSortListView listView;
    /**
     * Built at field init so the Dragger and the list can share it; it is filled from the manager
     * in initListView and updateListView.
     */
    private ProfileAdapter adapter = new ProfileAdapter();
    private Dragger dragger;
    private TextView ageSliderLabel;
    private TextView rangeSliderLabel;
    private InterstitialAd ad;

    @Override
    public void drag(int from, int to)
    {
        // Fling is off while an item is dragged and is turned back on in drop.
        dragger.disableFling();

    }

    @Override
    public void drop(int from, int to)
    {
        // The manager's order is changed first and the adapter is rebuilt from it, so the list
        // shows the stored order rather than the dragged views.
        manager.moveProfileToIndex(to, from);
        adapter.setObjects(manager);
        dragger.enableFling();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Pairs with the slide_in_bottom transition set in onCreate so the screen leaves the way
        // it came in; onBackPressed sets the same transition.
        overridePendingTransition(R.anim.slide_nowhere, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "SettingsActivity.onBackPressed");
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_nowhere, R.anim.slide_out_bottom);
    }

    public void onBuyPremiumButtonClicked()
    {
        AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                "Premium-Version-kaufen");
        // The market URI needs a store app to handle it; if none is installed, startActivity
        // throws ActivityNotFoundException and the same listing is opened as an http URL instead.
        try
        {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=de.meldalio.tanken.premium")));
        }
        catch (ActivityNotFoundException ex)
        {
            startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://play.google" + ".com/store/apps/details?id=de" +
                            ".meldalio" +
                            "" + ".tanken.premium")));
        }
    }

    @Override
    public void onFuelTypeChangedListener(String fuel)
    {
        // Analytics fire only when the fuel really changes, compared without case, so "super"
        // against "Super" counts as no change; the profile is set either way.
        if (!locationProfile.getFuelType().equalsIgnoreCase(fuel))
        {
            AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                    AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                    AnalyticsUtils.createFuelTypeLabel(fuel));
            AnalyticsImpl.getInstance().didChangeFuel(fuel);
        }
        locationProfile.setFuelType(fuel);
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "SettingsActivity.onPause");
        super.onPause();
        // The profile list is written only when the manager reports changes, while the location
        // profile is written on every pause.
        if (manager.isDirty())
        {
            manager.save();
        }

        locationProfile.save();
    }

    @Override
    public void onProfileClicked(int position)
    {
        // This event is sent for every tap, before the type is known; a profile of none of the
        // three types opens nothing.
        AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                "Standort-Route-bearbeiten");
        Profile profile = (Profile) adapter.getItem(position);

        if (profile instanceof LocationProfile)
        {
            Intent intent = new Intent(this, ProfileEditActivity.class);
            // The adapter position is handed on as the profile index for the edit screen.
            intent.putExtras(AbstractProfileActivity.createLocationBundle(position));
            startActivity(intent);
        }
        else
        {
            if (profile instanceof RouteProfile)
            {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.putExtras(AbstractProfileActivity.createRouteBundle(position));
                startActivity(intent);
            }
            else
            {
                if (profile instanceof FavoriteProfile)
                {
                    Intent intent = new Intent(this, SettingsGasStationActivity.class);
                    intent.putExtra(SettingsGasStationActivity.EXTRA_INDEX, position);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRangeChanged(float range)
    {
        // Exact float comparison, so any new slider value counts as a change; didChangeRadius gets
        // it truncated, e.g. 12.5 is reported as 12.
        if (locationProfile.getRange() != range)
        {
            AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                    AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                    AnalyticsUtils.createSettingsRangeLabel(range));
            AnalyticsImpl.getInstance().didChangeRadius((int) range);
        }
        locationProfile.setRange(range);
    }

    @Override
    public void onUserChangingRange(float range)
    {
        // Called while the slider moves; only the label follows, and the profile is updated in
        // onRangeChanged.
        Utils.setRangeLabel(rangeSliderLabel, range);
    }

    @Override
    public void onResume()
    {
        Log.d(TAG, "SettingsActivity.onResume");
        super.onResume();
        // Re-reads the manager each time the screen comes back, so edits made in the screens
        // started from onProfileClicked show up.
        updateListView();
    }

    @Override
    public void remove(int which)
    {
        // The profile is fetched by index before removal, since that index no longer points at it
        // afterwards.
        Profile profile = manager.getProfile(which);
        manager.removeProfile(profile);
        adapter.setObjects(manager);
        // Removal shrinks the list, so its fixed height is computed again.
        updateListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG, "SettingsActivity.onCreate");
        super.onCreate(savedInstanceState);
        // The layout is set before the init calls below, which all look up views in it.
        setContentView(R.layout.act_settings);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nowhere);
        // Must run before initListView and the slider setup, which use manager and
        // locationProfile.
        initManager();
        AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW);
        initListView();
        initFuelTypeChooser();
        initRangeSlider();
        initAgeSlider();
        initPremium();
        setUpImprintButton();
        setupSettingsButton();

        TopBarView topBarView = (TopBarView) findViewById(R.id.indicator);
        topBarView.setOnButtonClickListener(true, new CloseListener(SettingsActivity.this));
        AnalyticsImpl.getInstance().didOpenSettings();

        ad = InterstitialAd.getInstance();
        AppStatus.get(this);
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "SettingsActivity.onDestroy");
        try
        {
            // Wrapped in a catch-all so a failure while pruning routes is only logged and
            // super.onDestroy still runs.
            RouteManager.deleteUnusedRoutes(manager, this);
        }
        catch (Exception exp)
        {
            DebugingUtils.e(this, exp.getMessage(), exp);
        }

        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG, "SettingsActivity.onStart");
        TrackingUtils.trackSettingsAppeared(this);
        super.onStart();

        // Same ad flow as the search screen: shown only after a return from the background.
        if (ad.wasBackground())
        {
            ad.show(this);
        }

        Log.d(TAG, "SettingsActivity.onResume ad.hasAlreadyShown" + ad.hasAlreadyShown());
    }

    private void initAgeSlider()
    {
        ageSliderLabel = (TextView) findViewById(R.id.act_settings_age_label);
        AgeSliderView ageSliderView = (AgeSliderView) findViewById(R.id.act_settings_age_slider);
        // The slider starts from the stored "price_age" preference (default 48), not from
        // locationProfile; later changes are written to locationProfile.
        int priceAge = Preferences.getInstance(this).getInt("price_age", 48);
        ageSliderView.setRange(priceAge);
        ageSliderView.setOnRangeChangedListener(new AgeSliderView.OnRangeChangedListener()
        {
            @Override
            public void onRangeChanged(int days)
            {
                // As with range and fuel, analytics fire only on a real change, while the value is
                // stored each time.
                if (locationProfile.getPriceAge() != days)
                {
                    AnalyticsUtils.send(getApplication(),
                            AnalyticsUtils.ScreenName.SETTINGS_OVERVIEW,
                            AnalyticsUtils.EventCategory.CLICKS, AnalyticsUtils.EventAction.SETTINGS,
                            AnalyticsUtils.createPriceAgeLabel(days));
                }
                locationProfile.setPriceAge(days);
            }

            @Override
            public void onUserChangingValue(int value)
            {
                Utils.setAgeLabel(ageSliderLabel, value);
            }
        });
        // Shows the start value; afterwards onUserChangingValue keeps the label in step with the
        // slider.
        Utils.setAgeLabel(ageSliderLabel, priceAge);
    }

    private void initFuelTypeChooser()
    {
        FuelTypeChooser chooser = (FuelTypeChooser) findViewById(R.id
                .act_settings_fuel_type_chooser);
        // Starts from the stored "fuel" preference and falls back to "Super" when none is stored.
        chooser.setSelectedFuelType(Preferences.getInstance(this).getString("fuel", "Super"));
        chooser.setOnFuelTypeChangedListener(this);
    }

    private void initListView()
    {
        listView = (DragSortListView) findViewById(R.id.act_settings_profiles);

        // The Dragger becomes both the float-view manager and the touch listener of the list and
        // works on the same adapter instance the list shows.
        dragger = new Dragger(listView, R.id.list_item_profile_move, DragSortController
                .ON_DOWN, 0, R.id.list_item_profile_garbage, 0, adapter, this);
        dragger.setSortEnabled(true);
        dragger.setRemoveEnabled(true);
        dragger.setBackgroundColor(getResources().getColor(R.color.bottom_bar_background));
        // Filled before the adapter is attached, so the first layout already has the profiles.
        adapter.setObjects(manager);

        listView.setFloatViewManager(dragger);
        listView.setAdapter(adapter);
        // Shown in place of the list when the adapter is empty.
        listView.setEmptyView(findViewById(R.id.emptylistview));
        listView.setOnTouchListener(dragger);
        listView.setDragSortListener(this);
    }

    private void initManager()
    {
        // Loads the stored profiles into the manager kept by the application; every later step of
        // onCreate relies on manager and locationProfile being set.
        manager = ((FCApplication) getApplication()).getProfileManager();
        manager.load();
        locationProfile = manager.getMyLocationProfile();
    }

    private void initPremium()
    {
        View buyButton = findViewById(R.id.btn_buy_premium);
        //Hook up clicks on the buy button
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onBuyPremiumButtonClicked();
            }

        });
    }

    private void initRangeSlider()
    {
        rangeSliderLabel = (TextView) findViewById(R.id.act_settings_range_label);
        RangeSliderView rangeSliderView = (RangeSliderView) findViewById(R.id
                .act_settings_range_slider);
        // The listener is registered before setRange, so if setRange calls back, the value already
        // reaches onRangeChanged.
        rangeSliderView.setOnRangeChangedListener(this);
        // A range of 10 is used when none is stored.
        float range = Preferences.getInstance(this).getFloat("range", 10);
        rangeSliderView.setRange(range);
        Utils.setRangeLabel(rangeSliderLabel, range);
    }

    private void setUpImprintButton()
    {
        View imprintButton = findViewById(R.id.act_settings_impress);
        imprintButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsUtils.send(getApplication(), AnalyticsUtils.ScreenName.SETTINGS_IMPRINT);
                startActivity(WebActivity.createIntent("https://www.media-publisher.example/impressum-tanken/",
                        R.string.settings_impress, SettingsActivity.this));
            }
        });
    }

    private void setupSettingsButton()
    {
        View privacyButton = findViewById(R.id.act_settings_about);
        privacyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(PrivacyWebActivity.createIntent("https://www.media-publisher.example/datenschutz-tanken/",
                        R.string.settings_about, SettingsActivity.this));
            }
        });
    }

    private void updateListView()
    {
        adapter.setObjects(manager);
        // An empty list still gets one row of height so the empty view has room.
        int size = adapter.getCount() > 0 ? adapter.getCount() : 1;
        int height = (int) (getResources().getDimension(R.dimen.profile_list_item_height) * size);
        // Dividers sit between rows, so n rows need n - 1; e.g. 3 profiles with 60px rows and 2px
        // dividers give 180 + 4 plus the margin, and no profiles give 60 + 0 plus the margin.
        int dividerHeight = listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        int margin = Utils.getDp(this, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, height + dividerHeight + margin);
        // The list gets an exact height sized to fit every row.
        listView.setLayoutParams(params);
    }
}
