package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Chainable setup for HomeDrawerHeaderModel_. Each call returns the builder, so properties can be
 * set in one expression before adding the model.
 */
public interface HomeDrawerHeaderModelBuilder {
  /**
   * The id overloads each produce one id. Epoxy uses it to match models across builds, so it
   * should be stable and unique within a controller.
   */
  HomeDrawerHeaderModelBuilder id(long id);

  HomeDrawerHeaderModelBuilder id(long id, long id2);

  HomeDrawerHeaderModelBuilder id(CharSequence key);

  HomeDrawerHeaderModelBuilder id(CharSequence key, long id);

  HomeDrawerHeaderModelBuilder id(CharSequence key, CharSequence... otherKeys);

  HomeDrawerHeaderModelBuilder id(Number... ids);

  HomeDrawerHeaderModelBuilder layout(int layoutRes);

  /**
   * Set a listener that will be called when this model is bound to a view.
   */
  HomeDrawerHeaderModelBuilder onBind(
      OnModelBoundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener);

  /**
   * Set a listener that will be called when this model is unbound from a view.
   */
  HomeDrawerHeaderModelBuilder onUnbind(
      OnModelUnboundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener);

  /**
   * Set a listener that will be called when this model's visibility changes.
   */
  HomeDrawerHeaderModelBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener);

  /**
   * Set a listener that will respond to the visibility state of this model changing.
   */
  HomeDrawerHeaderModelBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener);

  /**
   * Override how many grid columns this model takes.
   */
  HomeDrawerHeaderModelBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

  HomeDrawerHeaderModelBuilder editing(boolean editing);

  HomeDrawerHeaderModelBuilder titleRes(Integer titleRes);

  /**
   * The callback's item type is Boolean, unlike the other list callbacks, which take setting
   * types.
   */
  HomeDrawerHeaderModelBuilder editCallback(ListItemClickCallback<Boolean> callback);
}
