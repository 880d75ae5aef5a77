/*
 * Holds process-wide static state: the signed-in user's id and name, the screen size, and builders
 * for the image loader's configuration and per-image display options. W and H stay 0 until
 * initScreenDimens has run, so callers must call it before reading them. getImageLoaderConfig
 * picks a cache directory, preferring external, then internal, and builds the configuration with
 * no disk cache when neither is available.
 */
package jatx.kmsvkboard.statics;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import jatx.kmsvkboard.R;

import java.io.File;

public class Globals {	
	public static final boolean DEBUG_MODE = false;
	
	public static final String vkScope[] = {
		"groups", "photos"
	};
	
	public static int userId = 0;
	public static String userFirstName = "";
	public static String userLastName = "";
	
	public static int W = 0;
	public static int H = 0;
	
	/**
	 * Reads the default display's size in pixels at the moment of the call; later rotation does
	 * not update W and H.
	 */
	public static void initScreenDimens(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(metrics);
		W = metrics.widthPixels;
		H = metrics.heightPixels;
	}
	
	public static ImageLoaderConfiguration getImageLoaderConfig(Context context) {
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// With no usable cache directory, the configuration sets no diskCache.
		if (cacheDir == null) {
			return new ImageLoaderConfiguration
					.Builder(context)
				    .threadPoolSize(6)
				    .memoryCacheSizePercentage(15)
				    .imageDownloader(new BaseImageDownloader(context))
				    .build();
		}
		else {
			// LimitedAgeDiskCache takes its maximum age in seconds: 24 * 60 * 60 = 86400, so
			// cached files older than one day are treated as expired.
			return new ImageLoaderConfiguration
					.Builder(context)
		            .threadPoolSize(6)
					.memoryCacheSizePercentage(15)
					.diskCache(new LimitedAgeDiskCache(cacheDir, 24 * 60 * 60))
					.imageDownloader(new BaseImageDownloader(context))
					.build();
		}
	}
	
	/**
	 * Images are cached in memory and on disk, show no_photo while loading, are stretched to the
	 * exact target size, and are decoded as ARGB_8888 at 4 bytes per pixel.
	 */
	public static DisplayImageOptions getDisplayOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.no_photo)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}
}
