/*
 * Starts the file share's web server on its own thread. Start itself only spawns the accept
 * thread, and any exception is printed.
 */
package com.talviria.reader.transfer;

class ServerStarterThread extends Thread {
	final FileShare fileShare;

	ServerStarterThread(FileShare fileShare) {
		this.fileShare = fileShare;
	}
	
	@Override
	public void run() {
		try {
			this.fileShare.server.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
