/*
 * Declares the chained setters for the empty-state model: four event listeners, a messageRes
 * value, several ways to set the id, a layout override and a span-size callback.
 * GasStationEmptyModel_ implements it with covariant return types, so chained calls stay typed as
 * that class.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface GasStationEmptyModelBuilder {
    GasStationEmptyModelBuilder onBind(OnModelBoundListener<GasStationEmptyModel_, GasStationEmptyModel.Holder> listener);

    GasStationEmptyModelBuilder onUnbind(OnModelUnboundListener<GasStationEmptyModel_, GasStationEmptyModel.Holder> listener);

    GasStationEmptyModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationEmptyModel_, GasStationEmptyModel.Holder> listener);

    GasStationEmptyModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationEmptyModel_, GasStationEmptyModel.Holder> listener);

    /**
     * Taken as an Integer, so null is accepted and compared null-safely by the model.
     */
    GasStationEmptyModelBuilder messageRes(Integer messageRes);

    /**
     * Each id overload turns the given numbers or text into the model's single long id, which
     * Epoxy uses to match models between builds.
     */
    GasStationEmptyModelBuilder id(long id);

    GasStationEmptyModelBuilder id(Number... ids);

    GasStationEmptyModelBuilder id(long id1, long id2);

    GasStationEmptyModelBuilder id(CharSequence key);

    GasStationEmptyModelBuilder id(CharSequence key, long id);

    GasStationEmptyModelBuilder id(CharSequence key, CharSequence... otherKeys);

    GasStationEmptyModelBuilder layout(int layoutRes);

    GasStationEmptyModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
