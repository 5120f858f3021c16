package com.talviria.reader.transfer;

import android.content.Context;
import android.content.SharedPreferences;

import com.talviria.reader.helper.Log;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Holds the Wi-Fi transfer web server with its session id and password. A browser logs in with
 * the password (WebServer reads it from the preferences under "PASSWORD" and compares it with the
 * upper-cased form value) and then gets the 4-character session id as its "id" cookie.
 */
public class FileShare {
	private static final String LOG_TAG = "BFR.FileShare";

	private static final String PREFS_NAME = "bfr_file_share_prefs";
	private static final String KEY_PASSWORD = "PASSWORD";
	/**
	 * 32 characters, leaving out I, O, 0 and 1. Four of them give 32^4 = 1,048,576 possible
	 * values.
	 */
	private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	public static final int PORT = 8080;

	/**
	 * Static, so each new FileShare replaces the id that getSessionId returns. Before the first
	 * one it is empty.
	 */
	private static String sessionId = "";

	WebServer server;
	private String password;

	public FileShare(Context context) throws IOException {
		SecureRandom random = new SecureRandom();
		sessionId = randomString(random, 4);
		password = randomString(random, 4);

		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the password is stored before WebServer is given the
		// preferences.
		preferences.edit().putString(KEY_PASSWORD, password).commit();

		server = new WebServer(context, preferences, PORT);
	}

	public static String getSessionId() {
		return sessionId;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return server.getPort();
	}

	/**
	 * Starts the server off the calling thread.
	 */
	public void start() {
		Log.verbose(LOG_TAG, "Starting the transfer server on port " + server.getPort());
		new ServerStarterThread(this).start();
	}

	public void stop() {
		server.stop();
	}

	private static String randomString(SecureRandom random, int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// All characters are upper case or digits, so they match the upper-cased form value.
			builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return builder.toString();
	}
}
