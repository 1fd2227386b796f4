/*
 * Loads a configured banner slot into a Google Ad Manager view, adding Prebid key-values, and
 * falls back to a backfill banner when Ad Manager fails or backfill is forced. load runs one
 * promise chain: session start, ad unit lookup, view and request setup, bidding, then the Ad
 * Manager request. The view's listener then inspects the served HTML, ends the session and
 * notifies the publisher listener. Two shared flags steer every path: loadingInProgress rejects
 * overlapping loads, and isLoaded stops backfill from replacing a banner still expected from Ad
 * Manager. Refreshes reuse the ad unit and request builder that load set up.
 */
package com.melsalix.adIntegration.AdFormats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Consumer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.valrevik.ads.bidding.gam.GamBidManager;
import com.valrevik.ads.bidding.gam.IGamEventListener;
import com.valrevik.ads.debugInfo.DebugInfo;
import com.valrevik.ads.debugInfo.IDebugInfo;
import com.valrevik.ads.exceptions.ValrevikException;
import com.valrevik.ads.formats.AdAnalyzer;
import com.valrevik.ads.formats.AdAnalyzerListener;
import com.valrevik.ads.formats.AdSource;
import com.valrevik.plugins.backfill.IBackFillBanner;
import com.valrevik.plugins.backfill.error.DirectCallToGravite;
import com.valrevik.plugins.backfill.error.ForceToExecute;
import com.valrevik.plugins.backfill.gravite.GraviteLoader;
import com.valrevik.plugins.backfill.gravite.IFirstBannerLoaded;
import com.valrevik.plugins.monitoring.IAdReloader;
import com.valrevik.plugins.monitoring.confiant.ConfiantLoader;
import com.valrevik.utilities.logging.Logger;
import com.melsalix.adIntegration.AdUnit.MelsalixAdUnit;
import com.melsalix.adIntegration.AdexConditionalAdapter.AdexGdprConsentEvaluator;
import com.melsalix.adIntegration.AdexConditionalAdapter.HttpAdexConditionalAdapter;
import com.melsalix.adIntegration.AutoRefresh.RefreshTimer;
import com.melsalix.adIntegration.Configuration;
import com.melsalix.adIntegration.ConsentReader.IabConsentReader;
import com.melsalix.adIntegration.ExternalConfiguration.ConfigurationManager;
import com.melsalix.adIntegration.IabConsentResolver.IabConsentEvaluator;
import com.melsalix.adIntegration.IabConsentResolver.IabPublisherRestrictionResolver;
import com.melsalix.adIntegration.RemoteReporting.HttpExceptionReporter;
import com.melsalix.adIntegration.ReportingSession.BidderRecognizer;
import com.melsalix.adIntegration.ReportingSession.Events.AdAnalyzed;
import com.melsalix.adIntegration.ReportingSession.Events.AdResized;
import com.melsalix.adIntegration.ReportingSession.Events.GamRequested;
import com.melsalix.adIntegration.ReportingSession.Events.GamRespondedSuccessfully;
import com.melsalix.adIntegration.ReportingSession.Events.GamRespondedWithError;
import com.melsalix.adIntegration.ReportingSession.Events.UnexpectedErrorHappenDuringAdLoading;
import com.melsalix.adIntegration.ReportingSession.RelativeTimeSession;
import com.melsalix.adIntegration.ReportingSession.SessionAdType;
import com.melsalix.adIntegration.SdkAdapters.SdkResult;
import com.melsalix.adIntegration.SdkAdapters.prebid.BannerPrebidSdkAdapter;
import com.melsalix.adIntegration.SdkAdapters.prebid.PrebidAdUnitConverter;
import com.melsalix.adIntegration.exceptions.DfpLoadAdError;
import com.melsalix.adIntegration.exceptions.PreviousAdLoadIsInProgressException;
import com.melsalix.adIntegration.exceptions.UnexpectedRuntimeException;
import com.melsalix.adIntegration.exceptions.MelsalixException;
import com.melsalix.androidpromise.Promise;
import com.melsalix.androidpromise.VoidCallbackWithoutPromise;

import org.prebid.mobile.PrebidMobile;

import java.lang.reflect.Method;

