/*
 * Keeps cached responses in an OkHttp DiskLruCache under keys chosen by the caller. Reads run on
 * the calling thread and turn an IOException into a RuntimeException. Writes are handed to the
 * executor, so put returns before the data reaches disk, and a get right after it may still miss.
 */
package com.sydato.cache;

import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.io.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class DiskCache implements ResponseStore {
    private final DiskLruCache diskCache;
    private final Executor executor;

    public DiskCache(File cacheDirectory, long maxSize, Executor executor) {
        this.executor = executor;
        // Uses version 1 and three values per entry; DiskLruCache discards existing data whose
        // journal records a different version or value count.
        diskCache = DiskLruCache.create(
            FileSystem.SYSTEM,
            cacheDirectory,
            1,
            3,
            maxSize
        );
    }

    @Override
    public CachedResponse get(String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            // A missing key yields null rather than an exception.
            return snapshot == null? null: CacheSerializer.readCached(snapshot);
        }
        catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    @Override
    public void put(final String key, final CachedResponse response) {
        // write to disk on a background task
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DiskLruCache.Editor editor = null;
                try {
                    try {
                        editor = diskCache.edit(key);
                        CacheSerializer.writeCached(response, editor);
                    }
                    catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                catch (Throwable e) {
                    if (editor != null) {
                        ErrorUtils.abortQuietly(editor);
                    }
                    throw e;
                }
                // Commit happens only after a successful write.
                if (editor != null) {
                    ErrorUtils.commitQuietly(editor);
                }
            }
        });
    }
}
