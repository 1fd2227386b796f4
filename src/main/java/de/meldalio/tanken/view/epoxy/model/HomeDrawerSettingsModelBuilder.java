/*
 * Declares the chained setup calls for the drawer settings row. Every setter returns this builder
 * type, so calls can be chained in any order, and the listener setters are typed on
 * HomeDrawerSettingsModel_ and its Holder so that callbacks receive that concrete model.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.view.callback.ListItemClickCallback;
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController;

public interface HomeDrawerSettingsModelBuilder {
    HomeDrawerSettingsModelBuilder onBind(OnModelBoundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener);

    HomeDrawerSettingsModelBuilder onUnbind(OnModelUnboundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener);

    HomeDrawerSettingsModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener);

    HomeDrawerSettingsModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener);

    /**
     * The title can be supplied as a string resource here or as a String through title.
     */
    HomeDrawerSettingsModelBuilder titleRes(Integer titleRes);

    HomeDrawerSettingsModelBuilder title(String title);

    /**
     * The click callback is typed on HomeProfilesController.SettingsType, the same type that
     * settingsType takes.
     */
    HomeDrawerSettingsModelBuilder callback(ListItemClickCallback<HomeProfilesController.SettingsType> callback);

    HomeDrawerSettingsModelBuilder settingsType(HomeProfilesController.SettingsType settingsType);

    /**
     * The three boolean flags are primitives, so they cannot be left null the way titleRes can.
     */
    HomeDrawerSettingsModelBuilder highlighted(boolean highlighted);

    HomeDrawerSettingsModelBuilder newFeature(boolean newFeature);

    HomeDrawerSettingsModelBuilder telvadorUserLoggedIn(boolean telvadorUserLoggedIn);

    /**
     * The six id overloads give the same choices of key as the other row models.
     */
    HomeDrawerSettingsModelBuilder id(long id);

    HomeDrawerSettingsModelBuilder id(Number... ids);

    HomeDrawerSettingsModelBuilder id(long id1, long id2);

    HomeDrawerSettingsModelBuilder id(CharSequence key);

    HomeDrawerSettingsModelBuilder id(CharSequence key, long id);

    HomeDrawerSettingsModelBuilder id(CharSequence key, CharSequence... otherKeys);

    HomeDrawerSettingsModelBuilder layout(int layoutRes);

    HomeDrawerSettingsModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