public class MelsalixBannerAd extends MelsalixAd implements MelsalixBannerAdView {
  /**
   * True from the start of load until a success or failure event is produced; a second load during
   * that time is rejected.
   */
  protected boolean loadingInProgress = false;
  private MelsalixBannerAdListener listener;
  private AdManagerAdView adManagerAdView;
  /**
   * Holds the last RuntimeException thrown by publisher listener code, so handleExceptions can
   * rethrow that exact instance instead of wrapping and reporting it.
   */
  private RuntimeException callBackException;
  private String publisherSlotName;
  private RequestBuilder requestBuilder;
  private RefreshTimer timer;
  /**
   * Set to true when a load or refresh starts, and to false once Ad Manager fails, backfill is
   * forced or a direct backfill call is made. loadGraviteBanner does nothing while it is true.
   */
  private boolean isLoaded = true;
  /**
   * Typed as Object and released by reflection in destroyGravite; it holds the backfill banner
   * currently shown.
   */
  private Object graviteObject = null;
  private IDebugInfo debugInfo;
  private IabConsentReader consentReader;
  private IGamEventListener gamEventListener;
  private final HttpAdexConditionalAdapter adexConditionalAdapter;
  private GamBidManager gamBidManager;


  private final ConfigurationManager configurationManager;

  /**
   * Builds the consent chain from the inner layer out: raw IAB consent reader, evaluator,
   * publisher restriction resolver, then the GDPR evaluator that gates the conditional content
   * adapter.
   */
  public MelsalixBannerAd(Context context) throws MelsalixException {
    super(context);
    validateContext();
    consentReader = new IabConsentReader(context);
    IabConsentEvaluator consentEvaluator = new IabConsentEvaluator(consentReader);
    IabPublisherRestrictionResolver restrictionResolver = new IabPublisherRestrictionResolver(consentReader, consentEvaluator);
    AdexGdprConsentEvaluator gdprConsentEvaluator = new AdexGdprConsentEvaluator(restrictionResolver);
    this.adexConditionalAdapter = new HttpAdexConditionalAdapter(context, gdprConsentEvaluator);
    this.configurationManager = createConfigurationManager();
    prebidSdkAdapter = new BannerPrebidSdkAdapter(context, new PrebidAdUnitConverter());
    gamBidManager = new GamBidManager(context);
  }

  /**
   * Fails fast through the listener, without touching any state, if a previous load has not
   * finished. Each step in the chain runs only after the one before it resolves, and the first
   * rejection skips to handleExceptions.
   */
  public void load(String publisherSlotName,
                   MelsalixBannerAdListener adListener){
    if (loadingInProgress) {
      adListener.onAdFailedToLoad(this, new PreviousAdLoadIsInProgressException());
      return;
    }

    // Reset so that a late backfill callback cannot overwrite the new request before Ad Manager
    // has answered.
    isLoaded = true;
    loadingInProgress = true;
    listener = adListener;
    this.publisherSlotName = publisherSlotName;
    // Replaces any pending refresh from an earlier load with a fresh timer bound to refreshBanner.
    setupAutoRefresh();

    prepareSession(SessionAdType.BANNER)
        .then(this::sessionStart)
        .then(this::cleanLocalVariables)
        .then(this::getAdUnit)
        .then(this::saveAdUnit)
        .then(this::prepareSdkManager)
        .then(this::createAdManagerAdView)
        .then(this::prepareRequestBuilder)

        .then(this::recordAdViewPreparedEvent)
        .then(this::getBid)
        .then(this::callDfp)
        .done(this::sessionStop)
        .fail(this::handleExceptions);
  }

  public void stopAutoRefresh() {
    Logger.d("[BannerAd] stopping auto refresh");
    if (timer != null) {
      timer.clearScheduledTasks();
    }
  }

  private void setupAutoRefresh() {
    if (timer != null) {
      timer.clearScheduledTasks();
    }
    timer = new RefreshTimer(this::refreshBanner);
  }

  private void scheduleRefresh() {
    // Refresh is scheduled only for a resolved ad unit with a positive interval; a null or zero
    // interval leaves the banner static.
    if (adUnit != null) {
      Integer autoRefreshTimeInMs = adUnit.getAutoRefreshTimeInMs();
      if (autoRefreshTimeInMs != null && autoRefreshTimeInMs > 0) {
        timer.scheduleRefresh(autoRefreshTimeInMs);
      }
    }
  }

