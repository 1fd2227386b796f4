/*
 * Multipart POST entity that reports upload progress. writeTo wraps the output stream in a
 * CountingOutputStream, which counts the bytes given to its array write and reports the count and
 * total to a ProgressListener. When the listener asks to abort, it passes the entity's request to
 * the entity's abort listener. Both the request and the abort listener must be set on the entity
 * before writing, or aborting does nothing.
 */
package net.selsavik.android.lib.datadownloading.downloader;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import net.selsavik.android.lib.datadownloading.AbortDownloadListener;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Represents a POST multi part form data object.
 */
public class KwMultiPartEntity extends MultipartEntity {

	/**
	 * Listener which provides information about the progress of network activity.
	 */
	public static interface ProgressListener {

		/**
		 * Polled after every counted write; returning true triggers the abort path.
		 */
		boolean isAbort();

		/**
		 * Called with the number of bytes transferred so far and the total length.
		 * 
		 * @param num
		 * @param length
		 */
		void transferred(long num, long length);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		/**
		 * Reported as the total when the entity length is -1 (unknown), so progress for such
		 * entities is measured against 2,000,000 bytes.
		 */
		private static final int BIG_CHUNK = 2000000;
		private final ProgressListener listener;
		private long transferred;
		private KwMultiPartEntity entity;
		private boolean aborted;
		private long length;

		public CountingOutputStream(final OutputStream out, KwMultiPartEntity entity, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.entity = entity;

			this.length = entity.getContentLength();
			if (this.length == -1) {
				length = BIG_CHUNK;
			}
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			// Only this array write is counted; single-byte writes through write(int) are not
			// added to the total.
			super.write(buffer, offset, count);
			this.transferred += count;
			if (this.listener != null) {
				this.listener.transferred(this.transferred, length);
				// The aborted flag makes abortDownload run at most once. If the request or abort
				// listener is missing, the flag stays false and the abort is tried again on each
				// later write.
				if (this.listener.isAbort() && !aborted) {
					abortConnection();
				}
			}
		}

		private void abortConnection() {
			final HttpUriRequest req = entity.getRequest();
			final AbortDownloadListener abortListener = entity.getAbortListener();
			if (req != null && abortListener != null) {
				aborted = true;
				abortListener.abortDownload(req);
			}
		}
	}

	private final ProgressListener listener;
	private HttpUriRequest request;
	private AbortDownloadListener abortListener;

	public KwMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public KwMultiPartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public KwMultiPartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * @return the abortListener
	 */
	public AbortDownloadListener getAbortListener() {
		return abortListener;
	}

	/**
	 * @return the request
	 */
	public HttpUriRequest getRequest() {
		return request;
	}

	/**
	 * @param abortListener the abortListener to set
	 */
	public void setAbortListener(AbortDownloadListener abortListener) {
		this.abortListener = abortListener;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each call builds a fresh counter starting at zero, so writing the entity again restarts
		// the progress count.
		super.writeTo(new CountingOutputStream(outstream, this, this.listener));
	}
}
