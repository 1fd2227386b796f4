/*
 * Ad listener that shows or hides a banner slot. When an ad loads, it sizes the container from the
 * ad's reported size and the available width. When loading fails, it collapses the container to
 * zero size. An optional focus provider stops the slot from being shown while the host is not
 * focused, and opening an ad sets two flags on the InterstitialAd singleton.
 */
package de.meldalio.fuelcompanion.tools;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.HashMap;

public class ResizeAdCallback extends AdListener {
    private View container;
    private View adInContainer;
    private String info;
    /**
     * May be null; the ad is then shown whenever it loads.
     */
    private final IsFocusedProvider focusedProvider;
    private HashMap<Integer, Point> signalCodes = new HashMap<>();

    public ResizeAdCallback(View container, View adInContainer, String info) {
        this(container, adInContainer, info, null);
    }

    public ResizeAdCallback(View container, View adInContainer, String info, IsFocusedProvider focusedProvider) {
        super();
        this.info = info;
        this.container = container;
        this.adInContainer = adInContainer;
        this.focusedProvider = focusedProvider;
    }



    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.e("Failed to load Ad,", "Error Code: " + errorCode);
        hideAdvertisement();
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();

        InterstitialAd.getInstance().setLeftForAd(true);
        InterstitialAd.getInstance().setWasBackground(false);

    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Log.e("ADS", "onAdSuccessWithSignal: " + info);
        // adInContainer must be a PublisherAdView, or this cast throws.
        AdSize s = ((PublisherAdView) adInContainer).getAdSize();
        showAdvertisement(new Point(s.getWidth(), s.getHeight()));

    }

    public void showAdvertisement(Point signalCode) {
        Log.e("ADS", "showAdvertisement: " + info + " : " + signalCode.x + " x " + signalCode.y);
        // When the host reports no focus, this returns before any change, so the slot keeps its
        // previous size and visibility.
        if (focusedProvider != null && !focusedProvider.isFocused()) return;
        adInContainer.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);

        int containerWidth = container.getWidth();
        // A width of 0 means the container has not been laid out yet, so the parent's width is
        // tried instead. Any failure, such as a parent that is not a ViewGroup, leaves the width
        // at 0.
        if (containerWidth == 0) {
            try {
                containerWidth = ((ViewGroup) (container.getParent())).getWidth();
            } catch (Exception e) {

            }
        }

        // AdUtils derives the height from the target width and the ad's width and height; it is
        // truncated to int when applied.
        float imgRatio = AdUtils.getHeight(containerWidth, signalCode.x, signalCode.y);
    /* force height to match width based on the aspect ratio of the image */
        final ViewGroup.LayoutParams parentLayoutParams = container.getLayoutParams();
        parentLayoutParams.height = (int) imgRatio;
        parentLayoutParams.width = containerWidth;
        container.setLayoutParams(parentLayoutParams);

        final ViewGroup.LayoutParams childLayoutParams = adInContainer.getLayoutParams();
        // The ad view wraps its own content inside the resized container.
        childLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        childLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        adInContainer.setLayoutParams(childLayoutParams);
    }

    private void hideAdvertisement() {
        Log.e("ADS", "hideAdvertisement: " + info);
        adInContainer.setVisibility(View.GONE);

        final ViewGroup.LayoutParams parentLayoutParams = container.getLayoutParams();
        // The container stays visible but takes no space, while the ad view itself is removed from
        // the layout.
        parentLayoutParams.height = 0;
        parentLayoutParams.width = 0;
        container.setLayoutParams(parentLayoutParams);
        container.invalidate();
    }

    public interface IsFocusedProvider {
        boolean isFocused();
    }

}