  /**
   * Runs only the bid and Ad Manager steps, reusing the ad unit, view and request builder from the
   * last load. DirectCallToGravite thrown synchronously is turned into a fresh instance so
   * requestGravite can mark the slot unloaded and show backfill.
   */
  private void refreshBanner() {
    try {
      isLoaded = true;
      getBid()
          .then(this::callDfp)
          .fail(this::handleExceptions);
    } catch (DirectCallToGravite e) {
      handleExceptions(new DirectCallToGravite());
    }
  }

  private void cleanLocalVariables() {
    callBackException = null;
  }

  protected Promise<MelsalixAdUnit> getAdUnit() {
    return configurationManager.getAdUnit(publisherSlotName);
  }

  @Override
  public AdManagerAdView getAdView() {
    return adManagerAdView;
  }

  @Override
  public String getAdUnitId() {
    return adUnit.getDfpAdUnitId();
  }

  /**
   * The listener is cleared first, so Ad Manager callbacks that arrive during or after teardown
   * reach no publisher code.
   */
  public void destroy() {
    listener = null;
    stopAutoRefresh();

    if (adManagerAdView != null) {
      try {
        // The view is detached from its parent before it is destroyed; a failure here is logged
        // and teardown carries on.
        View adParent = (View) (adManagerAdView.getParent());
        if (adParent instanceof ViewGroup) {
          ((ViewGroup) (adParent)).removeView(adManagerAdView);
        }
      } catch (Exception e) {
        Logger.e("[BannerAd] Failed to remove AdView from parent", e);
      }

      adManagerAdView.setAdListener(null);
      adManagerAdView.destroy();
      adManagerAdView = null;
    }

    destroyGravite();
    gamBidManager.destroy();
  }

  public boolean isLoadingInProgress(){
    return loadingInProgress;
  }

  /**
   * Passes null to the callback when the slot's configuration cannot be resolved, so callers must
   * handle a null size array.
   */
  public void getAdSizes(String slotName, Consumer<AdSize[]> callback)
  {
    configurationManager.getAdUnit(slotName)
      .done(adUnit -> callback.accept(adUnit.availableBannerSizes))
      .fail(ex -> callback.accept(null));
  }

  /**
   * The request builder is rebuilt only while a view and a listener exist; otherwise the previous
   * builder stays in place. Backfill preloading starts either way.
   */
  private void prepareRequestBuilder() {
    if (adManagerAdView != null && listener != null) {
      AdManagerAdRequest.Builder adBuilder = getLocalAdRequestBuilder();
      requestBuilder = new RequestBuilder(adBuilder, this.adUnit);
    }
    IBackFillBanner bannerLoader = GraviteLoader.getInstance().getBannerLoader();
    if (bannerLoader != null) {
      bannerLoader.loadBanner(adUnit, new IFirstBannerLoaded() {
        @Override
        public void onFirstBannerLoaded() {
          // Has an effect only if Ad Manager has already failed by the time backfill becomes
          // ready; otherwise isLoaded keeps it a no-op.
          loadGraviteBanner();
        }
      });
    }
  }

  private void callDfp(SdkResult[] keyValuesFromPlugins) {
    // When backfill is forced, Ad Manager is skipped entirely. isLoaded is cleared first so the
    // backfill path in handleExceptions is allowed to fill the slot.
    if(GraviteLoader.getInstance().isForceToExecute()) {
      isLoaded = false;
      handleExceptions(new ForceToExecute());
      return;
    }

    // Recorded before the guard below, so a request abandoned for a missing view, listener or
    // builder still appears as requested in the session.
    session.recordEvent(new GamRequested());

    if (adManagerAdView == null || listener == null || requestBuilder == null) {
      return;
    }

    // Null results from adapters that produced no bid are skipped; the remaining key-values are
    // merged into the targeting in array order.
    for (SdkResult res: keyValuesFromPlugins) {
      if (res == null) continue;
      requestBuilder.addKeyValuesFromAdapter(res.keyValues);
    }

    AdManagerAdRequest adRequest = requestBuilder.build();

    Logger.i("[BannerAd] Custom Targeting for Ad request is built: " + adRequest.getCustomTargeting().toString());
    adexConditionalAdapter.sendContentUrl(adRequest);
    setAdUnitId();
    adManagerAdView.loadAd(adRequest);
  }

  private void setAdUnitId() {
    // The Ad Manager view accepts its ad unit ID only once, so later refreshes keep the ID set on
    // the first request.
    if (adManagerAdView.getAdUnitId() == null) {
      adManagerAdView.setAdUnitId(adUnit.getDfpAdUnitId());
    }
  }

