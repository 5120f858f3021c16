/*
 * Accept loop for WebServer. While running is set, it waits for a socket and handles its request
 * on this same thread, one connection at a time. Closing the socket from stop makes the blocked
 * accept throw, which is logged and ends the thread.
 */
package com.talviria.reader.transfer;

import com.talviria.reader.helper.Log;

import java.io.IOException;
import java.net.Socket;

class SocketAcceptThread extends Thread {
	final WebServer server;
	
	SocketAcceptThread(WebServer server) {
		this.server = server;
	}

	@Override
	public void run() {
		Log.verbose("BFR.WebServer", "Running main webserver thread");
		try {
			
			while(this.server.running) {
				Socket socket = this.server.serverSocket.accept();
				Log.debug("BFR.WebServer", "Socket accepted");
				this.server.handleConnection(socket);
			}
			try {
				this.server.serverSocket.close();
			} catch (Exception ex) {
				
			}
		} catch ( IOException ex ) {
			Log.error("BFR.WebServer","Problem accepting socket " + ex.toString());
		}
	}
	
}
