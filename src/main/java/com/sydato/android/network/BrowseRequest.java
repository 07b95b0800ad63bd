/*
 * Fetches a BrowseList from a URL that a subclass supplies, and can serve it from StoreCache under
 * the subclass's key instead. onPreExecute posts a started event. execute either reads the cache
 * or downloads the response and parses it as a stream: first the "data" array of items, then an
 * optional "filters" array. onPostExecute writes any result back to the cache and posts a
 * completed event, or posts a failed event when there is no result. Two requests are equal when
 * their keys are equal.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.messaging.event.BrowseRequestCompleted;
import com.sydato.android.messaging.event.BrowseRequestFailed;
import com.sydato.android.messaging.event.BrowseRequestStarted;
import com.sydato.android.model.BrowseItem;
import com.google.gson.stream.JsonReader;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.ui.view.BrowseList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public abstract class BrowseRequest extends Task<BrowseList> {
    /**
     * Seconds; multiplied by 1000 because both URLConnection timeouts are in milliseconds, so
     * connect and read each get 5000 ms.
     */
    private static int TIMEOUT_SECONDS = 5;
    private final Context context;
    /**
     * The constructor sets this to false, so the cache is only consulted after an explicit
     * setUseCache(true).
     */
    private boolean useCache = true;

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Equality ignores the concrete subclass: any two BrowseRequests with the same makeKey() value
     * are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other == this) return true;
        if (!(other instanceof BrowseRequest)) return false;
        BrowseRequest request = (BrowseRequest) other;
        return request.makeKey().equals(makeKey());
    }

    protected abstract String getUrl();

    protected abstract String makeKey();

    protected BrowseRequest(Context context) {
        setUseCache(false);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        new BrowseRequestStarted(this).post();
    }

    @Override
    protected BrowseList execute() throws Task.Cancelled {
        // A cache miss returns null and falls through to the network, just like a disabled cache.
        BrowseList list = useCache ? StoreCache.getCached(makeKey()) : null;
        if (list == null) list = downloadStore();
        return list;
    }

    @Override
    protected void onPostExecute() {
        // The result is cached even when it was itself read from the cache, which rewrites the
        // same key.
        if (hasResult()) {
            StoreCache.cache(makeKey(), getResult());
            new BrowseRequestCompleted(this, getResult()).post();
        } else {
            new BrowseRequestFailed(this).post();
        }
    }

    protected Context getContext() {
        return context;
    }

    private BrowseList downloadStore() throws Cancelled {
        try {
            InputStream inputStream = getInputStream();
            return readStoreItems(inputStream);
        } catch (IOException e) {
            // An IOException yields a null result rather than an exception, so the failure shows
            // up as no result in onPostExecute; Cancelled still propagates.
            return null;
        }
    }

    private InputStream getInputStream() throws IOException {
        URLConnection connection = openConnection();
        connection.setConnectTimeout(TIMEOUT_SECONDS * 1000);
        connection.setReadTimeout(TIMEOUT_SECONDS * 1000);
        // Headers must be set before getInputStream, because that call opens the connection.
        ApiUtils.setHeaders(connection, context);
        return connection.getInputStream();
    }

    private URLConnection openConnection() throws IOException {
        return new URL(getUrl()).openConnection();
    }

    private BrowseList readStoreItems(InputStream inputStream) throws IOException, Cancelled {
        JsonReader reader;
        reader = new JsonReader(new InputStreamReader(inputStream));
        try {
            reader.beginObject();
            BrowseList browseList = readStoreItems(reader);
            // Only the member immediately after "data" is tested. For example, with
            // {"data":[...],"filters":["a"]}, "a" is read as a filter. If any other member comes
            // between the two, its name is consumed here, and both it and "filters" are then
            // skipped by the loop below.
            if (reader.hasNext() && "filters".equals(reader.nextName())) {
                readFilters(browseList, reader);
            }
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endObject();
            return browseList;
        } finally {
            // Closing the JsonReader also closes the wrapped reader and the connection's stream.
            reader.close();
        }
    }

    private void readFilters(BrowseList browseList, JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            browseList.addFilter(reader.nextString());
        }
        reader.endArray();
    }

    private BrowseList readStoreItems(JsonReader reader) throws IOException, Cancelled {
        BrowseList browseList = new BrowseList();
        // Members before "data" are skipped. An object without "data" runs out of names, and
        // JsonReader then throws instead of returning an empty list.
        while (!reader.nextName().equals("data")) {
            reader.skipValue();
        }
        reader.beginArray();
        while (reader.hasNext()) {
            // Checked once per item, so a cancelled long list stops between items rather than
            // after the whole array.
            ensureNotCancelled();
            BrowseItem browseItem = BrowseItem.readBrowseItem(reader);
            browseList.add(browseItem);
        }
        reader.endArray();
        return browseList;
    }
}
