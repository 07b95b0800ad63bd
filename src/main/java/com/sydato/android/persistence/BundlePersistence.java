/*
 * Resolves a guide image name to something a view can show. An app drawable with the same base
 * name is used first; otherwise it is the bundle's density-scaled file, if the bundle's manifest
 * lists it. The file names from each manifest are parsed once per product identifier into a cache
 * shared by the whole process and by all instances, guarded by its own lock.
 */
package com.sydato.android.persistence;

import android.content.res.Resources;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.sydato.android.ui.picasso.PicassoImageSourceFactory;
import com.sydato.android.ui.view.ImageSource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Images of guide bundles. A bundle's manifest.json lists its files; the list is read once per
 * guide and kept until clearManifestCache, which an update calls after replacing files.
 */
public class BundlePersistence {

    /**
     * Maps a product identifier to the set of file names in its manifest. A null value records a
     * missing or unreadable manifest, so that bundle falls back to checks on disk without the
     * manifest being read again.
     */
    private static final Map<String, Set<String>> MANIFEST_CACHE = new HashMap<>();

    private final BundleLocationPersistence locationPersistence;
    private final Resources resources;

    public interface SetResource<T> {
        void setResource(T view, int resource);
    }

    public BundlePersistence(BundleLocationPersistence locationPersistence, Resources resources) {
        this.locationPersistence = locationPersistence;
        this.resources = resources;
    }

    /**
     * Must run after a bundle's files change; otherwise lookups keep using the old list, or the
     * cached record that there was no manifest.
     */
    public static void clearManifestCache(String productIdentifier) {
        synchronized (MANIFEST_CACHE) {
            MANIFEST_CACHE.remove(productIdentifier);
        }
    }

    /**
     * The bundle file for the image at the screen's density, or null when the bundle does not
     * hold it.
     */
    public File getImageAsFile(String productIdentifier, String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        GuideBundle bundle = locationPersistence.getBundle(productIdentifier);
        File file = bundle.makeScaledBitmapFile(image);
        // A manifest key matches only if it equals the bare name of the scaled file.
        Set<String> files = getManifestFiles(productIdentifier, bundle);
        // A bundle without a readable manifest is checked on disk instead.
        boolean inBundle = files == null ? file.exists() : files.contains(file.getName());
        return inBundle ? file : null;
    }

    /**
     * An image packaged as a drawable of the app wins over the bundle file of the same name;
     * null when there is neither.
     */
    public <T> ImageSource<T> getImage(Picasso picasso, final SetResource<T> setResource, PicassoImageSourceFactory.Into<T> into,
                                       PicassoImageSourceFactory.Modifier modifier, String productIdentifier, String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        // Looks up the drawable by the image's base name without its extension; for example,
        // "logo.png" looks up the drawable "logo". A result of 0 means the app has no such
        // drawable.
        final int resource = resources.getIdentifier(FilenameUtils.getBaseName(image), "drawable", locationPersistence.getPackageName());
        if (resource != 0) {
            return new ImageSource<T>() {
                @Override
                public void set(T view) {
                    setResource.setResource(view, resource);
                }
            };
        }
        File file = getImageAsFile(productIdentifier, image);
        // Loads the bundle file through Picasso using the caller's target and modifier.
        return file == null ? null : new PicassoImageSourceFactory<T>(picasso, PicassoImageSourceFactory.FILE_LOADER, into, modifier).build(file);
    }

    private static Set<String> getManifestFiles(String productIdentifier, GuideBundle bundle) {
        synchronized (MANIFEST_CACHE) {
            // The manifest is read while the lock is held, so when several threads look up a guide
            // for the first time at once, it is parsed only once.
            if (!MANIFEST_CACHE.containsKey(productIdentifier)) {
                MANIFEST_CACHE.put(productIdentifier, readManifestFiles(bundle.getFile("manifest.json")));
            }
            return MANIFEST_CACHE.get(productIdentifier);
        }
    }

    private static Set<String> readManifestFiles(File manifest) {
        if (!manifest.exists()) {
            return null;
        }
        try {
            // Only the keys of the "files" object are used and its values are ignored. A missing
            // "files" entry throws JSONException, so that manifest counts as unreadable.
            JSONObject files = new JSONObject(FileUtils.readFileToString(manifest, "utf-8")).getJSONObject("files");
            Set<String> names = new HashSet<>();
            Iterator<String> keys = files.keys();
            while (keys.hasNext()) {
                names.add(keys.next());
            }
            return names;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
