/*
 * Keeps BrowseList objects in a 10 MiB disk cache through the DiskCache base, with static helpers
 * around one shared instance. Each list is stored as a one-byte item count followed by
 * Java-serialized BrowseItem objects and is read back in the same order. initialize must run
 * before the other static helpers.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.util.Log;

import com.sydato.android.model.BrowseItem;
import com.sydato.android.ui.view.BrowseList;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class StoreCache extends DiskCache<BrowseList, BrowseList> {

    private static final int CACHE_DISK_SIZE = 10 * 1024 * 1024;
    private static StoreCache cache;

    /**
     * cache() and getCached() use the static field directly, so this must run first. If
     * construction throws, the field stays null and a later call retries.
     */
    public static void initialize(final Context context) {
        if (cache == null) {
            try {
                cache = new StoreCache(context, CACHE_DISK_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Write failures are logged and dropped, so callers cannot tell whether the list was stored.
     */
    public static void cache(final String key, final BrowseList storeList) {
        try {
            cache.put(key, storeList);
        } catch (IOException e) {
            Log.e("Guidebook", "Unable to cache store.");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the read throws an IOException, and otherwise whatever the base get
     * returns.
     */
    public static BrowseList getCached(final String key) {
        BrowseList list = null;

        try {
            list = cache.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public StoreCache(final Context context, final int dataSize) throws IOException {
        super(context, dataSize);
    }

    @Override
    protected BrowseList read(final InputStream stream) {
        BrowseList list = new BrowseList();
        try {
            ObjectInputStream ois = new ObjectInputStream(stream);
            // The count is a single byte from read(), matching write(int) in write(); lists over
            // 255 items are completed by reading the remaining objects up to the end of the stream.
            int size = ois.read();

            // Example: 300 items were written with the count byte 44, so this loop reads 44 and
            // the EOF loop below reads the other 256.
            for (int i = 0; i < size; i++) {
                BrowseItem item = (BrowseItem) ois.readObject();
                list.add(item);
            }
            try {
                while (true) {
                    list.add((BrowseItem) ois.readObject());
                }
            } catch (EOFException end) {
                // all items read
            }

        } catch (IOException e) {
            // Stream and class errors surface as unchecked exceptions, since read() declares none.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    @Override
    protected void write(BrowseList object, OutputStream stream) {
        try {
            // write(int) keeps only the low eight bits of the size.
            ObjectOutputStream out = new ObjectOutputStream(stream);
            out.write(object.size());

            for (BrowseItem item : object) {
                out.writeObject(item);
            }

            out.flush();
            // Closing the ObjectOutputStream also closes the stream passed in.
            out.close();

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
