/*
 * Sends a JSON POST and parses the reply into a JSONObject, builds an equivalent Apache HttpPost
 * for callers that execute it themselves, and reads an InputStream into a String. post and
 * getHttpPost share the same rules: the target is url and paramString joined as given, and the
 * body is the Gson serialisation of params. post hands the transfer to HttpDownloader and turns
 * any failure into a null result rather than throwing.
 */
package com.braviren.trueyoga.api;

import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {


    private static final int SECOND_IN_MILLIS = 1000;
    private static final int TIMEOUT = 1800000;

    private static final String CHAR_ENCODING = "ISO-8859-1";

    /**
     * Returns null when the reply is empty or when any exception occurs along the way, so callers
     * must null-check; errors are only logged.
     */
    public static JSONObject post(String url, String paramString, Map<String, Object> params) {
        JSONObject object = null;
        try {
            // A null map is replaced with an empty one, so the body becomes the empty JSON object
            // rather than a JSON null.
            if (null == params) {
                params = new HashMap<>();
            }
            HttpDownloader d = new HttpDownloader();
            // Nothing is inserted between the two parts, so paramString must carry its own
            // separator, for example a base ending in a slash plus "login".
            String ourl = url + paramString;
            String jsonString = new Gson().toJson(params);
            d.Headers.put("Accept-Charset", "utf-8");
            d.Headers.put("User-Agent", "Android");
            d.Headers.put("Accept", "application/json");
            String result = d.DownloadString(ourl, jsonString, HttpDownloader.RequestMethodType.POST, "application/json");
            // An empty reply is not fed to the JSONObject parser, which would throw on it; object
            // stays null instead.
            if (!Utils.isEmpty(result)) {
                object = new JSONObject(result);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(e);
        } catch (JSONException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        } catch (Exception e) {
            Log.e(e);
        }

        return object;
    }

    /**
     * Unlike post, params is serialised as given with no null substitution, and the UTF-8 body
     * plus the explicit JSON Content-Type header are set here. The encoding exception from
     * StringEntity reaches the caller.
     */
    public static HttpPost getHttpPost(String url, String paramString, Map<String, Object> params) throws UnsupportedEncodingException {
        String ourl = url + paramString;
        HttpPost httpPost = new HttpPost(ourl);
        String jsonString = new Gson().toJson(params);
        httpPost.setHeader("Accept-Charset", "utf-8");
        httpPost.setHeader("User-Agent", "Android");
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setHeader("Accept", "application/json");
        StringEntity s = new StringEntity(jsonString, "utf-8");
        httpPost.setEntity(s);
        return httpPost;
    }

    public static String convertStreamToString(InputStream is) {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets "\n" appended, so line endings are normalised and a trailing
                // newline is always added: "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            Log.w(e);
        } finally {
            // The caller's stream is closed here on every path, so it cannot be reused after this
            // call.
            try {
                is.close();
            } catch (IOException e) {
                Log.e(e);
            }
        }
        return sb.toString();
    }
}
