/*
 * Declares the chainable setters that configure the add-new header row before a controller takes
 * it. Each setter returns the builder so calls can be strung together. The listener setters are
 * typed to the concrete HomeDrawerAddNewHeaderModel_ and its Holder, so callbacks receive that
 * exact model and view holder.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeDrawerAddNewHeaderModelBuilder {
    HomeDrawerAddNewHeaderModelBuilder onBind(OnModelBoundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener);

    HomeDrawerAddNewHeaderModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener);

    HomeDrawerAddNewHeaderModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener);

    HomeDrawerAddNewHeaderModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerAddNewHeaderModel_, HomeDrawerAddNewHeaderModel.Holder> listener);

    /**
     * Takes a boxed Integer, so the title can be passed as null, meaning no title resource is set.
     */
    HomeDrawerAddNewHeaderModelBuilder titleRes(Integer titleRes);

    HomeDrawerAddNewHeaderModelBuilder expanded(boolean expanded);

    HomeDrawerAddNewHeaderModelBuilder onClickListener(View.OnClickListener onClickListener);

    /**
     * The id overloads give the row a stable identity for diffing; the variants that take several
     * numbers or keys combine them into a single id.
     */
    HomeDrawerAddNewHeaderModelBuilder id(long id);

    HomeDrawerAddNewHeaderModelBuilder id(Number... ids);

    HomeDrawerAddNewHeaderModelBuilder id(long id1, long id2);

    HomeDrawerAddNewHeaderModelBuilder id(CharSequence key);

    HomeDrawerAddNewHeaderModelBuilder id(CharSequence key, long id);

    HomeDrawerAddNewHeaderModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeDrawerAddNewHeaderModelBuilder layout(int layoutRes);

    HomeDrawerAddNewHeaderModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
