package com.sydato.android.persistence;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.messaging.GuideActivityUpdater;
import com.sydato.android.messaging.GuideCorruptedUpdateFinished;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.network.UpdateController;
import com.sydato.android.util.ApiLevel;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles GuideDatabase corruption.
 */

public class GuideDatabaseErrorHandler {

    /**
     * Honeycomb and above get a subclass that also implements DatabaseErrorHandler; older levels
     * get one that does not, since that interface is not available there.
     */
    public static GuideDatabaseErrorHandler newInstance() {
        if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
            // The inner classes need an enclosing instance, so a throwaway outer object is made
            // just to construct them.
            return new GuideDatabaseErrorHandler().new ModernDatabaseErrorHandler();
        }
        else {
            return new GuideDatabaseErrorHandler().new LegacyDatabaseErrorHandler();
        }
    }

    /**
     * Set by resolveCorruption and read later when the update-finished event arrives, so one
     * instance handles one corruption at a time.
     */
    private String productIdentifier;

    private GuideDatabaseErrorHandler() {
    }

    public void onCorruption(@NonNull SQLiteDatabase db) {
        onCorruption(db.getPath());
    }

    /**
     * Unregistering before registering keeps the handler from being registered twice when
     * corruption is reported again before the update finishes.
     */
    public void onCorruption(@NonNull String path) {
        Crashlytics.logException(new SQLiteDatabaseCorruptException());
        if(resolveCorruption(path)) {
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().register(this);
        }
        else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Unregisters on any finished event, even one for another guide, so later events for this
     * guide are not seen.
     */
    public void onEventMainThread(GuideCorruptedUpdateFinished e) {
        EventBus.getDefault().unregister(this);
        if (!e.matches(productIdentifier)) {
            return;
        }

        resetGuideSet(productIdentifier);
    }

    public boolean resolveCorruption(@NonNull SQLiteDatabase db) {
        return resolveCorruption(db.getPath());
    }

    /**
     * The product identifier is the name of the directory holding the database file, e.g.
     * ".../abc/guide.db" gives "abc". Returns false, starting nothing, when either part is empty
     * or that guide is already updating.
     */
    public boolean resolveCorruption(@NonNull String path) {
        BundleLocator locator = new BundleLocator(path);
        productIdentifier = locator.getProductIdentifier();
        String bundlePath = locator.getBundlePath();

        if (TextUtils.isEmpty(productIdentifier) || TextUtils.isEmpty(bundlePath) ||
            UpdateController.isGuideUpdating(productIdentifier)) {
            return false;
        }

        // The manifest is reset before the update is forced so the stored versions read as 0 and
        // the update downloads a full guide.
        new ManifestUpdater(bundlePath).updateManifest();
        new GuideUpdater(productIdentifier).forceGuideUpdate();

        return true;
    }

    /**
     * quick_check returns the single row "ok" when no problem is found; any other first row counts
     * as corrupted.
     */
    public boolean isCorrupted(@NonNull SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("PRAGMA quick_check", null);
        cursor.moveToNext();
        String firstColumn = cursor.getString(0);
        cursor.close();
        return !"ok".equalsIgnoreCase(firstColumn);
    }

    @SuppressLint("NewApi")
    private class ModernDatabaseErrorHandler extends GuideDatabaseErrorHandler implements DatabaseErrorHandler {
    }

    private class LegacyDatabaseErrorHandler extends GuideDatabaseErrorHandler {
    }

    private class ManifestUpdater {
        private final String path;

        /* Manifest Properties */
        private final String GUIDE_DB = "guide.db";
        private final String GUIDE_VERSION = "guideVersion";
        private final String BUNDLE_VERSION = "bundleVersion";
        private final String FILES = "files";

        public ManifestUpdater(String path) {
            this.path = path;
        }

        public void updateManifest() {
            File manifest = findManifest();
            if (manifest == null) {
                return;
            }

            // A manifest that cannot be read or parsed gives null, which changeManifestProperties
            // treats as nothing to change, so the file is left untouched.
            JSONObject json = createJsonFrom(manifest);
            if (changeManifestProperties(json)) {
                writeToManifest(manifest, json);
            }
        }

        private File findManifest() {
            File manifest = new File(path + File.separator + "manifest.json");
            if (!manifest.exists()) {
                return null;
            }

            return manifest;
        }

        private JSONObject createJsonFrom(@NonNull File manifest) {
            JSONObject json = null;
            try {
                String manifestString = FileUtils.readFileToString(manifest, "utf-8");
                json = new JSONObject(manifestString);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        private void writeToManifest(@NonNull File manifest, @NonNull JSONObject json) {
            try {
                FileUtils.writeByteArrayToFile(manifest, json.toString().getBytes("utf-8"));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only rewrites when "files" holds "guide.db" and both version keys exist; all three are
         * then set to 0 together, never some of them.
         */
        private boolean changeManifestProperties(@Nullable JSONObject json) {
            if (json == null || !json.has(FILES)) {
                return false;
            }

            boolean changed = false;
            try {
                JSONObject files = json.getJSONObject(FILES);
                if (files.has(GUIDE_DB) && json.has(GUIDE_VERSION) && json.has(BUNDLE_VERSION)) {
                    changeProperty(files, GUIDE_DB, 0);
                    changeProperty(json, GUIDE_VERSION, 0);
                    changeProperty(json, BUNDLE_VERSION, 0);
                    changed = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return changed;
        }

        private void changeProperty(@NonNull JSONObject json, @NonNull String property, int val)
                throws JSONException
        {
            json.put(property, val);
        }
    }

    private class GuideUpdater {
        private final String prodId;

        public void forceGuideUpdate() {
            Guide guide = makeGuideObject();
            if (guide == null) {
                return;
            }

            requestGuideUpdate(guide);
        }

        public GuideUpdater(@NonNull String prodId) {
            this.prodId = prodId;
        }

        /**
         * The summary is read from summary.xml in the bundle root; a missing or unparsable file
         * yields null and no update is requested.
         */
        private Guide makeGuideObject() {
            GuideBundle bundle = GuideBundleFactory.getExistingOrCreateFromAssets(prodId,
                    GuidebookApplication.INSTANCE);
            GuideSummary summary = makeGuideSummary(bundle.getRootPath());
            if (summary == null) {
                return null;
            }

            return new Guide(bundle, summary);
        }

        private GuideSummary makeGuideSummary(@NonNull String summaryPath) {
            GuideSummary summary = null;

            try {
                summaryPath = summaryPath + File.separator + "summary.xml";
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

                XmlPullParser xml = parserFactory.newPullParser();
                InputStream is = FileUtils.openInputStream(new File(summaryPath));
                xml.setInput(is, "utf-8");

                summary = new GuideSummary(xml);
                modifyGuideSummary(summary);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return summary;
        }

        /**
         * Zeroing both versions makes the installed guide look older than any server version.
         */
        private void modifyGuideSummary(@Nullable GuideSummary summary) {
            if (summary == null) { return; }

            summary.guideVersion = 0;
            summary.bundleVersion = 0;
        }

        /**
         * Posted to the main looper because the update flag and GuideActivityUpdater are driven
         * from the UI thread; the flag is set first so the update is treated as a corruption
         * recovery.
         */
        private void requestGuideUpdate(@NonNull final Guide guide) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UpdateController.setNeedUpdateCorrupted(true);
                    new GuideActivityUpdater(GuidebookApplication.INSTANCE, guide)
                            .updateImplicit();
                }
            });
        }
    }

    private class BundleLocator {
        private final String bundlePath;
        private final String prodId;

        public BundleLocator(@NonNull String dbPath) {
            this.bundlePath = new File(dbPath).getParent();
            this.prodId = new File(bundlePath).getName();
        }

        public String getProductIdentifier() {
            return prodId;
        }

        public String getBundlePath() {
            return bundlePath;
        }
    }

    /**
     * Reinitialises the guide set only when it exists but no longer contains this product, as
     * after a failed recovery dropped it.
     */
    private void resetGuideSet(String productId) {
        GuideSet guideSet = GuideSet.get();
        if (guideSet == null || guideSet.get(productId) != null) {
            return;
        }

        GuideSet.initialize(
                GuidebookApplication.INSTANCE);
    }
}
