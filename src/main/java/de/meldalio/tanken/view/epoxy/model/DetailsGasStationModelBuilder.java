/*
 * Defines the chained setter contract for the standard gas-station row in a details list. It
 * carries the station, the lowest and highest fuel price, a click callback and a tank volume, but
 * no sort type. Every method returns this builder so calls chain. The id, layout, listener and
 * span methods match those of the highlighted row's builder.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.GasStation;
import de.meldalio.tanken.view.callback.List2ItemClickCallback;

public interface DetailsGasStationModelBuilder {
    DetailsGasStationModelBuilder gasStation(GasStation gasStation);

    DetailsGasStationModelBuilder lowestFuelPrice(Float lowestFuelPrice);

    DetailsGasStationModelBuilder highestFuelPrice(Float highestFuelPrice);

    DetailsGasStationModelBuilder callback(List2ItemClickCallback<GasStation, Boolean> callback);

    /**
     * A primitive int, so the model always holds a number here; 0 stands where no volume was
     * given.
     */
    DetailsGasStationModelBuilder tankVolume(int tankVolume);

    /**
     * Each id overload sets the row's stable identity from longs, strings or a mix of the two.
     */
    DetailsGasStationModelBuilder id(long id);

    DetailsGasStationModelBuilder id(long id1, long id2);

    DetailsGasStationModelBuilder id(CharSequence key);

    DetailsGasStationModelBuilder id(CharSequence key, long id);

    DetailsGasStationModelBuilder id(CharSequence key, CharSequence... otherKeys);

    DetailsGasStationModelBuilder id(Number... ids);

    /**
     * Overrides the default layout resource used for this row.
     */
    DetailsGasStationModelBuilder layout(int layoutRes);

    /**
     * Listener types are bound to DetailsGasStationModel_ and its Holder, so a listener written
     * for the highlighted row does not fit here.
     */
    DetailsGasStationModelBuilder onBind(OnModelBoundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener);

    DetailsGasStationModelBuilder onUnbind(OnModelUnboundListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener);

    DetailsGasStationModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener);

    DetailsGasStationModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<DetailsGasStationModel_, DetailsGasStationModel.Holder> listener);

    /**
     * Supplies the span size this row takes when placed in a grid layout.
     */
    DetailsGasStationModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
