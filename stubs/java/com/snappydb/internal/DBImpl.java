// Stand-in for SnappyDB's DBImpl (com.snappydb.internal, served as snappydb-lib 0.5.2, whose
// native LevelDB store cannot load on this machine): a key-value store in the folder dbPath, one
// file per key, values serialized with Kryo as SnappyDB does. Keys are listed in sorted order.
package com.snappydb.internal;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.snappydb.DB;
import com.snappydb.SnappydbException;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DBImpl implements DB {
    private static final String SUFFIX = ".value";

    // read by the app's cache.Cache through reflection
    private String dbPath;
    private final Kryo kryo = new Kryo();
    private boolean open;

    /**
     * Several instances may open the same folder here and share its files, where LevelDB refuses a
     * second open of a store it has locked.
     */
    public DBImpl(String dbPath) throws SnappydbException {
        this.dbPath = dbPath;
        // classes without a no-argument constructor are made without one
        ((Kryo.DefaultInstantiatorStrategy) kryo.getInstantiatorStrategy())
                .setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
        File dir = new File(dbPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Could not open database " + dbPath);
        }
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
    }

    @Override
    public synchronized void destroy() throws SnappydbException {
        open = false;
        File[] files = new File(dbPath).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        if (new File(dbPath).exists() && !new File(dbPath).delete()) {
            throw new SnappydbException("Could not destroy database " + dbPath);
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized void put(String key, Object value) throws SnappydbException {
        checkKey(key);
        if (value == null) {
            throw new SnappydbException("Value must not be null");
        }
        File file = fileOf(key);
        File tmp = new File(dbPath, file.getName() + ".tmp");
        try (Output output = new Output(new FileOutputStream(tmp))) {
            kryo.writeObject(output, value);
        } catch (IOException | RuntimeException e) {
            tmp.delete();
            throw new SnappydbException("Could not put " + key + ": " + e);
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new SnappydbException("Could not put " + key);
        }
    }

    @Override
    public synchronized void del(String key) throws SnappydbException {
        checkKey(key);
        File file = fileOf(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("Could not delete " + key);
        }
    }

    @Override
    public synchronized <T> T getObject(String key, Class<T> className) throws SnappydbException {
        checkKey(key);
        File file = fileOf(key);
        if (!file.isFile()) {
            throw new SnappydbException("Failed to get " + key + ": NotFound");
        }
        try (Input input = new Input(new FileInputStream(file))) {
            return kryo.readObject(input, className);
        } catch (IOException | RuntimeException e) {
            throw new SnappydbException("Could not read " + key + ": " + e);
        }
    }

    @Override
    public synchronized boolean exists(String key) throws SnappydbException {
        checkKey(key);
        return fileOf(key).isFile();
    }

    @Override
    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = keysWith(prefix);
        return keys.toArray(new String[0]);
    }

    @Override
    public synchronized int countKeys(String prefix) throws SnappydbException {
        return keysWith(prefix).size();
    }

    private List<String> keysWith(String prefix) throws SnappydbException {
        if (prefix == null || prefix.isEmpty()) {
            throw new SnappydbException("Prefix must not be empty");
        }
        checkOpen();
        TreeSet<String> keys = new TreeSet<>();
        String[] names = new File(dbPath).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(SUFFIX)) {
                    String key = decode(name.substring(0, name.length() - SUFFIX.length()));
                    if (key.startsWith(prefix)) {
                        keys.add(key);
                    }
                }
            }
        }
        return new ArrayList<>(keys);
    }

    private void checkKey(String key) throws SnappydbException {
        if (key == null || key.isEmpty()) {
            throw new SnappydbException("Key must not be empty");
        }
        checkOpen();
    }

    private void checkOpen() throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is not open");
        }
    }

    /**
     * Each key becomes a URL-encoded file name, so a key whose name with .value passes the file
     * system's name limit, often 255 bytes, cannot be stored here, though LevelDB takes keys of
     * any length.
     */
    private File fileOf(String key) {
        try {
            return new File(dbPath, URLEncoder.encode(key, "UTF-8") + SUFFIX);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
