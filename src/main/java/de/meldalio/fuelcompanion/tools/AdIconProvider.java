/*
 * Downloads an ad configuration JSON on a background executor and turns it into header and wheel
 * ad state: active flags, URLs, button text, and bitmaps prepared from the referenced images.
 * fetch submits a task that runs fetchJson and then handleAdConfigReceived, which parses both
 * sections and calls updateAttributes to download, scale or crop the images. Requests carry the
 * last ETag, so an unchanged config comes back as a 304 that is dropped quietly. The getters read
 * whatever the latest task stored, and destroy shuts the executor down.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.meldalio.tanken.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class AdIconProvider {
    private final static String KEY_AD_TYPE_HEADER = "HeaderAdvertisement";
    private final static String KEY_AD_TYPE_WHEEL = "WheelAdvertisement";
    private final static String KEY_HEADER_IS_ACTIVE = "isActive";
    private final static String KEY_HEADER_LOGO_URL = "logoUrl";
    private final static String KEY_HEADER_WEBSITE_URL = "websiteUrl";
    private final static String KEY_WHEEL_IS_ACTIVE = "isActive";
    private final static String KEY_WHEEL_ACTIVE_LOGO_URL = "activeLogoUrl";
    private final static String KEY_WHEEL_INACTIVE_LOGO_URL = "logoUrl";
    private final static String KEY_WHEEL_WEBSITE_URL = "websiteUrl";
    private final static String KEY_WHEEL_CONTENT_URL = "wheelContentUrl";
    private final static String KEY_WHEEL_AD_TYPE = "isHalfWheel";
    private final static String KEY_AD_BUTTON_TEXT = "buttonText";
    /**
     * Set from each 200 response's ETag header, possibly to null; buildRequest sends it as
     * If-None-Match, or an empty value while it is null.
     */
    private String lastEtag = null;

    /**
     * Target size passed to cropCircleWithOffset, used only below Lollipop.
     */
    private final static int REQUIRED_WIDTH_AND_HEIGHT = 694;
    private final OkHttpClient okHttpClient;
    private final String adIconUrl;


    private boolean headerIsActive;
    private String headerLogoUrl;
    private String headerWebsiteUrl;

    /**
     * Boxed, so it stays null until a config is parsed, and getWheelIsActive can return null.
     */
    private Boolean wheelIsActive;
    private String wheelActiveLogoUrl;
    private String wheelInactiveLogoUrl;
    private String wheelWebsiteUrl;
    private String wheelContentUrl;
    /**
     * Reset on every parse: it becomes false when the isHalfWheel key is absent.
     */
    private boolean isHalfWheel = false;
    private String adButtonText;

    private Bitmap headerIconBitmap;
    private Bitmap wheelIconBitmap;
    private Bitmap wheelActiveIconBitmap;
    private Bitmap wheelContentBitmap;

    private final ExecutorService executorService;
    private final Context context;

    public AdIconProvider(OkHttpClient okHttpClient, Context context, String adIconUrl, ExecutorService executorService) {
        this.okHttpClient = okHttpClient;
        this.executorService = executorService;
        this.context = context;
        this.adIconUrl = adIconUrl;
        // Default button text from resources, replaced only when a parsed config supplies
        // buttonText.
        this.adButtonText = context.getString(R.string.default_ad_button_text);
    }

    public boolean getHeaderIsActive() {
        return headerIsActive;
    }

    public void setHeaderIsActive(boolean headerIsActive) {
        this.headerIsActive = headerIsActive;
    }

    public String getHeaderLogoUrl() {
        return headerLogoUrl;
    }

    public void setHeaderLogoUrl(String headerLogoUrl) {
        this.headerLogoUrl = headerLogoUrl;
    }

    public String getHeaderWebsiteUrl() {
        return headerWebsiteUrl;
    }

    public void setHeaderWebsiteUrl(String headerWebsiteUrl) {
        this.headerWebsiteUrl = headerWebsiteUrl;
    }

    public Boolean getWheelIsActive() {
        return wheelIsActive;
    }

    public void setWheelIsActive(Boolean wheelIsActive) {
        this.wheelIsActive = wheelIsActive;
    }

    public String getWheelActiveLogoUrl() {
        return wheelActiveLogoUrl;
    }

    public void setWheelActiveLogoUrl(String wheelActiveLogoUrl) {
        this.wheelActiveLogoUrl = wheelActiveLogoUrl;
    }

    public String getWheelInactiveLogoUrl() {
        return wheelInactiveLogoUrl;
    }

    public void setWheelInactiveLogoUrl(String wheelInactiveLogoUrl) {
        this.wheelInactiveLogoUrl = wheelInactiveLogoUrl;
    }

    public String getWheelWebsiteUrl() {
        return wheelWebsiteUrl;
    }

    public void setWheelWebsiteUrl(String wheelWebsiteUrl) {
        this.wheelWebsiteUrl = wheelWebsiteUrl;
    }

    public String getWheelContentUrl() {
        return wheelContentUrl;
    }

    public void setWheelContentUrl(String wheelContentUrl) {
        this.wheelContentUrl = wheelContentUrl;
    }

    public Bitmap getHeaderIconBitmap() {
        return headerIconBitmap;
    }

    public void setHeaderIconBitmap(Bitmap headerIconBitmap) {
        this.headerIconBitmap = headerIconBitmap;
    }

    public Bitmap getWheelIconBitmap() {
        return wheelIconBitmap;
    }

    public void setWheelIconBitmap(Bitmap wheelIconBitmap) {
        this.wheelIconBitmap = wheelIconBitmap;
    }

    public Bitmap getWheelActiveIconBitmap() {
        return wheelActiveIconBitmap;
    }

    public void setWheelActiveIconBitmap(Bitmap wheelActiveIconBitmap) {
        this.wheelActiveIconBitmap = wheelActiveIconBitmap;
    }
    public Bitmap getWheelContentBitmap() {
        return wheelContentBitmap;
    }

    public void setWheelContentBitmap(Bitmap wheelContentBitmap) {
        this.wheelContentBitmap = wheelContentBitmap;
    }

    public boolean isContentTypeHalf() {
        return isHalfWheel;
    }

    /**
     * Throws on the calling thread if adIconUrl is null. Both listener callbacks run on the
     * executor thread. If the executor is already shut down, the request is skipped and neither
     * callback fires.
     */
    public void fetch(final OnAdUpdateListener listener) {
        if (adIconUrl == null) {
            throw new IllegalStateException("adIconUrl is not set!");
        }

        if (!executorService.isShutdown()) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject response = fetchJson(adIconUrl);
                        // Null means a status other than 200 or 304, in which case only
                        // onCompleted is called.
                        if (response != null) {
                            handleAdConfigReceived(response);
                            // Called whenever a 200 body was parsed into JSON, even if
                            // handleAdConfigReceived caught an error and left the fields partly
                            // updated.
                            listener.onAdConfigChanged();
                        }
                    } catch (IOException | JSONException e) {
                        // A 304 arrives here as an IOException subclass and is the expected
                        // unchanged case, so it is not printed.
                        if (!(e instanceof ContentNotModifiedException)) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Runs after success, not-modified and failure alike, so it ends every
                        // submitted fetch.
                        listener.onCompleted();
                    }

                }
            });
        }
    }

    /**
     * Both HeaderAdvertisement and WheelAdvertisement are required, and a missing one throws
     * before any field changes. A missing required key further down throws midway, which keeps the
     * values set so far and skips updateAttributes. Errors are printed, not rethrown.
     */
    private void handleAdConfigReceived(JSONObject response) {
        try {
            JSONObject headerAdObject = response.getJSONObject(KEY_AD_TYPE_HEADER);
            JSONObject wheelAdObject = response.getJSONObject(KEY_AD_TYPE_WHEEL);

            isHalfWheel = wheelAdObject.has(KEY_WHEEL_AD_TYPE) && wheelAdObject.getBoolean(KEY_WHEEL_AD_TYPE);

            adButtonText = wheelAdObject.has(KEY_AD_BUTTON_TEXT) ?
                    wheelAdObject.getString(KEY_AD_BUTTON_TEXT) : context.getString(R.string.default_ad_button_text);

            setHeaderIsActive(headerAdObject.getBoolean(KEY_HEADER_IS_ACTIVE));
            setHeaderLogoUrl(headerAdObject.getString(KEY_HEADER_LOGO_URL));
            setHeaderWebsiteUrl(headerAdObject.getString(KEY_HEADER_WEBSITE_URL));

            setWheelIsActive(wheelAdObject.getBoolean(KEY_WHEEL_IS_ACTIVE));
            setWheelInactiveLogoUrl(wheelAdObject.getString(KEY_WHEEL_INACTIVE_LOGO_URL));
            // Must follow setWheelInactiveLogoUrl: without activeLogoUrl, the active logo falls
            // back to the inactive one, which is read back through the getter.
            setWheelActiveLogoUrl(wheelAdObject.has(KEY_WHEEL_ACTIVE_LOGO_URL) ?
                    wheelAdObject.getString(KEY_WHEEL_ACTIVE_LOGO_URL) : getWheelInactiveLogoUrl());
            setWheelWebsiteUrl(wheelAdObject.getString(KEY_WHEEL_WEBSITE_URL));
            setWheelContentUrl(wheelAdObject.getString(KEY_WHEEL_CONTENT_URL));

            // The image downloads happen here, and an IOException from any of them lands in the
            // catch below.
            updateAttributes();

        } catch (JSONException | IOException e  ) {
            e.printStackTrace();
        }
    }

    /**
     * All four images are downloaded in order regardless of the active flags, and one failed
     * download aborts the rest. A bitmap field is replaced only when its ad is active and decoding
     * returned non-null; otherwise the earlier bitmap stays. Resource dimensions are truncated to
     * int pixels.
     */
    private void updateAttributes() throws IOException {
        final Bitmap headerBitmap = decodeUrl(getHeaderLogoUrl());
        final Bitmap wheelInactiveButtonBitmap = decodeUrl(getWheelInactiveLogoUrl());
        final Bitmap wheelActiveButtonBitmap = decodeUrl(getWheelActiveLogoUrl());
        final Bitmap wheelContentBitmap = decodeUrl(getWheelContentUrl());

        int iconWidth = (int) context.getResources().getDimension(R.dimen.ad_icon_width);
        int iconHeight = (int) context.getResources().getDimension(R.dimen.ad_icon_height);
        int buttonContentWidth = (int) context.getResources().getDimension(R.dimen.wheel_ad_button_width);
        int buttonContentHeight = (int) context.getResources().getDimension(R.dimen.wheel_ad_button_height);

        if (getHeaderIsActive() && headerBitmap != null) {
            setHeaderIconBitmap(Bitmap.createScaledBitmap(headerBitmap, iconWidth, iconHeight, false));
        }
        if (getWheelIsActive() && wheelInactiveButtonBitmap != null) {
            setWheelIconBitmap(GraphicUtils.cropCircle(Bitmap.createScaledBitmap(wheelInactiveButtonBitmap, buttonContentWidth, buttonContentHeight, false), 0));
        }

        if (getWheelIsActive() && wheelActiveButtonBitmap != null) {
            setWheelActiveIconBitmap(GraphicUtils.cropCircle(Bitmap.createScaledBitmap(wheelActiveButtonBitmap, buttonContentWidth, buttonContentHeight, false), 0));
        }

        if (getWheelIsActive() && wheelContentBitmap != null) {
            // Below Lollipop the content image is cropped to a circle with offsets 47/2 and 30/2,
            // which integer division makes 23 and 15 dp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                setWheelContentBitmap(GraphicUtils.cropCircleWithOffset(wheelContentBitmap,
                        Utils.dpToPx(context, (47/2)), //offset X in dp
                        Utils.dpToPx(context, (30/2)), //offset Y if needed
                        REQUIRED_WIDTH_AND_HEIGHT));
            } else {
                // From Lollipop on, the decoded image is stored unscaled and uncropped.
                setWheelContentBitmap(wheelContentBitmap);
            }
        }
    }

    public String getAdButtonText() {
        return adButtonText;
    }

    /**
     * Reads through java.net.URL rather than okHttpClient, so no ETag applies. decodeStream
     * returns null for undecodable data, and the stream is closed either way.
     */
    private static Bitmap decodeUrl(String url) throws IOException {
        final java.io.InputStream in = new java.net.URL(url).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Marks a 304 reply. Extending IOException lets it pass through fetchJson's throws clause and
     * be told apart in fetch.
     */
    private static class ContentNotModifiedException extends IOException {
    }

    /**
     * Executes the request synchronously. A 200 stores the ETag and parses the body; a 304 closes
     * the body and throws; any other status closes the body and returns null.
     */
    private JSONObject fetchJson(String url) throws IOException, JSONException {
        final Request request = buildRequest(url);
        final Response response = okHttpClient.newCall(request).execute();
        if (response.code() == 200) {
            lastEtag = response.header("ETag");
            return new JSONObject(response.body().string());
        } else if (response.code() == 304) {
            response.body().close();
            throw new ContentNotModifiedException();
        }
        response.body().close();
        return null;
    }

    /**
     * header() replaces any earlier value, so each request carries one If-None-Match.
     */
    private Request buildRequest(String url) {
        final Request.Builder adIconRequestBuilder = new Request.Builder();
        adIconRequestBuilder.url(url).addHeader("Content-Type", "application/json");
        adIconRequestBuilder.header("If-None-Match", lastEtag == null ? "" : lastEtag);
        return adIconRequestBuilder.build();
    }

    /**
     * Invoked on the executor thread; onCompleted follows onAdConfigChanged when both fire.
     */
    public interface OnAdUpdateListener {
        void onAdConfigChanged();

        void onCompleted();
    }

    /**
     * shutdownNow also interrupts a running fetch task, and a shut-down executor cannot restart,
     * so later fetch calls do nothing.
     */
    public void destroy () {
        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }
}
