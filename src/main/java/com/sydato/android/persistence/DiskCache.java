/*
 * Wraps OkHttp's DiskLruCache to store one value per key. Keys are hashed into valid entry names,
 * and serialization is left to the subclass's read and write. Each subclass gets its own cache
 * folder, named by its simple class name.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.io.FileSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okio.ByteString;
import okio.Okio;

/**
 * Size-bounded cache of objects on disk, in a folder of the app cache named after the subclass.
 * Subclasses write objects of type T and read them back as U.
 */
public abstract class DiskCache<T, U> {

    /**
     * Changing either constant makes DiskLruCache treat existing entries as incompatible and clear
     * the folder.
     */
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;

    private final DiskLruCache diskCache;

    public DiskCache(Context context, int maxBytes) throws IOException {
        File directory = new File(context.getCacheDir(), getClass().getSimpleName());
        diskCache = DiskLruCache.create(FileSystem.SYSTEM, directory, APP_VERSION, VALUE_COUNT, maxBytes);
    }

    protected abstract U read(InputStream stream);

    protected abstract void write(T object, OutputStream stream);

    /**
     * Null when nothing is cached under the key.
     */
    public U get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = diskCache.get(toDiskKey(key));
        if (snapshot == null) {
            return null;
        }
        try {
            // The snapshot is closed once read returns, so read has to finish with the stream
            // rather than keep it.
            return read(Okio.buffer(snapshot.getSource(0)).inputStream());
        } finally {
            snapshot.close();
        }
    }

    /**
     * Does nothing while another write to the same key is in progress.
     */
    public void put(String key, T object) throws IOException {
        DiskLruCache.Editor editor = diskCache.edit(toDiskKey(key));
        if (editor == null) {
            return;
        }
        try {
            OutputStream stream = Okio.buffer(editor.newSink(0)).outputStream();
            write(object, stream);
            stream.close();
            // commit publishes the entry. If write or close throws, commit is skipped, and the
            // finally block aborts the edit so no partial value can be read.
            editor.commit();
        } finally {
            editor.abortUnlessCommitted();
        }
    }

    /**
     * The disk cache only takes short lower-case keys, so any key is stored under its MD5 hash.
     */
    private static String toDiskKey(String key) {
        // Any string maps to 32 lower-case hex characters.
        return ByteString.encodeUtf8(key).md5().hex();
    }
}
