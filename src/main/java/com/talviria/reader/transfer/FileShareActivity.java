/*
 * Builds a Library button and a status line in code, then creates and starts the transfer server.
 * On success it shows the server's URL, made from the Wi-Fi IP and port, together with its
 * password. If FileShare cannot be built, an error line is shown instead and fileShare stays null,
 * so onDestroy has nothing to stop.
 */
package com.talviria.reader.transfer;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.helper.Log;

import java.io.IOException;

/**
 * Shows the address and password of the Wi-Fi transfer server while it runs; the server stops
 * when the screen goes away.
 */
public class FileShareActivity extends Activity {
	static String LOG_TAG = "BFR.FileShareActivity";

	private FileShare fileShare;
	private TextView mStatusView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.debug(LOG_TAG, "onCreate");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		Button libraryButton = new Button(this);
		libraryButton.setText("Library");
		libraryButton.setOnClickListener(new LibraryReturnListener(this));
		root.addView(libraryButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mStatusView = new TextView(this);
		root.addView(mStatusView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);

		try {
			fileShare = new FileShare(this);
			fileShare.start();
			mStatusView.setText("http://" + getWifiAddress() + ":" + fileShare.getPort() + "/\n"
					+ "Password: " + fileShare.getPassword());
		} catch (IOException e) {
			Log.errorWithException(LOG_TAG, "Could not start the transfer server", e);
			mStatusView.setText("The transfer server could not be started.");
		}
	}

	@Override
	protected void onDestroy() {
		if (fileShare != null) {
			fileShare.stop();
			fileShare = null;
		}
		super.onDestroy();
	}

	private String getWifiAddress() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = (wifiManager != null) ? wifiManager.getConnectionInfo().getIpAddress() : 0;
		// The Wi-Fi int keeps the first octet in its lowest byte, so the bytes are read low to
		// high, e.g. 0x0A01A8C0 gives 192.168.1.10. Without a Wi-Fi manager the address is
		// 0.0.0.0.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
