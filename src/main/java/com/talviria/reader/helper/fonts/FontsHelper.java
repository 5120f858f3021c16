/*
 * Builds the app-wide table of font families kept by App. installFonts first registers each font
 * asset under "fonts", taking family and style from its file name. It then scans the system font
 * directory and lets TTFAnalyzer read each remaining file. Every entry passes through
 * registerFont, which groups entries in App's Hashtable by family name, falling back to the
 * entry's name. listFamilies and getFamily read that table, so they only see fonts once
 * installFonts has run.
 */
package com.talviria.reader.helper.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import com.zalbelor.rmservices.RMAssetStream;
import com.zalbelor.rmservices.RMServices;
import com.talviria.reader.App;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.TTFAnalyzer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class FontsHelper {

  private static String TAG = FontsHelper.class.getSimpleName();

  public static final String DEFAULT_FONT = "default-font";
   /** Font file names skipped when scanning the system font directory */
  public static final List<String> BUNDLED_FONTS = new ArrayList<String>();

  static {
	  // Lowercase names, matched against the lowercased system file name.
	  BUNDLED_FONTS.add("clockopia.ttf");
	  BUNDLED_FONTS.add("droidsans_subset.ttf");
	  BUNDLED_FONTS.add("droidsans_subset.ttf");
	  BUNDLED_FONTS.add("truetypeemoji.ttf");
  }
	  
  /** Registers the bundled asset fonts and the system fonts into the font families table **/ 
  public static boolean installFonts(Context context) {
    App app = App.getInstance();
    Log.debug(TAG, "installFonts called by Thread " + Thread.currentThread().getId());
    String[] fonts = RMAssetStream.listAssets(app, "fonts");
    // this order to the purpose that the next font having the same family
    // as the previous one should go into the family list
    for (int i = 0; i < fonts.length; i++) {
      String fontName = fonts[i];
      // Skips empty names and four specific asset files; every other asset is registered.
      if (fontName.equals("") || fontName.equals("AdobeHeitiStd-Regular.otf") ||
            fontName.equals("AdobeMingStd-Light.otf") ||
            fontName.equals("AdobeMyungjoStd-Medium.otf") ||
            fontName.equals("RyoGothicPlusN-Medium.otf")) {
        // ignore BS files
        Log.warn(TAG, "installFonts ignoring null font \'" + i);
        continue;
      }
      // The regex is a dot, any one character, then tf, so both ttf and otf names lose their
      // extension: "Noto-Sans-Bold.ttf" becomes "Noto-Sans-Bold".
      String processedName = fontName.replaceAll("\\..tf", "");
      Uri fontUri = RMAssetStream.resourceUri("fonts/" + fontName);
      FontEntry entry = createEntry(processedName);
      entry.setUrl(fontUri.toString());
      registerFont(entry);

    }

    //Scan system fonts
    String fontDirPath = RMServices.getSystemFontDir();
    File fontDir = new File(fontDirPath);
    fonts = fontDir.list();
    	  
    for (String fontName : fonts) {
      // Keeps only names ending in tf, such as ttf or otf, and drops those whose lowercased name
      // is in BUNDLED_FONTS.
      if (fontName.equals("") || (!fontName.endsWith("tf") || (BUNDLED_FONTS.contains(fontName.toLowerCase())))) {
        // ignore BS files
        continue;
      }
      File fontFile = new File(fontDir, fontName);
      if(fontFile.exists()) {
    	  fontName.replaceAll("\\..tf", "");
    	  FontEntry fs = null;
	      TTFAnalyzer analyzer = new TTFAnalyzer();
	      // For system fonts, family and style come from TTFAnalyzer.parseFontFile on the file
	      // path rather than from createEntry; a null result means the file is not registered.
	      fs = analyzer.parseFontFile(fontFile.getAbsolutePath());
	      if(fs != null) {
		      fs.setUrl(RMAssetStream.fileUri(fontFile).toString());
		      registerFont(fs);
	      }
      }
    }
	App.setLowMemory(true);
    return true;
  }

  /**
   * Splits on hyphens. The last part, lowercased, goes to TTFAnalyzer.applyNameStyle and the rest
   * is rejoined as the family, so "Noto-Sans-Bold" gives family "Noto-Sans" and style text "bold".
   * Without a hyphen the whole name is the family, with NORMAL style and weight; null or empty
   * input returns null.
   */
  private static FontEntry createEntry(String processedName) {
    FontEntry entry = null;
    if (processedName != null && processedName.length() > 0) {
      entry = new FontEntry();
      String[] split = processedName.split("-");
      if (split.length > 1) {
        int len = split.length;
        entry = TTFAnalyzer.applyNameStyle(entry, split[len - 1].toLowerCase());
        StringBuilder familyName = new StringBuilder("");
        for (int i = 0; i < len - 1; i++) {
          if (familyName.length() > 0) {
            familyName.append("-");
          }
          familyName.append(split[i]);
        }
        entry.setFamily(familyName.toString());
      } else {
        entry.setFamily(processedName);
        entry.setStyle("NORMAL");
        entry.setWeight("NORMAL");
      }
    }
    return entry;
  }

  /**
   * Example: keys Serif and Arial give [default-font, Arial, Serif], with the default name placed
   * first after sorting.
   */
  public static List<String> listFamilies() {
    List<String> result = new ArrayList<String>(App.getFontFamilies().keySet());
    Collections.sort(result);
    // add default font at beggining
    result.add(0, DEFAULT_FONT);
    return result;
  }

	/**
	 * The family is the key when it is non-empty, otherwise the name is. An entry whose URL that
	 * family already holds is dropped, so registering the same URL again adds nothing.
	 */
	public static void registerFont(FontEntry entry) {
		Hashtable<String, FontFamily> fontFamilies = App.getFontFamilies();
		String key = null;
		if (entry.getFamily() != null && entry.getFamily().length() >= 1) {
			key = entry.getFamily();
		} else {
			key = entry.getName();
		}

		if (fontFamilies.containsKey(key)) {
			FontFamily current = fontFamilies.get(key);
			if (!current.containsEntry(entry)) {
				current.addEntry(entry);
			}
		} else {
			FontFamily fontFamily = new FontFamily(key);
			fontFamily.addEntry(entry);
			fontFamilies.put(key, fontFamily);
		}
	}

  public static FontFamily getFamily(String familyName) {
    Hashtable<String, FontFamily> fontFamilies = App.getFontFamilies();
    if (fontFamilies.containsKey(familyName)) {
      return fontFamilies.get(familyName);      
    } else {
      return null;
    }
  }

  public static Typeface getDefaultTypeface() {	  
	return Typeface.DEFAULT;
  }

}
