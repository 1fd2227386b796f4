package net.selsavik.android.lib.datadownloading.downloader;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

/**
 * Downloads the data described by the {@link DownloadParameters}.
 */
public interface Downloader {

	DownloadResult downloadData(DownloadParameters params);
}
