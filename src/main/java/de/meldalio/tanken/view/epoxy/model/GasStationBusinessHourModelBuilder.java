/*
 * Declares the chained setters for the single opening-time row model: four event listeners, an
 * OpeningTime, a current-day flag, several ways to set the id, a layout override and a span-size
 * callback. GasStationBusinessHourModel_ implements it with covariant return types, so code that
 * holds only this interface can still chain every call.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.OpeningTime;

public interface GasStationBusinessHourModelBuilder {
    GasStationBusinessHourModelBuilder onBind(OnModelBoundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener);

    GasStationBusinessHourModelBuilder onUnbind(OnModelUnboundListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener);

    GasStationBusinessHourModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener);

    GasStationBusinessHourModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationBusinessHourModel_, GasStationBusinessHourModel.Holder> listener);

    /**
     * Both data values accept null, which the model compares null-safely in equals and hashCode.
     */
    GasStationBusinessHourModelBuilder openingTime(OpeningTime openingTime);

    GasStationBusinessHourModelBuilder currentDay(Boolean currentDay);

    /**
     * Each id overload turns the given numbers or text into the model's single long id, which
     * Epoxy uses to match models between builds.
     */
    GasStationBusinessHourModelBuilder id(long id);

    GasStationBusinessHourModelBuilder id(Number... ids);

    GasStationBusinessHourModelBuilder id(long id1, long id2);

    GasStationBusinessHourModelBuilder id(CharSequence key);

    GasStationBusinessHourModelBuilder id(CharSequence key, long id);

    GasStationBusinessHourModelBuilder id(CharSequence key, CharSequence... otherKeys);

    GasStationBusinessHourModelBuilder layout(int layoutRes);

    GasStationBusinessHourModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
