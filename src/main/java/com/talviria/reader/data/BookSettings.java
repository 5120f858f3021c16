/*
 * Holds one process-wide set of reading settings (font, size, margin, spacing, alignment, colors,
 * theme, brightness, orientation, page turn, night mode) and mirrors it to one private
 * SharedPreferences file. The private constructor, reached through getInstance() or copy(), opens
 * that file and fills the fields via loadSettings(). saveSettings() writes them back, and
 * saveBackup()/loadBackup()/clearBackup() keep a second copy under separate backup keys that
 * loadBackup() can restore into the fields. Static helpers such as applyBrightnessOverlay() and
 * getEffectivePageColor() read whatever object getInstance() holds, and each save method makes the
 * saving object that shared instance. Class loading and field initializers call App, so the
 * application object must exist first.
 */
package com.talviria.reader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

/**
 * User settings for a particular book.
 */
public class BookSettings implements Cloneable {

	// Font constants
	public static final String DEFAULT_FONT = App.loadString(R.string.default_font);
	/**
	 * Both font names are read from resources once, when the class is loaded, so a later locale
	 * change does not update them.
	 */
	public static final String DEFAULT_FONT_FALLBACK = App.loadString(R.string.default_font_fallback);

	public static final String EMPTY_STRING = "";

	// Align / Justification constants
	public static final int ALIGN_DEFAULT = 0;
	/**
	 * ALIGN_DEFAULT and ALIGN_LEFT share the value 0, so an align that fell back to the default
	 * cannot be told apart from an explicit left alignment.
	 */
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_FULL = 3;

	// Color Scheme constants
	public static final int COLOR_INDEX_UNSET = -1;
	/**
	 * Index into COLOR_SCHEMES; 0 selects the first row and has the same value as THEME_NONE and
	 * THEME_DEFAULT.
	 */
	public static final int THEME_INDEX_DEFAULT = 0;
	/**
	 * Equals BRIGHTNESS_MAX, so the default brightness produces a fully transparent overlay in
	 * applyBrightnessOverlay().
	 */
	public static final int BRIGHTNESS_DEFAULT = 10;
	public static final int ORIENTATION_DEFAULT = 1;
	/**
	 * Same value as PAGE_TURN_SCROLL and PAGE_TURN_MAX, so the default page turn is the top of the
	 * 0 to 3 range.
	 */
	public static final int PAGE_TURN_DEFAULT = 3;
	public static final boolean DEFAULT_NIGHT_MODE = false;
	public static final boolean DEFAULT_SCREENSAVER_LOCK = false;

