/*
 * Makes one blocking form POST and reads back one JSON object. The params are encoded as
 * name=value pairs joined by '&', sent with a fixed Content-Length, and the whole reply body is
 * read before it is parsed. Every failure path, including a null params map, a timeout or a JSON
 * parse error, is caught, logged and turned into a null result. The connection is always
 * disconnected in the finally block.
 */
package com.bradenor.apertain.util.json;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtil {

    private static final String TAG = "JSONUtil";

    /**
     * Posts the params form-encoded (UTF-8) to the URL and parses the reply body as one JSON
     * object. Must run off the UI thread.
     * @param url Server URL (http or https)
     * @param params Request params; null values are left out
     * @return the reply, or null on any failure (bad URL, network, HTTP status other than 2xx,
     *         body not a JSON object)
     */
    public static JSONObject getJSONFromURL(String url, Map<String, String> params) {
        JSONObject toRet = null;
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order, and URLEncoder turns spaces into '+'. For
            // example, {a=1, b=null, c="x y"} becomes "a=1&c=x+y".
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            byte[] bodyBytes = body.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            // The timeouts are in milliseconds, 15 s to connect and 30 s per read. When one runs
            // out, it throws, which ends in a null return.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Setting the exact body length sends a Content-Length header instead of chunked
            // encoding, so bodyBytes must be built in full before the connection is opened.
            connection.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bodyBytes);
            out.close();

            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit, so 204 passes and 301 or 404 fails. The
            // early return still reaches the finally block.
            if (status / 100 != 2) {
                Log.e(TAG, "HTTP status " + status + " from " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded only after the whole body has been collected, so a multi-byte
            // UTF-8 character split across two 4096-byte reads is not broken. An empty body or a
            // JSON array throws here, and the method returns null.
            toRet = new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "Exception while getting JSON from URL :: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return toRet;
    }
}
