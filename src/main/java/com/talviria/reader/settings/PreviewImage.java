/*
 * Shows a rendered first page of a sample EPUB as a preview, styled by the shared BookSettings.
 * refreshPreview renders the bitmap only when the view has a non-zero size, and keeps it in a
 * static cache shared by all instances. onLayout and onDraw reuse the cache when it exists and
 * otherwise try to render. onLayout also resets the side padding from DisplayUtils.computeMargin
 * and reapplies the background color and the brightness or grayscale filter.
 */
package com.talviria.reader.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talviria.reader.R;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.data.Document;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

// --------------------------------------------------------------------
// class PreviewImage
// --------------------------------------------------------------------
public class PreviewImage extends ImageView
{
	private static final String TAG = "PreviewImage";

	BookSettings settings = BookSettings.getInstance();
	/**
	 * Static, so a bitmap rendered by one view is reused by any later PreviewImage. In this class
	 * it is assigned only in refreshPreview.
	 */
	private static Bitmap cachedBitmap = null;

	//do not store the document permanently, we only need it for refreshPreview
	private Document document = null;
	
	public PreviewImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public PreviewImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PreviewImage(Context context)
	{
		super(context);
		// Only this constructor sets a background color; the other two keep whatever the layout or
		// the default gives.
		setBackgroundColor(getResources().getColor(R.color.ag));
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);

		if(null != cachedBitmap) {
			Log.verbose(TAG, "[onLayout] left: " + left + " top: " + top + " right: " + right + " bottom: " + bottom);
			Log.verbose(TAG, "[onLayout] width: " + (right - left) + "  height: " + (bottom - top));
			// Height is passed first and width second, the same order refreshPreview uses.
			int marginValue = DisplayUtils.computeMargin(bottom - top, right - left);
			Log.verbose(TAG, "[onLayout] margin: " + marginValue);
			setPadding(marginValue, 0, marginValue, 0);

			setImageBitmap(cachedBitmap);

			applyBackgroundColor();
			applyColorFilter();
		}
		else
			refreshPreview();
	}

	private void applyColorFilter() {
		final BookSettings bs = BookSettings.getInstance();
		if(bs.nightMode)
			setColorFilter(DisplayUtils.getGrayscaleFilter());
		else {
			// Each RGB channel becomes brightness*255/10 and alpha is forced opaque. For example,
			// brightness 4 gives 102 (0x66) per channel, so the filter is 0xFF666666 and colors
			// are scaled to about 40%; brightness 10 gives 255, which leaves colors unchanged.
			int intensityFilter = 0xFF000000 | bs.brightness * 255 / 10 << 16 | bs.brightness * 255 / 10 << 8 | bs.brightness * 255 / 10;
			LightingColorFilter lcf = new LightingColorFilter(intensityFilter, 0);
			setColorFilter(lcf);
		}
	}


	public void applyBackgroundColor(){
		// -1 is 0xFFFFFFFF, opaque white, which stays in use when user settings and night mode are
		// both off.
		int backgroundColor = -1;
		if (BookSettings.getInstance().userSettingsEnabled)
		{
			backgroundColor = settings.bkgColor;
			if(settings.nightMode)
				backgroundColor = BookSettings.toGrayscale(backgroundColor);

			int red = backgroundColor >> 24;
			int green = backgroundColor & 0xFF;
			int blue = backgroundColor & 0xFF;

			// brightness-scaled channels, not applied to the background
			red = (backgroundColor & 0xFF) * settings.brightness / 10;
			green = settings.brightness * green / 10;
			blue = settings.brightness * blue / 10;
		}
		else if(settings.nightMode)
			backgroundColor = 0xFF000000;

		setBackgroundColor(backgroundColor);
	}

	public synchronized void refreshPreview() {
		// A zero-size view, as before the first layout, renders nothing and leaves the cache null,
		// so the next onLayout or onDraw tries again.
		if ( this.getHeight() > 0 && this.getWidth() > 0 ) {
			// A file URI for the same sample EPUB that EPUBSettingsGeneralActivity copies to
			// storage.
			String path = Uri.fromFile(Environment.getExternalStorageDirectory()).toString() + "/" + this.getResources().getString(R.string.bp) + "/library/TextPreview2.epub";
			// The Document constructor takes height before width.
			document = new Document(this.getHeight(), this.getWidth(), path, true);

			Log.debug(TAG, "[refreshPreview] OEBPS Returning to the beginning of the book");
			document.getHost().gotoBeginning();

			// The bitmap is sized from the document's display size, not directly from the view.
			Bitmap bmp = Bitmap.createBitmap(document.getDisplayWidth(), document.getDisplayHeight(), Bitmap.Config.ARGB_8888);

			document.getHost().setDimension(document.getDisplayWidth(), document.getDisplayHeight());
			document.getHost().render(bmp);

			//release the document once the bitmap is rendered
			document = null;

			// Once this is set, every later layout or draw of any instance reuses this bitmap
			// instead of rendering.
			cachedBitmap = bmp;

            //Set padding and image so that the margins match the rendering
			int padding = DisplayUtils.computeMargin(this.getHeight(), this.getWidth());
			this.setPadding(padding, 0, padding, 0);
			this.setImageBitmap(bmp);
			applyColorFilter();
		}
	}

	@Override
	protected void onDraw (Canvas canvas) {
		// Only the image and background are reapplied here; padding and the color filter stay as
		// they were last set.
		if(null != cachedBitmap) {
			this.setImageBitmap(cachedBitmap);
			applyBackgroundColor();
		}
		else
			refreshPreview();
		super.onDraw(canvas);
	}
}
