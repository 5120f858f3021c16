/*
 * ImageView that shows an image given as a local path or a URL, keeping downloaded files in one
 * cache directory shared by every instance. loadImage shows a local path at once, shows a cached
 * copy if one exists, or otherwise starts a background runnable. downloadToCache fetches the file
 * into the cache and then signals the handler. loadImage and the guarded blocks in downloadToCache
 * share the instance lock around sourceUrl and loaded.
 */
package com.talviria.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talviria.reader.R;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.Log;

import java.io.File;

public class ImageViewPlus extends ImageView {
	private static String TAG = "BFR.ImageViewPlus";
	private String sourceUrl;
	/**
	 * Static, so it is resolved once and then reused by every instance.
	 */
	private static String cacheDir;
	boolean loaded = false;
	private boolean placeholderShown = false;
	
	private Handler handler = new ImageViewPlusHandler(this);

	public ImageViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ensureCacheDir();
	}

	public ImageViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		ensureCacheDir();
	}

	public ImageViewPlus(Context context) {
		super(context);
		ensureCacheDir();
	}
	
	public synchronized void loadImage(String url) {
		if(url == null || url.length() == 0) {
			// A null or empty URL shows the bw placeholder and leaves sourceUrl and loaded as they
			// were.
			setImageResource(R.drawable.bw);
		} else {
			loaded = false;
			sourceUrl = url;
			
			// Local file paths are shown directly; anything else is looked up in the cache or downloaded.
			if(sourceUrl.startsWith("/")) { showCachedFile(sourceUrl); }
			else if(!isCachedOnDisk()) { new Thread(new ImageViewPlusRunnable(this)).start(); }
		}
	}
	
	/**
	 * If the cache directory doesn't exist, make sure we create it now. 
	 */
	private void ensureCacheDir() {
		try {
			if(cacheDir == null) {
				cacheDir = ExtStorageAccess.getImagesPath();
				File dirCheck = new File(cacheDir);
				if(!dirCheck.exists()) { dirCheck.mkdirs(); }
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	final boolean isCachedOnDisk() {
		boolean retVal = false;
		try {
			// The check also displays the file when it is found, so a true result means the image
			// is already on screen.
			String filePath = cacheDir + buildCacheFileName();
			retVal = showCachedFile(filePath);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}
	
	private boolean showCachedFile(String filePath) {
		try {
			File file = new File(filePath);
			if(file.exists()) {
				Uri uri = Uri.fromFile(file);

				Drawable currentDrawable = getDrawable();
				if(currentDrawable != null) {
					Bitmap bitmap = ((BitmapDrawable)currentDrawable).getBitmap();
					
					if(bitmap != null && !placeholderShown) { bitmap.recycle(); }
				}
				setImageResource(R.drawable.hK);
				setImageURI(uri);
				
				Log.info(TAG, "IVP.completeLoadImage H x W x S = " + getHeight() + " x " + getWidth() + " ST= " + getScaleType() + " filePath= '" + filePath + "'");
				loaded = true;
				return true;
			} else {
				// A missing file shows the bw placeholder and returns false, which makes loadImage
				// start a download.
				setImageResource(R.drawable.bw);
			}
		} catch(Exception ex) {
			Log.error(TAG, "IVP.completeLoadImage, filePath= '" + filePath + "' " + ex.getLocalizedMessage());
			ex.printStackTrace();
		}
		return false;
	}

	final void downloadToCache() {
		try {
			String url;
			String path;
			// Only the reads and the write of shared fields take the lock. The download runs
			// unlocked, so loadImage is not blocked while it runs.
			synchronized(this) {
				url = sourceUrl;
				path = cacheDir + buildCacheFileName();
			}
			boolean downloaded = ExtStorageAccess.downloadFile(url, path);
			synchronized(this) {
				loaded = downloaded;
			}
			// Sent whether or not the download succeeded; loaded tells which.
			handler.sendEmptyMessage(0);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Set by every resource image, including the one showCachedFile sets just before
		// setImageURI.
		placeholderShown = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			Matrix matrix = getImageMatrix();

			float[] values = new float[9];
			matrix.getValues(values);

			int height = getHeight();
			float drawableHeight = drawable.getIntrinsicHeight();
			drawableHeight = drawableHeight * values[Matrix.MSCALE_Y];
			// Example: a 100px drawable at scale 2 in a 300px view gives (300 - 200) / 2 = 50px of
			// top spacing.
			float spacingTopHeightPx  = (height - drawableHeight)/2;

			int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.translate(getPaddingLeft(), spacingTopHeightPx);

			if (matrix != null) {
				canvas.concat(matrix);
			}

			try {
				drawable.draw(canvas);
				canvas.restoreToCount(saveCount);
			} catch (RuntimeException e) {
				Log.errorWithException(TAG, "Failed to write our new image to the canvas...", e);
			}
		}
	}

	/**
	 * Builds the cache file name from the source URL, keeping only letters and digits.
	 */
	private String buildCacheFileName() {
		String filePath = sourceUrl.trim().replaceAll("[^a-zA-Z0-9]", "");

		try {
			if(sourceUrl.contains(".jpg") || sourceUrl.contains(".jpeg")) { filePath += ".jpg"; }
			else if(sourceUrl.contains(".gif")) { filePath += ".gif"; }
			else {
                Log.debug(TAG, "Defaulting to .png on: " + sourceUrl);
                filePath += ".png";
            }
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return filePath;
	}
}
