/*
 * Adds Epoxy bookkeeping to HomeDrawerSettingsToggleModel. Chainable setters store the title
 * resource, click callback, settings type and checked flag in the parent, and optional bind,
 * unbind and visibility listeners in fields here. When a controller adds the model, it records the
 * model's state for debug validation, and handlePreBind and handlePostBind then check that this
 * state is unchanged around binding. equals and hashCode cover the four attributes but only
 * whether each listener is set, and Epoxy's diffing uses them to decide whether the row must
 * rebind. reset clears everything so the instance can be rebuilt.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.R;
import de.meldalio.tanken.view.callback.ListItemClickCallback;
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController;

/**
 * Generated model for models that extend from {@link HomeDrawerSettingsToggleModel}
 */

public class HomeDrawerSettingsToggleModel_ extends HomeDrawerSettingsToggleModel implements GeneratedModel<HomeDrawerSettingsToggleModel.Holder>, HomeDrawerSettingsToggleModelBuilder {
  /**
   * Optional listeners fired around this model's lifecycle; null means none is registered. Each
   * setter calls onMutation first, so listeners must be set before the model is added to a
   * controller.
   */
  private OnModelBoundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The parent's add must run before addWithDebugValidation, which records the model's hash at
    // the moment of adding for the later comparisons in handlePreBind and handlePostBind.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerSettingsToggleModel.Holder object,
      final int position) {
    // Runs before the holder is bound and fails with this message if any value covered by hashCode
    // changed after addTo, for example checked set to true after the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final HomeDrawerSettingsToggleModel.Holder object, int position) {
    // The bound listener runs before the second check, so a listener that alters titleRes,
    // callback, settingsType or checked also trips the "during the bind call" validation.
    if(onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public HomeDrawerSettingsToggleModel_ onBind(
      OnModelBoundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener) {
    // onMutation lets Epoxy reject the change when the model is already added to a controller,
    // which keeps the recorded hash valid. The same guard precedes every attribute setter below.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(HomeDrawerSettingsToggleModel.Holder object) {
    // The parent unbinds the holder first, so the listener receives a holder that is already
    // unbound.
    super.unbind(object);
    if(onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public HomeDrawerSettingsToggleModel_ onUnbind(
      OnModelUnboundListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final HomeDrawerSettingsToggleModel.Holder object) {
    // The listener is told before the parent handles the visibility change; onVisibilityChanged
    // below keeps the same order.
    if(onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeDrawerSettingsToggleModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth,final HomeDrawerSettingsToggleModel.Holder object) {
    if(onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public HomeDrawerSettingsToggleModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeDrawerSettingsToggleModel_, HomeDrawerSettingsToggleModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ titleRes(Integer titleRes) {
    // Stores the value through the parent's setter so the parent's bind logic reads the same
    // value, and returns the concrete type so chains stay typed.
    onMutation();
    super.setTitleRes(titleRes);
    return this; 
  }

  /**
   * The no-argument forms read the current value back from the parent without touching mutation
   * checks.
   */
  public Integer titleRes() {
    return super.getTitleRes();
  }

  @Override
  public HomeDrawerSettingsToggleModel_ callback(
      ListItemClickCallback<HomeProfilesController.SettingsType> callback) {
    onMutation();
    super.setCallback(callback);
    return this; 
  }

  public ListItemClickCallback<HomeProfilesController.SettingsType> callback() {
    return super.getCallback();
  }

  @Override
  public HomeDrawerSettingsToggleModel_ settingsType(HomeProfilesController.SettingsType settingsType) {
    onMutation();
    super.setSettingsType(settingsType);
    return this; 
  }

  public HomeProfilesController.SettingsType settingsType() {
    return super.getSettingsType();
  }

  @Override
  public HomeDrawerSettingsToggleModel_ checked(Boolean checked) {
    onMutation();
    super.setChecked(checked);
    return this; 
  }

  public Boolean checked() {
    return super.getChecked();
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }


  @Override
  public HomeDrawerSettingsToggleModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected HomeDrawerSettingsToggleModel.Holder createNewHolder() {
    // Epoxy calls this to get a fresh Holder for each new view it inflates.
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used whenever no layout(int) was given, so every toggle row shares this layout by default.
    return R.layout.list_item_home_drawer_settings_toggle_item;
  }

  @Override
  public HomeDrawerSettingsToggleModel_ reset() {
    // Listeners and all four attributes go back to null before the parent reset, leaving the model
    // as if newly made; afterwards checked() returns null, not false.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setTitleRes(null);
    super.setCallback(null);
    super.setSettingsType(null);
    super.setChecked(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HomeDrawerSettingsToggleModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    HomeDrawerSettingsToggleModel_ that = (HomeDrawerSettingsToggleModel_) o;
    // Listeners are compared only by whether each is set. Two models whose bound listeners are
    // different non-null lambdas are still equal, so a rebuilt lambda alone does not cause a
    // rebind.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    // Attributes use null-safe equals: titleRes null against null matches, but checked null
    // against false does not, so such a row counts as changed.
    if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
      return false;
    }
    // Unless the callback's own class defines equals, this falls back to identity, so a new
    // callback instance on each build makes the models unequal.
    if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
      return false;
    }
    if (getSettingsType() != null ? !getSettingsType().equals(that.getSettingsType()) : that.getSettingsType() != null) {
      return false;
    }
    if (getChecked() != null ? !getChecked().equals(that.getChecked()) : that.getChecked() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals term by term with the 31 multiplier. For example, a set bound listener adds 1
    // at its step whatever the instance, and each null attribute adds 0, so equal models always
    // hash alike.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
    result = 31 * result + (getCallback() != null ? getCallback().hashCode() : 0);
    result = 31 * result + (getSettingsType() != null ? getSettingsType().hashCode() : 0);
    result = 31 * result + (getChecked() != null ? getChecked().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists only the four attributes, leaving out the listeners, then appends the parent's own
    // description.
    return "HomeDrawerSettingsToggleModel_{" +
        "titleRes=" + getTitleRes() +
        ", callback=" + getCallback() +
        ", settingsType=" + getSettingsType() +
        ", checked=" + getChecked() +
        "}" + super.toString();
  }
}
