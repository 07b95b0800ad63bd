/*
 * Wraps one SnappyDB handle, held in a static field and shared by every Cache instance and
 * subclass. Each named cache is its own database under the app's "cache" data directory, and
 * open() swaps the shared handle when another name is requested. Objects are stored under
 * "dbName:key", and one CacheMetadata object sits under a fixed key that the dbName prefix scans
 * never match. Most methods lock Cache.class and call open() first. Store errors are printed and
 * turned into false, null or -1 instead of being thrown.
 */
package com.sydato.android.cache;

import android.content.Context;
import android.util.Log;

import com.sydato.android.util.FileUtil;
import com.snappydb.SnappydbException;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.internal.DBImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Cache<T> {

    private static final String TAG = "Cache: ";

    protected static final String LAST_UPDATE_CHECK_KEY = "last_update_check_ms";

    /**
     * Only one database is open at a time, so opening one cache closes the handle that another
     * cache was using.
     */
    protected static volatile DB db;

    private static final String CACHE_DIRECTORY = "cache";
    private static final String METADATA_KEY = "__METADATA__";

    protected Context context;
    protected String dbName;

    public Cache(Context context, String dbName) {
        this.dbName = dbName;
        // The application context is stored, so the shared handle is not built from a
        // shorter-lived context.
        this.context = context != null ? context.getApplicationContext() : context;
    }

    /**
     * Returns only the per-object part of a key; write and delete(T) put "dbName:" in front of it.
     */
    protected abstract String generateKey(T obj);

    public boolean open() {
        synchronized (Cache.class) {
            try {
                // db == null short-circuits before isDifferentDb, which reads a field of db. A
                // handle for another name or a closed handle is closed first and then rebuilt for
                // this dbName.
                if (db == null || isDifferentDb() || !db.isOpen()) {
                    close();

                    if (context != null && dbName != null) {
                        db = new SnappyDB.Builder(context).directory(getCacheLocationPath(context)).name(dbName).build();
                    }

                    if (db != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public boolean close() {
        synchronized (Cache.class) {
            try {
                if (db != null && db.isOpen()) {
                    db.close();
                }
                return true;
            } catch (SnappydbException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * open() runs first so that destroy removes this cache's database and not whichever one was
     * open last.
     */
    public boolean destroy() {
        synchronized (Cache.class) {
            if (open()) {
                try {
                    db.destroy();
                    return true;
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    public boolean write(T obj) {
        synchronized (Cache.class) {
            if (open() && obj != null) {
                // A List is split into its elements through writeList, and each element gets its
                // own key.
                if (obj instanceof List) {
                    return writeList((List<T>)obj);
                } else {
                    try {
                        // Putting an existing key overwrites the stored object, so writing an
                        // object with the same id replaces it.
                        db.put(String.format("%s:%s", dbName, generateKey(obj)), obj);
                    } catch (SnappydbException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    public boolean writeMetadata(String key, Object value) {
        synchronized (Cache.class) {
            if (open() && key != null && value != null) {
                try {
                    CacheMetadata metadata;
                    // The first metadata write creates an empty CacheMetadata. Later writes load
                    // the stored one, so entries under other keys are kept.
                    if (db.countKeys(METADATA_KEY) == 0) {
                        metadata = new CacheMetadata();
                        db.put(METADATA_KEY, metadata);
                    } else {
                        metadata = db.getObject(METADATA_KEY, CacheMetadata.class);
                    }
                    metadata.add(key, value);
                    db.put(METADATA_KEY, metadata);
                } catch (SnappydbException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns null when the key is absent, when no metadata has been stored, or when reading
     * fails.
     */
    public Object readMetadata(String key) {
        synchronized (Cache.class) {
            if (open() && key != null) {
                try {
                    if (db.countKeys(METADATA_KEY) != 0) {
                        CacheMetadata metadata = db.getObject(METADATA_KEY, CacheMetadata.class);
                        if (metadata != null) {
                            return metadata.get(key);
                        }
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * The index counts over the keys that start with dbName, in the order findKeys returns them.
     */
    public T read(int index, Class objClass) {
        synchronized (Cache.class) {
            if (open() && objClass != null) {
                try {
                    return (T) db.getObject(getKeyAtIndex(index), objClass);
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * The key must be the full stored key, including the "dbName:" prefix.
     */
    public T read(String key, Class objClass) {
        synchronized (Cache.class) {
            if (open() && objClass != null) {
                try {
                    // Returns null unless this exact key exists.
                    if (db.exists(key)) {
                        return (T) db.getObject(key, objClass);
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public List<T> readAll(Class objClass) {
        return readAll(objClass, dbName);
    }

    /**
     * Reads every key that starts with the prefix. The result is an empty list, never null, when
     * the store cannot be opened. An entry can be null when its own read fails.
     */
    public List<T> readAll(Class objClass, String prefix) {
        synchronized (Cache.class) {
            List<T> objs = new ArrayList<T>();

            if (open() && objClass != null && prefix != null) {
                try {
                    String[] keys = db.findKeys(prefix);
                    for (String key : keys) {
                        objs.add(read(key, objClass));
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            return objs;
        }
    }

    public boolean delete(int index) {
        return delete(getKeyAtIndex(index));
    }

    public boolean delete(T obj) {
        synchronized (Cache.class) {
            if (obj != null) {
                return delete(String.format("%s:%s", dbName, generateKey(obj)));
            } else {
                return false;
            }
        }
    }

    public boolean delete(String key) {
        synchronized (Cache.class) {
            if (open() && key != null) {
                try {
                    // Deletes only when this exact key exists, even if it is also a prefix of
                    // other keys.
                    int keyCount = db.countKeys(key);
                    if (db.exists(key)) {
                        db.del(key);
                        return true;
                    } else {
                        if (keyCount > 1) {
                            Log.d(TAG, String.format("delete() more than one object found for key %s", key));
                        } else {
                            Log.d(TAG, String.format("delete() key %s not found", key));
                        }
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
                return false;
            } else {
                return false;
            }
        }
    }

    public boolean deleteAll() {
        return deleteAll(false);
    }

    /**
     * Not locked as a whole; each call inside takes the lock on its own. The database files are
     * destroyed and then reopened, and with keepMetadata the metadata object is read first and put
     * back after the destroy.
     */
    public boolean deleteAll(boolean keepMetadata) {
        if (keepMetadata) {
            try {
                CacheMetadata metadata = null;
                if (open() && db.exists(METADATA_KEY)) {
                    metadata = db.getObject(METADATA_KEY, CacheMetadata.class);
                }

                if (destroy()) {
                    if (metadata != null && open()) {
                        db.put(METADATA_KEY, metadata);
                    }
                    return open();
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Reopens only if destroy succeeded, so a failed destroy returns false without a
            // reopen.
            return destroy() && open();
        }
    }

    /**
     * Returns -1 when the store cannot be opened or the count fails, which keeps that case apart
     * from an empty cache (0). The metadata key does not start with dbName, so it is never
     * counted.
     */
    public int count() {
        synchronized (Cache.class) {
            int count = -1;
            if (open()) {
                try {
                    count = db.countKeys(dbName);
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return count;
        }
    }

    public void updateLastTimeChecked() {
        // Stored as a Long of milliseconds since the epoch; getLastTimeChecked returns 0 if
        // nothing is set or the stored value is not a Long.
        writeMetadata(LAST_UPDATE_CHECK_KEY, System.currentTimeMillis());
    }

    public long getLastTimeChecked() {
        Object lastTimeChecked = readMetadata(LAST_UPDATE_CHECK_KEY);

        if (lastTimeChecked != null && lastTimeChecked instanceof Long) {
            return ((Long)lastTimeChecked).longValue();
        }

        return 0L;
    }

    protected String getCacheLocationPath(Context context) {
        return FileUtil.getAppDataPath(context, CACHE_DIRECTORY);
    }

    /**
     * Stops at the first element that fails, and the elements written before it stay in the store.
     */
    private boolean writeList(List<T> objs) {
        synchronized (Cache.class) {
            if (open() && objs != null) {
                for (T obj : objs) {
                    if (!write(obj)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Returns null when the index is not below the number of dbName keys or when the lookup fails.
     */
    private String getKeyAtIndex(int index) {
        synchronized (Cache.class) {
            if (open()) {
                String[] keys = null;
                try {
                    keys = db.findKeys(dbName);
                    if (index < keys.length) {
                        return keys[index];
                    }
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Reads the private dbPath field of DBImpl through reflection. It reports a different database
     * only when that path is known and does not end with dbName. If the reflection fails it
     * returns false, and open() then keeps the current handle.
     */
    private boolean isDifferentDb() {
        try {
            Field field = DBImpl.class.getDeclaredField("dbPath");
            field.setAccessible(true);
            String dbPath = (String) field.get(db);
            if (dbPath != null && dbName != null && !dbPath.endsWith(dbName)) {
                return true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
