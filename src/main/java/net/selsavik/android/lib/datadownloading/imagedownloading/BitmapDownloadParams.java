package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

import net.selsavik.android.lib.datadownloading.DownloadParameters;
import net.selsavik.android.lib.datadownloading.utils.file.FilenameUtils;

public class BitmapDownloadParams extends DownloadParameters {

	private LinkedList<Handler> handlerList;
	private Handler mainHandler;
	private Integer width;
	private Integer height;

	public BitmapDownloadParams(final String imageUrl, final Context context, Handler responseHandler, final Integer width, final Integer height) {
		super();
		this.setContext(context);
		this.handlerList = new LinkedList<Handler>();
		this.handlerList.add(responseHandler);
		// Every message to this handler is forwarded as an empty message with what IMAGE_SET to each
		// registered handler. The no-argument constructor binds it to the calling thread's Looper.
		this.mainHandler = new Handler() {
			@Override
			public void dispatchMessage(final Message msg) {
				for (final Handler handler : BitmapDownloadParams.this.handlerList) {
					if (handler != null) {
						handler.sendEmptyMessage(KwImageUtils.IMAGE_SET);
					}
				}
			}
		};
		this.addParameter("is image", true);
		this.addParameter("target width", width);
		this.addParameter("target height", height);
		this.width = width;
		this.height = height;
		this.setUrl(imageUrl);
	}

	public void addHandler(final Handler handler) {
		this.handlerList.add(handler);
	}

	public Handler getHandler() {
		return this.mainHandler;
	}

	public Integer getHeight() {
		return this.height;
	}

	@Override
	public String getUniqueIdentifier() {
		String width = "";
		String height = "";
		if (this.width != null) {
			width = Integer.toString(this.width);
		}
		if (this.height != null) {
			height = Integer.toString(this.height);
		}
		// Without a size, the identifier equals the base one. With width 100 and no height, "100x"
		// is prefixed before getUniqueUrlIdentifier is applied.
		if (this.width == null && this.height == null) {
			return super.getUniqueIdentifier();
		}
		final String widthAndHeight = width + "x" + height;
		return FilenameUtils.getUniqueUrlIdentifier(widthAndHeight + super.getUniqueIdentifier());
	}

	public Integer getWidth() {
		return this.width;
	}

}
