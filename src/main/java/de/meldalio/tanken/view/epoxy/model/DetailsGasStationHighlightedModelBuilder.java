/*
 * Defines the chained setter contract for the highlighted gas-station row in a details list. Each
 * method sets one item on the row model and returns the same builder type, so calls chain in one
 * expression. DetailsGasStationHighlightedModel_ implements this contract and narrows every return
 * type to itself.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.GasStation;
import de.meldalio.tanken.service.model.ProfileSort;
import de.meldalio.tanken.view.callback.List2ItemClickCallback;

public interface DetailsGasStationHighlightedModelBuilder {
    DetailsGasStationHighlightedModelBuilder gasStation(GasStation gasStation);

    DetailsGasStationHighlightedModelBuilder lowestFuelPrice(Float lowestFuelPrice);

    DetailsGasStationHighlightedModelBuilder highestFuelPrice(Float highestFuelPrice);

    /**
     * Tank volume is a primitive int, so it cannot be left unset the way the two Float prices can;
     * a reset stores 0.
     */
    DetailsGasStationHighlightedModelBuilder tankVolume(int tankVolume);

    /**
     * Listener pair typed on GasStation and Boolean, stored on the model and handed over when the
     * row is bound.
     */
    DetailsGasStationHighlightedModelBuilder callback(List2ItemClickCallback<GasStation, Boolean> callback);

    DetailsGasStationHighlightedModelBuilder sortType(ProfileSort sortType);

    /**
     * Each id overload forwards to the matching EpoxyModel id form, which derives the row's stable
     * identity from numbers, strings or both.
     */
    DetailsGasStationHighlightedModelBuilder id(long id);

    DetailsGasStationHighlightedModelBuilder id(long id1, long id2);

    DetailsGasStationHighlightedModelBuilder id(CharSequence key);

    DetailsGasStationHighlightedModelBuilder id(CharSequence key, long id);

    DetailsGasStationHighlightedModelBuilder id(CharSequence key, CharSequence... otherKeys);

    DetailsGasStationHighlightedModelBuilder id(Number... ids);

    /**
     * Replaces the model's default layout resource with the given one.
     */
    DetailsGasStationHighlightedModelBuilder layout(int layoutRes);

    DetailsGasStationHighlightedModelBuilder onBind(OnModelBoundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener);

    DetailsGasStationHighlightedModelBuilder onUnbind(OnModelUnboundListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener);

    DetailsGasStationHighlightedModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener);

    DetailsGasStationHighlightedModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<DetailsGasStationHighlightedModel_, DetailsGasStationHighlightedModel.Holder> listener);

    /**
     * Lets a grid layout ask this row for a span size other than the default.
     */
    DetailsGasStationHighlightedModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
