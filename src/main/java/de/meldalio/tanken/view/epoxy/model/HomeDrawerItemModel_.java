/*
 * Wraps HomeDrawerItemModel with Epoxy's lifecycle hooks and change checks and implements the
 * drawer item builder. Every chainable property setter calls onMutation before writing to the base
 * model. addTo records the model's state so that handlePreBind and handlePostBind can detect edits
 * made after the add. Four optional listeners are forwarded on bind, unbind and visibility events.
 * equals and hashCode compare the profile, four flags and three callbacks by value but compare
 * listeners only by presence, and Epoxy's diffing relies on this to decide whether an item
 * changed.
 */
package de.meldalio.tanken.view.epoxy.model;

import android.content.Context;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.R;
import de.meldalio.tanken.service.model.Profile;
import de.meldalio.tanken.service.model.ProfileType;
import de.meldalio.tanken.view.callback.List2ItemClickCallback;
import de.meldalio.tanken.view.callback.ListDragCallback;

public class HomeDrawerItemModel_ extends HomeDrawerItemModel implements GeneratedModel<HomeDrawerItemModel.Holder>, HomeDrawerItemModelBuilder {
    /**
     * These are optional lifecycle hooks. Each stays null until its setter runs, and while it is
     * null its event reaches only the base model.
     */
    private OnModelBoundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;


