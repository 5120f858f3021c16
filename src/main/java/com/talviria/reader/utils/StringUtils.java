/*
 * Text helpers: one strips control characters from a string; the other searches text for a key
 * pattern and returns the whitespace-delimited token after it, logging the key, match and token,
 * and returning an empty string when nothing follows.
 */
package com.talviria.reader.utils;

import com.talviria.reader.helper.Log;

import java.util.Scanner;
import java.util.regex.Pattern;

public class StringUtils {
	
	public static String stripControlChars(String str)
	{
		Pattern CTRL_CHARS = Pattern.compile("\\p{Cntrl}");
		return CTRL_CHARS.matcher(str).replaceAll("");
	}

	public static String extractValue(String className, String inPutText,
			String key) {

		String content = inPutText;
		String scanerKey = key;
		String scanerResult;
		String nextValue = "";
		Scanner scaner = null;
		try {
			try {
				scaner = new Scanner(content);
				// The key is treated as a regex, and a horizon of the full length lets the search
				// cover the whole text.
				scanerResult = scaner.findWithinHorizon(scanerKey,
						content.length());
				if (scanerResult != null && scaner.hasNext()) {
					// The token is read from just past the match, so key "id=" on "id=42 x" yields
					// "42".
					nextValue = scaner.next();
				} else
					Log.debug(className,
							"Can not find value for " + scanerKey);
				Log.debug(className, "Key=" + scanerKey);
				Log.debug(className, "scanResult=" + scanerResult);
				Log.debug(className, "_Next=" + nextValue);

			} finally {
				if (scaner != null) {
					scaner.close();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();
			if (scaner != null) {
				scaner.close();
			}
			return "";

		}
		return nextValue;
	}

}
