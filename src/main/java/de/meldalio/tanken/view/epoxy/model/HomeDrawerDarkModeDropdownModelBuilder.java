/*
 * Declares the chainable setters for the dark-mode dropdown row in the drawer. They set a title,
 * the settings type the row represents, the dark-mode value it starts from, whether it is
 * expanded, and two click callbacks. One callback carries a DarkModeSetting and the other a
 * HomeProfilesController.SettingsType. Each setter returns the builder, so a controller can
 * configure the row in one chained expression.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.DarkModeSetting;
import de.meldalio.tanken.view.callback.ListItemClickCallback;
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController;

public interface HomeDrawerDarkModeDropdownModelBuilder {
    HomeDrawerDarkModeDropdownModelBuilder onBind(OnModelBoundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener);

    HomeDrawerDarkModeDropdownModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener);

    HomeDrawerDarkModeDropdownModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener);

    HomeDrawerDarkModeDropdownModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener);

    /**
     * Boxed Integer, so the title can be left unset as null.
     */
    HomeDrawerDarkModeDropdownModelBuilder titleRes(Integer titleRes);

    HomeDrawerDarkModeDropdownModelBuilder settingsType(HomeProfilesController.SettingsType settingsType);

    /**
     * Typed on DarkModeSetting, whereas settingCallback below is typed on
     * HomeProfilesController.SettingsType, so the two report different kinds of value.
     */
    HomeDrawerDarkModeDropdownModelBuilder callback(ListItemClickCallback<DarkModeSetting> callback);

    HomeDrawerDarkModeDropdownModelBuilder startingDarkModeValue(DarkModeSetting startingDarkModeValue);

    HomeDrawerDarkModeDropdownModelBuilder isDarkModeExpanded(boolean isDarkModeExpanded);

    HomeDrawerDarkModeDropdownModelBuilder settingCallback(ListItemClickCallback<HomeProfilesController.SettingsType> settingCallback);

    /**
     * As in the other row builders, the id overloads fix the row's identity for diffing.
     */
    HomeDrawerDarkModeDropdownModelBuilder id(long id);

    HomeDrawerDarkModeDropdownModelBuilder id(Number... ids);

    HomeDrawerDarkModeDropdownModelBuilder id(long id1, long id2);

    HomeDrawerDarkModeDropdownModelBuilder id(CharSequence key);

    HomeDrawerDarkModeDropdownModelBuilder id(CharSequence key, long id);

    HomeDrawerDarkModeDropdownModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeDrawerDarkModeDropdownModelBuilder layout(int layoutRes);

    HomeDrawerDarkModeDropdownModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
