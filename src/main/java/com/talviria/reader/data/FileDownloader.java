package com.talviria.reader.data;

import android.os.Handler;

import com.talviria.reader.helper.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runnable to download a file from a remote location.
 */
class FileDownloader implements Runnable {

    /**
     * The library this download belongs to.
     */
    final Library library;
    /**
     * The URL to download from.
     */
    final String url;
    /**
     * The file to write to.
     */
    final File file;
    /**
     * The download handler to call once done.
     */
    final Handler handler;

    /**
     * Create a new file downloader.
     *
     * @param library the library this is used for
     * @param url the remote URL to download from
     * @param file the local file to write to
     * @param handler download complete handler for final actions
     */
    FileDownloader(final Library library, final String url, final File file, final Handler handler) {
        this.library = library;
        this.url = url;
        this.file = file;
        this.handler = handler;
    }

    /**
     * Run the download.
     */
    public void run() {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Create the URL connection and input stream.
            if (url.startsWith("file:")) {
                URL urlConn = new URL(url);
                // The cast assumes openStream returns a BufferedInputStream; any other stream type
                // lands in the generic Exception branch and reports failure.
                input = (BufferedInputStream) urlConn.openStream();
            } else {
                HttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);
                HttpResponse response = client.execute(getRequest);
                // A non-2xx HTTP status is treated as a failed download.
                int status = response.getStatusLine().getStatusCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP status " + status);
                }
                input = response.getEntity().getContent();
            }

            // Create the writer.
            output = new FileOutputStream(file);
            int n = 0;

            // Start downloading.
            byte data[] = new byte[1024];
            // Loops until read returns -1; a zero-length read also ends the copy.
            while ((n = input.read(data)) > 0) {
                output.write(data, 0, n);
            }

            // Signal completion.
            handler.sendEmptyMessage(4000);

        } catch (MalformedURLException mue) {
            Log.errorWithException("Library", "acsmDownloadFinishedHandler (MalformedURLException) Error! Url - " + url, mue);
            // Each failure branch logs and then reports 4001, so the handler never waits forever.
            handler.sendEmptyMessage(4001);
        } catch (FileNotFoundException fne) {
            Log.errorWithException("Library", "acsmDownloadFinishedHandler (FileNotFound) Error! Url - " + url, fne);
            handler.sendEmptyMessage(4001);
        } catch (IOException ioe) {
            Log.errorWithException("Library", "acsmDownloadFinishedHandler (IOException) Error! Url - " + url, ioe);
            handler.sendEmptyMessage(4001);
        } catch (Exception e) {
            Log.errorWithException("Library", "acsmDownloadFinishedHandler Error! Url - " + url + "  \nMSG: "
                    + e.getMessage() + "\nLOCAL: " + e.getLocalizedMessage() + "\n", e);
            e.printStackTrace();
            handler.sendEmptyMessage(4001);
        } finally {
            // Output is closed before input; a close failure on output skips closing input.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file != null) {
                // The downloaded file is only scheduled for deletion at VM exit, so it stays
                // usable for the rest of the session.
                file.deleteOnExit();
            }
        }

    }
}
