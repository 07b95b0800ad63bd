// Stand-in for SnappyDB's builder (com.snappydb.SnappyDB, served as snappydb-lib 0.5.2, whose
// native store cannot load on this machine): opens the file store of internal.DBImpl.
package com.snappydb;

import android.content.Context;

import com.snappydb.internal.DBImpl;

import java.io.File;

public class SnappyDB {

    public static class Builder {
        private final Context context;
        private String name = "snappydb";
        private String dir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder directory(String dir) {
            this.dir = dir;
            return this;
        }

        public DB build() throws SnappydbException {
            String parent = dir != null ? dir : context.getFilesDir().getAbsolutePath();
            return new DBImpl(parent + File.separator + name);
        }
    }
}
