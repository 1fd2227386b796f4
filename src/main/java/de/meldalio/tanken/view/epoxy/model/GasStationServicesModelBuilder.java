/*
 * Declares the chainable configuration calls for the list-item model that carries a whole
 * GasStation. Callers can build the model through this interface, and each call hands back the
 * builder for the next one.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.GasStation;

public interface GasStationServicesModelBuilder {
    /**
     * The listener generics name GasStationServicesModel_ and its Holder, so callbacks receive the
     * fully typed model.
     */
    GasStationServicesModelBuilder onBind(OnModelBoundListener<GasStationServicesModel_, GasStationServicesModel.Holder> listener);

    GasStationServicesModelBuilder onUnbind(OnModelUnboundListener<GasStationServicesModel_, GasStationServicesModel.Holder> listener);

    GasStationServicesModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationServicesModel_, GasStationServicesModel.Holder> listener);

    GasStationServicesModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationServicesModel_, GasStationServicesModel.Holder> listener);

    /**
     * Stores the station on the model; the concrete class runs the mutation check before the
     * write.
     */
    GasStationServicesModelBuilder gasStation(GasStation gasStation);

    GasStationServicesModelBuilder id(long id);

    GasStationServicesModelBuilder id(Number... ids);

    GasStationServicesModelBuilder id(long id1, long id2);

    GasStationServicesModelBuilder id(CharSequence key);

    GasStationServicesModelBuilder id(CharSequence key, long id);

    GasStationServicesModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * Overrides the default layout resource for this model.
     */
    GasStationServicesModelBuilder layout(int layoutRes);

    GasStationServicesModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
