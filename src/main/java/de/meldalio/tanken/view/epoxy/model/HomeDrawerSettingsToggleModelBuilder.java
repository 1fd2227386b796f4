/*
 * Declares the chainable setter surface for the settings-toggle drawer row model, so an Epoxy
 * controller can set ids, layout, lifecycle listeners and the four row attributes in one
 * expression. Each method returns the builder, and HomeDrawerSettingsToggleModel_ implements every
 * one of them by returning itself.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.view.callback.ListItemClickCallback;
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController;

/**
 * A helper to generate a concrete epoxy model during the annotation processing.
 */
public interface HomeDrawerSettingsToggleModelBuilder {
  /**
   * The id overloads all identify the row for Epoxy diffing. The two-long, key-plus-long and
   * multi-key forms combine several parts into one id, so rows built from the same parts keep the
   * same identity across rebuilds.
   */
  HomeDrawerSettingsToggleModelBuilder id(long id);

  HomeDrawerSettingsToggleModelBuilder id(long id1, long id2);

  HomeDrawerSettingsToggleModelBuilder id(CharSequence key);

  HomeDrawerSettingsToggleModelBuilder id(CharSequence key, long id);

  HomeDrawerSettingsToggleModelBuilder id(CharSequence key, CharSequence... otherKeys);

  HomeDrawerSettingsToggleModelBuilder id(Number... ids);

  HomeDrawerSettingsToggleModelBuilder layout(int layoutRes);

  HomeDrawerSettingsToggleModelBuilder onBind(OnModelBoundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener);

  HomeDrawerSettingsToggleModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener);

  HomeDrawerSettingsToggleModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener);

  HomeDrawerSettingsToggleModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener);

  HomeDrawerSettingsToggleModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * The four row attributes take boxed types, so each may be left null. The implementing model
   * compares them with null-safe equals, and there a null checked differs from false.
   */
  HomeDrawerSettingsToggleModelBuilder titleRes(Integer titleRes);

  HomeDrawerSettingsToggleModelBuilder callback(ListItemClickCallback<HomeProfilesController.SettingsType> callback);

  HomeDrawerSettingsToggleModelBuilder settingsType(HomeProfilesController.SettingsType settingsType);

  HomeDrawerSettingsToggleModelBuilder checked(Boolean checked);
}
