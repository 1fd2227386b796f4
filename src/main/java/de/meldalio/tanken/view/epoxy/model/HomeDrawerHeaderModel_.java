/*
 * Backs the drawer's section header row in an Epoxy list, carrying a title resource, an editing
 * flag and a Boolean click callback alongside optional bind, unbind and visibility listeners.
 * Fluent setters call onMutation and then store values through the parent's setters. addTo records
 * the state, and the bind hooks compare the current hashCode with it to detect changes made after
 * the model joined a controller. equals and hashCode therefore define what counts as a change;
 * here the edit callback takes part through its own equals rather than by presence. reset clears
 * everything for reuse.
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

/**
 * Generated model for HomeDrawerHeaderModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class HomeDrawerHeaderModel_ extends HomeDrawerHeaderModel implements GeneratedModel<HomeDrawerHeaderModel.Holder>, HomeDrawerHeaderModelBuilder {
    /**
     * Optional bound listener; null skips the callback, and only its presence affects equality.
     */
    private OnModelBoundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    private OnModelUnboundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    private OnModelVisibilityStateChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    private OnModelVisibilityChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Stores the baseline that validateStateHasNotChangedSinceAdded later checks against;
        // without it the bind-time checks have nothing to compare.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerHeaderModel.Holder object, final int position) {
        // First check, before binding: a setter called after addTo changes hashCode and fails here
        // with this message.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final HomeDrawerHeaderModel.Holder object, int position) {
        // The listener runs before the second check, so any change it makes to the model during
        // the bind is detected.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public HomeDrawerHeaderModel_ onBind(OnModelBoundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener) {
        // Listener setters go through onMutation like the data setters, because listener presence
        // is part of equals.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(HomeDrawerHeaderModel.Holder object) {
        // The listener is told after the parent's unbind has run on the holder.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public HomeDrawerHeaderModel_ onUnbind(OnModelUnboundListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerHeaderModel.Holder object) {
        // Listener first, then the parent: the reverse of the unbind order.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public HomeDrawerHeaderModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerHeaderModel.Holder object) {
        // Percentages and pixel sizes are forwarded unchanged to the listener before the parent
        // sees them.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public HomeDrawerHeaderModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerHeaderModel_, HomeDrawerHeaderModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ titleRes(Integer titleRes) {
        onMutation();
        super.setTitleRes(titleRes);
        return this;
    }

    public Integer titleRes() {
        return super.getTitleRes();
    }

    @Override
    public HomeDrawerHeaderModel_ editing(boolean editing) {
        onMutation();
        // Editing is a primitive flag, so reset can only return it to false, not to an unset
        // state.
        super.setEditing(editing);
        return this;
    }

    public boolean editing() {
        return super.getEditing();
    }

    @Override
    public HomeDrawerHeaderModel_ editCallback(ListItemClickCallback<Boolean> editCallback) {
        onMutation();
        super.setEditCallback(editCallback);
        return this;
    }

    public ListItemClickCallback<Boolean> editCallback() {
        return super.getEditCallback();
    }

    @Override
    public HomeDrawerHeaderModel_ id(long id) {
        // The id, layout, span and visibility overloads delegate to the base model and return this
        // as the concrete class, so chains keep access to titleRes and the other setters.
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ show() {
        super.show();
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerHeaderModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected HomeDrawerHeaderModel.Holder createNewHolder() {
        // Called when Epoxy needs a holder for a newly created view.
        return new HomeDrawerHeaderModel.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no non-zero layout was set through layout(int).
        return R.layout.item_list_header;
    }

    @Override
    public HomeDrawerHeaderModel_ reset() {
        // Clears the listeners, then the fields through the parent setters without onMutation,
        // then the base state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setTitleRes(null);
        super.setEditing(false);
        super.setEditCallback(null);
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HomeDrawerHeaderModel_)) {
            return false;
        }
        // Models of other classes fail instanceof even if they share the parent; super.equals then
        // covers the base model's state.
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerHeaderModel_ that = (HomeDrawerHeaderModel_) o;
        // Listeners compare by presence only, unlike the edit callback further down.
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
        // Null-safe: null equals only null.
        if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
            return false;
        }
        if (getEditing() != that.getEditing()) {
            return false;
        }
        // Same null-safe pattern as the title; with both callbacks null the models stay equal.
        if (getEditCallback() != null ? !getEditCallback().equals(that.getEditCallback()) : that.getEditCallback() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields in the same order as equals. Example: with h from super and
        // everything else null or false, the result is h*31^7. Setting editing to true adds 31,
        // because its 1 is multiplied by 31 once more in the last step.
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
        _result = 31 * _result + (getEditing() ? 1 : 0);
        _result = 31 * _result + (getEditCallback() != null ? getEditCallback().hashCode() : 0);
        return _result;
    }

    @Override
    public String toString() {
        // The four listeners are not printed, and the parent's description is appended after the
        // braces.
        return "HomeDrawerHeaderModel_{" +
                "titleRes=" + getTitleRes() +
                ", editing=" + getEditing() +
                ", editCallback=" + getEditCallback() +
                "}" + super.toString();
    }
}
