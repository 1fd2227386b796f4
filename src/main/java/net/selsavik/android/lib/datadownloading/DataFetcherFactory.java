package net.selsavik.android.lib.datadownloading;

/**
 * Creates the {@link DataFetcher} of an app.
 */
public interface DataFetcherFactory {

	DataFetcher createFetcher();
}
