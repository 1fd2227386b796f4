/*
 * Declares the chainable setup calls for the sort-choice row model. DetailsSortModel_ implements
 * each one by returning itself, so the listeners, the change callback, the current ProfileSort and
 * Epoxy's id, layout and span options can be set in one expression before adding.
 */
package de.meldalio.tanken.view.epoxy.model;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import de.meldalio.tanken.service.model.ProfileSort;
import de.meldalio.tanken.view.callback.SortChangedCallback;

public interface DetailsSortModelBuilder {
    DetailsSortModelBuilder onBind(OnModelBoundListener<DetailsSortModel_, DetailsSortModel.Holder> listener);

    DetailsSortModelBuilder onUnbind(OnModelUnboundListener<DetailsSortModel_, DetailsSortModel.Holder> listener);

    DetailsSortModelBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<DetailsSortModel_, DetailsSortModel.Holder> listener);

    DetailsSortModelBuilder onVisibilityChanged(OnModelVisibilityChangedListener<DetailsSortModel_, DetailsSortModel.Holder> listener);

    DetailsSortModelBuilder callback(SortChangedCallback callback);

    /**
     * The implementing model compares the sort by equals, so passing a different sort marks the
     * row as changed and leads Epoxy to rebind it.
     */
    DetailsSortModelBuilder sortBy(ProfileSort sortBy);

    DetailsSortModelBuilder id(long id);

    DetailsSortModelBuilder id(Number... ids);

    DetailsSortModelBuilder id(long id1, long id2);

    DetailsSortModelBuilder id(CharSequence key);

    DetailsSortModelBuilder id(CharSequence key, long id);

    DetailsSortModelBuilder id(CharSequence key, CharSequence... otherKeys);

    DetailsSortModelBuilder layout(int layoutRes);

    DetailsSortModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);
}
