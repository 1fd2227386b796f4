/*
 * Binds gas stations to recycled list rows, marking the cheapest and nearest station with a tip
 * badge and showing the price, the update time, or a closed or no-price state. Two banner ad
 * containers are built once in the constructor unless premium is enabled. getView moves the first
 * container into the row at position 2 when at least five items exist, and the second into
 * position 7 when at least ten exist. A load requested before its container sits in a row is
 * remembered in a flag and run on injection, while pausing clears that flag.
 */
package de.meldalio.fuelcompanion.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.meldalio.fuelcompanion.FCApplication;
import de.meldalio.fuelcompanion.model.Fuel;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.AdUtils;
import de.meldalio.fuelcompanion.tools.ResizeAdCallback;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.views.DigitView;
import de.meldalio.tanken.R;

import java.util.Date;

/**
 * List adapter for showing the gas stations of a location or a route.
 */
public class LocationFragmentAdapter extends FilterableArrayAdapter<GasStation> {

    /**
     * Chooses route or location wording for the tip badges.
     */
    private boolean isRoute;
    /**
     * First ad view and its wrapper; both stay null when premium is enabled at construction.
     */
    private PublisherAdView gasStationAd;
    private LinearLayout gasStationAdContainer;
    /**
     * Set when a load is requested before the container is in a row, so addAdvertisement can start
     * the load once it injects the container.
     */
    private boolean loadAdAfterInject;
    /**
     * True while the first container is attached to a row's ad wrapper.
     */
    private boolean adIsInjected;

    /**
     * Second ad slot, kept the same way as the first but placed at position 7.
     */
    private PublisherAdView gasStationAd2;
    private LinearLayout gasStationAdContainer2;
    private boolean loadAdAfterInject2;
    private boolean adIsInjected2;
    /**
     * Compared by reference in setupTipTitle, so only these exact instances get a badge; if both
     * refer to one station, the cheapest badge wins.
     */
    private GasStation cheapestStation;
    private GasStation nearestStation;

    /**
     * Both ad slots are created here, so the premium state at construction decides whether ads
     * exist for this adapter's lifetime.
     */
    public LocationFragmentAdapter(Activity activity, boolean isShownForRoute) {
        super(activity, 0);
        isRoute = isShownForRoute;
        createAdvertisement();
        createSecondAdvertisement();
    }

    /**
     * Shows the tip title with the given text, background and icon.
     *
     * @param holder    The view holder of the list item.
     * @param priority  The text string which will be shown in the TextView.
     * @param bgRes     The background for the TextView.
     * @param textRes   The drawable shown on the left of the text.
     */
    private static void setupTipTitle(ViewHolder holder, String priority, int bgRes
        , int textRes) {
        // Made visible here because the other setupTipTitle hides the badge on rows without a tip,
        // and rows are recycled.
        holder.tipTitle.setVisibility(View.VISIBLE);
        // The text is parsed as HTML, so markup in the string resources is rendered.
        holder.tipTitle.setText(Html.fromHtml(priority));
        holder.tipTitle.setBackgroundResource(bgRes);
        // Puts the icon on the left and clears the other three sides.
        holder.tipTitle.setCompoundDrawablesWithIntrinsicBounds(textRes, 0, 0, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Check if the position is smaller than the data size.
        if (position >= getCount()) {
            // Positions at or past the count get no view.
            return null;
        }
        // Create a new view only if none is recycled.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_gas_station, parent,
                false);
            // The holder is stored as the tag so recycled rows skip the findViewById lookups.
            view.setTag(new ViewHolder(view));
        }

