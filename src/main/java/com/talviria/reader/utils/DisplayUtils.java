package com.talviria.reader.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talviria.reader.App;
import com.talviria.reader.data.BookSettings;
import com.talviria.reader.helper.Log;

/**
 * Static screen helpers: display metrics, the configured page size, margins and colour filters.
 */
public class DisplayUtils {

	/**
	 * Metrics of the application's resources, or of the system ones while no App instance exists
	 * (static initialisers of views may run before that).
	 */
	public static DisplayMetrics getDisplayMetrics() {
		App app = App.getInstance();
		return (app != null ? app.getResources() : Resources.getSystem()).getDisplayMetrics();
	}

	public static DisplayMetrics getDisplayMetrics2() {
		return getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		// applyDimension returns a float and the cast truncates: 3 dp at density 1.5 gives 4.5, so
		// 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
	}

	/** The current Configuration.ORIENTATION_* value. */
	public static int getOrientation() {
		// Needs an App instance. Unlike getDisplayMetrics, there is no fallback to the system
		// resources.
		return App.getInstance().getResources().getConfiguration().orientation;
	}

	public static boolean isLargeScreen() {
		int size = App.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size constants rise from small to xlarge, so this also holds for xlarge screens.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Records the screen size at start-up: width and height (short and long side), density and
	 * the device type, then sets the "screen type done" flag that InitializeHelper checks.
	 */
	public static void applyScreenSizeSettings(String tag) {
		DisplayMetrics dm = getDisplayMetrics();
		// min/max make width the short side whatever the orientation: 1920 x 1080 in landscape is
		// stored as width 1080, height 1920.
		App.setScreenWidth(Math.min(dm.widthPixels, dm.heightPixels));
		App.setScreenHeight(Math.max(dm.widthPixels, dm.heightPixels));
		App.setDensity(dm.densityDpi);
		App.setDeviceType(isLargeScreen() ? App.TYPE_TABLET : App.TYPE_PHONE);
		Log.debug(tag, "applyScreenSizeSettings W x H = " + App.getScreenWidth() + " x " + App.getScreenHeight()
				+ ", density = " + dm.densityDpi + ", type = " + App.getDeviceTypeName());
		App.setDebugMode(true);
	}

	/** The long side of the screen, the height pages are laid out for. */
	public static int getConfiguredLongSide() {
		return App.getScreenHeight();
	}

	/** The short side of the screen, the width pages are laid out for. */
	public static int getConfiguredWidth() {
		return App.getScreenWidth();
	}

	/** Side margin in pixels for a page of the given size, from the margin setting. */
	public static int computeMargin(int height, int width) {
		// The margin setting is a fraction of the width. Width 1080 at 0.05 gives 54 px, and the
		// cast truncates.
		return (int) (width * BookSettings.getInstance().margin);
	}

	/** The margin around a full-screen page. */
	public static int getFullScreenMargin() {
		return computeMargin(getConfiguredLongSide(), getConfiguredWidth());
	}

	/** Inverts the colours (night mode). */
	public static ColorFilter getInvertFilter() {
		// Each colour channel becomes 255 minus itself (200 turns into 55). Alpha is kept
		// unchanged.
		return new ColorMatrixColorFilter(new ColorMatrix(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0 }));
	}

	public static ColorFilter getGrayscaleFilter() {
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns every pixel into a grey of its luminance and keeps alpha.
		matrix.setSaturation(0);
		return new ColorMatrixColorFilter(matrix);
	}

	public static void rotateView(View view, float degrees) {
		view.setRotation(degrees);
	}

	public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
}