	// Colors
	public static final int[][] COLOR_SCHEMES = {
		{ Color.rgb(   0,   0,   0), Color.rgb( 255, 255, 255), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb(  79, 114, 128), Color.rgb( 245, 245, 245), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 249, 247, 240), Color.rgb(  73,  74,  74), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 222, 222, 222), Color.rgb(  49,  49,  49), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 248, 235, 246), Color.rgb( 104, 116, 138), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 222, 203, 126), Color.rgb( 102,  85,  38), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb(  80,  80,  80), Color.rgb( 240, 240, 240), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 160, 144, 101), Color.rgb( 244, 239, 221), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 242, 242, 242), Color.rgb(  77,  99, 139), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 247, 247, 247), Color.rgb(  77,  77,  77), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) },
		{ Color.rgb( 234, 229, 209), Color.rgb(  89,  82,  55), Color.rgb(243, 243,  21), Color.rgb( 44, 141, 209) }
	};

	// Color names (see initColorNames() for definitions)
	public static final String[] COLOR_SCHEME_NAMES = {
		App.loadString(R.string.default_color_scheme_name), "Ballard Blues", "Beach Street", "Concrete Blonde", "Faded Flamingo", "Goldenrod",
		"Paved Planet", "Rootbeer Float", "Seattle Mist", "Soft Light", "Vast Desert"
	};
	public static final String NULL_COLOR_NAME = "NULL COLOR";
	public static final boolean DEFAULT_FLAG = false;

	public static final int COLOR_UNSET = -1;
	public static final String NULL_NAME = "NULL";

	// Default Application Constants
	private static final String LOG_TAG = "KR.BookSettings";
	/**
	 * Name of the private preferences file; every live and backup key below is stored in this
	 * single file.
	 */
	private static final String PREFS_NAME = "rentedex_book_settings_prefs";
	/**
	 * Created lazily by getInstance() and replaced by whichever object last called saveSettings(),
	 * saveBackup() or clearBackup(); the static helpers always read this reference.
	 */
	private static BookSettings instance = null;

	// Settings constants - these are kept in shared preferences
	private static final String KEY_FONT_SIZE = "Rentedex.fontSize";
	private static final String KEY_MARGIN = "Rentedex.margin";
	private static final String KEY_BRIGHTNESS = "Rentedex.brightness";
	private static final String KEY_PAGE_TURN = "Rentedex.pageTurn";
	private static final String KEY_SHOW_PAGE_NUMBER = "Rentedex.showPageNumber";
	private static final String KEY_ORIENTATION = "Rentedex.orientationSetting";
	private static final String KEY_SCREENSAVER_LOCK = "Rentedex.screensaverLock";
	private static final String KEY_USER_SETTINGS_ENABLED = "Rentedex.userSettingsEnabled";
	private static final String KEY_FONT = "Rentedex.font";
	private static final String KEY_LINE_SPACING = "Rentedex.lineSpacing";
	private static final String KEY_ALIGN = "Rentedex.align";
	private static final String KEY_TEXT_COLOR = "Rentedex.textColor";
	private static final String KEY_BKG_COLOR = "Rentedex.bkgColor";
	private static final String KEY_HIGHLIGHT_COLOR = "Rentedex.highlightColor";
	private static final String KEY_LINK_COLOR = "Rentedex.linkColor";
	private static final String KEY_THEME = "Rentedex.theme";
	private static final String KEY_NIGHT_MODE = "Rentedex.nightMode";

	// Backup copies of the settings
	private static final String KEY_BACKUP_FONT_SIZE = "Rentedex.backup.fontSize";
	/**
	 * Backup keys add a "backup." segment to the live key names so both copies can sit side by
	 * side in the same file.
	 */
	private static final String KEY_BACKUP_MARGIN = "Rentedex.backup.margin";
	private static final String KEY_BACKUP_BRIGHTNESS = "Rentedex.backup.brightness";
	private static final String KEY_BACKUP_PAGE_TURN = "Rentedex.backup.pageTurn";
	private static final String KEY_BACKUP_SHOW_PAGE_NUMBER = "Rentedex.backup.showPageNumber";
	private static final String KEY_BACKUP_ORIENTATION = "Rentedex.backup.orientationSetting";
	private static final String KEY_BACKUP_SCREENSAVER_LOCK = "Rentedex.screensaverLock";
	private static final String KEY_BACKUP_USER_SETTINGS_ENABLED = "Rentedex.backup.userSettingsEnabled";
	private static final String KEY_BACKUP_FONT = "Rentedex.backup.font";
	private static final String KEY_BACKUP_LINE_SPACING = "Rentedex.backup.lineSpacing";
	private static final String KEY_BACKUP_ALIGN = "Rentedex.backup.align";
	private static final String KEY_BACKUP_TEXT_COLOR = "Rentedex.backup.textColor";
	private static final String KEY_BACKUP_BKG_COLOR = "Rentedex.backup.bkgColor";
	private static final String KEY_BACKUP_HIGHLIGHT_COLOR = "Rentedex.backup.highlightColor";
	private static final String KEY_BACKUP_LINK_COLOR = "Rentedex.backup.linkColor";
	private static final String KEY_BACKUP_THEME = "Rentedex.backup.theme";
	private static final String KEY_BACKUP_NIGHT_MODE = "Rentedex.backup.nightMode";

	public static final int THEME_DEFAULT = 0;

	/**
	 * Stored when no orientation has been chosen and used by both load methods as the fallback; it
	 * has the same value as ORIENTATION_LOCKED.
	 */
	public static final int ORIENTATION_UNSET = -1;

	// Brightness settings
	public static final int BRIGHTNESS_UNSET = -1;

	// Orientation / Rotation
	public static final int ORIENTATION_LOCKED = -1;

	// Page turn settings
	public static final int PAGE_NUMBER_UNSET = -1;
	/**
	 * Page turn modes are numbered 0 to 3, and PAGE_TURN_MAX marks the top of that range.
	 */
	public static final int PAGE_TURN_NONE = 0;
	public static final int PAGE_TURN_SINGLE = 1;
	public static final int PAGE_TURN_DOUBLE = 2;
	public static final int PAGE_TURN_SCROLL = 3;

	// Line Spacing settings
	public static final int LINE_SPACING_UNSET = -1;

	public static final float FONT_SCALE_DEFAULT = 1.0f;
	/**
	 * Default line spacing used by the field initializer and by both load methods when no value is
	 * stored.
	 */
	public static final float LINE_SPACING_DEFAULT = 5.0f;
	public static final float LINE_SPACING_UNSET_VALUE = -1.0f;
	public static final boolean SHOW_PAGE_NUMBER_DEFAULT = false;
	public static final boolean LOCK_DEFAULT = false;
	public static final boolean SETTINGS_ENABLED_DEFAULT = false;
	public static final boolean NIGHT_MODE_DEFAULT = false;

	// Settings
	public static final int THEME_NONE = 0;
	public static final int PAGE_TURN_MAX = 3;
	/**
	 * Upper end of a 0 to 10 brightness scale that applyBrightnessOverlay() turns into overlay
	 * opacity.
	 */
	public static final int BRIGHTNESS_MAX = 10;
	public static final float MARGIN_MAX = 10.0f;
	/**
	 * Five size steps from -4 to +4 around 0, which is the value the load methods fall back to for
	 * fontSize.
	 */
	public static final int[] FONT_SIZE_OFFSETS = { -4, -2, 0, 2, 4 };

	// From scale of 0 to 1.0
	public static final float[] PORTRAIT_MARGINS = { 0f, 0.01f, 0.03f, 0.06f, 0.10f };
	/**
	 * Margins are fractions of the view from 0 to 1.0 and each array has five entries, so a margin
	 * index must be 0 to 4; defaultMargin() picks the landscape array on large screens whatever
	 * the current orientation.
	 */
	public static final float[] LANDSCAPE_MARGINS = { 0.07f, 0.08f, 0.10f, 0.13f, 0.17f };

	// Application Variables
	private SharedPreferences prefs;

	// ---------------------------------------------------------------------
	// Data information
	public long lastOpenedTime = -1;
	/**
	 * Both timestamps start at -1 and are carried over by copy(), but no save or load method
	 * writes or reads them. The fields below first take their initializer values, then the
	 * constructor's loadSettings() overwrites each one; theme has no initializer and depends on
	 * that load. Missing color keys fall back to COLOR_SCHEMES row 0, so the resource colors from
	 * the initializers only last until that load.
	 */
	public long lastModifiedTime = -1;

	/** Font Family */
	public String font = DEFAULT_FONT;

	/** Font adjustment */
	public int fontSize = 0;

	/** Margin adjustment */
	public float margin = defaultMargin(1);

	/** Color Scheme index */
	public int theme;

	/** Screen Brightness adjustment */
	public int brightness = BRIGHTNESS_DEFAULT;

	/** Orientation Setting */
	public int orientationSetting = ORIENTATION_UNSET;

	/** Screensaver Lock */
	public boolean screensaverLock = false;

	/** Page turn type */
	public int pageTurn = PAGE_TURN_DEFAULT;

	/** Show Page Number */
	public boolean showPageNumber = false;

	/** Line spacing adjustment */
	public float lineSpacing = LINE_SPACING_DEFAULT;

	/** Text alignment */
	public int align = ALIGN_LEFT;

	/** True if user settings are enabled for this book */
	public boolean userSettingsEnabled = SETTINGS_ENABLED_DEFAULT;

	/** True if night mode is enabled for this book. */
	public boolean nightMode = NIGHT_MODE_DEFAULT;

	/** Text color */
	public int textColor = App.getInstance().getResources().getColor(R.color.default_text_color);

	/** Background color */
	public int bkgColor = App.getInstance().getResources().getColor(R.color.default_bkg_color);

	/** Highlight color */
	public int highlightColor = App.getInstance().getResources().getColor(R.color.default_highlight_color);

	/** Link color */
	public int linkColor = App.getInstance().getResources().getColor(R.color.default_link_color);

	/**
	 * Load the localized color scheme names
	 */
	public static void initColorNames(Context ctx) {
		// Replaces the placeholder names in place (the array reference is final, its slots are
		// not); indexes 0 to 10 line up with the eleven rows of COLOR_SCHEMES, so the name at
		// index i describes scheme row i.
		COLOR_SCHEME_NAMES[0] = ctx.getString( R.string.color_scheme_default );
		COLOR_SCHEME_NAMES[1] = ctx.getString( R.string.color_scheme_ballard_blues );
		COLOR_SCHEME_NAMES[2] = ctx.getString( R.string.color_scheme_beach_street );
		COLOR_SCHEME_NAMES[3] = ctx.getString( R.string.color_scheme_concrete_blonde );
		COLOR_SCHEME_NAMES[4] = ctx.getString( R.string.color_scheme_faded_flamingo );
		COLOR_SCHEME_NAMES[5] = ctx.getString( R.string.color_scheme_goldenrod );
		COLOR_SCHEME_NAMES[6] = ctx.getString( R.string.color_scheme_paved_planet );
		COLOR_SCHEME_NAMES[7] = ctx.getString( R.string.color_scheme_rootbeer_float );
		COLOR_SCHEME_NAMES[8] = ctx.getString( R.string.color_scheme_seattle_mist );
		COLOR_SCHEME_NAMES[9] = ctx.getString( R.string.color_scheme_soft_light );
		COLOR_SCHEME_NAMES[10] = ctx.getString( R.string.color_scheme_vast_desert );
	}

	/**
	 * Get orientation label
	 */
	public static final String getOrientationLabel(int orientation) {
		// Orientation codes 0 to 3 map to localized labels; any other code, including
		// ORIENTATION_UNSET (-1), yields the empty string.
		String s = "";
		switch (orientation) {
		case 0:
			s = App.getInstance().getResources().getString(R.string.orientation_label_0);
			break;
		case 1:
			s = App.getInstance().getResources().getString(R.string.orientation_label_1);
			break;
		case 2:
			s = App.getInstance().getResources().getString(R.string.orientation_label_2);
			break;
		case 3:
			s = App.getInstance().getResources().getString(R.string.orientation_label_3);
			break;
		}

		return s;
	}

	/**
	 * Returns true if there is a saved backup copy of preferences.
	 */
	public boolean hasBackupSettings() {

		// Returns true as soon as any one backup key is present, so a partly written backup still
		// counts as existing.
		return (prefs.contains(KEY_BACKUP_FONT_SIZE)
					|| prefs.contains(KEY_BACKUP_MARGIN)
					|| prefs.contains(KEY_BACKUP_BRIGHTNESS)
					|| prefs.contains(KEY_BACKUP_PAGE_TURN)
					|| prefs.contains(KEY_BACKUP_SHOW_PAGE_NUMBER)
					|| prefs.contains(KEY_BACKUP_ORIENTATION)
					|| prefs.contains(KEY_BACKUP_USER_SETTINGS_ENABLED)
					|| prefs.contains(KEY_BACKUP_FONT)
					|| prefs.contains(KEY_BACKUP_LINE_SPACING)
					|| prefs.contains(KEY_BACKUP_ALIGN)
					|| prefs.contains(KEY_BACKUP_TEXT_COLOR)
					|| prefs.contains(KEY_BACKUP_BKG_COLOR)
					|| prefs.contains(KEY_BACKUP_HIGHLIGHT_COLOR)
					|| prefs.contains(KEY_BACKUP_LINK_COLOR)
					|| prefs.contains(KEY_BACKUP_LINK_COLOR)
					|| prefs.contains(KEY_BACKUP_THEME)
					|| prefs.contains(KEY_BACKUP_NIGHT_MODE) );

		// Not including LOCK
	}

	/**
	 * Gray scale
	 */
	public static int toGrayscale(int rgbi) {
		int red = Color.red(rgbi);
		int green = Color.green(rgbi);
		int blue = Color.blue(rgbi);

		// Each channel is halved and subtracted from 128, then the three are averaged, so light
		// colors turn dark: white (255,255,255) gives (0.5+0.5+0.5)/3 = 0.5, truncated to 0, while
		// black gives 128. The result always lies in 0 to 128.
		int grey = (int) (((128 - red*0.5f) + (128 - green*0.5f) + (128 - blue*0.5f) )/3);

		return Color.rgb(grey, grey, grey);
	}

	/**
	 * Apply brightness overlay to this view
	 */
	public static void applyBrightnessOverlay(View v) {
		// Reads the shared instance, not a copy being edited, so changes to a copy show up here
		// only after that copy is saved. Alpha is 25.5 per level below BRIGHTNESS_MAX: brightness
		// 10 gives 0 (no dimming), 7 gives 76, 0 gives 255 (opaque black); brightness must stay
		// within 0 to 10 to keep alpha within 0 to 255.
		BookSettings s = BookSettings.getInstance();
		// Adjust brightness overlay - increase opacity by 10% for each level of
		// brightness below 10
		v.setBackgroundColor(Color.argb((int) (25.5 * (BookSettings.BRIGHTNESS_MAX - s.brightness)), 0, 0, 0));
	}

	/**
	 * Get the singleton instance
	 */
	public static BookSettings getInstance() {
		// The first call builds the object, which loads every field from preferences and dumps the
		// preference map to the log.
		if (instance == null) {
			instance = new BookSettings();
		}

		return instance;
	}

	/**
	 * Clone this object
	 */
	@Override
	public Object clone() {
		// Delegates to copy(), so the clone is built through the private constructor and shares
		// the same preferences file instead of going through Object.clone().
		return copy();
	}

	private BookSettings() {
		// Opens the same private file on every construction, then loads and logs it, so the
		// instance and all copies read and write one shared store.
		prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Load settings from preferences
		loadSettings();
		logPreferences();
	}

	/**
	 * Clear backup versions of settings in preferences
	 */
	public void clearBackup() {

		// Makes this object the shared instance before touching storage, so the static helpers
		// follow it even when the removal fails.
		instance = this;
		try {
			SharedPreferences.Editor editor = prefs.edit();

			editor.remove(KEY_BACKUP_FONT_SIZE);
			editor.remove(KEY_BACKUP_MARGIN);
			editor.remove(KEY_BACKUP_BRIGHTNESS);
			editor.remove(KEY_BACKUP_PAGE_TURN);
			editor.remove(KEY_BACKUP_SHOW_PAGE_NUMBER);
			editor.remove(KEY_BACKUP_ORIENTATION);
			editor.remove(KEY_BACKUP_USER_SETTINGS_ENABLED);
			editor.remove(KEY_BACKUP_FONT);
			editor.remove(KEY_BACKUP_LINE_SPACING);
			editor.remove(KEY_BACKUP_ALIGN);
			editor.remove(KEY_BACKUP_TEXT_COLOR);
			editor.remove(KEY_BACKUP_BKG_COLOR);
			editor.remove(KEY_BACKUP_HIGHLIGHT_COLOR);
			editor.remove(KEY_BACKUP_LINK_COLOR);
			editor.remove(KEY_BACKUP_THEME);
			editor.remove(KEY_BACKUP_NIGHT_MODE);
			// commit() writes synchronously, so the backup keys are gone from the file when this
			// method returns normally.
			editor.commit();

		} catch (Exception e) {
			// Failures are logged and swallowed; callers get no signal that the backup is still
			// present.
			Log.errorWithException(LOG_TAG, "Settings Store error", e);
			e.printStackTrace();
		}
	}

	/**
	 * Save a backup copy of current settings in preferences
	 */
	public void saveBackup() {

		// As in saveSettings(), the saving object becomes the shared instance before anything is
		// written.
		instance = this;
		try {
			SharedPreferences.Editor editor = prefs.edit();

			// All backup values go into one editor and one commit, so the stored backup is
			// replaced as a whole rather than key by key.
			editor.putInt(KEY_BACKUP_FONT_SIZE, fontSize);
			editor.putFloat(KEY_BACKUP_MARGIN, margin);
			editor.putInt(KEY_BACKUP_BRIGHTNESS, brightness);
			editor.putInt(KEY_BACKUP_PAGE_TURN, pageTurn);
			editor.putBoolean(KEY_BACKUP_SHOW_PAGE_NUMBER, showPageNumber);
			editor.putInt(KEY_BACKUP_ORIENTATION, orientationSetting);
			editor.putBoolean(KEY_BACKUP_SCREENSAVER_LOCK, screensaverLock);
			editor.putBoolean(KEY_BACKUP_USER_SETTINGS_ENABLED, userSettingsEnabled);
			editor.putString(KEY_BACKUP_FONT, font);
			editor.putFloat(KEY_BACKUP_LINE_SPACING, lineSpacing);
			editor.putInt(KEY_BACKUP_ALIGN, align);
			editor.putInt(KEY_BACKUP_TEXT_COLOR, textColor);
			editor.putInt(KEY_BACKUP_BKG_COLOR, bkgColor);
			editor.putInt(KEY_BACKUP_HIGHLIGHT_COLOR, highlightColor);
			editor.putInt(KEY_BACKUP_LINK_COLOR, linkColor);
			editor.putInt(KEY_BACKUP_THEME, theme);
			editor.putBoolean(KEY_BACKUP_NIGHT_MODE, nightMode);

			editor.commit();

		} catch (Exception e) {
			Log.errorWithException(LOG_TAG, "Settings Store error", e);
			e.printStackTrace();
		}
	}

	/**
	 * Load the backup version of settings from preferences
	 */
	public void loadBackup() {

		// Note: Locked is not included in this backup process
		try {
			// Load settings from SharedPreferences
			fontSize = getIntOrDefault(KEY_BACKUP_FONT_SIZE, 0);
			// A missing backup key falls back to the same default loadSettings() uses, so calling
			// this with no backup resets those fields to defaults. Unlike the save methods it
			// writes nothing and leaves the shared instance unchanged; saveSettings() is needed to
			// persist the restored values.
			margin = getFloatOrDefault(KEY_BACKUP_MARGIN, defaultMargin(1));
			brightness = getIntOrDefault(KEY_BACKUP_BRIGHTNESS, BRIGHTNESS_DEFAULT);
			pageTurn = getIntOrDefault(KEY_BACKUP_PAGE_TURN, PAGE_TURN_DEFAULT);
			showPageNumber = getBooleanOrDefault(KEY_BACKUP_SHOW_PAGE_NUMBER, SHOW_PAGE_NUMBER_DEFAULT);
			orientationSetting = getIntOrDefault(KEY_BACKUP_ORIENTATION, ORIENTATION_UNSET);
			screensaverLock = getBooleanOrDefault(KEY_SCREENSAVER_LOCK, LOCK_DEFAULT);

			userSettingsEnabled = getBooleanOrDefault(KEY_BACKUP_USER_SETTINGS_ENABLED, SETTINGS_ENABLED_DEFAULT);
			font = getStringOrDefault(KEY_BACKUP_FONT, DEFAULT_FONT);
			lineSpacing = getFloatOrDefault(KEY_BACKUP_LINE_SPACING, LINE_SPACING_DEFAULT);
			align = getIntOrDefault(KEY_BACKUP_ALIGN, ALIGN_DEFAULT);

			// Missing colors fall back to COLOR_SCHEMES row 0, whose four columns are text,
			// background, highlight and link color.
			textColor = getIntOrDefault(KEY_BACKUP_TEXT_COLOR, COLOR_SCHEMES[0][0]);
			bkgColor = getIntOrDefault(KEY_BACKUP_BKG_COLOR, COLOR_SCHEMES[0][1]);
			highlightColor = getIntOrDefault(KEY_BACKUP_HIGHLIGHT_COLOR, COLOR_SCHEMES[0][2]);
			linkColor = getIntOrDefault(KEY_BACKUP_LINK_COLOR, COLOR_SCHEMES[0][3]);
			theme = getIntOrDefault(KEY_BACKUP_THEME, THEME_INDEX_DEFAULT);

			nightMode = getBooleanOrDefault(KEY_BACKUP_NIGHT_MODE, NIGHT_MODE_DEFAULT);

		} catch (Exception e) {
			Log.errorWithException("BookSettings.load", "Problem loading settings from RMContentRecord", e);
			e.printStackTrace();
		}
	}

	/**
	 * Save settings immediately
	 */
	public void saveSettings() {
		instance = this;
		try {
			SharedPreferences.Editor editor = prefs.edit();

			// Every field except the two timestamps is written under the same keys loadSettings()
			// reads, so a save followed by a load returns the same values.
			editor.putInt(KEY_FONT_SIZE, fontSize);
			editor.putFloat(KEY_MARGIN, margin);
			editor.putInt(KEY_BRIGHTNESS, brightness);
			editor.putInt(KEY_PAGE_TURN, pageTurn);
			editor.putBoolean(KEY_SHOW_PAGE_NUMBER, showPageNumber);
			editor.putInt(KEY_ORIENTATION, orientationSetting);
			editor.putBoolean(KEY_SCREENSAVER_LOCK, screensaverLock);
			editor.putBoolean(KEY_USER_SETTINGS_ENABLED, userSettingsEnabled);
			editor.putString(KEY_FONT, font);
			editor.putFloat(KEY_LINE_SPACING, lineSpacing);
			editor.putInt(KEY_ALIGN, align);
			editor.putInt(KEY_TEXT_COLOR, textColor);
			editor.putInt(KEY_BKG_COLOR, bkgColor);
			editor.putInt(KEY_HIGHLIGHT_COLOR, highlightColor);
			editor.putInt(KEY_LINK_COLOR, linkColor);
			editor.putInt(KEY_THEME, theme);
			editor.putBoolean(KEY_NIGHT_MODE, nightMode);

			editor.commit();

		} catch (Exception e) {
			Log.errorWithException(LOG_TAG, "Settings Store error", e);
			e.printStackTrace();
		}
	}

	/**
	 * SharedPreferences getters throw ClassCastException when the stored value has another type;
	 * these four helpers swallow it and return the default, so for example a margin once stored as
	 * an int reads back as defaultMargin(1) instead of failing.
	 */
	private String getStringOrDefault(String name, String def) {
		// See if setting is a string
		try {
			def = prefs.getString(name, def);
		} catch (ClassCastException ex) {
		}
		return def;
	}

	private int getIntOrDefault(String name, int def) {
		try {
			def = prefs.getInt(name, def);
		} catch (ClassCastException ex) {
		}
		return def;
	}

	private boolean getBooleanOrDefault(String name, boolean def) {
		try {
			def = prefs.getBoolean(name, def);
		} catch (ClassCastException ex) {
		}
		return def;
	}

	private float getFloatOrDefault(String name, float def) {
		try {
			def = prefs.getFloat(name, def);
		} catch (ClassCastException ex) {
		}
		return def;
	}

	/**
	 * Load the book setting from preferences
	 */
	public void loadSettings() {
		// Runs inside the constructor and, being public, can be called again to discard unsaved
		// edits; an exception outside the helpers stops the load midway, leaving earlier fields
		// updated and later ones unchanged.
		try {
			// Load settings from SharedPreferences

			// If there is a key mismatch, load returns a default value
			fontSize = getIntOrDefault(KEY_FONT_SIZE, 0);
			// defaultMargin(1) depends on screen size: 0.08 on a large screen, 0.01 otherwise.
			margin = getFloatOrDefault(KEY_MARGIN, defaultMargin(1));
			brightness = getIntOrDefault(KEY_BRIGHTNESS, BRIGHTNESS_DEFAULT);
			pageTurn = getIntOrDefault(KEY_PAGE_TURN, PAGE_TURN_DEFAULT);
			showPageNumber = getBooleanOrDefault(KEY_SHOW_PAGE_NUMBER, SHOW_PAGE_NUMBER_DEFAULT);
			orientationSetting = getIntOrDefault(KEY_ORIENTATION, ORIENTATION_UNSET);
			screensaverLock = getBooleanOrDefault(KEY_SCREENSAVER_LOCK, LOCK_DEFAULT);

			userSettingsEnabled = getBooleanOrDefault(KEY_USER_SETTINGS_ENABLED, SETTINGS_ENABLED_DEFAULT);
			font = getStringOrDefault(KEY_FONT, DEFAULT_FONT);
			lineSpacing = getFloatOrDefault(KEY_LINE_SPACING, LINE_SPACING_DEFAULT);
			align = getIntOrDefault(KEY_ALIGN, ALIGN_DEFAULT);

			// Row 0 of COLOR_SCHEMES is black text on white, so with no stored colors these four
			// fields take that row's values.
			textColor = getIntOrDefault(KEY_TEXT_COLOR, COLOR_SCHEMES[0][0]);
			bkgColor = getIntOrDefault(KEY_BKG_COLOR, COLOR_SCHEMES[0][1]);
			highlightColor = getIntOrDefault(KEY_HIGHLIGHT_COLOR, COLOR_SCHEMES[0][2]);
			linkColor = getIntOrDefault(KEY_LINK_COLOR, COLOR_SCHEMES[0][3]);
			theme = getIntOrDefault(KEY_THEME, THEME_INDEX_DEFAULT);

			nightMode = getBooleanOrDefault(KEY_NIGHT_MODE, NIGHT_MODE_DEFAULT);

		} catch (Exception e) {
			Log.errorWithException("BookSettings.load", "Problem loading settings from RMContentRecord", e);
			e.printStackTrace();
		}
	}

	/**
	 * Return a copy of these book settings
	 */
	public BookSettings copy() {
		// The private constructor first loads every field from preferences and logs the map; the
		// assignments below then overwrite each field with this object's value, including the
		// prefs reference.
		BookSettings s = new BookSettings();
		s.align = this.align;
		s.bkgColor = this.bkgColor;
		s.lastModifiedTime = this.lastModifiedTime;
		s.brightness = this.brightness;
		s.font = this.font;
		s.fontSize = this.fontSize;
		s.highlightColor = this.highlightColor;
		s.lastOpenedTime = this.lastOpenedTime;
		s.lineSpacing = this.lineSpacing;
		s.linkColor = this.linkColor;
		s.margin = this.margin;
		s.prefs = this.prefs;
		s.nightMode = this.nightMode;
		s.pageTurn = this.pageTurn;
		s.orientationSetting = this.orientationSetting;
		s.screensaverLock = this.screensaverLock;
		s.showPageNumber = this.showPageNumber;
		s.textColor = this.textColor;
		s.theme = this.theme;
		s.userSettingsEnabled = this.userSettingsEnabled;

		return s;
	}

	/**
	 * Default margin for the given margin index, depending on the screen size
	 */
	public static float defaultMargin(int fontSize) {
		// The argument is used only as an array index: index 1 yields 0.08 on a large screen and
		// 0.01 otherwise, and values outside 0 to 4 throw ArrayIndexOutOfBoundsException.
		return DisplayUtils.isLargeScreen() ? LANDSCAPE_MARGINS[fontSize] : PORTRAIT_MARGINS[fontSize];
	}

	/**
	 * Log the current book settings
	 */
	public void logPreferences() {
		// Called from the constructor, so the first getInstance() call and every copy() write the
		// whole preference map to the debug log.
		dumpPreferences(this.prefs);
	}

	/**
	 * Dump shared preferences to log file
	 */
	private void dumpPreferences(SharedPreferences sharedPreferences) {

		try {
			Log.debug(LOG_TAG, "_Dump_Prefs");
			// getAll() returns live and backup keys alike, so both copies appear in the dump.
			Dump.dumpMap(LOG_TAG, sharedPreferences.getAll());
		} catch (Exception e) {
			// Dump failures are swallowed so they cannot interrupt construction.
			e.printStackTrace();
		}
	}

	/**
	 * Get the page (background) color for this view.
	 */
	public static int getEffectivePageColor( int mode ) {
		// Mode 1, theme 0 (THEME_NONE) or disabled user settings ignore the stored background and
		// give black in night mode, white otherwise. In any other case the stored bkgColor is
		// used, passed through toGrayscale() in night mode; for example a black bkgColor in night
		// mode yields gray 128.
		BookSettings s = BookSettings.getInstance();
		// Book settings override default page colors
		int color;
		if ( mode == 1 || s.theme == BookSettings.THEME_NONE || s.userSettingsEnabled == false ) {
			color = s.nightMode ? Color.BLACK : Color.WHITE; 
		} else {
			color = s.nightMode ? toGrayscale( s.bkgColor ) : s.bkgColor;
		}
		
		return color;
	}
}
