/*
 * Declares the chainable setters for the drawer item model whose only property of its own is a
 * click listener. Each setter returns the builder, so a caller can configure the item in one
 * chained expression through this interface.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeDrawerAddCurrentLocationModelBuilder {
    /**
     * Listener generics are bound to HomeDrawerAddCurrentLocationModel_ and its Holder, so
     * callbacks get the typed model and holder.
     */
    HomeDrawerAddCurrentLocationModelBuilder onBind(OnModelBoundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener);

    HomeDrawerAddCurrentLocationModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener);

    HomeDrawerAddCurrentLocationModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener);

    HomeDrawerAddCurrentLocationModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerAddCurrentLocationModel_, HomeDrawerAddCurrentLocationModel.Holder> listener);

    /**
     * Takes a standard Android View.OnClickListener. The concrete model checks for mutation before
     * storing it.
     */
    HomeDrawerAddCurrentLocationModelBuilder clickListener(View.OnClickListener clickListener);

    HomeDrawerAddCurrentLocationModelBuilder id(long id);

    HomeDrawerAddCurrentLocationModelBuilder id(Number... ids);

    HomeDrawerAddCurrentLocationModelBuilder id(long id1, long id2);

    HomeDrawerAddCurrentLocationModelBuilder id(CharSequence key);

    HomeDrawerAddCurrentLocationModelBuilder id(CharSequence key, long id);

    HomeDrawerAddCurrentLocationModelBuilder id(CharSequence key, CharSequence... otherKeys);

    /**
     * Sets a layout resource to use instead of the model's default.
     */
    HomeDrawerAddCurrentLocationModelBuilder layout(int layoutRes);

    HomeDrawerAddCurrentLocationModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
