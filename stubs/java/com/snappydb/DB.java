// Stand-in for SnappyDB's DB interface (com.snappydb, served as snappydb-lib 0.5.2, whose native
// store cannot load on this machine): the members the app's caches call.
package com.snappydb;

public interface DB {
    void close() throws SnappydbException;

    void destroy() throws SnappydbException;

    boolean isOpen() throws SnappydbException;

    void put(String key, Object value) throws SnappydbException;

    void del(String key) throws SnappydbException;

    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    String[] findKeys(String prefix) throws SnappydbException;

    int countKeys(String prefix) throws SnappydbException;
}
