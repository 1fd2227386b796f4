/*
 * Attaches a full-size loading overlay to a fragment's view and forwards loading, empty and error
 * states to it. The overlay is added in onViewCreated only when the root view is a ViewGroup whose
 * single child is a RelativeLayout; otherwise an error is logged, the overlay stays null and the
 * state setters do nothing.
 */
package de.meldalio.fuelcompanion.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import de.meldalio.fuelcompanion.tools.Loading;
import de.meldalio.fuelcompanion.views.LoadingView;

/**
 * AbstractLoadingFragment
 *
 */
public abstract class AbstractLoadingFragment extends AbstractRestartFragment implements Loading {

    private LoadingView loadView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Subclasses can return false from supportLoadingView to skip the overlay, which lands in
        // the same error log as a root that is not a ViewGroup.
        if(view instanceof ViewGroup && supportLoadingView()) {
            ViewGroup rootView = (ViewGroup) view;
            if(rootView.getChildCount() == 1 && rootView.getChildAt(0) instanceof RelativeLayout) {
                RelativeLayout parent = (RelativeLayout) rootView.getChildAt(0);
                // LOADING VIEW
                loadView = new LoadingView(parent.getContext());
                // Matching the parent in both directions makes the overlay cover the whole
                // RelativeLayout, and being added last it draws above the earlier children.
                RelativeLayout.LayoutParams parent_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parent.addView(loadView, parent_params);
            } else {
                DebugingUtils.e(this, "Not a relative layout no loader will be attached.");
            }
        } else {
            DebugingUtils.e(this, "Fragment has wrong parent, no loader will be attached.");
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null if no overlay was attached or if onViewCreated has not run yet.
     */
    protected LoadingView getLoadingView() {
        return loadView;
    }

    public void overrideVisibility(boolean visible) {
        if (loadView != null) {
            loadView.overrideVisibility(visible);
        }
    }

    public void setEmptyMessage() {
        if (loadView != null) {
            loadView.setEmptyMessage();
        }
    }

    @Override
    public void setError(View.OnClickListener clickListener) {
        if (loadView != null) {
            loadView.setError(clickListener);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loadView != null) {
            loadView.setLoading(loading);
        }
    }

    protected boolean supportLoadingView() {
        return true;
    }

}
