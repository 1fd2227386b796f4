/*
 * Exposes sponsorship data to the UI: texts, campaign name and video URL, opening the tracking and
 * text-link URLs in a viewer, and loading sponsor images with Glide into a list image or as an
 * overlay on view backgrounds. All values come from the AppSettings passed to init on the shared
 * instance. Before init the text getters return empty strings, isSponsorshipEnabled returns false,
 * and the launch and image methods do nothing.
 */
package de.meldalio.fuelcompanion.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.meldalio.fuelcompanion.model.AppSettings;

public class SponsorshipHelper {
    /**
     * Shared instance; init must be called on it before any sponsorship data is available.
     */
    public static SponsorshipHelper instance = new SponsorshipHelper();

    /**
     * Null until init; every method checks it before reading settings.
     */
    private AppSettings appSettings;

    public void init(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    /**
     * Opens the sponsorship tracking url of the list page
     */
    public void launchTrackingUrl(Activity activity) {
        // Without settings a null URL is passed, and openSponsorshipUrl returns early anyway.
        openSponsorshipUrl(activity, appSettings == null ? null : appSettings.getSponsorshipListPageTrackingUrl());
    }

    /**
     * Opens the sponsorship text link url of the circle page
     */
    public void launchCircleTextLinkUrl(Activity activity) {
        openSponsorshipUrl(activity, appSettings == null ? null : appSettings.getSponsorshipCirclePageTextLinkUrl());
    }

    private void openSponsorshipUrl(Activity activity, String url) {
        if (appSettings == null) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // Only http and https URLs are opened; any other scheme, an empty URL, or a null or
            // finishing activity is silently ignored.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (activity != null && !activity.isFinishing()) {
                    // ACTION_VIEW with the parsed URI leaves it to the system to choose the app
                    // that handles the link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            }
        }
    }

    public boolean isSponsorshipEnabled() {
        return appSettings != null && appSettings.isSponsorshipEnabled();
    }

    public String getCampaignName() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipCampaignName();
    }

    /**
     * Each view gets its own image request, so the image URL is loaded once per view.
     */
    public void applySponsorshipBackground(Context context, View[] viewArray) {
        for (View view : viewArray) {
            applySponsorshipBackground(context, view);
        }
    }

    public void applySponsorshipBackground(Context context, final View view) {
        // No image load is started for a null context or a finishing activity.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (appSettings != null && !TextUtils.isEmpty(appSettings.getSponsorshipCirclePageImgUrl())) {
            Glide.with(context)
                    .load(appSettings.getSponsorshipCirclePageImgUrl())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable bannerDrawable, Transition<? super Drawable> transition) {
                            if (view != null) {
                                // The existing background goes in layer 0 and is drawn below the
                                // banner in layer 1. Each call wraps the current background again,
                                // so repeated calls stack more layers.
                                Drawable layers[] = new Drawable[2];
                                layers[0] = view.getBackground();
                                layers[1] = bannerDrawable;
                                LayerDrawable layerDrawable = new LayerDrawable(layers);
                                view.setBackground(layerDrawable);
                            }
                        }
                    });
        }
    }

    public String getCircleText1() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipCirclePageText1();
    }

    public String getCircleText2() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipCirclePageText2();
    }

    public String getVideoUrl() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipCirclePageVideoUrl();
    }

    public void applyListImage(Context context, ImageView imageView) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (appSettings != null && !TextUtils.isEmpty(appSettings.getSponsorshipListPageImgUrl())) {
            // Glide loads straight into the given view; an empty or missing image URL leaves the
            // view unchanged.
            Glide.with(context)
                    .load(appSettings.getSponsorshipListPageImgUrl())
                    .into(imageView);
        }
    }

    public String getListText1() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipListPageText1();
    }

    public String getListText2() {
        if (appSettings == null) {
            return "";
        }
        return appSettings.getSponsorshipListPageText2();
    }
}