  @Override
  protected AdManagerAdRequest.Builder getLocalAdRequestBuilder() {
      try {
        return listener.onAdRequestBuild();
      } catch (RuntimeException ex) {
        // Remembered so handleExceptions recognizes this exception when the promise chain rejects
        // with it, and rethrows it.
        callBackException = ex;
        throw ex;
      }
  }

  /**
   * The backfill comes first. If it fills the slot, nothing is logged, recorded or reported as a
   * failure. Only exceptions that are not a MelsalixException are wrapped and sent to the remote
   * error reporter.
   */
  private void handleExceptions(Exception p_ex) {
    if(requestGravite(p_ex))
      return;

    Logger.e("[BannerAd] Exception is thrown", p_ex);

    if (session != null) {
      session.recordEvent(new UnexpectedErrorHappenDuringAdLoading(p_ex));
      sessionStop();
    }

    // Compared by equals against the stored callback exception: a publisher's own exception ends
    // the load and propagates unwrapped, with no listener failure event.
    if (callBackException != null && callBackException.equals(p_ex)) {
      loadingInProgress = false;
      throw callBackException;
    }

    MelsalixException ex;
    if(p_ex instanceof MelsalixException ) {
      ex = (MelsalixException)p_ex;
    } else {
      ex = new UnexpectedRuntimeException(p_ex);
      // Only exceptions outside the MelsalixException hierarchy reach the remote reporter; library
      // errors are passed to the listener as they are.
      HttpExceptionReporter reporter = new HttpExceptionReporter(Configuration.getErrorReporterUrl(), Configuration.getErrorReporterApiKey());
      reporter.report(p_ex);
    }
    produceOnAdFailedToLoadEvent(ex);
  }

  private void createAdManagerAdView() {
    // Built with the application context from the bidding library's configuration rather than the
    // constructor's context.
    this.adManagerAdView = new AdManagerAdView(com.valrevik.ads.config.ConfigurationManager.getInstance().getApplicationContext());
    markForMonitoring();

    this.adManagerAdView.setAdListener(new AdListener() {
      @Override
      public void onAdClosed() {
        callListenerAndCatchExceptions("onAdClosed has been called.", listener -> listener.onAdClosed(MelsalixBannerAd.this));
      }

      @Override
      public void onAdFailedToLoad(LoadAdError p_ex) {
        session.recordEvent(new GamRespondedWithError(p_ex));
        // Cleared before requestGravite so that loadGraviteBanner is willing to replace the empty
        // slot.
        isLoaded = false;
        MelsalixException exception = new DfpLoadAdError(p_ex);
        if(requestGravite(exception))
          return;
        produceOnAdFailedToLoadEvent(exception);
      }

      @Override
      public void onAdOpened() {
        callListenerAndCatchExceptions("onAdOpened has been called.", listener -> listener.onAdOpened(MelsalixBannerAd.this));
      }

      @Override
      public void onAdLoaded() {
        session.recordEvent(new GamRespondedSuccessfully());
        // Success events fire only after the rendered HTML has been read and classified; a failure
        // to read it goes through the normal exception path.
        getHtml(adManagerAdView)
          .then((VoidCallbackWithoutPromise<String>) html -> { analyzeAdBody(html); })
          .done((Void x) -> produceSuccessEvents())
          .fail((Exception e) -> handleExceptions(e));

      }

      @Override
      public void onAdClicked() {
        callListenerAndCatchExceptions("onAdClicked has been called.", listener -> listener.onAdClicked(MelsalixBannerAd.this));
      }

      @Override
      public void onAdImpression() {
        // The refresh countdown starts at impression, not at load, so a banner that never becomes
        // visible is never refreshed.
        scheduleRefresh();
        callListenerAndCatchExceptions("onAdImpression has been called.", listener -> listener.onAdImpression(MelsalixBannerAd.this));
      }
    });

    // Sizes are set after the listener and monitoring are in place and before any request, so a
    // refresh keeps the configured sizes unless backfill replaced them.
    this.adManagerAdView.setAdSizes(adUnit.availableBannerSizes);
  }

