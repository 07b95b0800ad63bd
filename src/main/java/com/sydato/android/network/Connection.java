/*
 * Opens one authenticated GET per open call and records the response length.
 */
package com.sydato.android.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of one URL with the API headers; the size is the response's content length, known once
 * open() succeeded (-1 when the server sends none).
 */
public class Connection {

    private final String url;
    private final Context context;
    /**
     * Zero until open succeeds.
     */
    private int size;

    public Connection(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public InputStream open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ApiUtils.setHeaders(connection, context);
        // getInputStream sends the request and throws an IOException on failure or an error
        // status, so size is set only after a readable response.
        InputStream inputStream = connection.getInputStream();
        size = connection.getContentLength();
        // The caller owns the returned stream and must close it.
        return inputStream;
    }

    public int getSize() {
        return size;
    }
}
