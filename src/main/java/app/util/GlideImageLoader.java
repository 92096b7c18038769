package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import koin.locator.ServiceLocator;
import logging.Logger;

public class GlideImageLoader {

	private Logger logger;

	public GlideImageLoader(Context context) {
		// Context is unused; only the Logger is taken from the ServiceLocator.
		logger = ServiceLocator.get(Logger.class);
	}

	/**
	 * Loads the image at a given resource id
	 */
	public void loadResourceImage(Context context, int resourceInt, ImageView target) {
		// Unlike the Safely variants, failures here propagate to the caller.
		Glide.with(context)
				.load(resourceInt)
				.into(target);
	}

	/**
	 * Loads a Bitmap; logs an error instead of crashing if Glide fails
	 */
	public void loadBitmapSafely(Context context, Bitmap image, ImageView target) {
		try {
			Glide.with(context)
					.load(image)
					.into(target);
		}
		catch (Exception e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
	}

	/**
	 * Loads a byte array; logs an error instead of crashing if Glide fails
	 */
	public void loadBytesSafely(Context context, byte[] image, ImageView target)  {
		try {
			Glide.with(context)
					.load(image)
					.into(target);
		}
		catch (Exception e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
	}

	/**
	 * Loads a URL image through Glide, logging any exception
	 */
	public void loadUrlSafely(Context context, String url, ImageView target) {
		// The URL is logged before loading, so it appears even when loading fails.
		logger.log("ImageLoader", 'd', "Glide URL Loading: "+url);
		try {
			Glide.with(context)
					.load(url)
					.into(target);
		}
		catch (NullPointerException e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
		catch (Exception e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
	}

	/**
	 * Loads a URL image through Glide, logging any exception. Unless the URL
	 * already has a wid parameter, one is appended: the given width when it is
	 * between 1 and 1023, otherwise 1024.
	 */
	public void loadUrlWithWidth(Context context, String url, ImageView target, int width) {
        // An existing wid parameter is left untouched whatever width is passed.
        if (!url.contains("?wid=") && !url.contains("&wid=")) {
            String questionPrefix = "?";
            // Uses & when a query string already exists, e.g. "a.jpg?x=1" with width 300 becomes
            // "a.jpg?x=1&wid=300".
            if (url.contains("?"))
                questionPrefix = "&";

			// Width 0, negative or 1024 and above falls back to wid=1024.
			if(width < 1024 && width > 0) {
				url += questionPrefix + "wid=" + width;
			}else{
				url += questionPrefix + "wid=1024";
			}
        }
		logger.log("ImageLoader", 'd', "Glide URL Loading: "+url);
		try {
			Glide.with(context)
					.load(url)
					.into(target);
		}
		catch (NullPointerException e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
		catch (Exception e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: "+e);
		}
	}


	public void loadResourceImageSafely(Context context, int imageId, ImageView target) {
		try {
			Glide.with(context)
					.load(imageId)
					.into(target);

		} catch (Exception e) {
			logger.log("ImageLoader", 'e', "Glide could not reach image: " + e);
		}
	}
}
