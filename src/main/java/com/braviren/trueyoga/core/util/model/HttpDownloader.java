/*
 * Performs one blocking HTTP GET or POST with 30-second connect and read timeouts and sends every
 * entry of Headers as a request header. It reads the reply body into a string through HttpRequest.
 * The connection is disconnected on every path, including when the status check throws.
 */
package com.braviren.trueyoga.core.util.model;

import com.braviren.trueyoga.api.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one HTTP request and returns the reply body as text. A reply status of 400 or more
 * throws IOException.
 */
public class HttpDownloader {

    private static final int TIMEOUT = 30000;

    public enum RequestMethodType {
        GET, POST
    }

    /**
     * Shared by all calls on this instance. A contentType passed to DownloadString is set after
     * these headers, so it replaces any Content-Type given here.
     */
    public Map<String, String> Headers = new HashMap<>();

    public String DownloadString(String url) throws IOException {
        return DownloadString(url, null, RequestMethodType.GET, null);
    }

    public String DownloadString(String url, String body, RequestMethodType method, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : Headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (method == RequestMethodType.POST) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // A POST with a null body sends zero bytes, and a body is always encoded as UTF-8
                // whatever contentType says.
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Checked before reading the body, so a reply such as 404 fails with "HTTP 404 from"
            // plus the URL instead of failing inside getInputStream.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return HttpRequest.convertStreamToString(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
