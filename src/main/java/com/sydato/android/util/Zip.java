/*
 * Unpacks a zip into its own folder and builds a zip from names and in-memory byte arrays, using
 * java.util.zip streams that are closed in finally blocks.
 */
package com.sydato.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class Zip {

    /**
     * Extracts a zip file into the directory that holds it; the zip itself is left in place.
     */
    public static void unzip(String zipPath) throws IOException {
        File directory = new File(zipPath).getParentFile();
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        try {
            // Canonical paths resolve "." and "..", so the check below compares the real
            // locations.
            String directoryPath = new File(directory, ".").getCanonicalPath();
            for (ZipEntry entry; (entry = zipInputStream.getNextEntry()) != null; ) {
                File file = new File(directory, entry.getName());
                String filePath = file.getCanonicalPath();
                // Example: an entry "../x" resolves outside the folder and aborts with an
                // IOException, and files extracted before it stay. The separator keeps a sibling
                // such as "dir2" from passing as "dir".
                if (!filePath.equals(directoryPath) && !filePath.startsWith(directoryPath + File.separator)) {
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries may come without their directory entries, so parent folders are made
                    // here; an existing file of the same name is overwritten.
                    file.getParentFile().mkdirs();
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        // copy reads only the current entry, up to its end.
                        IOUtils.copy(zipInputStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * Writes a zip file with one entry per name, holding the data at the same index.
     */
    public static void zip(String zipPath, List<String> names, List<byte[]> data) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // data must hold at least as many arrays as there are names, and extra arrays are
            // ignored. A repeated name makes putNextEntry throw.
            for (int i = 0; i < names.size(); i++) {
                zipOutputStream.putNextEntry(new ZipEntry(names.get(i)));
                zipOutputStream.write(data.get(i));
                zipOutputStream.closeEntry();
            }
        } finally {
            zipOutputStream.close();
        }
    }
}
