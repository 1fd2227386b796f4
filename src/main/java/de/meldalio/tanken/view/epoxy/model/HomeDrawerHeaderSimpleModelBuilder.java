/*
 * Declares the chainable setters for the simple drawer header. Besides the usual lifecycle
 * listeners, ids, layout and span override, it carries only a title resource. Every setter returns
 * the builder so calls can be chained.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeDrawerHeaderSimpleModelBuilder {
    /**
     * The listener types name HomeDrawerHeaderSimpleModel_ and its Holder, so callbacks get the
     * concrete model rather than a plain EpoxyModel.
     */
    HomeDrawerHeaderSimpleModelBuilder onBind(OnModelBoundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener);

    HomeDrawerHeaderSimpleModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener);

    HomeDrawerHeaderSimpleModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener);

    HomeDrawerHeaderSimpleModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerHeaderSimpleModel_, HomeDrawerHeaderSimpleModel.Holder> listener);

    /**
     * Takes a boxed Integer, so the title can be passed as null.
     */
    HomeDrawerHeaderSimpleModelBuilder titleRes(Integer titleRes);

    HomeDrawerHeaderSimpleModelBuilder id(long id);

    HomeDrawerHeaderSimpleModelBuilder id(Number... ids);

    HomeDrawerHeaderSimpleModelBuilder id(long id1, long id2);

    HomeDrawerHeaderSimpleModelBuilder id(CharSequence key);

    HomeDrawerHeaderSimpleModelBuilder id(CharSequence key, long id);

    HomeDrawerHeaderSimpleModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeDrawerHeaderSimpleModelBuilder layout(int layoutRes);

    /**
     * Lets the row decide how many grid columns it spans instead of using the default.
     */
    HomeDrawerHeaderSimpleModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
