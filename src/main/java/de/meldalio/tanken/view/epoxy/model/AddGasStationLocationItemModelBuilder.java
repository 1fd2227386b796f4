/*
 * Declares the chainable setup calls for a row that holds a Profile, a
 * ListItemClickCallback<Profile> and a selected flag, implemented by
 * AddGasStationLocationItemModel_. Every method returns the builder, and the listener methods take
 * hooks typed to that model and its Holder.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.Profile;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

public interface AddGasStationLocationItemModelBuilder {
    AddGasStationLocationItemModelBuilder onBind(OnModelBoundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener);

    AddGasStationLocationItemModelBuilder onUnbind(OnModelUnboundListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener);

    AddGasStationLocationItemModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener);

    AddGasStationLocationItemModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddGasStationLocationItemModel_, AddGasStationLocationItemModel.Holder> listener);

    /**
     * profile, selectCallback and selected set the row's data; the implementing model marks each
     * call as a mutation before storing it.
     */
    AddGasStationLocationItemModelBuilder profile(Profile profile);

    AddGasStationLocationItemModelBuilder selectCallback(ListItemClickCallback<Profile> selectCallback);

    AddGasStationLocationItemModelBuilder selected(boolean selected);

    /**
     * The id overloads build a stable identity from numbers, text or both, each returning the
     * builder rather than the base model type.
     */
    AddGasStationLocationItemModelBuilder id(long id);

    AddGasStationLocationItemModelBuilder id(Number... ids);

    AddGasStationLocationItemModelBuilder id(long id1, long id2);

    AddGasStationLocationItemModelBuilder id(CharSequence key);

    AddGasStationLocationItemModelBuilder id(CharSequence key, long id);

    AddGasStationLocationItemModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AddGasStationLocationItemModelBuilder layout(int layoutRes);

    AddGasStationLocationItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
