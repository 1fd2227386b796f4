/*
 * Ad view whose placement ID comes either from XML layout attributes or from a constructor
 * argument. All four constructors check that ID with FeedAd.validatePlacementId and throw
 * IllegalArgumentException when it fails, so no view is built without a valid ID. getPlacementId
 * then returns it.
 */
package com.zalnenor.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zalnenor.android.core.view.BaseAdView;

/**
 * View that renders an ad.
 */
public final class FeedAdView extends BaseAdView {

    /**
     * Assigned only during construction and never null afterwards, since validation rejects null.
     */
    private String placementId;

    public FeedAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyAttributes(context, attrs, 0, 0);
    }

    public FeedAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    public FeedAdView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Code-only path with no XML attributes, so no shutter drawable or loading indicator setting
     * is applied here.
     */
    public FeedAdView(final Context context, final String placementId) {
        super(context);

        if (FeedAd.validatePlacementId(placementId)) {
            this.placementId = placementId;
        } else {
            throw new IllegalArgumentException("the placement id is not valid: " + placementId);
        }
    }

    private void applyAttributes(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {

        // Values resolve from the XML attributes first, then the default style attribute, then the
        // style resource; the two-argument constructor passes 0 for both defaults.
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FeedAdView, defStyleAttr, defStyleRes);
        try {
            placementId = array.getString(R.styleable.FeedAdView_feedadPlacementId);

            final Drawable shutter = array.getDrawable(R.styleable.FeedAdView_feedadShutterDrawable);
            if (shutter != null) {
                setShutterDrawable(shutter);
            }

            // Defaults to true when the layout omits feedadShowLoadingIndicator.
            setShowLoadingIndicator(array.getBoolean(R.styleable.FeedAdView_feedadShowLoadingIndicator, true));
        } finally {
            // Recycled in finally so the array is released even if reading an attribute throws.
            array.recycle();
        }

        // Checked after recycling; a layout without feedadPlacementId yields null here, which
        // fails validation.
        if (!FeedAd.validatePlacementId(placementId)) {
            throw new IllegalArgumentException("the placement id is not valid: " + placementId);
        }
    }

    @Override
    public final String getPlacementId() {
        return placementId;
    }

    @Override
    public final void setShutterDrawable(final Drawable shutterDrawable) {
        super.setShutterDrawable(shutterDrawable);
    }
}
