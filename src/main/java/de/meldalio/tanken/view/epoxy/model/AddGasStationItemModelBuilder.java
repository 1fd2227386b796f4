/*
 * Chainable setter contract for AddGasStationItemModel_, a model holding a GasStation and a click
 * callback for it. Each method returns the builder, so calls can be strung together while adding
 * models to a controller. It covers the bind, unbind and visibility listeners, the station and its
 * callback, and the id, layout and span settings.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.GasStation;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

public interface AddGasStationItemModelBuilder {
    AddGasStationItemModelBuilder onBind(OnModelBoundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener);

    AddGasStationItemModelBuilder onUnbind(OnModelUnboundListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener);

    AddGasStationItemModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener);

    AddGasStationItemModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationItemModel_, AddGasStationItemModel.Holder> listener);

    /**
     * The station and its click callback are the model's own data; the other methods set listeners
     * or list placement.
     */
    AddGasStationItemModelBuilder gasStation(GasStation gasStation);

    AddGasStationItemModelBuilder callback(ListItemClickCallback<GasStation> callback);

    /**
     * Six id overloads let a row be keyed by one number, several numbers, two longs or text keys.
     */
    AddGasStationItemModelBuilder id(long id);

    AddGasStationItemModelBuilder id(Number... ids);

    AddGasStationItemModelBuilder id(long id1, long id2);

    AddGasStationItemModelBuilder id(CharSequence key);

    AddGasStationItemModelBuilder id(CharSequence key, long id);

    AddGasStationItemModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AddGasStationItemModelBuilder layout(int layoutRes);

    AddGasStationItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
