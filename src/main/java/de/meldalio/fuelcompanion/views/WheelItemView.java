/*
 * Shows one gas station's primary-fuel price, brand, distance, address and last update time,
 * inflating a sponsored or a plain layout depending on a flag read once in the constructor.
 * initGasStation switches between three states: nothing shown for a null station, full details
 * when the fuel kind is supported, and a not-supported message otherwise. The navigation, show-all
 * and, in the sponsored layout, play-video buttons are routed through onClick to a
 * NavigationListener, while a tap on the station area opens the station detail screen.
 */
package de.meldalio.fuelcompanion.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.meldalio.fuelcompanion.activities.GasStationDetailActivity;
import de.meldalio.fuelcompanion.helpers.SponsorshipHelper;
import de.meldalio.fuelcompanion.model.GasStation;
import de.meldalio.fuelcompanion.tools.TimeUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.tanken.R;

import java.util.Date;
import java.util.Locale;

public class WheelItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Set once in the constructor; it picks the layout, and playVideo is only looked up and used
     * when it is true.
     */
    private boolean sponsorshipEnabled;

    public static interface NavigationListener {
        void onNavigationStartClick(GasStation station);

        void onShowAllGasStationsClick();

        void onPlayVideoClick();
    }

    private DigitView             price;
    private TextView              brand;
    private TextView              distance;
    private TextView              address;
    private TextView              lastUpdate;
    private GasStation            gasStation;
    private View                  startNavigation;
    private View                  showAll;
    private NavigationListener    listener;
    private TextView              fuelNotSupportedView;
    private View                  playVideo;

    public WheelItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sponsorshipEnabled = SponsorshipHelper.instance.isSponsorshipEnabled();
        init();
    }

    /**
     * Binds a station, or clears the view when given null. A non-null station needs a primary
     * fuel, because its kind decides the state. The timestamp is passed to the Date constructor,
     * so it is read as epoch milliseconds.
     */
    public void initGasStation(GasStation gasStation) {
        this.gasStation = gasStation;

        if (gasStation == null) {
            // INVISIBLE keeps the empty item at its normal size, unlike GONE.
            setElementVisibility(View.INVISIBLE);
            changeFuelNotSupportedVisibility(View.GONE);
        } else {
            if (Utils.isFuelSupported(gasStation.getPrimaryFuel().getKind())) {
                setElementVisibility(View.VISIBLE);
                changeFuelNotSupportedVisibility(View.GONE);
                brand.setText(gasStation.getBrand().toUpperCase(Locale.getDefault()));
                distance.setText(getResources().getString(R.string.distance_decimal_km, gasStation.getDistance()));
                price.setPrice(gasStation.getPrimaryFuel().getPrice());
                address.setText(gasStation.getAddress());
                String timeAndDate = TimeUtils.getReadableTimeDate(getResources(),
                        new Date(gasStation.getPrimaryFuel().getTimestamp()), null);
                lastUpdate.setText(timeAndDate);
            } else {
                // GONE collapses the detail views so the not-supported message takes their place.
                setElementVisibility(View.GONE);
                fuelNotSupportedView.setText(
                        String.format(getContext().getString(R.string.fuel_not_supported), gasStation.getPrimaryFuel().getKind())
                );
                changeFuelNotSupportedVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Taps that arrive before a listener is set are ignored.
        if(listener == null)
            return;

        // Compares by identity against the stored buttons; a click from any other view does
        // nothing.
        if(v == showAll)
            listener.onShowAllGasStationsClick();
        else if(v == startNavigation)
            listener.onNavigationStartClick(gasStation);
         else if(v == playVideo)
            listener.onPlayVideoClick();
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    /**
     * The background is applied before inflation, and passing this view as the parent adds the
     * inflated children into it.
     */
    private void init() {
        if (sponsorshipEnabled) {
            SponsorshipHelper.instance.applySponsorshipBackground(getContext(), this);
        }

        LayoutInflater.from(getContext()).inflate(sponsorshipEnabled ? R.layout.view_wheel_item_sponsorship : R.layout.view_wheel_item, this);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initControls();
        initListeners();
    }

    private void initControls() {
        price = (DigitView)findViewById(R.id.view_wheel_item_price);
        brand = (TextView)findViewById(R.id.view_wheel_item_brand);
        distance = (TextView)findViewById(R.id.view_wheel_item_distance);
        address = (TextView)findViewById(R.id.view_wheel_item_address);
        lastUpdate = (TextView)findViewById(R.id.view_wheel_last_update);
        startNavigation = findViewById(R.id.view_wheel_item_startnavigation);
        showAll = findViewById(R.id.view_wheel_item_showall);
        fuelNotSupportedView = (TextView)findViewById(R.id.fuelNotSupportedView);

        // playVideo stays null in the plain layout, so every use of it is guarded by the same
        // flag.
        if(sponsorshipEnabled){
            playVideo = findViewById(R.id.view_wheel_item_playvideo);
        }

        // Opens the detail screen for the primary fuel kind; a tap while no station is bound is
        // ignored.
        findViewById(R.id.layout_gasstation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gasStation == null) return;

                Intent intent = GasStationDetailActivity.createIntent(
                        getContext(),
                        gasStation.getPrimaryFuel().getKind(),
                        gasStation
                );

                getContext().startActivity(intent);
            }
        });

        // The item starts out empty until initGasStation is called.
        setElementVisibility(INVISIBLE);
        changeFuelNotSupportedVisibility(View.GONE);
    }

    private void initListeners() {
        startNavigation.setOnClickListener(this);
        showAll.setOnClickListener(this);

        if(sponsorshipEnabled){
            playVideo.setOnClickListener(this);
        }
    }

    private void setElementVisibility(int visibility) {
        brand.setVisibility(visibility);
        distance.setVisibility(visibility);
        price.setVisibility(visibility);
        address.setVisibility(visibility);
        startNavigation.setVisibility(visibility);
        lastUpdate.setVisibility(visibility);
        showAll.setVisibility(visibility);
        if (sponsorshipEnabled) {
            playVideo.setVisibility(visibility);
        }
    }

    private void changeFuelNotSupportedVisibility(int visibility) {
        // The null check allows a layout that has no not-supported view.
        if (fuelNotSupportedView != null)
            fuelNotSupportedView.setVisibility(visibility);
    }
}
