/*
 * AsyncTask that downloads a feed, parses it with a pull parser and posts one RssLoaded event on
 * the bus from the main thread. doInBackground opens the stream and parse walks the start tags.
 * The stream is closed whatever the outcome of the parse.
 */
package com.sydato.android.network;

import android.os.AsyncTask;
import android.util.Xml;

import com.sydato.android.messaging.Bus;
import com.sydato.android.messaging.event.RssLoaded;
import com.sydato.android.model.RssItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an RSS feed and posts the result as RssLoaded: the items, or INVALID_URL for an address or
 * a document that is not a feed, or NO_CONNECTION when it cannot be read. A cancelled request posts
 * nothing.
 */
public class RssRequest extends AsyncTask<Void, Void, RssLoaded> {

    private final String url;

    public RssRequest(String url) {
        this.url = url;
    }

    @Override
    protected RssLoaded doInBackground(Void... params) {
        try {
            InputStream inputStream = new URL(url).openStream();
            try {
                return new RssLoaded(RssLoaded.ERROR_CODE.SUCCESS, parse(inputStream));
            } finally {
                // Closes the stream even when parsing throws; the exception then goes on to the
                // outer catches.
                inputStream.close();
            }
        } catch (MalformedURLException e) {
            return new RssLoaded(RssLoaded.ERROR_CODE.INVALID_URL, null);
        } catch (XmlPullParserException e) {
            return new RssLoaded(RssLoaded.ERROR_CODE.INVALID_URL, null);
        } catch (IOException e) {
            // Any other read failure, such as a host that cannot be reached.
            return new RssLoaded(RssLoaded.ERROR_CODE.NO_CONNECTION, null);
        }
    }

    @Override
    protected void onPostExecute(RssLoaded result) {
        // Runs on the main thread; a cancelled task skips it.
        Bus.post(result);
    }

    private List<RssItem> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(inputStream, null);

        List<RssItem> items = new ArrayList<>();
        // Tags before the first item, such as the channel's own title, are ignored while this is
        // null.
        RssItem item = null;
        // Only start tags matter. nextText leaves the parser on the end tag, so the loop's next()
        // moves past it.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Each item tag starts a new RssItem, and later fields go to the newest one; end tags
            // are skipped, so no closing check is needed.
            if ("item".equals(name)) {
                item = new RssItem();
                items.add(item);
            } else if (item != null) {
                if ("title".equals(name)) {
                    // nextText throws if an element holds child tags, and the whole feed is then
                    // reported as INVALID_URL.
                    item.setTitle(parser.nextText());
                } else if ("link".equals(name)) {
                    item.setLink(parser.nextText());
                } else if ("description".equals(name)) {
                    item.setDescription(parser.nextText());
                } else if ("pubDate".equals(name)) {
                    item.setPubDate(parser.nextText());
                } else if ("dc:date".equals(name)) {
                    item.setDate(parser.nextText());
                } else if ("content:encoded".equals(name)) {
                    // The whole content text is stored in the encoding field.
                    item.setEncoding(parser.nextText());
                }
            }
        }
        return items;
    }
}
