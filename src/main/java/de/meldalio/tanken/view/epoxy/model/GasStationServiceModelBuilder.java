/*
 * Declares the chainable setters for a list-item model that holds one pair of integers. Callers
 * can configure the model through this interface without naming the concrete class, and every
 * method returns the builder so that calls can be strung together.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import kotlin.Pair;

public interface GasStationServiceModelBuilder {
    /**
     * Registers a callback that runs after the model is bound. The listener type is fixed to the
     * concrete model and its Holder, so the callback receives both fully typed.
     */
    GasStationServiceModelBuilder onBind(OnModelBoundListener<GasStationServiceModel_, GasStationServiceModel.Holder> listener);

    GasStationServiceModelBuilder onUnbind(OnModelUnboundListener<GasStationServiceModel_, GasStationServiceModel.Holder> listener);

    GasStationServiceModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<GasStationServiceModel_, GasStationServiceModel.Holder> listener);

    GasStationServiceModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<GasStationServiceModel_, GasStationServiceModel.Holder> listener);

    /**
     * Only a pair of Integers is accepted; the concrete model runs Epoxy's mutation check before
     * storing it.
     */
    GasStationServiceModelBuilder service(Pair<Integer, Integer> service);

    GasStationServiceModelBuilder id(long id);

    GasStationServiceModelBuilder id(Number... ids);

    GasStationServiceModelBuilder id(long id1, long id2);

    GasStationServiceModelBuilder id(CharSequence key);

    GasStationServiceModelBuilder id(CharSequence key, long id);

    GasStationServiceModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * Replaces the layout resource the model would otherwise inflate.
     */
    GasStationServiceModelBuilder layout(int layoutRes);

    GasStationServiceModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