  private void analyzeAdBody(String html)  {
    {
      String identifier = prebidSdkAdapter.getIdentifier();
      // The ad counts as a Prebid win only when the rendered HTML contains the adapter's
      // identifier. With a null identifier, every ad is classified as coming from Google.
      if (identifier != null && html.contains(identifier))
      {
        ((BannerPrebidSdkAdapter)prebidSdkAdapter).resizeAd(adManagerAdView);
        source.adSubSource = "Valrevik";
        Logger.d("[BannerAd] Banner contains Prebid ad in " + adUnit.getPlacementName());
        session.recordEvent(new AdAnalyzed(BidderRecognizer.getBidderName(prebidSdkAdapter)));
      }
      else
      {
        Logger.d("[BannerAd] Banner contains Google ad in " + adUnit.getPlacementName());
        source.adSubSource = "Google";
        session.recordEvent(new AdAnalyzed("GAM"));
      }
    }
  }

  private void produceOnAdFailedToLoadEvent(MelsalixException errorCode) {
    loadingInProgress = false;
    sessionStop();
    if (null != listener) {
      try {
        String message = errorCode.getMessage();
        // Falls back to the underlying Ad Manager error text, then to toString, so the log line
        // always has some message. The listener still receives the original exception.
        if (message == null) {
          if (errorCode instanceof DfpLoadAdError) {
            message = ((DfpLoadAdError)errorCode).adError.getMessage();
          } else {
            message = errorCode.toString();
          }
        }

        Logger.d("[BannerAd] onAdFailedToLoad has been called. - " + message);

        listener.onAdFailedToLoad(this, errorCode);
      } catch (RuntimeException ex) {
        callBackException = ex;
        throw ex;
      }
    }
  }

  private void produceSuccessEvents() {
    // Ordering matters: loadingInProgress is cleared and the session stopped before the listener
    // runs, so a publisher may call load again from onAdLoaded.
    loadingInProgress = false;
    session.recordEvent(new AdResized());
    sessionStop();
    callListenerAndCatchExceptions("onAdLoaded has been called.", listener -> listener.onAdLoaded(this));
  }

  private void callListenerAndCatchExceptions(String message, RunListener runListener) {
    Logger.i("[BannerAd] " + message);

    // With no listener, for example after destroy, the message is still logged but nothing is
    // called.
    if (listener != null) {
      try {
        runListener.run(listener);
      } catch (RuntimeException ex) {
        callBackException = ex;
        throw ex;
      }
    }
  }

  private void markForMonitoring() {
    // skip is set by prepareGravite when the slot goes straight to backfill; such slots are not
    // registered for monitoring.
    if (skip) {
      return;
    }

    ConfiantLoader confiant = ConfiantLoader.getInstance();
    confiant.mark(new IAdReloader() {
      @Override
      public String getAdSlot() {
        return publisherSlotName;
      }

      @Override
      public void reloadAd(View adView, String error) {
        // Any reload request from the monitor becomes a normal refresh; the reported view and
        // error text are not used.
        refreshBanner();
      }

      @Override
      public View getAdView() {
        return adManagerAdView;
      }
    });
  }

  @Override
  public IDebugInfo getDebugInfo() {
    // A banner filled by backfill reports the backfill loader's debug data instead of the Ad
    // Manager details below.
    if(getAdSource().adSource == AdSource.Gravite) {
      return GraviteLoader.getInstance().getDebugInfo();
    }

    DebugInfo debugInfo = new DebugInfo();
    debugInfo.setPublisherCallString(publisherSlotName);
    // Assumes the session created by prepareSession is a RelativeTimeSession; this cast fails for
    // any other session type.
    debugInfo.setServedInTime(((RelativeTimeSession)session).getServedInMs());
    debugInfo.setAdSourceInfo(source);
    debugInfo.setAdUnitId(adUnit.getDfpAdUnitId());
    debugInfo.setAdSizes(adUnit.getAdSizes());
    debugInfo.setKeyValues(adUnit.getCustomTargeting());
    debugInfo.setPrebidActive(adUnit.getRtaAuction());
    debugInfo.setPrebidConfigId(adUnit.getPrebidConfigId());
    debugInfo.setAccountId(PrebidMobile.getPrebidServerAccountId());
    debugInfo.setAppName(Configuration.getAppName());
    Integer autoRefreshTimeInMs = adUnit.getAutoRefreshTimeInMs();
    // The flag stays at its default unless a positive interval is configured, matching the
    // condition used by scheduleRefresh.
    if (autoRefreshTimeInMs != null && autoRefreshTimeInMs > 0) {
      debugInfo.setAutoRefreshEnabled(true);
    }
    debugInfo.setTcString(consentReader.getTCString());
    return debugInfo;
  }

