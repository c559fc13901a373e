package com.lanvedor.ml.queryparser.common;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtils {

    /**
     * Sends a GET to the url and returns the response body as UTF-8 text; an error status throws.
     */
    public static String getResponseByGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Reader reader = null;
        try {
            // Any status other than 200, 204 included, throws before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + connection.getResponseCode());
            }
            reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            return IOUtils.toString(reader);
        } finally {
            // Also runs when the status check throws, while reader is still null.
            IOUtils.close(reader);
            connection.disconnect();
        }
    }
}
