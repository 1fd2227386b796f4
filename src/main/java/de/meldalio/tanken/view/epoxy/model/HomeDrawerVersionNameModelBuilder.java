/*
 * Declares the chainable setters a HomeDrawerVersionNameModel_ offers a controller, each returning
 * the builder so calls can be chained. It covers id, layout, four lifecycle listeners, span size,
 * and the row's titleRes and versionName.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface HomeDrawerVersionNameModelBuilder {
  /**
   * The id overloads build a single identity from numbers, strings or a mix of both, which Epoxy
   * uses to match rows between builds.
   */
  HomeDrawerVersionNameModelBuilder id(long id);

  HomeDrawerVersionNameModelBuilder id(long id1, long id2);

  HomeDrawerVersionNameModelBuilder id(CharSequence key);

  HomeDrawerVersionNameModelBuilder id(CharSequence key, long id);

  HomeDrawerVersionNameModelBuilder id(CharSequence key, CharSequence... otherKeys);

  HomeDrawerVersionNameModelBuilder id(Number... ids);

  HomeDrawerVersionNameModelBuilder layout(int layoutRes);

  /**
   * Listener types are bound to HomeDrawerVersionNameModel_ and its Holder, so callbacks receive
   * the concrete model and holder.
   */
  HomeDrawerVersionNameModelBuilder onBind(
      OnModelBoundListener<HomeDrawerVersionNameModel_, HomeDrawerVersionNameModel.Holder> listener);

  HomeDrawerVersionNameModelBuilder onUnbind(
      OnModelUnboundListener<HomeDrawerVersionNameModel_, HomeDrawerVersionNameModel.Holder> listener);

  HomeDrawerVersionNameModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeDrawerVersionNameModel_, HomeDrawerVersionNameModel.Holder> listener);

  HomeDrawerVersionNameModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeDrawerVersionNameModel_, HomeDrawerVersionNameModel.Holder> listener);

  /**
   * titleRes takes an Integer, so null can be passed.
   */
  HomeDrawerVersionNameModelBuilder titleRes(Integer titleRes);

  HomeDrawerVersionNameModelBuilder versionName(String versionName);

  HomeDrawerVersionNameModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
