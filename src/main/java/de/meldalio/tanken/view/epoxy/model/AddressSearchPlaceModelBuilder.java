/*
 * Declares the chainable setup calls for the address-search row model. AddressSearchPlaceModel_
 * implements each one by returning itself, so a single expression can set the listeners, the place
 * prediction, the click callback, the id and the layout before the model is added to a controller.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import de.meldalio.tanken.view.callback.ListItemClickCallback;

public interface AddressSearchPlaceModelBuilder {
    AddressSearchPlaceModelBuilder onBind(OnModelBoundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener);

    AddressSearchPlaceModelBuilder onUnbind(OnModelUnboundListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener);

    AddressSearchPlaceModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener);

    AddressSearchPlaceModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddressSearchPlaceModel_, AddressSearchPlaceModel.Holder> listener);

    /**
     * Sets the autocomplete prediction the row shows. The implementing model compares it by value
     * in equals, so passing a different prediction makes Epoxy treat the row as changed.
     */
    AddressSearchPlaceModelBuilder prediction(AutocompletePrediction prediction);

    AddressSearchPlaceModelBuilder placeIdCallback(ListItemClickCallback<String> placeIdCallback);

    AddressSearchPlaceModelBuilder id(long id);

    /**
     * Every id overload ends up as the model's single Epoxy id. Numbers and keys passed here are
     * combined into that one value by the base class.
     */
    AddressSearchPlaceModelBuilder id(Number... ids);

    AddressSearchPlaceModelBuilder id(long id1, long id2);

    AddressSearchPlaceModelBuilder id(CharSequence key);

    AddressSearchPlaceModelBuilder id(CharSequence key, long id);

    AddressSearchPlaceModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AddressSearchPlaceModelBuilder layout(int layoutRes);

    AddressSearchPlaceModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