    @Override
    public void addTo(EpoxyController controller) {
        // The model is added first, and only then is its state snapshotted by
        // addWithDebugValidation. The bind checks later compare against that snapshot, so the
        // order matters.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerItemModel.Holder object, final int position) {
        // Before binding, Epoxy compares the current hash with the snapshot from addTo when debug
        // validation is on, and it throws with this message if they differ.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final HomeDrawerItemModel.Holder object, int position) {
        // The bound listener runs before the final check, so a change it makes to the model is
        // caught by the validation on the next line.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public HomeDrawerItemModel_ onBind(OnModelBoundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener) {
        // onMutation comes before the assignment so that Epoxy can reject the change once the
        // model belongs to a controller. Every property setter below follows the same pattern.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(HomeDrawerItemModel.Holder object) {
        // The base unbind runs first, and only afterwards does the unbound listener receive the
        // holder.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public HomeDrawerItemModel_ onUnbind(OnModelUnboundListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerItemModel.Holder object) {
        // Unlike in unbind, the listener here is notified before the base model's handler runs.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public HomeDrawerItemModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerItemModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public HomeDrawerItemModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerItemModel_, HomeDrawerItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Each property setter passes its value straight to the matching base setter after the
     * mutation check, and returns this typed as HomeDrawerItemModel_ so chains keep this type.
     */
    @Override
    public HomeDrawerItemModel_ profile(Profile profile) {
        onMutation();
        super.setProfile(profile);
        return this;
    }

    /**
     * The no-argument overloads only read through the base getters and skip onMutation, so they
     * stay usable after the model has been added.
     */
    public Profile profile() {
        return super.getProfile();
    }

    @Override
    public HomeDrawerItemModel_ editing(boolean editing) {
        onMutation();
        super.setEditing(editing);
        return this;
    }

    public boolean editing() {
        return super.getEditing();
    }

    @Override
    public HomeDrawerItemModel_ checked(boolean checked) {
        onMutation();
        super.setChecked(checked);
        return this;
    }

    public boolean checked() {
        return super.getChecked();
    }

    @Override
    public HomeDrawerItemModel_ selected(boolean selected) {
        onMutation();
        super.setSelected(selected);
        return this;
    }

    public boolean selected() {
        return super.getSelected();
    }

    @Override
    public HomeDrawerItemModel_ lastLocationProfile(boolean lastLocationProfile) {
        onMutation();
        super.setLastLocationProfile(lastLocationProfile);
        return this;
    }

    public boolean lastLocationProfile() {
        return super.getLastLocationProfile();
    }

    @Override
    public HomeDrawerItemModel_ callback(List2ItemClickCallback<Context, Profile> callback) {
        onMutation();
        super.setCallback(callback);
        return this;
    }

    public List2ItemClickCallback<Context, Profile> callback() {
        return super.getCallback();
    }

    @Override
    public HomeDrawerItemModel_ deleteCallback(List2ItemClickCallback<ProfileType, Long> deleteCallback) {
        onMutation();
        super.setDeleteCallback(deleteCallback);
        return this;
    }

    public List2ItemClickCallback<ProfileType, Long> deleteCallback() {
        return super.getDeleteCallback();
    }

    @Override
    public HomeDrawerItemModel_ reorderHelper(ListDragCallback<Profile> reorderHelper) {
        onMutation();
        super.setReorderHelper(reorderHelper);
        return this;
    }

    public ListDragCallback<Profile> reorderHelper() {
        return super.getReorderHelper();
    }

    /**
     * The id, layout and span overloads call no onMutation here. They delegate to the base model
     * and only narrow the return type for chaining.
     */
    @Override
    public HomeDrawerItemModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    /**
     * show(), show(boolean) and hide() toggle the base model's shown state, and they are chainable
     * in the same way.
     */
    @Override
    public HomeDrawerItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public HomeDrawerItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerItemModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected HomeDrawerItemModel.Holder createNewHolder() {
        // A new, empty Holder is returned each time Epoxy needs a holder for this model's view.
        return new HomeDrawerItemModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // This resource is used unless layout() sets another one.
        return R.layout.item_drawer_list;
    }

    @Override
    public HomeDrawerItemModel_ reset() {
        // The listeners are cleared first. Then every property returns to null or false through
        // the base setters directly, bypassing the onMutation checks of the chainable setters.
        // Finally the base model resets its own state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setProfile(null);
        super.setEditing(false);
        super.setChecked(false);
        super.setSelected(false);
        super.setLastLocationProfile(false);
        super.setCallback(null);
        super.setDeleteCallback(null);
        super.setReorderHelper(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // This is an identity short-cut. The instanceof test below also rejects null.
        if (o == this) {
            return true;
        }
        if (!(o instanceof HomeDrawerItemModel_)) {
            return false;
        }
        // The base model's state, such as the id, is compared first, so items that differ there
        // are unequal before any field of this class is read.
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerItemModel_ that = (HomeDrawerItemModel_) o;
        // Listeners count only as present or absent. Two models holding different non-null bound
        // listeners are still equal, so swapping a listener alone never marks the item as changed.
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
        // Reference fields use equals, and null matches only null. Profile and the three callbacks
        // therefore decide equality through their own equals.
        if (getProfile() != null ? !getProfile().equals(that.getProfile()) : that.getProfile() != null) {
            return false;
        }
        // The four flags are compared directly, so flipping any one of them makes the models
        // unequal.
        if (getEditing() != that.getEditing()) {
            return false;
        }
        if (getChecked() != that.getChecked()) {
            return false;
        }
        if (getSelected() != that.getSelected()) {
            return false;
        }
        if (getLastLocationProfile() != that.getLastLocationProfile()) {
            return false;
        }
        if (getCallback() != null ? !getCallback().equals(that.getCallback()) : that.getCallback() != null) {
            return false;
        }
        if (getDeleteCallback() != null ? !getDeleteCallback().equals(that.getDeleteCallback()) : that.getDeleteCallback() != null) {
            return false;
        }
        if (getReorderHelper() != null ? !getReorderHelper().equals(that.getReorderHelper()) : that.getReorderHelper() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // hashCode follows the same fields and rules as equals, so equal models hash alike, and
        // each step multiplies by 31 in wrapping int arithmetic. For example, with all else fixed,
        // turning checked from false to true adds a 1 that the five later steps each multiply by
        // 31. That shifts the result by 31^5 = 28,629,151.
        int _result = super.hashCode();
        // Each listener adds 1 or 0 for presence only, in line with equals.
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        // A null reference adds 0, the same as a false flag does.
        _result = 31 * _result + (getProfile() != null ? getProfile().hashCode() : 0);
        _result = 31 * _result + (getEditing() ? 1 : 0);
        _result = 31 * _result + (getChecked() ? 1 : 0);
        _result = 31 * _result + (getSelected() ? 1 : 0);
        _result = 31 * _result + (getLastLocationProfile() ? 1 : 0);
        _result = 31 * _result + (getCallback() != null ? getCallback().hashCode() : 0);
        _result = 31 * _result + (getDeleteCallback() != null ? getDeleteCallback().hashCode() : 0);
        _result = 31 * _result + (getReorderHelper() != null ? getReorderHelper().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // Listeners are left out of the text, and the base model's toString is appended after the
        // closing brace.
        return "HomeDrawerItemModel_{" +
                "profile=" + getProfile() +
                ", editing=" + getEditing() +
                ", checked=" + getChecked() +
                ", selected=" + getSelected() +
                ", lastLocationProfile=" + getLastLocationProfile() +
                ", callback=" + getCallback() +
                ", deleteCallback=" + getDeleteCallback() +
                ", reorderHelper=" + getReorderHelper() +
                "}" + super.toString();
    }
}
