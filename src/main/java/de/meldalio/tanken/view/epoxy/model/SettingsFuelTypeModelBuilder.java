/*
 * Declares the chained setup calls for a fuel type row in the settings screen. Each call returns
 * this builder so calls chain freely, and the four listener setters are typed on
 * SettingsFuelTypeModel_ and its Holder so callbacks receive the concrete model.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.Fuel;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

public interface SettingsFuelTypeModelBuilder {
    SettingsFuelTypeModelBuilder onBind(OnModelBoundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener);

    SettingsFuelTypeModelBuilder onUnbind(OnModelUnboundListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener);

    SettingsFuelTypeModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener);

    SettingsFuelTypeModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<SettingsFuelTypeModel_, SettingsFuelTypeModel.Holder> listener);

    /**
     * The selection is passed as a String, while the row's own fuel is passed as a Fuel object.
     */
    SettingsFuelTypeModelBuilder selectedFuel(String selectedFuel);

    SettingsFuelTypeModelBuilder fuel(Fuel fuel);

    /**
     * The click callback is typed on Integer, the same boxed type used for index.
     */
    SettingsFuelTypeModelBuilder callback(ListItemClickCallback<Integer> callback);

    /**
     * index and background are boxed Integers, so callers may pass null.
     */
    SettingsFuelTypeModelBuilder index(Integer index);

    SettingsFuelTypeModelBuilder background(Integer background);

    /**
     * The id overloads give the same choices of key as the other row models.
     */
    SettingsFuelTypeModelBuilder id(long id);

    SettingsFuelTypeModelBuilder id(Number... ids);

    SettingsFuelTypeModelBuilder id(long id1, long id2);

    SettingsFuelTypeModelBuilder id(CharSequence key);

    SettingsFuelTypeModelBuilder id(CharSequence key, long id);

    SettingsFuelTypeModelBuilder id(CharSequence key, CharSequence... otherKeys);

    SettingsFuelTypeModelBuilder layout(int layoutRes);

    SettingsFuelTypeModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