  @Override
  protected boolean requestGravite(Exception p_ex) {

    // A direct backfill call forces the slot unloaded and bypasses the started check below, so
    // backfill is tried even if the loader has not started.
    if(p_ex instanceof DirectCallToGravite)
      isLoaded = false;

    if (!(p_ex instanceof DirectCallToGravite) && !GraviteLoader.getInstance().isGraviteStarted())
      return false;
    // Any exception from the backfill loader is logged and reported as not handled, letting the
    // caller continue with its normal failure path.
    try {
      return loadGraviteBanner();
    }catch (Exception ex)
    {
      Logger.e("[Banner] Failed to call BackFill Banner" + ex.getLocalizedMessage());
    }
    return false;
  }

  private boolean loadGraviteBanner() {
    // Returns false while a fresh load or refresh is in flight, so a backfill that becomes ready
    // early never replaces a pending Ad Manager ad.
    if(isLoaded) return false;
    IBackFillBanner backFillBanner = GraviteLoader.getInstance().getBannerLoader();

    FrameLayout banner = null;
    if (backFillBanner != null)
      banner = backFillBanner.getBanner(adUnit);

    if(banner == null)
      Logger.w("[Banner] Gravite Banner does not return any ads for ad unit: " + adUnit.getPlacementName());

    if (banner != null && getAdView() != null) {
      getAdView().removeAllViews();
      getAdView().addView(banner);
      source = GraviteLoader.getInstance().getAdSource();
      try {
        // Layout params are in pixels and AdSize takes density-independent units: a 960 by 150
        // pixel banner at density 3.0 becomes a 320 by 50 size.
        float adFactorDensity = com.valrevik.ads.config.ConfigurationManager.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        adManagerAdView.setAdSizes(new AdSize((int)(banner.getLayoutParams().width / adFactorDensity), (int)(banner.getLayoutParams().height / adFactorDensity)));
        Logger.d("[GraviteBanner] size : " + adUnit.getPlacementName() + " : "  + banner.getLayoutParams().width + "x"  + banner.getLayoutParams().height);
      } catch (Exception p_ex) {
        Logger.e("[Banner] Failed to set AdSize for Gravite Banner" + p_ex);
      }

      // Kept so destroy can release the backfill banner; success is reported exactly as for an Ad
      // Manager ad.
      graviteObject = banner;
      produceSuccessEvents();
      return true;
    }
    return false;
  }


  /**
   * Returns true only when the remote configuration enables the new bidding flow and its chain has
   * been started. Any exception while reading the configuration is logged and returns false.
   */
  private boolean runNewBidding(){

    try {
      com.valrevik.ads.config.ConfigurationManager configurationManager = com.valrevik.ads.config.ConfigurationManager.getInstance();
      if (configurationManager.getConfig().getCommon().getUseNewBidding())
      {
        setupAutoRefresh();
        prepareSession(SessionAdType.BANNER)
          .then(this::sessionStart)
          .then(this::cleanLocalVariables)
          .then(this::getAdUnit)
          .then(this::saveAdUnit)
          .then(this::prepareGravite)
          .then(this::prepareSdkManager)
          .then(this::markForMonitoring)
          .then(this::getBidForNewBid)

          .then(this::callGam)
          .done(this::sessionStop)
          .fail(this::handleExceptions);

        return true;
      }
    } catch(Exception ex){
      Logger.e("[BannerAd] Failed to run a new bidding system. Running with the legacy bidding", ex);
    }
    return false;
  }

  private void prepareGravite() {
    IBackFillBanner bannerLoader = GraviteLoader.getInstance().getBannerLoader();
    if (bannerLoader != null) {
      bannerLoader.loadBanner(adUnit, new IFirstBannerLoaded() {
        @Override
        public void onFirstBannerLoaded() {
          loadGraviteBanner();
        }
      });
    }

    // Set after backfill preloading starts; a true value makes markForMonitoring and callGam
    // return early, leaving the slot to backfill.
    skip = GraviteLoader.getInstance().isDirectGraviteCall();
  }

