/*
 * Declares the chainable setters for the drawer's "new item" entry model. It has the same four
 * lifecycle listeners, id overloads, layout and span options as the list item builder. It also has
 * three properties of its own. Each setter returns the builder, so calls can be strung together.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.ProfileType;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Builder for home screen drawer "new item" models
 */
public interface HomeDrawerNewItemModelBuilder {

    /**
     * Each listener setter registers one hook for bind, unbind or visibility events of the new
     * item model.
     */
    HomeDrawerNewItemModelBuilder onBind(OnModelBoundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener);

    HomeDrawerNewItemModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener);

    HomeDrawerNewItemModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener);

    HomeDrawerNewItemModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener);

    /**
     * profileType, titleRes and callback are this model's only content values. titleRes is a boxed
     * Integer, so null can be passed where an int could not.
     */
    HomeDrawerNewItemModelBuilder profileType(ProfileType profileType);

    HomeDrawerNewItemModelBuilder titleRes(Integer titleRes);

    HomeDrawerNewItemModelBuilder callback(ListItemClickCallback<ProfileType> callback);

    /**
     * The id overloads mirror those of the list item builder and return this builder type, so
     * chains can continue after the id is set.
     */
    HomeDrawerNewItemModelBuilder id(long id);

    HomeDrawerNewItemModelBuilder id(Number... ids);

    HomeDrawerNewItemModelBuilder id(long id1, long id2);

    HomeDrawerNewItemModelBuilder id(CharSequence key);

    HomeDrawerNewItemModelBuilder id(CharSequence key, long id);

    HomeDrawerNewItemModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeDrawerNewItemModelBuilder layout(int layoutRes);

    HomeDrawerNewItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

}
