/*
 * Extends HomeDrawerSettingsModel with chainable setters for the drawer settings row, so a
 * controller can build, compare and bind it through Epoxy. Each property setter calls onMutation
 * before writing to the parent. The bind hooks check that the model's state has not changed since
 * addTo ran, so properties must be set before the model is added. Four optional listeners are kept
 * here and called around bind, unbind and visibility events. equals and hashCode cover every
 * property plus whether each listener is set, and together they decide when Epoxy treats the row
 * as changed.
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
 * Implements the builder interface returned by every fluent setter, and GeneratedModel, whose
 * pre-bind and post-bind hooks Epoxy calls around binding.
 */
public class HomeDrawerSettingsModel_ extends HomeDrawerSettingsModel
    implements GeneratedModel<HomeDrawerSettingsModel.Holder>, HomeDrawerSettingsModelBuilder {
  /**
   * Each listener field starts null, is set only through its matching chainable method and is
   * cleared by reset; equals and hashCode look only at whether it is set, not at which instance it
   * is.
   */
  private OnModelBoundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public HomeDrawerSettingsModel_() {
    super();
  }

  @Override
  public void addTo(EpoxyController controller) {
    // Runs the parent's add first and then the debug-validation add, the step that the state
    // checks in handlePreBind and handlePostBind are paired with.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  /**
   * If you override this method, be sure to call {@code super.handlePreBind(holder, object, position)} at the end of your method.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerSettingsModel.Holder object,
      final int position) {
    // Runs before the view is bound, so any setter called after addTo makes this check report the
    // first message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * If you override this method, be sure to call {@code super.handlePostBind(object, position)} at the end of your method.
   */
  @Override
  public void handlePostBind(final HomeDrawerSettingsModel.Holder object, int position) {
    // The bound listener runs before the second state check, so a listener that changes a property
    // here is reported as a change during the bind call.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public HomeDrawerSettingsModel_ onBind(
      OnModelBoundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener) {
    // onMutation comes before the assignment so Epoxy can flag a listener set on a model already
    // added to a controller; every property setter below keeps the same order.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(HomeDrawerSettingsModel.Holder object) {
    // The parent unbinds the holder first, so the unbound listener runs after the model's own
    // unbind logic.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public HomeDrawerSettingsModel_ onUnbind(
      OnModelUnboundListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final HomeDrawerSettingsModel.Holder object) {
    // The listener hears about the new visibility state before the parent handles it;
    // onVisibilityChanged below uses the same order.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeDrawerSettingsModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final HomeDrawerSettingsModel.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public HomeDrawerSettingsModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeDrawerSettingsModel_, HomeDrawerSettingsModel.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ titleRes(Integer titleRes) {
    // titleRes is an Integer, so null is accepted, and null is also what reset restores.
    onMutation();
    super.setTitleRes(titleRes);
    return this;
  }

  /**
   * Plain read without onMutation, so calling it never affects the change checks.
   */
  public Integer titleRes() {
    return super.getTitleRes();
  }

  @Override
  public HomeDrawerSettingsModel_ title(String title) {
    onMutation();
    super.setTitle(title);
    return this;
  }

  public String title() {
    return super.getTitle();
  }

  @Override
  public HomeDrawerSettingsModel_ callback(
      ListItemClickCallback<HomeProfilesController.SettingsType> callback) {
    onMutation();
    super.setCallback(callback);
    return this;
  }

  /**
   * equals compares the callback with its own equals, so unless the callback class overrides
   * equals, a new callback instance on each build makes the model unequal to the previous one.
   */
  public ListItemClickCallback<HomeProfilesController.SettingsType> callback() {
    return super.getCallback();
  }

  @Override
  public HomeDrawerSettingsModel_ settingsType(HomeProfilesController.SettingsType settingsType) {
    onMutation();
    super.setSettingsType(settingsType);
    return this;
  }

  public HomeProfilesController.SettingsType settingsType() {
    return super.getSettingsType();
  }

  @Override
  public HomeDrawerSettingsModel_ highlighted(boolean highlighted) {
    // The boolean flags start as false and return to false after reset.
    onMutation();
    super.setHighlighted(highlighted);
    return this;
  }

  public boolean highlighted() {
    return super.getHighlighted();
  }

  @Override
  public HomeDrawerSettingsModel_ newFeature(boolean newFeature) {
    onMutation();
    super.setNewFeature(newFeature);
    return this;
  }

  public boolean newFeature() {
    return super.getNewFeature();
  }

  @Override
  public HomeDrawerSettingsModel_ telvadorUserLoggedIn(boolean telvadorUserLoggedIn) {
    onMutation();
    super.setTelvadorUserLoggedIn(telvadorUserLoggedIn);
    return this;
  }

  public boolean telvadorUserLoggedIn() {
    return super.getTelvadorUserLoggedIn();
  }

  @Override
  public HomeDrawerSettingsModel_ id(long id) {
    // The id, layout, span size and show/hide overloads forward to EpoxyModel and only narrow the
    // return type so chaining keeps this class; they make no onMutation call here themselves.
    super.id(id);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeDrawerSettingsModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected HomeDrawerSettingsModel.Holder createNewHolder() {
    // Epoxy asks for a fresh holder for each view it creates; the holder type is the parent's
    // nested Holder.
    return new HomeDrawerSettingsModel.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Layout used whenever layout(int) has not been called on this model.
    return R.layout.list_item_home_drawer_settings_item;
  }

  @Override
  public HomeDrawerSettingsModel_ reset() {
    // Clears the listeners and this model's properties back to null or false before the parent
    // resets its own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setTitleRes(null);
    super.setTitle(null);
    super.setCallback(null);
    super.setSettingsType(null);
    super.setHighlighted(false);
    super.setNewFeature(false);
    super.setTelvadorUserLoggedIn(false);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof HomeDrawerSettingsModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    HomeDrawerSettingsModel_ that = (HomeDrawerSettingsModel_) o;
    // Listeners only count as set or unset, so two models holding different listener instances
    // still compare equal, and replacing a lambda alone does not make Epoxy rebind the row.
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
    // Object properties use a null-safe equals in which two nulls match.
    if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
      return false;
    }
    if (getSettingsType() != null ? !getSettingsType().equals(that.getSettingsType()) : that.getSettingsType() != null) {
      return false;
    }
    // Primitive booleans are compared directly.
    if (getHighlighted() != that.getHighlighted()) {
      return false;
    }
    if (getNewFeature() != that.getNewFeature()) {
      return false;
    }
    if (getTelvadorUserLoggedIn() != that.getTelvadorUserLoggedIn()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the parent's hash and folds in the fields that equals checks, in the same order,
    // with multiplier 31; a listener or true flag adds 1, otherwise 0. For example, a running
    // result of 5 becomes 31*5+1 = 156 when highlighted is true and 155 when it is false.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getCallback() != null ? getCallback().hashCode() : 0);
    result = 31 * result + (getSettingsType() != null ? getSettingsType().hashCode() : 0);
    result = 31 * result + (getHighlighted() ? 1 : 0);
    result = 31 * result + (getNewFeature() ? 1 : 0);
    result = 31 * result + (getTelvadorUserLoggedIn() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the seven properties and then appends the parent's string; the listener fields are
    // left out.
    return "HomeDrawerSettingsModel_{"
        + "titleRes=" + getTitleRes()
        + ", title=" + getTitle()
        + ", callback=" + getCallback()
        + ", settingsType=" + getSettingsType()
        + ", highlighted=" + getHighlighted()
        + ", newFeature=" + getNewFeature()
        + ", telvadorUserLoggedIn=" + getTelvadorUserLoggedIn()
        + "}"
        + super.toString();
  }
}
