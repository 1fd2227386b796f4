/*
 * Declares the chainable setup calls for a row whose only data is a View.OnClickListener,
 * implemented by AddressSearchCurrentModel_. Every method returns the builder, and the four
 * listener methods take hooks typed to that model and its Holder.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface AddressSearchCurrentModelBuilder {
    AddressSearchCurrentModelBuilder onBind(OnModelBoundListener<AddressSearchCurrentModel_, AddressSearchCurrentModel.Holder> listener);

    AddressSearchCurrentModelBuilder onUnbind(OnModelUnboundListener<AddressSearchCurrentModel_, AddressSearchCurrentModel.Holder> listener);

    AddressSearchCurrentModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AddressSearchCurrentModel_, AddressSearchCurrentModel.Holder> listener);

    AddressSearchCurrentModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<AddressSearchCurrentModel_, AddressSearchCurrentModel.Holder> listener);

    /**
     * Sets the click handler; the implementing model marks the call as a mutation first.
     */
    AddressSearchCurrentModelBuilder clickListener(View.OnClickListener clickListener);

    /**
     * The id overloads build a stable identity from numbers, text or both and return the builder
     * for chaining.
     */
    AddressSearchCurrentModelBuilder id(long id);

    AddressSearchCurrentModelBuilder id(Number... ids);

    AddressSearchCurrentModelBuilder id(long id1, long id2);

    AddressSearchCurrentModelBuilder id(CharSequence key);

    AddressSearchCurrentModelBuilder id(CharSequence key, long id);

    AddressSearchCurrentModelBuilder id(CharSequence key, CharSequence... otherKeys);

    AddressSearchCurrentModelBuilder layout(int layoutRes);

    AddressSearchCurrentModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
