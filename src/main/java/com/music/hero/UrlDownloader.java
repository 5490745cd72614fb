/*
 * Downloads a URL's whole body into a byte array. It returns null for a malformed URL, an I/O
 * error or a body shorter than its declared length. With a known Content-Length it fills an array
 * of exactly that size; otherwise it collects the stream in a growing buffer.
 */
package com.music.hero;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlDownloader {
    /**
     * Synchronized on the class, so only one download runs at a time across all callers.
     */
    public static synchronized byte[] downloadBytes(String urlString) {
        byte[] data = null;
        URL url;
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream;
        int contentLength;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            return data;
        }
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            contentLength = httpURLConnection.getContentLength();
            // getContentLength returns -1 when the length is unknown.
            if (contentLength != -1) {
                int i = 0;
                data = new byte[contentLength];
                while (i < data.length) {
                    // Reads at most 512 bytes per call: a 1300-byte body takes at least three
                    // reads, of 512, 512 and 276 bytes.
                    contentLength = inputStream.read(data, i, Math.min(512, data.length - i));
                    if (contentLength <= 0) {
                        // The stream ended before the announced length: the download failed.
                        return null;
                    }
                    i += contentLength;
                }
            } else {
                // No Content-Length (a chunked reply): read up to the end of the stream.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                while ((contentLength = inputStream.read(buffer)) > 0) {
                    out.write(buffer, 0, contentLength);
                }
                data = out.toByteArray();
            }
            inputStream.close();
        } catch (IOException e) {
            return null;
        } finally {
            // Releases the connection whether the download succeeded or failed.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return data;
    }
}
