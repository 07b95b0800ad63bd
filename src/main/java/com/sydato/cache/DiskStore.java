/*
 * Records service invocations in a DiskLruCache, each under the invocation's own key and
 * serialized with Gson. Writes run on the executor, so record returns at once and the entry
 * reaches disk later.
 */
package com.sydato.cache;

import com.google.gson.Gson;
import com.squareup.okhttp.internal.DiskLruCache;
import com.squareup.okhttp.internal.io.FileSystem;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class DiskStore implements ResponseRecorder {
    private final DiskLruCache diskCache;
    private final Gson gson;
    private final Executor executor;

    public DiskStore(File cacheDirectory, Gson gson, long maxSize, Executor executor) {
        diskCache = DiskLruCache.create(
            FileSystem.SYSTEM,
            cacheDirectory,
            1,
            3,
            maxSize
        );
        this.gson = gson;
        this.executor = executor;
    }

    @Override
    public void record(final ServiceInvocation invocation) {
        // write to disk on a background task
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DiskLruCache.Editor editor = null;
                try {
                    try {
                        // Once committed, an invocation with the same key overwrites the earlier
                        // entry.
                        editor = diskCache.edit(invocation.key);
                        CacheSerializer.writeEntry(gson, editor, invocation);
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
                if (editor != null) {
                    ErrorUtils.commitQuietly(editor);
                }
            }
        });
    }
}
