/*
 * Builds DataFetcher instances from the application context, base URL, logging flag and optional
 * API identifier that the factory holds. Each createFetcher call makes a new fetcher and sets it
 * up in turn: it sets the context, sets the base URL, adds a memory cache and a file cache, and
 * registers parsers by extension and by content type. It then adds two downloader builders, sets
 * logging and the identifier, and sets ApiAnswer as the error class. Setters affect only fetchers
 * created after the call.
 */
package net.selsavik.android.lib.datadownloading;

import android.content.Context;

import com.selsavik.androidstdlib.utils.StringUtils;

import net.selsavik.android.lib.datadownloading.cache.DataCache;
import net.selsavik.android.lib.datadownloading.cache.FileCache;
import net.selsavik.android.lib.datadownloading.downloader.HttpClientDownloader;
import net.selsavik.android.lib.datadownloading.downloader.UrlConnectionDownloader;
import net.selsavik.android.lib.datadownloading.model.ApiAnswer;
import net.selsavik.android.lib.datadownloading.parser.ImageParser;
import net.selsavik.android.lib.datadownloading.parser.JackssonParser;
import net.selsavik.android.lib.datadownloading.parser.SimpleXmlParser;

public class DefaultDataFetcherFactory implements DataFetcherFactory {
	/**
	 * Content type handled by the xml parser
	 */
	public static final String	CONTENT_TYPE_CXML	= "application/cxml";
	private String				apiIdentifier;

	private Context				context;

	private String				baseUrl;
	
	private boolean logging;

	public DefaultDataFetcherFactory(Context theContext, String theBaseUrl) {
		// Only the application context of the given one is kept; a null context fails here with a
		// NullPointerException.
		this.context = theContext.getApplicationContext();
		this.baseUrl = theBaseUrl;
	}

	@Override
	public DataFetcher createFetcher() {
		DataFetcher fetcher = new DataFetcher();
		fetcher.setContext(context);
		fetcher.setBaseUrl(baseUrl);
		// Order matters: the fetcher checks its caches in the order they were added and returns
		// the first hit, so the memory cache is tried before the file cache.
		fetcher.addCache(new DataCache());
		fetcher.addCache(new FileCache(context, 20971520L, true));
		// Parsers are keyed both by URL extension and by response content type, so one
		// SimpleXmlParser or ImageParser instance is registered under several keys, including
		// "text/cxml" with a charset suffix as its own key.
		fetcher.addParser(".json", new JackssonParser());
		SimpleXmlParser simpleXmlParser = new SimpleXmlParser();
		fetcher.addParser(CONTENT_TYPE_CXML, simpleXmlParser);
		fetcher.addParser("text/cxml", simpleXmlParser);
		fetcher.addParser(".cxml", simpleXmlParser);
		fetcher.addParser("text/cxml; charset=utf-8", simpleXmlParser);
		fetcher.addParser(".xml", simpleXmlParser);
		ImageParser imageParser = new ImageParser();
		fetcher.addParser(".png", imageParser);
		fetcher.addParser(".jpg", imageParser);
		fetcher.addParser(".jpeg", imageParser);
		fetcher.addParser("image/png", imageParser);
		fetcher.addParser("image/jpg", imageParser);
		fetcher.addParser("image/jpeg", imageParser);

		fetcher.addDataDownloader(new HttpClientDownloader.Builder());
		fetcher.addDataDownloader(new UrlConnectionDownloader.Builder());
		fetcher.setLogging(logging);

		// The fetcher would turn an empty identifier into null anyway; this check skips that call
		// and its log line.
		if (StringUtils.isNotEmpty(apiIdentifier)) {
			fetcher.setApiIdentifier(apiIdentifier);
		}

		// prepareParams copies this class into every request's parameters so that error responses
		// can be detected.
		fetcher.setErrorClass(ApiAnswer.class);

		return fetcher;
	}

	/**
	 * Api identifier that is set on the created fetchers if not empty
	 * 
	 * @param apiIdentifier
	 */
	public void setApiIdentifier(String apiIdentifier) {
		this.apiIdentifier = apiIdentifier;
	}
	public void setLogging(boolean logging) {
		this.logging = logging;
	}
}
