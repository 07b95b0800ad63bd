/*
 * Downloads one guide's bundle as a zip over HTTP, unpacks it and turns it into a Guide, reporting
 * each stage both as bus events and to a Listener. execute registers the task in a static map
 * keyed by product identifier so the static cancel can reach it, then posts the start event.
 * getBundle chains getInputStream, getZipFile, a Download that calls back into onBytesRead for
 * progress, and the unzip before the bundle is loaded. onPostExecute picks the completion or
 * failure path from whether execute produced a Guide, and onCancelled reports cancellation.
 */
package com.sydato.android.network;

import android.content.Context;
import android.util.SparseArray;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.messaging.Bus;
import com.sydato.android.messaging.event.GuideSaveComplete;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveProgress;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSizeReceived;
import com.sydato.android.model.GuideDetails;
import com.sydato.android.model.GuideSummary;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.InvalidGuideBundle;
import com.sydato.android.util.Download;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideUtil;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DownloadGuide extends Task<Guide> implements Download.Listener {
    /**
     * Callbacks that mirror the bus events; the userId passed is -1 when the guide details carry
     * no owner.
     */
    public interface Listener {
        void onDownloadStarted(String productIdentifier, long guideId, long userId);
        void onDownloadCancelled(String productIdentifier, long guideId, long userId);
        void onDownloadFinished(String productIdentifier, long guideId);
        void onDownloadError(String productIdentifier, long guideId, String title);
    }

    /**
     * Bus event posted from onCancelled with the identifier and display name; its constructor and
     * post are private, so only this class creates and sends it.
     */
    public static class Cancelled {

        public final String productIdentifier;
        public final String name;

        private Cancelled(String productIdentifier, String name) {
            this.productIdentifier = productIdentifier;
            this.name = name;
        }

        private void post() {
            Bus.post(this);
        }
    }
    public static SparseArray<Integer> guideVersionsHack = new SparseArray<>();

    private final int guideId;
    private final Context context;
    private String productIdentifier;
    private String name;
    /**
     * Starts as a no-op implementation so execute and the later hooks can call it without null
     * checks when setListener was never called.
     */
    private Listener listener = new Listener() {
        @Override
        public void onDownloadStarted(String productIdentifier, long guideId, long userId) {}
        @Override
        public void onDownloadCancelled(String productIdentifier, long guideId, long userId) {}
        @Override
        public void onDownloadFinished(String productIdentifier, long guideId) {}
        @Override
        public void onDownloadError(String productIdentifier, long guideId, String title) {}
    };
    /**
     * Non-null only while the temporary zip exists, so cancel deletes it only between its creation
     * and the unzip.
     */
    private File zipFile;
    /**
     * Non-null only while bytes are being copied; cancel uses it to stop the transfer.
     */
    private Download download;
    /**
     * Shared by all instances and keyed by product identifier, so a later task for the same
     * identifier replaces the earlier entry.
     */
    private static final Map<String, Task> TASK_MAP = new HashMap<>();
    private GuideDetails guideDetails;

    /**
     * Looks up the running task for this identifier; does nothing if none was registered or it was
     * already removed at the end of execute.
     */
    public static void cancel(String productIdentifier) {
        Task task = TASK_MAP.get(productIdentifier);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Called by the Download during the copy; forwards the running byte total as a progress event
     * for this identifier.
     */
    @Override
    public void onBytesRead(int totalBytesRead) {
        new GuideSaveProgress(productIdentifier, totalBytesRead).post();
    }

    /**
     * Stops the transfer and removes the partial zip before the Task-level cancel; an exception
     * from this cleanup is ignored, so super.cancel() still runs.
     */
    @Override
    public void cancel() {
        try {
            if (download != null) {
                download.cancel();
            }
            if (zipFile != null) {
                zipFile.delete();
            }
        } catch (Exception e) {}
        super.cancel();
    }

    public DownloadGuide(String productIdentifier, int guideId, String name, Context context) {
        this.guideId = guideId;
        this.context = context;
        setProductIdentifier(productIdentifier);
        setName(name);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGuideDetails(GuideDetails details) {
        guideDetails = details;
    }

    protected int getGuideId() {
        return guideId;
    }

    protected Context getContext() {
        return context;
    }

    protected void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    protected void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOAD_MESSAGE), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Guide execute()
            throws Task.Cancelled {
        // Registered before any network work so a cancel by identifier can reach this task during
        // the download.
        TASK_MAP.put(productIdentifier, this);

        // -1 stands for no owner when the details are missing or carry no owner id.
        long userId = -1;

        if(guideDetails != null && guideDetails.getOwnerId() != null) {
            userId = guideDetails.getOwnerId();
        }

        new GuideSaveStarted(productIdentifier, guideId, name, userId).setGuideDetails(guideDetails).post();
        listener.onDownloadStarted(productIdentifier, guideId, userId);

        GuideBundle bundle = getBundle();
        GuideSummary summary = getSummary();

        // Removed once the bundle has loaded or failed.
        TASK_MAP.remove(productIdentifier);

        Guide result = null;

        // An IOException in getBundle yields an InvalidGuideBundle, which counts as failure here
        // and leaves result null.
        if (bundle != null && !(bundle instanceof InvalidGuideBundle)) {
            result = new Guide(bundle, summary);
            // Records the current time as this guide's download date, only on success.
            GuideUtil.setGuideDownloadDate(context, result, new Date());
        }

        return result;
    }

    @Override
    protected void onPostExecute() {
        // The branch depends on whether execute returned a non-null Guide.
        if (hasResult()) {
            Guide result = getResult();

            new GuideSaveComplete(result).post();
            listener.onDownloadFinished(productIdentifier, guideId);

            Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOADED_MESSAGE), Toast.LENGTH_SHORT).show();
        }
        else {
            new GuideSaveFailed(productIdentifier, guideId).post();
            // The error listener always gets an empty title from this path.
            listener.onDownloadError(productIdentifier, guideId, "");
            Toast.makeText(context, context.getString(R.string.DOWNLOAD_FAILED_TITLE), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        // Same owner fallback as in execute.
        long userId = -1;

        if(this.guideDetails != null && this.guideDetails.getOwnerId() != null) {
            userId = guideDetails.getOwnerId();
        }

        new Cancelled(productIdentifier, name).post();
        Toast.makeText(context, context.getString(R.string.GUIDE_DOWNLOAD_CANCELLED), Toast.LENGTH_SHORT).show();
        listener.onDownloadCancelled(productIdentifier, guideId, userId);
    }

    /**
     * Runs the whole fetch; an IOException from connecting, copying, unzipping or loading turns
     * into an InvalidGuideBundle instead of propagating.
     */
    private GuideBundle getBundle() {
        GuideBundle bundle;

        try {
            InputStream inputStream = getInputStream();

            zipFile = getZipFile();
            download = new Download(inputStream, new FileOutputStream(zipFile));
            download.setListener(this);
            download.download();
            // Cleared once the copy finishes so a later cancel does not act on a completed
            // download.
            download = null;

            Zip.unzip(zipFile.getAbsolutePath());
            // The zip is removed after extraction and the field cleared, so cancel will not try to
            // delete it again.
            zipFile.delete();
            zipFile = null;

            bundle = GuideBundleFactory.get(productIdentifier, context);
        }
        catch (IOException e) {
            e.printStackTrace();
            bundle = new InvalidGuideBundle(productIdentifier, context);
        }

        return bundle;
    }

    private GuideSummary getSummary() {
        return new GuideSummary(productIdentifier, context);
    }

    private InputStream getInputStream()
            throws IOException {
        // For productIdentifier "abc" this gives the bundles host followed by
        // "/service/v2/guides/abc/bundle/".
        String urlString = String.format("%s/service/v2/guides/%s/bundle/", Settings.getBundlesHost(context), productIdentifier);
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Copies each API header onto the request; the header map is fetched again for each key.
        for (String key : ApiUtils.getHeaders(context).keySet()) {
            conn.setRequestProperty(key, ApiUtils.getHeaders(context).get(key));
        }

        // getContentLength returns -1 when the server sends no length, so the size event can carry
        // -1.
        new GuideSizeReceived(productIdentifier, conn.getContentLength()).post();

        return conn.getInputStream();
    }

    /**
     * Creates the guide's bundle root if needed, then a uniquely named temp "bundle…zip" inside
     * it; the mkdirs result is not checked, so a missing directory shows up as an IOException from
     * createTempFile.
     */
    private File getZipFile() throws IOException {
        String rootDirPath = GuideBundle.getGuideBundleRootPath(productIdentifier, context);
        File rootDir = new File(rootDirPath);

        rootDir.mkdirs();

        return File.createTempFile("bundle", ".zip", rootDir);
    }
}
