/*
 * Turns a downloaded body into an Android Bitmap and stores it as the result of the download's
 * event. After decoding, the bitmap may be scaled to a target width and height from the download
 * parameters, with a missing side derived from the aspect ratio. When texture limiting is asked
 * for, it may instead be capped at 1024 pixels on its longer side, and a scaled bitmap is also
 * written to the file cache. A failed decode sets CLIENT_ERROR and a successful one sets
 * STATUS_OK.
 */
package net.selsavik.android.lib.datadownloading.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsavik.androidstdlib.utils.DebugingUtils;

import java.io.InputStream;

import net.selsavik.android.lib.datadownloading.core.KwNetworkApp;
import net.selsavik.android.lib.datadownloading.model.CommunicationEvent;
import net.selsavik.android.lib.datadownloading.model.DownloadResult;

import org.apache.commons.io.IOUtils;

public class ImageParser implements KwDataParser {

    /**
     * Longest side allowed when texture limiting is on.
     */
    private static final int MAX_TEXTURE_SIZE = 1024;

    /**
     * On OutOfMemoryError the result is null either way; when a context is given, the application,
     * which must be a KwNetworkApp, is first asked to reduce memory.
     */
    public static Bitmap decodeBitmap(final InputStream in, final Context ctx) {
        if (in == null) {
            return null;
        }
        Bitmap tmp = null;
        try {
            tmp = BitmapFactory.decodeStream(in, null, null);
        } catch (OutOfMemoryError e) {
            if (ctx == null) {
                return null;
            } else {
                ((KwNetworkApp) ctx.getApplicationContext()).reduceMemory();
                DebugingUtils.e(ImageParser.class.getSimpleName(), "Out of memory while creating image.", e);
            }
        }
        return tmp;
    }

    /**
     * Check, if the Image should be limited to the texture size
     * 
     * @param result
     *            The downloading result
     * @param image
     *            The image
     * @param desiredWidth
     *            The desired width
     * @param desiredHeight
     *            The desired height
     * @return true if the image should be scaled down to the texture size
     */
    private static boolean determineLimitToTextureSize(final DownloadResult result, final Bitmap image,
            final Integer desiredWidth, final Integer desiredHeight) {
        // A missing parameter means no limiting.
        Boolean param = (Boolean) result.getParams().getParameter("limit image size for use in textures");
        boolean limitToTextureSize;
        if (param == null) {
            limitToTextureSize = false;
        } else {
            limitToTextureSize = param.booleanValue();
        }

        // If the image is supposed to be resized to a defined size, we don't need to worry, that this size is greater
        // than the texture size
        boolean sizeIsSpecified = desiredWidth != null || desiredHeight != null;
        if (sizeIsSpecified) {
            limitToTextureSize = false;
        }

        int width = image.getWidth();
        int height = image.getHeight();
        // Limiting applies only to an image above 1024 on at least one side. For example, 2000x800
        // with the flag on gives true, and 800x600 gives false.
        if (width > MAX_TEXTURE_SIZE || height > MAX_TEXTURE_SIZE) {
            return limitToTextureSize;
        } else {
            return false;
        }
    }

    private static Bitmap resizeBitmap(final DownloadResult result, final Bitmap bmp) {
        // With no result there are no parameters, so the bitmap is returned unchanged.
        if (result == null) {
            return bmp;
        }
        Bitmap resizedBmp = bmp;
        if (resizedBmp == null) {
            return null;
        }
        Integer targetWidth;
        Integer targetHeight;

        Integer targetWidthI = (Integer) result.getParams().getParameter("target width");
        Integer targetHeightI = (Integer) result.getParams().getParameter("target height");
        int originalWidth = resizedBmp.getWidth();
        int originalHeight = resizedBmp.getHeight();

        boolean limitToTextureSizeI = determineLimitToTextureSize(result, resizedBmp, targetWidthI, targetHeightI);
        // Reached only when no target size was given, so the other side is still null and is
        // derived below.
        if (limitToTextureSizeI) {
            // The bigger side should be MAX_TEXTURE_SIZE, the other side won't be bigger
            if (originalHeight > originalWidth) {
                // Portrait: for 1500x3000 the height becomes 1024, and the width later becomes
                // (int)(1024 * 0.5) = 512.
                targetHeightI = MAX_TEXTURE_SIZE;
                targetWidthI = null;
            } else {
                // Landscape or square: for 2000x1500 the width becomes 1024, and the height later
                // becomes (int)(1024 * 0.75) = 768.
                targetWidthI = MAX_TEXTURE_SIZE;
            }
        }
        // With no target on either side the image stays as decoded. When both targets are larger
        // than the image it is not enlarged either.
        if (targetWidthI == null && targetHeightI == null) {
            return resizedBmp;
        } else if (targetWidthI != null && targetWidthI > originalWidth && targetHeightI != null
                && targetHeightI > originalHeight) {
            return resizedBmp;
        } else {
            // Adapt width and height according to aspect ratio
            float aspectRatio = originalWidth / (float) originalHeight;
            // Only a missing side is derived; when both sides are given they are used as they are,
            // which need not keep the aspect ratio.
            if (targetWidthI == null && targetHeightI != null) {
                targetWidthI = (int) (targetHeightI * aspectRatio);
            } else if (targetHeightI == null && targetWidthI != null) {
                // Uses height over width, the inverse of aspectRatio, to keep the same proportion.
                targetHeightI = (int) (targetWidthI * (originalHeight / (float) originalWidth));
            }
            targetWidth = targetWidthI;
            targetHeight = targetHeightI;
        }

        if (targetWidth != null && targetHeight != null && resizedBmp.getWidth() != targetWidth
                && resizedBmp.getHeight() != targetHeight) {
            // Scaling is done without filtering, and the scaled copy is written to the file cache
            // held by the download parameters.
            resizedBmp = Bitmap.createScaledBitmap(resizedBmp, targetWidth, targetHeight, false);
            result.getParams().getFileCache().writeBitmap(result, resizedBmp);
        }
        return resizedBmp;
    }

    @Override
    public void parseData(final DownloadResult result) {
        // The class argument plays no part in decoding images.
        parseData(result, null);
    }

    @Override
    public void parseData(final DownloadResult result, final Class<? extends Object> clazz) {
        InputStream inputStream = result.getDataInputStream();
        Bitmap image;
        try {
            image = decodeBitmap(inputStream, result.getParams().getContext());
        } catch (OutOfMemoryError e) {
            DebugingUtils.log(this.getClass().getSimpleName(), "Out of memory");
            image = null;
        }
        // The stream is closed before any resizing, whether decoding worked or not.
        IOUtils.closeQuietly(inputStream);
        if (image == null) {
            result.getResultEvent().setStatus(CommunicationEvent.CLIENT_ERROR);
        } else {
            image = resizeBitmap(result, image);
            result.getResultEvent().setResult(image);
            result.getResultEvent().setStatus(CommunicationEvent.STATUS_OK);
        }
    }

    @Override
    public void setContentEncoding(String encoding) {}
}
