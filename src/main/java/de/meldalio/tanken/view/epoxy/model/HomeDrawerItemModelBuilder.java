/*
 * Declares the chainable setters for a drawer list entry model. Each method takes one value and
 * returns the builder, so calls can be strung together. HomeDrawerItemModel_ implements it,
 * returns itself from each setter, and stores property values in its base model.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.content.Context;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.Profile;
import de.meldalio.tanken.service.model.ProfileType;
import de.meldalio.tanken.view.callback.List2ItemClickCallback;
import de.meldalio.tanken.view.callback.ListDragCallback;

/**
 * Builder for home screen drawer list item models
 */
public interface HomeDrawerItemModelBuilder {

    /**
     * The four listener setters each register one hook. A later call replaces the earlier
     * listener, and passing null removes it.
     */
    HomeDrawerItemModelBuilder onBind(OnModelBoundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener);

    HomeDrawerItemModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener);

    HomeDrawerItemModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener);

    HomeDrawerItemModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener);

    /**
     * The profile and the four flags that follow all take part in equality and hashing, so
     * changing any one of them makes the model count as different.
     */
    HomeDrawerItemModelBuilder profile(Profile profile);

    HomeDrawerItemModelBuilder editing(boolean editing);

    HomeDrawerItemModelBuilder checked(boolean checked);

    HomeDrawerItemModelBuilder selected(boolean selected);

    HomeDrawerItemModelBuilder lastLocationProfile(boolean lastLocationProfile);

    /**
     * Both click callbacks and the reorder helper are compared with equals, so passing a new
     * instance that is not equal to the old one also marks the item as changed.
     */
    HomeDrawerItemModelBuilder callback(List2ItemClickCallback<Context, Profile> callback);

    HomeDrawerItemModelBuilder deleteCallback(List2ItemClickCallback<ProfileType, Long> deleteCallback);

    HomeDrawerItemModelBuilder reorderHelper(ListDragCallback<Profile> reorderHelper);

    /**
     * The six id overloads let the stable id come from a number, several numbers, a string key or
     * a key combination. The base model derives the actual id.
     */
    HomeDrawerItemModelBuilder id(long id);

    HomeDrawerItemModelBuilder id(Number... ids);

    HomeDrawerItemModelBuilder id(long id1, long id2);

    HomeDrawerItemModelBuilder id(CharSequence key);

    HomeDrawerItemModelBuilder id(CharSequence key, long id);

    HomeDrawerItemModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * layout replaces the default item_drawer_list resource, and spanSizeOverride supplies the
     * grid span callback.
     */
    HomeDrawerItemModelBuilder layout(int layoutRes);

    HomeDrawerItemModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

}
