/*
 * Shows a web page, or the license string resource as HTML, inside a WebView with a loading view,
 * a retry dialog and a top bar whose button closes the activity. The WebViewClient callbacks drive
 * the loading view. A load error sets the shared failed flag, blanks the view and offers a retry.
 * RetryListener clears the flag and reloads. After each good load, injected JavaScript sends the
 * page HTML back through LoadListener, which writes it to a file for three known addresses.
 * mailto, tel, http and https links are handed to other apps.
 */
package de.meldalio.fuelcompanion.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.meldalio.fuelcompanion.dialogs.ErrorDialog;
import de.meldalio.fuelcompanion.dialogs.InfoDialog;
import de.meldalio.fuelcompanion.sensor.ShakeListener;
import de.meldalio.fuelcompanion.tools.AppStatus;
import de.meldalio.fuelcompanion.tools.InterstitialAd;
import de.meldalio.fuelcompanion.tools.TrackingUtils;
import de.meldalio.fuelcompanion.tools.Utils;
import de.meldalio.fuelcompanion.views.LoadingView;
import de.meldalio.fuelcompanion.views.TopBarView;
import de.meldalio.tanken.R;

/**
 * Activity that shows a web page, or the bundled license text.
 */
public class WebActivity extends AbstractRestartLocationActivity implements View.OnClickListener {

	/**
	 * Either a web address or the literal "license"; it picks the content, the file name used by
	 * LoadListener and whether shaking is handled.
	 */
	private String url;
	private LoadingView loadingView;
	private WebView webView;
	/**
	 * Set by onReceivedError and cleared only by RetryListener; while true the start and finish
	 * callbacks leave the loading view alone and skip the HTML capture, so the blank page loaded
	 * after an error cannot hide the error state.
	 */
	private boolean failed = false;
	private InterstitialAd ad;
	private ShakeListener shakeListener;
	private static final String INTENT_TITLE = "intentTitle";
	private static final String INTENT_URL = "intentUrl";

	/**
	 * title is a string resource id; onCreate reads it back with 0 as the default when it is
	 * absent.
	 */
	public static Intent createIntent(String url, int title, Context context) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(INTENT_URL, url);
		intent.putExtra(INTENT_TITLE, title);
		return intent;
	}

	/**
	 * Only three exact addresses map to a file name; any other value, "license" included, yields
	 * an empty string, which LoadListener treats as nothing to save. url must not be null, because
	 * a switch on a null String throws NullPointerException.
	 */
	public static String getFileName(String url) {
		String fileName = "";
		switch (url) {
			case "http://www.mediahouse.example/hilfe-tanken/":
				fileName = "help.txt";
				break;
			case "https://www.mediahouse.example/datenschutz-tanken/":
				fileName = "privacy.txt";
				break;
			case "https://www.mediahouse.example/impressum-tanken/":
				fileName = "impressum.txt";
				break;
		}
		return fileName;
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		url = getIntent().getStringExtra(INTENT_URL);
		int titleResourceId = getIntent().getIntExtra(INTENT_TITLE, 0);
		shakeListener = new ShakeListener(getApplicationContext());
		webView = (WebView) findViewById(R.id.webview_webview);
		loadingView = (LoadingView) findViewById(R.id.webview_loadingview);
		TopBarView topBarView = (TopBarView) findViewById(R.id.webview_topbarview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		topBarView.setTitle(titleResourceId);
		topBarView.setOnButtonClickListener(true, this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registered as "WebActivity", the name the script injected in onPageFinished calls
		// through window.WebActivity.
		webView.addJavascriptInterface(new LoadListener(this), "WebActivity");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// If it failed, stop here
				if (!failed) {
					loadingView.setLoading(false);
					// Wraps the innerHTML of the first html element in html tags and passes it to
					// LoadListener.getHtmlSourceCode.
					webView.loadUrl(
							"javascript:window.WebActivity.getHtmlSourceCode('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!failed) {
					loadingView.setMessage(getResources().getString(R.string.loadingview_loading_content));
					loadingView.setLoading(true);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				failed = true;
				// Because failed is already true, the callbacks for this blank load neither start
				// the spinner nor capture HTML.
				webView.loadUrl("about:blank");
				loadingView.setLoading(false);
				ErrorDialog dialog = new ErrorDialog(view.getContext(), new RetryListener(),
						getString(R.string.dialog_error_message_webview), getString(R.string.loadingview_retrybutton));
				dialog.show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the load in this WebView and hands the link to
				// ACTION_VIEW instead; any other scheme returns false and loads in place.
				if (url.startsWith("mailto:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (url.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});
		// TextUtils.equals also accepts a null url here, unlike the url.equals call further down.
		if (TextUtils.equals(url, "license")) {
			String str = getString(R.string.license);
			webView.loadData(str, "text/html; charset=utf-8", "UTF-8");
		} else {
			webView.loadUrl(url);
		}
		// 0 is a fully transparent color int, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0);
		ad = InterstitialAd.getInstance();
		AppStatus.get(this);
		if (url.equals("https://www.mediahouse.example/impressum-tanken/")) {
			shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
				@Override
				public void onShake() {
					InfoDialog dialog = new InfoDialog(WebActivity.this);
					dialog.show();
				}
			});
		}
	}

	/**
	 * Methods called from page script; it reads the activity's url field, not the address of the
	 * page that produced the HTML.
	 */
	class LoadListener {
		private WebActivity activity;

		LoadListener(WebActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void getHtmlSourceCode(String htmlSourceCode) {
			// Null or empty HTML is ignored; otherwise it is saved only when getFileName knows the
			// current url.
			if (htmlSourceCode == null || htmlSourceCode.isEmpty()) {
				return;
			}
			String fileName = getFileName(url);
			if (!fileName.isEmpty()) {
				Utils.saveToFile(activity, fileName, htmlSourceCode);
			}
		}
	}

	public String getUrl() {
		return this.url;
	}

	@Override
	protected void onStart() {
		// The ad is shown on each start for which InterstitialAd reports wasBackground.
		if (ad.wasBackground()) {
			ad.show(this);
		}
		// PrivacyWebActivity instances report the privacy event; every other instance, whatever
		// its url, reports the imprint event.
		if (this instanceof PrivacyWebActivity) {
			TrackingUtils.trackPrivacyAppeared(this);
		} else {
			TrackingUtils.trackImprintAppeared(this);
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shake listener only runs while the activity is in the foreground and is resumed in
		// onResume.
		shakeListener.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		shakeListener.resume();
	}

	@Override
	protected void onDestroy() {
		// The shake callback is an anonymous class holding WebActivity.this, so it is detached
		// before the activity is destroyed.
		shakeListener.setOnShakeListener(null);
		super.onDestroy();
	}

	/**
	 * Clearing failed before reloading lets the start and finish callbacks drive the loading view
	 * and HTML capture again.
	 */
	private class RetryListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			failed = false;
			webView.loadUrl(url);
		}
	}
}
