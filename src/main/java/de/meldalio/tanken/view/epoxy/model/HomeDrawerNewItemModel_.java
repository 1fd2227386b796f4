/*
 * Lets an Epoxy controller set up, bind and diff the drawer row that offers a new entry of a
 * ProfileType, through chained setters that return the same instance. A controller supplies
 * profileType, titleRes and a ProfileType-typed click callback, plus optional lifecycle listeners,
 * and must do so before adding the model. After adding, the stored hash code is checked again
 * before and after bind. equals and hashCode compare profileType and titleRes by value, but
 * compare the listeners and the callback only by whether they are set.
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
import de.meldalio.tanken.service.model.ProfileType;
import de.meldalio.tanken.view.callback.ListItemClickCallback;

/**
 * Generated model for HomeDrawerNewItemModel, written in the shape of the checked-in Epoxy 3.x models.
 */
public class HomeDrawerNewItemModel_ extends HomeDrawerNewItemModel implements GeneratedModel<HomeDrawerNewItemModel.Holder>, HomeDrawerNewItemModelBuilder {
    /**
     * Optional after-bind callback; only its presence takes part in equals and hashCode.
     */
    private OnModelBoundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> onModelBoundListener_epoxyGeneratedModel;

    /**
     * Optional callback run once the superclass unbind has returned.
     */
    private OnModelUnboundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> onModelUnboundListener_epoxyGeneratedModel;

    /**
     * Optional listener that sees each visibility state before the superclass does.
     */
    private OnModelVisibilityStateChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

    /**
     * Optional listener that gets the visible fractions and sizes before the superclass.
     */
    private OnModelVisibilityChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * The superclass performs the add; addWithDebugValidation then lets Epoxy keep the state that
     * the later bind checks compare against.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * Compares the current hash code with the one stored at add time, before the holder is filled.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final HomeDrawerNewItemModel.Holder object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The listener runs before the second check, so any change it makes to the model is reported
     * with the during-bind message and position.
     */
    @Override
    public void handlePostBind(final HomeDrawerNewItemModel.Holder object, int position) {
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * The guard runs before the assignment; null clears the bind listener.
     */
    @Override
    public HomeDrawerNewItemModel_ onBind(OnModelBoundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Listener notification follows the superclass unbind, never precedes it.
     */
    @Override
    public void unbind(HomeDrawerNewItemModel.Holder object) {
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    /**
     * Guarded like onBind; null clears the unbind listener.
     */
    @Override
    public HomeDrawerNewItemModel_ onUnbind(OnModelUnboundListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Listener first, then the model's own handling of the state value.
     */
    @Override
    public void onVisibilityStateChanged(int visibilityState, final HomeDrawerNewItemModel.Holder object) {
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    /**
     * Guarded setter for the state listener.
     */
    @Override
    public HomeDrawerNewItemModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * The listener gets the raw values first, then the superclass.
     */
    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final HomeDrawerNewItemModel.Holder object) {
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    /**
     * Guarded setter for the measurement listener.
     */
    @Override
    public HomeDrawerNewItemModel_ onVisibilityChanged(OnModelVisibilityChangedListener<HomeDrawerNewItemModel_, HomeDrawerNewItemModel.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    /**
     * Sets the profile type after the mutation guard. equals compares it by value, so only a
     * different, non-equal type makes the model count as changed.
     */
    @Override
    public HomeDrawerNewItemModel_ profileType(ProfileType profileType) {
        onMutation();
        super.setProfileType(profileType);
        return this;
    }

    public ProfileType profileType() {
        return super.getProfileType();
    }

    /**
     * Title resource, with null stored as is; it is compared by Integer.equals.
     */
    @Override
    public HomeDrawerNewItemModel_ titleRes(Integer titleRes) {
        onMutation();
        super.setTitleRes(titleRes);
        return this;
    }

    public Integer titleRes() {
        return super.getTitleRes();
    }

    /**
     * Stores the click callback. Because equals only checks whether it is set, replacing it with
     * another non-null callback leaves the model equal to its previous build, and Epoxy may keep
     * the holder bound with the old one.
     */
    @Override
    public HomeDrawerNewItemModel_ callback(ListItemClickCallback<ProfileType> callback) {
        onMutation();
        super.setCallback(callback);
        return this;
    }

    /**
     * Returns the callback currently stored in the superclass.
     */
    public ListItemClickCallback<ProfileType> callback() {
        return super.getCallback();
    }

    /**
     * This and the following id, layout, span and show overrides just delegate and return this
     * class, keeping profileType, titleRes and callback reachable in a chain.
     */
    @Override
    public HomeDrawerNewItemModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ show() {
        super.show();
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeDrawerNewItemModel_ hide() {
        super.hide();
        return this;
    }

    /**
     * Creates the holder type nested in the superclass whenever Epoxy needs a new one.
     */
    @Override
    protected HomeDrawerNewItemModel.Holder createNewHolder() {
        return new HomeDrawerNewItemModel.Holder();
    }

    /**
     * Default layout, used when no layout() call overrides it.
     */
    @Override
    protected int getDefaultLayout() {
        return R.layout.item_drawer_list_new;
    }

    /**
     * Nulls the four listeners and the three row fields through the super setters, which skip the
     * mutation guard, and then runs the superclass reset.
     */
    @Override
    public HomeDrawerNewItemModel_ reset() {
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        super.setProfileType(null);
        super.setTitleRes(null);
        super.setCallback(null);
        super.reset();
        return this;
    }

    /**
     * Value comparison for the diff: superclass state, listener presence, profileType and titleRes
     * by equals, and callback presence only.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HomeDrawerNewItemModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HomeDrawerNewItemModel_ that = (HomeDrawerNewItemModel_) o;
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
        if (getProfileType() != null ? !getProfileType().equals(that.getProfileType()) : that.getProfileType() != null) {
            return false;
        }
        if (getTitleRes() != null ? !getTitleRes().equals(that.getTitleRes()) : that.getTitleRes() != null) {
            return false;
        }
        if ((getCallback() == null) != (that.getCallback() == null)) {
            return false;
        }
        return true;
    }

    /**
     * One term per field, in the same order as equals. Example: with superclass hash 0, only the
     * bind listener set and all row fields null, the seven steps give 1, 31, 961, 29791, 923521,
     * 28629151 and then 887503681. One more multiply by 31 would pass the int maximum and wrap.
     */
    @Override
    public int hashCode() {
        int _result = super.hashCode();
        _result = 31 * _result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        _result = 31 * _result + (getProfileType() != null ? getProfileType().hashCode() : 0);
        _result = 31 * _result + (getTitleRes() != null ? getTitleRes().hashCode() : 0);
        _result = 31 * _result + (getCallback() != null ? 1 : 0);
        return _result;
    }

    /**
     * The callback is printed through its own toString, followed by the superclass text.
     */
    @Override
    public String toString() {
        return "HomeDrawerNewItemModel_{" +
                "profileType=" + getProfileType() +
                ", titleRes=" + getTitleRes() +
                ", callback=" + getCallback() +
                "}" + super.toString();
    }
}