        // Set item data to a GasStation object.
        setItemData((ViewHolder) view.getTag(), getItem(position));
        // Runs for every row, so a recycled row that once held an ad container drops it when it is
        // bound to a non-ad position.
        addAdvertisement((LinearLayout) view, position);
        return view;
    }

    /**
     * Loads the first advertisement, or defers loading until it is injected into the list.
     */
    public void loadAdvertisement() {
        // With premium the ad view was never created, so nothing happens.
        if (gasStationAd != null) {
            // Loading only goes ahead once the container is attached to a row; otherwise the
            // request is remembered for addAdvertisement.
            if (adIsInjected) {
                // resume undoes an earlier pauseAdvertisement before the new request is made.
                gasStationAd.resume();
                gasStationAd.loadAd(AdUtils.getAdRequest());
                gasStationAd.setVisibility(View.VISIBLE);
                gasStationAd.bringToFront();
                loadAdAfterInject = false;
            } else {
                loadAdAfterInject = true;
            }
        }
    }

    /**
     * Loads the second advertisement, or defers loading until it is injected into the list.
     */
    public void loadSecondAdvertisement() {
        // Same deferred-load logic as loadAdvertisement, for the ad shown at position 7.
        if (gasStationAd2 != null) {
            if (adIsInjected2) {
                gasStationAd2.resume();
                gasStationAd2.loadAd(AdUtils.getAdRequest());
                gasStationAd2.setVisibility(View.VISIBLE);
                gasStationAd2.bringToFront();
                loadAdAfterInject2 = false;
            } else {
                loadAdAfterInject2 = true;
            }
        }
    }

    /**
     * Pauses the first advertisement.
     */
    public void pauseAdvertisement() {
        if (gasStationAd != null) {
            gasStationAd.pause();
        }
        // Clearing the flag cancels a pending deferred load, so an injection while paused does not
        // start a request.
        loadAdAfterInject = false;
    }

    /**
     * Pauses the second advertisement.
     */
    public void pauseSecondAdvertisement() {
        if (gasStationAd2 != null) {
            gasStationAd2.pause();
        }
        // As in pauseAdvertisement, a pending deferred load of the second ad is dropped.
        loadAdAfterInject2 = false;
    }

    /**
     * Sets the cheapest and nearest gas station.
     *
     * @param cheapestStation The cheapest gas station.
     * @param nearestStation  The nearest gas station.
     */
    public void setTips(GasStation cheapestStation, GasStation nearestStation) {
        // The list is not refreshed here; the badges appear as rows are next bound in getView.
        this.cheapestStation = cheapestStation;
        this.nearestStation = nearestStation;
    }

    /**
     * Adds an advertisement as a list item in the location fragment.
     *
     * @param view     The list item view, typically R.layout.list_item_gas_station.
     * @param position The position of the list item.
     */
    private void addAdvertisement(LinearLayout view, int position) {
        // The wrapper inside the row that hosts an ad container when this row is an ad slot.
        final LinearLayout layout = (LinearLayout) view.findViewById(
            R.id.gasStationAdWrapper);
        FCApplication app = (FCApplication) getContext().getApplicationContext();
        // Premium rows get no ad; with premium on at construction, the containers are null.
        if (app.isPremiumEnabled()) {
            return;
        }

        // Example: with 6 stations the first ad goes under row 2 and no second ad appears; with 10
        // stations row 7 gets the second one as well.
        if (position == 2 && getCount() >= 5) {
            // A view can have only one parent, so the container is detached from whichever
            // recycled row last held it before it is added here.
            final LinearLayout currentParent = (LinearLayout) gasStationAdContainer.getParent();
            if (currentParent != null) {
                currentParent.removeView(gasStationAdContainer);
            }

            layout.addView(gasStationAdContainer);
            gasStationAdContainer.bringToFront();
            gasStationAdContainer.setVisibility(View.VISIBLE);
            adIsInjected = true;
            // Runs a load that was requested before the container was attached.
            if (loadAdAfterInject) {
                loadAdvertisement();
            }
        } else if (position == 7 && getCount() >= 10) {
            // Same move as for the first container, for the second ad.
            final LinearLayout currentParent = (LinearLayout) gasStationAdContainer2.getParent();
            if (currentParent != null) {
                currentParent.removeView(gasStationAdContainer2);
            }

            layout.addView(gasStationAdContainer2);
            gasStationAdContainer2.bringToFront();
            gasStationAdContainer2.setVisibility(View.VISIBLE);
            adIsInjected2 = true;
            // Runs a deferred load of the second ad.
            if (loadAdAfterInject2) {
                loadSecondAdvertisement();
            }
        } else {
            // The parent check leaves a container that has since moved to another row in place;
            // removing it clears the injected flag, so a later load is deferred again.
            if (gasStationAdContainer.getParent() == layout) {
                layout.removeView(gasStationAdContainer);
                adIsInjected = false;
            }

            // The second container is handled the same way.
            if (gasStationAdContainer2.getParent() == layout) {
                layout.removeView(gasStationAdContainer2);
                adIsInjected2 = false;
            }
        }
    }

    /**
     * Creates the first advertisement with the corresponding container.
     */
    private void createAdvertisement() {
        FCApplication app = (FCApplication) getContext().getApplicationContext();
        if (app.isPremiumEnabled()) {
            return;
        }
        // The container starts with zero height in its LinearLayout params and centers the ad view
        // inside it.
        gasStationAdContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0
        );
        gasStationAdContainer.setLayoutParams(params);
        gasStationAdContainer.setGravity(Gravity.CENTER);

        gasStationAd = new PublisherAdView(getContext());
        // Four 320-wide sizes are offered, so the served banner may be 50 to 150
        // density-independent pixels tall.
        gasStationAd.setAdSizes(
            new AdSize(320, 50),
            new AdSize(320, 75),
            new AdSize(320, 100),
            new AdSize(320, 150)
        );
        gasStationAd.setAdUnitId("AD_UNIT_ID_PLACEHOLDER_1");
        gasStationAd.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.gravity = Gravity.CENTER;
        layout.setMargins(0, 0, 0, 0);
        gasStationAd.setLayoutParams(layout);
        gasStationAdContainer.addView(gasStationAd);

        // The listener receives both the container and the ad view, together with a banner alias
        // string.
        final ResizeAdCallback callback = new ResizeAdCallback(
            gasStationAdContainer, gasStationAd, "BANNER_ALIAS_LOCATION_LIST"
        );
        gasStationAd.setAdListener(callback);
        gasStationAdContainer.bringToFront();
        gasStationAdContainer.setVisibility(View.VISIBLE);
        // Both flags start false: nothing is injected or pending until getView places the
        // container and a load is requested.
        loadAdAfterInject = false;
        adIsInjected = false;
    }

    /**
     * Creates the second advertisement with the corresponding container.
     */
    private void createSecondAdvertisement() {
        // Mirrors createAdvertisement for the second slot, with its own ad unit and banner alias.
        final FCApplication app = (FCApplication) getContext().getApplicationContext();
        if (app.isPremiumEnabled()) {
            return;
        }
        gasStationAdContainer2 = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0
        );
        gasStationAdContainer2.setLayoutParams(params);
        gasStationAdContainer2.setGravity(Gravity.CENTER);

        gasStationAd2 = new PublisherAdView(getContext());
        gasStationAd2.setAdSizes(
            new AdSize(320, 50),
            new AdSize(320, 75),
            new AdSize(320, 100),
            new AdSize(320, 150)
        );
        gasStationAd2.setAdUnitId("AD_UNIT_ID_PLACEHOLDER_2");
        gasStationAd2.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.gravity = Gravity.CENTER;
        layout.setMargins(0, 0, 0, 0);
        gasStationAd2.setLayoutParams(layout);
        gasStationAdContainer2.addView(gasStationAd2);

        final ResizeAdCallback callback = new ResizeAdCallback(
            gasStationAdContainer2, gasStationAd2, "BANNER_ALIAS_LOCATION_LIST_2"
        );
        gasStationAd2.setAdListener(callback);
        gasStationAdContainer2.bringToFront();
        gasStationAdContainer2.setVisibility(View.VISIBLE);
        loadAdAfterInject2 = false;
        adIsInjected2 = false;
    }

    /**
     * Shortcut to the context's string resources, used for badge and status texts.
     */
    private String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * Sets the data of a gas station object into the corresponding list item view.
     *
     * @param viewHolder The ViewHolder for a single list item.
     * @param item       The gas station object which should be shown.
     */
    private void setItemData(ViewHolder viewHolder, GasStation item) {
        // Badge first, since a recycled row may still show one from another station.
        setupTipTitle(viewHolder, item);

        Resources res = getContext().getResources();
        viewHolder.stationName.setText(item.getName());
        viewHolder.stationAddress.setText(item.getCompactAddress());
        viewHolder.distance.setText(item.getReadableDistance());

        // 0 means no known update time and leaves the update label empty.
        long timestamp = 0;

        Fuel fuel = item.getPrimaryFuel();
        if (fuel != null) {
            viewHolder.price.setPrice(fuel.getPrice());
            timestamp = fuel.getTimestamp();
        }
        if (timestamp != 0) {
            Date date = new Date(timestamp);
            final String updateDate
                = TimeUtils.getReadableTimeDate(getContext().getResources(), date, null);
            viewHolder.update.setText(updateDate);
        } else {
            viewHolder.update.setText("");
        }

        // Open stations show the update time unless the primary fuel is missing or obsolete, in
        // which case the no-price icon and text replace it. Closed stations show the closed icon
        // and text instead. Both of these cases pass -1 to the DigitView in place of a price.
        if (item.isOpen()) {
            // Reset first because a recycled row may still show a status icon.
            viewHolder.statusImage.setVisibility(View.GONE);
            viewHolder.update.setVisibility(View.VISIBLE);
            if (fuel == null || fuel.isObsolete()) {
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setImageDrawable(res.getDrawable(R.drawable.icon_oldprice));
                viewHolder.update.setText(getString(R.string.location_no_price));
                viewHolder.price.setPrice(-1);
            }
        } else {
            viewHolder.statusImage.setVisibility(View.VISIBLE);
            viewHolder.statusImage.setImageDrawable(res.getDrawable(R.drawable.icon_closed));
            viewHolder.update.setText(getString(R.string.location_closed));
            viewHolder.price.setPrice(-1);
        }
    }

    /**
     * Sets tips of the cheapest and nearest gas station.
     *
     * @param holder  The view holder of the list item.
     * @param station The gas station of the list item.
     */
    private void setupTipTitle(ViewHolder holder, GasStation station) {
        // Reference comparison, not equals, against the stations given to setTips.
        if (station == cheapestStation) {
            setupTipTitle(holder, isRoute ? getString(R.string.location_tip_cheapest_route)
                    : getString(R.string.location_tip_cheapest_location),
                R.drawable.list_tip_badge_background_1, R.drawable.icon_tipp1);
        } else if (station == nearestStation) {
            setupTipTitle(holder, isRoute ? getString(R.string.location_tip_nearest_route)
                    : getString(R.string.location_tip_nearest_location),
                R.drawable.list_tip_badge_background_2, R.drawable.icon_tipp3);
        } else {
            holder.tipTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The view holder class which hold the whole list item.
     */
    private static class ViewHolder {

        private TextView tipTitle;
        private TextView stationName;
        private TextView stationAddress;
        private TextView distance;
        private DigitView price;
        private TextView update;
        private ImageView statusImage;

        /**
         * Looks up each child once per inflated row; getView then reuses the holder from the row's
         * tag.
         */
        public ViewHolder(View view) {
            tipTitle = (TextView) view.findViewById(R.id.tip_title);
            stationName = (TextView) view.findViewById(R.id.station_name);
            stationAddress = (TextView) view.findViewById(R.id.station_address);
            distance = (TextView) view.findViewById(R.id.distance);
            price = (DigitView) view.findViewById(R.id.price);
            update = (TextView) view.findViewById(R.id.last_update);
            statusImage = (ImageView) view.findViewById(R.id.image_status);
        }
    }
}
