package net.selsavik.android.lib.datadownloading.downloader;

import java.util.ArrayList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;

/**
 * Used to take the correct {@link Downloader} for the current download request. To add custom downloader use {@link #addDownloaderBuilder(DownloaderBuilder)} to
 * define which download method should be used.
 * 
 * <b>Note:</b> There can only be one {@link DownloaderBuilder} for every {@link DownloadParameters}. Leading to this the first {@link DownloaderBuilder}
 * supporting a {@link DownloadParameters} will be used. <br />
 * For more information see {@link DownloaderBuilder#shouldBeUsed(DownloadParameters)}
 */
public class DownloaderFactory {

	/**
	 * A {@link DownloaderBuilder} should be implemented in a way that the necessary {@link Downloader} instance is created and returned via {@link #createDownloader()}.
	 */
	public interface DownloaderBuilder {

		/**
		 * Used to create and init the {@link Downloader}.
		 * 
		 * @return an instance of the downloader.
		 */
		public Downloader createDownloader();

		/**
		 * Defines if the downloader supports the parameters given.
		 * 
		 * @param params
		 * @return <code>true</code> if the downloading parameters are supported by the instance handled by the {@link Downloader} instance.
		 */
		public boolean shouldBeUsed(DownloadParameters params);
	}

	private ArrayList<DownloaderBuilder> downloaderBuilders;
	private HttpClientDownloader httpClientDownloader;

	public DownloaderFactory() {
		downloaderBuilders = new ArrayList<DownloaderBuilder>();
	}

	/**
	 * Adds a downloader builder to the factory.
	 * 
	 * @param builder
	 */
	public void addDownloaderBuilder(DownloaderBuilder builder) {
		// There is no duplicate check; adding a builder twice only adds an entry later in the
		// order.
		downloaderBuilders.add(builder);
	}

	/**
	 * Used to retrieve the {@link Downloader} instance based on the given {@link DownloadParameters}.
	 * 
	 * @param params
	 * @return the {@link Downloader} instance suiting the given parameters.
	 */
	public Downloader getDownloader(DownloadParameters params) {
		// Builders are asked in the order they were added, and the first match wins. An earlier
		// builder shadows later ones whose parameters overlap.
		for (DownloaderBuilder builder : downloaderBuilders) {
			if (builder.shouldBeUsed(params)) {
				return builder.createDownloader();
			}
		}
		// This is the fallback when no builder matches, including when none were added. One
		// HttpClientDownloader is shared for the factory's lifetime.
		if (httpClientDownloader == null) {
			httpClientDownloader = new HttpClientDownloader();
		}
		return httpClientDownloader;
	}
}
