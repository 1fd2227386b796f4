/*
 * Shows bitmaps from the application's shared ImageCache in ImageViews, fetching missing ones and
 * filling the view when the cache's handler fires. On a miss, a placeholder is shown or the view
 * is hidden, then the cache is asked to fetch; the callback reads the cache again before calling
 * setBitmap. setImage and setImageInListWithoutDataSetChanged tag the view with a fresh request
 * object, so a callback for a view since reused for another URL is ignored. setImageInList
 * refreshes the adapter instead, and results reach the caller's handler as IMAGE_SET or
 * IMAGE_NOT_SET.
 */
package net.selsavik.android.lib.datadownloading.imagedownloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;

public class KwImageUtils {

	/**
	 * IMAGE_SET and IMAGE_NOT_SET are the message codes sent to caller handlers; HIDE_NOT_LOADED
	 * is a drawableIdentifier value, not a message code.
	 */
	public static final int IMAGE_SET = 1;
	public static final int IMAGE_NOT_SET = 0;
	public static final int HIDE_NOT_LOADED = 0;

	/**
	 * With -1, the view keeps its current content and visibility while loading.
	 */
	public static void setImage(final Context context, final String imgUrl, final ImageView imageView, final Handler handler) {

		setImage(context, imgUrl, imageView, handler, -1);
	}

	public static void setImage(final Context context, final String imgUrl, final ImageView imageView, final Handler handler, int drawableIdentifier) {

		Object tag = imageView.getTag();
		boolean tagIsSet = (tag instanceof String && tag.equals(imgUrl));
		// The tag holds the URL last set by setBitmap, or a marker while a fetch is pending. A
		// matching tag returns at once, and the caller's handler gets no message.
		if (tagIsSet) {
			return;
		}
		final ImageCache imageCache = getImageCache(context);
		Bitmap imageFromCache = imageCache.getImageFromCache(imgUrl);
		if (imageFromCache == null) {
			// A new object for each call, compared by identity, so only the latest request for
			// this view may set its bitmap.
			final Object request = new Object();
			imageView.setTag(request);
			handleImageNotAvailable(context, imgUrl, imageView, drawableIdentifier, new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (imageView.getTag() != request) {
						return;
					}
					if (imageCache.containsImage(imgUrl)) {
						Bitmap cachedImage = imageCache.getImageFromCache(imgUrl);
						setBitmap(imageView, handler, cachedImage, imgUrl);
					} else if (handler != null) {
						handler.sendEmptyMessage(IMAGE_NOT_SET);
					}

				}

			});
		} else {
			setBitmap(imageView, handler, imageFromCache, imgUrl);
		}
	}

	public static void setImageInList(final Context context, final String imgUrl, final ImageView imageView,
			final BaseAdapter adapter, final Handler handler) {

		setImageInList(context, imgUrl, imageView, adapter, handler, -1);
	}

	/**
	 * No tag is set here. When the fetched image lands in the cache the adapter is notified, the
	 * list rebinds, and this method then finds the bitmap; on failure nothing is sent to handler.
	 */
	public static void setImageInList(final Context context, final String imgUrl, final ImageView imageView,
			final BaseAdapter adapter, final Handler handler, int drawableIdentifier) {

		final ImageCache imageCache = getImageCache(context);
		Bitmap imageFromCache = imageCache.getImageFromCache(imgUrl);
		if (imageFromCache == null) {
			handleImageNotAvailable(context, imgUrl, imageView, drawableIdentifier, new Handler() {

				@Override
				public void handleMessage(Message msg) {

					if (imageCache.containsImage(imgUrl)) {
						adapter.notifyDataSetChanged();
					}
				}

			});

		} else {
			setBitmap(imageView, handler, imageFromCache, imgUrl);
		}
	}

	/**
	 * The adapter is ignored.
	 */
	@Deprecated
	public static void setImageInListWithoutDataSetChanged(final Context context, final String imgUrl, final ImageView imageView,
			final BaseAdapter adapter, final Handler handler) {

		setImageInListWithoutDataSetChanged(context, imgUrl, imageView, handler);
	}

	public static void setImageInListWithoutDataSetChanged(final Context context, final String imgUrl, final ImageView imageView,
			final Handler handler) {

		final ImageCache imageCache = getImageCache(context);
		Bitmap imageFromCache = imageCache.getImageFromCache(imgUrl);
		if (imageFromCache == null) {
			final Object request = new Object();
			imageView.setTag(request);
			imageCache.fetchImage(imgUrl, context, new Handler() {

				@Override
				public void handleMessage(Message msg) {

					// requestLayout follows the bitmap so the view is measured again for the new
					// image.
					if (imageView.getTag() == request && imageCache.containsImage(imgUrl)) {
						setBitmap(imageView, handler, imageCache.getImageFromCache(imgUrl), imgUrl);
						imageView.requestLayout();
					}
				}
			});
		} else {
			setBitmap(imageView, handler, imageFromCache, imgUrl);
			imageView.requestLayout();
		}
	}

	private static ImageCache getImageCache(Context context) {

		return ((KwNetworkApp) context.getApplicationContext()).getImageCache();
	}

	private static void handleImageNotAvailable(Context context, final String imgUrl, final ImageView imageView, int drawableIdentifier,
			Handler handler) {

		// Ids above 1 are shown as a placeholder, 0 hides the view, and any other value leaves it
		// unchanged. The fetch passes no size, so it stores under the same key that
		// getImageFromCache(imgUrl) reads.
		if(drawableIdentifier > 1){
			imageView.setImageResource(drawableIdentifier);
		}else if(drawableIdentifier == HIDE_NOT_LOADED){
			imageView.setVisibility(ImageView.INVISIBLE);
		}
		getImageCache(context).fetchImage(imgUrl, context, handler);

	}

	/**
	 * Tagging the view with the URL lets a later setImage call for the same URL return early
	 * without touching the cache.
	 */
	private static void setBitmap(ImageView imageView, Handler handler, Bitmap image, String imgUrl) {

		imageView.setVisibility(ImageView.VISIBLE);
		imageView.setImageBitmap(image);
		imageView.setTag(imgUrl);
		if (handler != null) {
			handler.sendEmptyMessage(IMAGE_SET);
		}

	}
}
