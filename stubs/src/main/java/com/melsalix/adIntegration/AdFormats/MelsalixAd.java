// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
// The ad unit comes from the local configuration, no bidder answers, and the Google view answers "no fill".
package com.melsalix.adIntegration.AdFormats;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;
import com.melsalix.adIntegration.ExternalConfiguration.ConfigurationManager;
import com.melsalix.adIntegration.ReportingSession.Events.SessionEvent;
import com.melsalix.adIntegration.ReportingSession.RelativeTimeSession;
import com.melsalix.adIntegration.ReportingSession.SessionAdType;
import com.melsalix.adIntegration.SdkAdapters.SdkAdapter;
import com.melsalix.adIntegration.SdkAdapters.SdkResult;
import com.melsalix.adIntegration.exceptions.MelsalixException;
import com.melsalix.androidpromise.Promise;
import com.valrevik.ads.exceptions.ValrevikException;
import com.valrevik.ads.formats.AdAnalyzer;
import com.valrevik.ads.formats.AdAnalyzerListener;
import com.valrevik.ads.formats.AdSource;
import com.valrevik.ads.formats.AdSourceInfo;
import com.valrevik.plugins.backfill.error.DirectCallToGravite;
import com.valrevik.plugins.backfill.gravite.GraviteLoader;

public abstract class MelsalixAd {
    protected final Context context;
    protected RelativeTimeSession session;
    protected MelsalixAdUnit adUnit;
    protected SdkAdapter prebidSdkAdapter;
    protected AdSourceInfo source = new AdSourceInfo(AdSource.GAM);
    protected boolean skip;

    protected MelsalixAd(Context context) throws MelsalixException {
        this.context = context;
        if (context != null) {
            com.valrevik.ads.config.ConfigurationManager.getInstance().init(context);
        }
    }

    protected void validateContext() throws MelsalixException {
        if (context == null) {
            throw new MelsalixException(new IllegalArgumentException("context must not be null"));
        }
    }

    protected ConfigurationManager createConfigurationManager() {
        return new ConfigurationManager();
    }

    protected Promise<Void> prepareSession(SessionAdType adType) {
        session = new RelativeTimeSession(adType);
        return Promise.resolved(null);
    }

    protected void sessionStart() {
        session.start();
    }

    protected void sessionStop() {
        if (session != null) session.stop();
    }

    protected void saveAdUnit(MelsalixAdUnit adUnit) {
        this.adUnit = adUnit;
    }

    /** No bidding SDK is served, so there is nothing to prepare. */
    protected void prepareSdkManager() {
    }

    protected void recordAdViewPreparedEvent() {
        session.recordEvent(new SessionEvent("AdViewPrepared"));
    }

    /** No bidder is served, so no bidder adds key values. */
    protected Promise<SdkResult[]> getBid() {
        if (GraviteLoader.getInstance().isDirectGraviteCall()) {
            throw new DirectCallToGravite();
        }
        return Promise.resolved(new SdkResult[0]);
    }

    protected Promise<SdkResult[]> getBidForNewBid() {
        return getBid();
    }

    protected Promise<String> getHtml(AdManagerAdView adView) {
        Promise<String> html = new Promise<>();
        AdAnalyzer.getHtmlFromAdView(adView, new AdAnalyzerListener() {
            @Override
            public void webViewWasEvaluated(String body) {
                html.resolve(body);
            }

            @Override
            public void onError(ValrevikException exception) {
                html.reject(exception);
            }
        });
        return html;
    }

    public AdSourceInfo getAdSource() {
        return source;
    }

    protected abstract AdManagerAdRequest.Builder getLocalAdRequestBuilder();

    protected boolean requestGravite(Exception exception) {
        return false;
    }
}
