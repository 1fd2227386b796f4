/*
 * Returns a bitmap from the application's shared ImageCache through a callback. A cache hit is
 * answered at once on the calling thread. On a miss the cache is asked to fetch the image, and the
 * answer is given later once the fetch handler receives a message.
 */
package de.meldalio.fuelcompanion.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import de.meldalio.fuelcompanion.FCApplication;

import net.selsavik.android.lib.datadownloading.imagedownloading.ImageCache;

public class ImageCacheUtils {

    public interface ImageCacheCallback {
        void onImageCacheResult(Bitmap bitmap);

        void onImageCacheFailed();
    }

    public static void getImageFromCache(Context context, final String imageUrl, final ImageCacheCallback callback) {
        final ImageCache imageCache = ((FCApplication) context.getApplicationContext()).getImageCache();
        Bitmap bitmap = imageCache.getImageFromCache(imageUrl);
        if (bitmap == null) {
            // The handler binds to the calling thread's Looper, so this must run on a thread that
            // has one. It checks containsImage rather than the message contents to choose between
            // the result and the failure callback.
            imageCache.fetchImage(imageUrl, context, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (imageCache.containsImage(imageUrl)) {
                        callback.onImageCacheResult(imageCache.getImageFromCache(imageUrl));
                    } else {
                        callback.onImageCacheFailed();
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onImageCacheResult(bitmap);
            }
        }
    }
}
