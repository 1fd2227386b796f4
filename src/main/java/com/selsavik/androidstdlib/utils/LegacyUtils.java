/*
 * Gives bitmap backgrounds a repeating tile mode on platform levels below Honeycomb. On Honeycomb
 * and newer it leaves drawables unchanged or sets a background straight from a resource.
 */
package com.selsavik.androidstdlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class LegacyUtils {
	@SuppressWarnings("deprecation")
	public static void ensureTileMode(Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		
		if (drawable == null) {
			return;
		}
		
		// Mutating first gives this drawable its own state, so setting the tile mode does not
		// change other drawables loaded from the same resource.
		drawable.mutate();
		if (drawable instanceof BitmapDrawable) {
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.mutate();
		    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setTiledBackground(Context context, View view, int resourceId, int htmlResourceId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On Honeycomb and newer the second resource id is applied as is and resourceId is
			// ignored; below Honeycomb only resourceId is used.
			view.setBackgroundResource(htmlResourceId);
		} else {		
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bm);
		    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    
		    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(bitmapDrawable);
			} else {
				view.setBackgroundDrawable(bitmapDrawable);
			}
		}
	}
}
