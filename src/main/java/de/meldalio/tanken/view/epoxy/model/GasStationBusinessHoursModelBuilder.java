/*
 * Declares the chained setters for the business-hours section model: four event listeners, the
 * GasStation whose hours are shown, a click listener for the toggle button, several ways to set
 * the id, a layout override and a span-size callback. GasStationBusinessHoursModel_ implements it
 * with covariant return types, so a chain stays typed as that class.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.GasStation;

public interface GasStationBusinessHoursModelBuilder {
    GasStationBusinessHoursModelBuilder onBind(OnModelBoundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener);

    GasStationBusinessHoursModelBuilder onUnbind(OnModelUnboundListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener);

    GasStationBusinessHoursModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener);

    GasStationBusinessHoursModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationBusinessHoursModel_, GasStationBusinessHoursModel.Holder> listener);

    /**
     * The GasStation is compared by equals, so a different but equal station does not count as a
     * change.
     */
    GasStationBusinessHoursModelBuilder gasStation(GasStation gasStation);

    /**
     * Only whether this listener is set, not which instance it is, enters the model's equals and
     * hashCode.
     */
    GasStationBusinessHoursModelBuilder toggleButtonClickListener(View.OnClickListener toggleButtonClickListener);

    /**
     * Each id overload turns the given numbers or text into the model's single long id, which
     * Epoxy uses to match models between builds.
     */
    GasStationBusinessHoursModelBuilder id(long id);

    GasStationBusinessHoursModelBuilder id(Number... ids);

    GasStationBusinessHoursModelBuilder id(long id1, long id2);

    GasStationBusinessHoursModelBuilder id(CharSequence key);

    GasStationBusinessHoursModelBuilder id(CharSequence key, long id);

    GasStationBusinessHoursModelBuilder id(CharSequence key, CharSequence... otherKeys);

    GasStationBusinessHoursModelBuilder layout(int layoutRes);

    GasStationBusinessHoursModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
