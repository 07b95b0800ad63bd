// Stand-in for SnappyDB's SnappydbException (com.snappydb, served as snappydb-lib 0.5.2, whose
// native store cannot load on this machine): the checked exception every DB call throws.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }
}