  /**
   * Hands view creation and the Ad Manager request to the bid manager, which owns the view. Each
   * callback below first copies that view into adManagerAdView so backfill, analysis and getAdView
   * see the current one.
   */
  private void callGam(SdkResult[] results) throws ValrevikException {

    if(skip) {
      return;
    }

    gamBidManager.createAdManagerAdView(adUnit, new IGamEventListener() {

      @Override
      public void onAdClosed() {
        finish();
        listener.onAdClosed(MelsalixBannerAd.this);
      }

      @Override
      public void onAdFailedToLoad(ValrevikException exception) {
        finish();

        // Assumes that every failure from the bid manager is the library's DfpLoadAdError; any
        // other type makes this cast throw.
        com.valrevik.ads.exceptions.DfpLoadAdError dfpLoadAdError = (com.valrevik.ads.exceptions.DfpLoadAdError)exception;
        session.recordEvent(new GamRespondedWithError(dfpLoadAdError.getAdError()));
        isLoaded = false;
        callGravite(exception);
      }

      @Override
      public void onAdOpened() {
        finish();
        listener.onAdOpened(MelsalixBannerAd.this);
      }

      @Override
      public void onAdLoaded() {
        finish();
        session.recordEvent(new GamRespondedSuccessfully());
        AdAnalyzer.getHtmlFromAdView(MelsalixBannerAd.this.adManagerAdView, new AdAnalyzerListener() {
                  @Override
                  public void webViewWasEvaluated(String html) {
                    analyzeAdBody(html);
                    produceSuccessEvents();
                  }

                  @Override
                  public void onError(ValrevikException exception) {
                    handleExceptions(exception);
                  }
                });
      }

      @Override
      public void onAdClicked() {
        finish();
        listener.onAdClicked(MelsalixBannerAd.this);
      }

      @Override
      public void onAdImpression() {
        scheduleRefresh();
        finish();
        listener.onAdImpression(MelsalixBannerAd.this);
      }

      // Syncs the view reference from the bid manager, which may have created a new view for this
      // request.
      private void finish(){
        adManagerAdView = gamBidManager.getAdManagerAdView();
      }
    });

    gamBidManager.callDfp(results);
  }

  /**
   * Unlike loadGraviteBanner, this check ignores isLoaded and only requires that backfill has
   * started and returned a banner. When no banner is available, the original error is wrapped and
   * sent to the listener as a load failure.
   */
  private void callGravite(ValrevikException exception) {

    if (GraviteLoader.getInstance().isGraviteStarted()) {
      IBackFillBanner backFillBanner = GraviteLoader.getInstance().getBannerLoader();
      FrameLayout banner = null;
      if (backFillBanner != null)
        banner = backFillBanner.getBanner(adUnit);

      if (banner != null && getAdView() != null) {
        getAdView().removeAllViews();
        getAdView().addView(banner);
        source = GraviteLoader.getInstance().getAdSource();
        try {
          // The same pixel to density-independent conversion as in loadGraviteBanner: 960 by 150
          // pixels at density 3.0 gives 320 by 50.
          float adFactorDensity = com.valrevik.ads.config.ConfigurationManager.getInstance().getApplicationContext()
                  .getResources().getDisplayMetrics().density;
          adManagerAdView.setAdSizes(new AdSize((int) (banner.getLayoutParams().width / adFactorDensity),
                  (int) (banner.getLayoutParams().height / adFactorDensity)));
          Logger.d("[GraviteBanner] size : " + adUnit.getPlacementName() + " : " +
                  banner.getLayoutParams().width + "x" + banner.getLayoutParams().height);
        } catch (Exception p_ex) {
          Logger.e("[Banner] Failed to set AdSize for Gravite Banner" + p_ex);
        }

        graviteObject = banner;
        produceSuccessEvents();
        return;
      }
    }

    MelsalixException melsalixException = new MelsalixException(exception);
    produceOnAdFailedToLoadEvent(melsalixException);
  }

  private void destroyGravite() {
    if (graviteObject != null) {
      try {
        // Called by reflection because the field is typed as Object. Any failure is only logged,
        // and the reference is cleared either way so a second destroy does nothing.
        Method m = graviteObject.getClass().getMethod("destroy");
        m.invoke(graviteObject);
      } catch (Exception p_ex) {
        Logger.e("[BannerAd] Failed to destroy Gravite Banner" );
      }
      graviteObject = null;
    }
  }

  /**
   * Lets callListenerAndCatchExceptions run any single listener callback inside the shared logging
   * and exception capture.
   */
  private interface RunListener {
    void run(MelsalixBannerAdListener listener);
  }
}
