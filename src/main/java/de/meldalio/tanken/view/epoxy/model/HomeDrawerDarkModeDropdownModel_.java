/*
 * Adds to the dark-mode dropdown row model everything an Epoxy controller needs: chainable
 * setters, listener hooks for bind, unbind and visibility, a reset, and value-based equality. Each
 * property setter first calls onMutation, which lets Epoxy flag a change made after the model was
 * added, and then returns this for chaining. addTo registers the model and records its state, and
 * handlePreBind and handlePostBind later compare against that record. equals and hashCode cover
 * every stored property plus whether each listener is set, so they decide when the controller sees
 * this row as changed and rebinds it.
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
import de.meldalio.tanken.service.model.DarkModeSetting;
import de.meldalio.tanken.view.callback.ListItemClickCallback;
import de.meldalio.tanken.view.epoxy.controller.HomeProfilesController;

public class HomeDrawerDarkModeDropdownModel_ extends HomeDrawerDarkModeDropdownModel implements GeneratedModel<HomeDrawerDarkModeDropdownModel.Holder>, HomeDrawerDarkModeDropdownModelBuilder {
  /**
   * The four listener fields start out null and are filled only through the matching onBind,
   * onUnbind, onVisibilityStateChanged and onVisibilityChanged setters; reset sets all four back
   * to null.
   */
  private OnModelBoundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Runs after super.addTo so the state recorded for later comparison is the state the
    // controller actually received.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final HomeDrawerDarkModeDropdownModel.Holder object, final int position) {
    // Compares the current state with what addWithDebugValidation recorded in addTo, so a setter
    // called after adding is reported with this message before the view is filled.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final HomeDrawerDarkModeDropdownModel.Holder object,
      int position) {
    // The bound listener runs after the row has been bound, and the check below it then catches a
    // listener that changed the model during that call.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  @SuppressWarnings("unchecked")
  public HomeDrawerDarkModeDropdownModel_ onBind(
      OnModelBoundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener) {
    // Calls onMutation before storing the listener, because whether a listener is set counts
    // toward equals and hashCode.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(HomeDrawerDarkModeDropdownModel.Holder object) {
    // Parent unbind runs before the listener, so the listener sees the holder after the parent has
    // finished with it.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public HomeDrawerDarkModeDropdownModel_ onUnbind(
      OnModelUnboundListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      final HomeDrawerDarkModeDropdownModel.Holder object) {
    // Here the listener runs before the parent's handling, the opposite of unbind; the same order
    // holds in onVisibilityChanged below.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  @SuppressWarnings("unchecked")
  public HomeDrawerDarkModeDropdownModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final HomeDrawerDarkModeDropdownModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  @SuppressWarnings("unchecked")
  public HomeDrawerDarkModeDropdownModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeDrawerDarkModeDropdownModel_, HomeDrawerDarkModeDropdownModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ titleRes(Integer titleRes) {
    onMutation();
    // titleRes is a boxed Integer, so null is accepted, and null is also what reset stores.
    super.setTitleRes(titleRes);
    return this;
  }

  public Integer titleRes() {
    // Read-only accessor that returns the parent's current value without calling onMutation, so
    // reading never counts as a change.
    return super.getTitleRes();
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ settingsType(
      HomeProfilesController.SettingsType settingsType) {
    onMutation();
    super.setSettingsType(settingsType);
    return this;
  }

  public HomeProfilesController.SettingsType settingsType() {
    return super.getSettingsType();
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ callback(
      ListItemClickCallback<DarkModeSetting> callback) {
    onMutation();
    super.setCallback(callback);
    return this;
  }

  public ListItemClickCallback<DarkModeSetting> callback() {
    return super.getCallback();
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ startingDarkModeValue(
      DarkModeSetting startingDarkModeValue) {
    onMutation();
    super.setStartingDarkModeValue(startingDarkModeValue);
    return this;
  }

  public DarkModeSetting startingDarkModeValue() {
    return super.getStartingDarkModeValue();
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ isDarkModeExpanded(boolean isDarkModeExpanded) {
    onMutation();
    // Unlike the other properties, this one writes the parent's field directly instead of going
    // through a setter; it is false after reset.
    this.isDarkModeExpanded = isDarkModeExpanded;
    return this;
  }

  public boolean isDarkModeExpanded() {
    return isDarkModeExpanded;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ settingCallback(
      ListItemClickCallback<HomeProfilesController.SettingsType> settingCallback) {
    onMutation();
    // settingCallback takes a SettingsType callback, unlike callback above, which takes a
    // DarkModeSetting callback; equals compares the two separately.
    super.setSettingCallback(settingCallback);
    return this;
  }

  public ListItemClickCallback<HomeProfilesController.SettingsType> settingCallback() {
    return super.getSettingCallback();
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(long id) {
    // The id overloads delegate to the parent and only narrow the return type, so chained calls
    // keep this class's setters available.
    super.id(id);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ layout(int layoutRes) {
    // A layout set here replaces the one from getDefaultLayout.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeDrawerDarkModeDropdownModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected HomeDrawerDarkModeDropdownModel.Holder createNewHolder() {
    // Holder resolves to the parent's nested HomeDrawerDarkModeDropdownModel.Holder type, which
    // the class signature also names.
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.item_list_header_dropdown_dark_mode;
  }

  @Override
  @SuppressWarnings({ "unchecked", "EqualsWhichDoesntCheckParameterClass" })
  public HomeDrawerDarkModeDropdownModel_ reset() {
    // Clears the listeners and properties here first, then lets the parent reset its own state,
    // returning this so setup can chain on a reused instance.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setTitleRes(null);
    super.setSettingsType(null);
    super.setCallback(null);
    super.setStartingDarkModeValue(null);
    isDarkModeExpanded = false;
    super.setSettingCallback(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof check is made against this exact class, so an instance of the parent model
    // alone never equals this one.
    if (!(o instanceof HomeDrawerDarkModeDropdownModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    HomeDrawerDarkModeDropdownModel_ that = (HomeDrawerDarkModeDropdownModel_) o;
    // Listeners are compared only by presence, so two different non-null bound listeners count as
    // equal, while a set listener against a null one does not.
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
    if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
      return false;
    }
    if (getSettingsType() != null ? !getSettingsType().equals(that.getSettingsType()) : that.getSettingsType() != null) {
      return false;
    }
    // The two callbacks are compared with their own equals; two distinct callback objects that do
    // not override equals make the models unequal and cause a rebind.
    if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
      return false;
    }
    if (getStartingDarkModeValue() != null ? !getStartingDarkModeValue().equals(that.getStartingDarkModeValue()) : that.getStartingDarkModeValue() != null) {
      return false;
    }
    // isDarkModeExpanded is a primitive boolean, so it is compared directly instead of with a
    // null-safe equals like the other properties.
    if (isDarkModeExpanded != that.isDarkModeExpanded) {
      return false;
    }
    if (getSettingCallback() != null ? !getSettingCallback().equals(that.getSettingCallback()) : that.getSettingCallback() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each part in as result = 31 * result + part, using the same fields as equals. For
    // example, if super.hashCode() were 0 and only the bound listener were set, result is 1 after
    // the first listener line and 31 after the second.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // A null property adds 0, matching equals, where two nulls count as equal.
    result = 31 * result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
    result = 31 * result + (getSettingsType() != null ? getSettingsType().hashCode() : 0);
    result = 31 * result + (getCallback() != null ? getCallback().hashCode() : 0);
    result = 31 * result + (getStartingDarkModeValue() != null ? getStartingDarkModeValue().hashCode() : 0);
    result = 31 * result + (isDarkModeExpanded ? 1 : 0);
    result = 31 * result + (getSettingCallback() != null ? getSettingCallback().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the properties but not the listeners, then appends the parent's own text.
    return "HomeDrawerDarkModeDropdownModel_{"
        + "titleRes=" + getTitleRes()
        + ", settingsType=" + getSettingsType()
        + ", callback=" + getCallback()
        + ", startingDarkModeValue=" + getStartingDarkModeValue()
        + ", isDarkModeExpanded=" + isDarkModeExpanded
        + ", settingCallback=" + getSettingCallback()
        + "}"
        + super.toString();
  }
}
