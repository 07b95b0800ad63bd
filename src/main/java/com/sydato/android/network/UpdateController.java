/*
 * Updates a downloaded guide bundle from a JSON manifest of file names and versions. A manifest
 * string arrives as a message on the per-instance BeginUpdateHandler, which starts a background
 * thread that compares it with the installed manifest and builds a list of files to download and a
 * list of files to delete. Each download runs as an UpdateRunnable on a fixed thread pool and
 * writes into a temporary directory. The task that completes the count copies the staged files
 * into the bundle root, deletes obsolete files and reports back. Static fields hold the set of
 * guides being updated, per-guide progress, the attached activity and the Handler that receives
 * every status message, so callers construct a controller and then post the manifest to
 * getBeginUpdateHandler.
 */
package com.sydato.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.controller.Build;
import com.sydato.android.messaging.GuideCorruptedUpdateFinished;
import com.sydato.android.persistence.BundlePersistence;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.persistence.GuideBundleFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Util1;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateController {
    /**
     * Product ids with an update in progress. The constructor adds the id, and it is removed when
     * a run ends with no updates, an error, an app-version block or completion.
     */
    private static ArrayList<String> guidesUpdating = new ArrayList<>();
    /**
     * Maps product id to Pair(max, progress). It is created lazily by the constructor, and
     * setUpdateProgressBar reads it to restore the bar when an activity attaches again.
     */
    private static HashMap<String, Pair<Integer, Integer>> progressMap;

    // static so that any version of getGuide activity that we navigate to can get callbacks
    private static Activity currentActivity = null;
    /**
     * Receives every status Message as Bundle keys: "noUpdates", "removeMessage", "updating" with
     * "max" and "progress", "error" and "finished". Each send first checks that the handler is not
     * null.
     */
    private static Handler updateGuideHandler = null;
    /**
     * When true at completion, the flag is reset and a GuideCorruptedUpdateFinished event is
     * posted for the guide.
     */
    private static boolean needUpdateCorrupted = false;
    /**
     * First attempts run on fileThreadPool and single retries on fileRedownloadThreadPool.
     * startUpdates creates both with five threads, and a failed retry shuts both down.
     */
    ExecutorService fileThreadPool,
            fileRedownloadThreadPool;
    /**
     * Number of download tasks submitted, which is filesToUpdate without manifest.json. The task
     * whose finishedThreads increment reaches this value performs the final copy and cleanup.
     */
    int numFilesAttemptedToUpdate = 0;
    /**
     * Staging directory for downloads. It also keeps a copy of the new manifest so a later run can
     * tell whether leftover staging matches.
     */
    private File tempDirectory;
    private ArrayList<String> filesToUpdate = new ArrayList<>(),
            filesUpdated = new ArrayList<>();
    /**
     * deleteFiles starts with every name in the old manifest, or every bundle file when the old
     * manifest has no file list. Names still listed in the new manifest are removed, so whatever
     * remains is deleted at the end. requestFiles maps each name to download to the version sent
     * as the query parameter.
     */
    private HashMap<String, Double>
            // filename,version
            deleteFiles = new HashMap<String, Double>(),
            requestFiles = new HashMap<String, Double>();   // <-- New or updated files to request
    private boolean needThemeRefresh = false;
    private Thread startUpdatesThread = null;
    /**
     * Incremented by each UpdateRunnable that reaches the completion check. It is reset to zero
     * each time a manifest message starts the list thread.
     */
    AtomicInteger finishedThreads = new AtomicInteger(0);
    private final GuideBundle guideBundle;

    /**
     * Static and shared by all controllers, so setting it redirects status messages for every
     * guide update.
     */
    public static void setUpdateGuideHandler(UpdateHandler uh) {
        UpdateController.updateGuideHandler = uh;
    }

    private String guideProdId;

    private Context appContext;
    private boolean requestedUpdate;

    /**
     * When the id is already updating, the constructor returns after only guideBundle is set.
     * guideProdId, appContext and mBeginUpdateHandler stay null, so getBeginUpdateHandler returns
     * null for that instance.
     */
    public UpdateController(String guideProdId, Context appContext, boolean requestedUpdate) {
        this.guideBundle = GuideBundleFactory.get(guideProdId, appContext);

        // The check and the add happen under one lock, so two controllers for the same id cannot
        // both register.
        synchronized(guidesUpdating) {
            if (guidesUpdating.contains(guideProdId)) {
                Log.d("Guidebook", "--------The current guide is updating " + guideProdId + " so we are going to cancel and try to let it finish.");
                return;
            } else {
                guidesUpdating.add(guideProdId);
            }
        }

        if(progressMap == null) {
            progressMap = new HashMap<>();
        }

        this.requestedUpdate = requestedUpdate;
        this.guideProdId     = guideProdId;
        this.appContext      = appContext;
        this.mBeginUpdateHandler = new BeginUpdateHandler();
    }


    // No update Runnables could find a newer file for download therefore we should show a toast saying so
    public static void noUpdatesAvailable() {
        if (currentActivity == null) return;
        Message m = new Message();
        Bundle b = new Bundle();
        b.putInt("noUpdates", 0);
        m.setData(b);

        if (updateGuideHandler != null) {
            updateGuideHandler.sendMessage(m);
        }
    }

    /**
     * A null activity only detaches, and no message is sent. Otherwise the activity is attached
     * and the handler is told either to remove the progress display or to show the stored
     * progress. For example, a map entry of Pair(12, 4) sends max 12 and progress 4.
     */
    public static void setUpdateProgressBar(Activity activity, String prodId) {
        if (activity == null)
            currentActivity = null;
        else {

            Pair progress;

            if (progressMap != null)
                progress = progressMap.get(prodId);
            else
                progress = null;

            // The removal message is chosen when the id is not updating or no progress has been
            // stored yet.
            if (!guidesUpdating.contains(prodId) || progress == null) {
                currentActivity = activity;
                Message m = new Message();
                Bundle b = new Bundle();
                m.setData(b);
                b.putInt("removeMessage", 1);

                if (updateGuideHandler != null) {
                    updateGuideHandler.sendMessage(m);
                }

            } else {

                currentActivity = activity;
                Message m = new Message();
                Bundle b = new Bundle();
                b.putString("updating", "true");
                b.putInt("max", (Integer) progress.first);
                b.putInt("progress", (Integer) progress.second);
                m.setData(b);

                if (updateGuideHandler != null) {
                    updateGuideHandler.sendMessage(m);
                }

            }

        }
    }

    /**
     * Set from outside before an update so that completion posts GuideCorruptedUpdateFinished.
     */
    public static void setNeedUpdateCorrupted(boolean nu)
    {  needUpdateCorrupted = nu; }

    private BeginUpdateHandler mBeginUpdateHandler;

    /**
     * Callers post the manifest message here. The result is null when the constructor found the
     * guide already updating.
     */
    public Handler getBeginUpdateHandler() {
        return mBeginUpdateHandler;
    }

    // Manifest stream fetched, now we can see what files need to be downloaded, or no updates available
    public class BeginUpdateHandler extends Handler {
        /**
         * Expects the manifest JSON under "Stream" and a "finished" int. A value of -1 means the
         * stream is still arriving, so the message is ignored.
         */
        public void handleMessage(Message msg) {

            String stream = msg.getData().getString("Stream");
            int v = msg.getData().getInt("finished");

            // Don't do anything until we know for sure the stream is finished.
            if (v == -1) return;

            // A manifest that demands a newer app abandons the update: the id is released and a
            // toast is shown, and no files are compared.
            if (needsAppUpdate(stream)) {
                guidesUpdating.remove(guideProdId);
                Toast.makeText(appContext,
                        Build.getStringUpdateNeeded(currentActivity),
                        Toast.LENGTH_LONG).show();
            }
            else {
                GetUpdateFileListRunnable r = new GetUpdateFileListRunnable(stream);

                // The list thread is created on the first accepted message and started only if it
                // is not already running, so repeated messages do not start a second comparison at
                // the same time.
                if (startUpdatesThread == null) {
                    startUpdatesThread = new Thread(r);
                }

                // Reset before the thread starts, so the completion count for this run begins at
                // zero.
                finishedThreads = new AtomicInteger(0);

                if (!startUpdatesThread.isAlive()) {
                    startUpdatesThread.start();
                }
            }
        }

        /**
         * optInt yields 0 when "minAppVersion-android" is absent, so a manifest without it never
         * blocks. A parse failure also returns false. Example: a minimum of 42 against gb_version
         * 40 returns true.
         */
        private boolean needsAppUpdate(String stream) {
            try {
                JSONObject mJSON = new JSONObject(stream);
                int minVersion = mJSON.optInt("minAppVersion-android");
                int appVersion = appContext.getResources().getInteger(R.integer.gb_version);

                return (appVersion < minVersion);
            } catch (JSONException je) {
                // Do nothing
            }

            return false;
        }
    }

    /**
     * If we receive a new manifest file, get a list of all the updated files
     * that we need to download.
     */
    private class GetUpdateFileListRunnable implements Runnable {

        String newJson;
        private JSONObject newManifest;
        private JSONObject oldManifest;

        public GetUpdateFileListRunnable(String json) {
            this.newJson = json;
        }

        @Override
        public void run() {
            // Reads "bundleVersion" and "guideVersion" from the new manifest. If staging is left
            // from an earlier run, its saved manifest may replace the new one. Otherwise the
            // staging directory is created and the new manifest is saved there. JSON or IO
            // failures release the guide id so a later update can start.
            try {

                newManifest = new JSONObject(this.newJson);
                oldManifest = loadOldManifest();
                Integer newBundleVersion = (Integer)newManifest.get("bundleVersion");
                Integer newGuideVersion = (Integer)newManifest.get("guideVersion");

                tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);

                if(tempDirectory.exists()) {
                    loadManifestFromPreviousUpdate(newBundleVersion, newGuideVersion);
                } else {

                    tempDirectory.mkdir();
                    File tempManifest = new File(tempDirectory.toString() + File.separator + "manifest.json");

                    FileWriter mFileWriter = new FileWriter(tempManifest);
                    mFileWriter.append(newJson);
                    mFileWriter.flush();
                    mFileWriter.close();

                }
                getListOfFilesToUpdate();

            } catch (JSONException e) {
                e.printStackTrace();
                guidesUpdating.remove(guideProdId);
            } catch (IOException e) {
                e.printStackTrace();
                guidesUpdating.remove(guideProdId);
            }
        }

        /**
         * Reads the installed bundle's manifest.json into a string. When the file is missing, the
         * stream is never opened and the close calls in finally hit null, which the
         * NullPointerException catch logs.
         */
        private JSONObject loadOldManifest() throws JSONException {
            FileInputStream is = null;
            Reader reader = null;
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            File input = guideBundle.getFile("manifest.json");

            try {
                is = new FileInputStream(input);
                reader = new BufferedReader(new InputStreamReader(is));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("Guidebook", "error reading manifest");
            } finally {
                try {
                    is.close();
                    reader.close();
                    writer.close();
                } catch (IOException e) {
                    Log.e("Guidebook", "error close input stream");
                } catch (NullPointerException e) {
                    Log.e("Guidebook", "FileInputStream was not created");
                }
            }
            String manifestStr = writer.toString();

            // An unreadable or empty manifest becomes an empty file list, so every file in the new
            // manifest counts as new.
            if(TextUtils.isEmpty(manifestStr)) {
                manifestStr = "{\"files\": {}}";
            }
            JSONObject oldManifest = new JSONObject(manifestStr);

            return oldManifest;
        }

        /**
         * Swaps in the saved staging manifest only when both bundleVersion and guideVersion equal
         * the new manifest's. With a missing file or a mismatch, the server manifest is kept.
         */
        private void loadManifestFromPreviousUpdate(int newBundleVersion, int newGuideVersion) throws JSONException {
            FileInputStream is = null;
            Reader reader = null;
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            File interruptedManifest = new File(tempDirectory.toString() + File.separator + "manifest.json");
            if(interruptedManifest.exists()) {

                try {
                    is = new FileInputStream(interruptedManifest);
                    reader = new BufferedReader(new InputStreamReader(is));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    Log.e("Guidebook", "error reading manifest");
                } finally {
                    try {
                        is.close();
                        writer.close();
                        reader.close();
                    } catch (IOException e) {
                        Log.e("Guidebook", "error close input stream");
                    } catch (NullPointerException e) {
                        Log.e("Guidebook", "is was not created");
                    }
                }
                String manifestStr = writer.toString();

                JSONObject mFile = new JSONObject(manifestStr);

                int oldBundleVersion = (Integer) mFile.get("bundleVersion");
                int oldGuideVersion = (Integer) mFile.get("guideVersion");

                if (newBundleVersion == oldBundleVersion && newGuideVersion == oldGuideVersion) {
                    newManifest = mFile;
                }
            }
        }

        /**
         * Look through the manifest file and find files that are new and missing, and thus need to be downloaded
         * Look through the old manifest and files on the phone and remove the files that are out of date
         * @throws JSONException
         */
        private void getListOfFilesToUpdate() throws JSONException{
            // Existing manifest file exists. so we can compare it for out of date files.

            // step 1 -> remove all deprecated files
            JSONObject json = null;

            // Stays null when the old manifest has no "files" object, which makes the code below
            // fall back to the files on disk.
            Iterator<String> keysIterator = null;

            // Find all the files from the old manifest and mark them as being deleted.
            try {
                json = oldManifest.getJSONObject("files");
                keysIterator = json.keys();
            }
            catch (JSONException ex) {}
            if (keysIterator != null && keysIterator.hasNext()) {
                while (keysIterator.hasNext()) {
                    String k = keysIterator.next();
                    // Records the installed version of each file. getDouble throws JSONException
                    // if a version is not numeric.
                    deleteFiles.put(k, json.getDouble(k));
                }
            }
            if (keysIterator == null) {
                // Grab all the files from the bundle every time you reach this point to maximize on the certainty
                // that all old files are going to be deleted.

                File[] lf = guideBundle.getFiles();

                if (lf.length != 0) {
                    for (File f : lf) {
                        // Files on disk get version 0. Example: "a.png" on disk with version 3 in
                        // the new manifest differs from 0.0, so it is requested.
                        deleteFiles.put(f.getName(), 0D);
                    }
                }
            }

            // process file list
            json = newManifest.getJSONObject("files");
            // Walks every entry of the new manifest, calling next() before testing hasNext().
            keysIterator = json.keys();

            do {

                String k = keysIterator.next();

                // Canonical resolution rejects names such as "../x" that land outside the staging
                // directory. They are neither requested nor removed from deleteFiles.
                if (!isWithinDirectory(tempDirectory, new File(tempDirectory, k))) {
                    Log.e("Guidebook", "Skipping file outside of guide directory: " + k);
                    continue;
                }

                // Check to see if we have the latest version
                boolean tempExists = new File (tempDirectory.toString() + File.separator + "key").exists();

                // We don't have this file, add it to our list to get
                if ((!deleteFiles.containsKey(k) && !tempExists)) {
                    filesToUpdate.add(k);
                    requestFiles.put(k, json.getDouble(k));
                }
                else if (deleteFiles.containsKey(k)){

                    if (!deleteFiles.get(k).equals(json.getDouble(k)) && !tempExists) {
                        filesToUpdate.add(k);
                        requestFiles.put(k, json.getDouble(k));
                    }

                    // remove this file from our list of files to remove, we will get the updated one for this file
                    deleteFiles.remove(k);
                }

            } while (keysIterator.hasNext());

            // Any requested file starts the downloads. Otherwise the id is released, and the "no
            // updates" message is sent only for an explicit request.
            if (requestFiles.size() != 0) {
                startUpdates();
            }

            // There are no files to download. No new updates.
            else {
                if(requestedUpdate) {
                    noUpdatesAvailable();
                }
                guidesUpdating.remove(guideProdId);
            }

        }
    }

    /**
     * Seeds progress as Pair(requested count, 0) and pushes it to the activity. It then counts
     * tasks and submits one UpdateRunnable per name except manifest.json. Example: [manifest.json,
     * a.png, guide.db] gives numFilesAttemptedToUpdate 2 while max shows 3. Listing the theme file
     * sets needThemeRefresh.
     */
    private void startUpdates() {

        progressMap.put(guideProdId, new Pair(requestFiles.size(), 0));

        setUpdateProgressBar(currentActivity, guideProdId);

        numFilesAttemptedToUpdate = filesToUpdate.size();
        if (filesToUpdate.contains("manifest.json"))
            numFilesAttemptedToUpdate--;


        fileThreadPool = Executors.newFixedThreadPool(5);
        fileRedownloadThreadPool = Executors.newFixedThreadPool(5);

        for (String s : filesToUpdate) {
            if (!s.equalsIgnoreCase("manifest.json")) {

                if (s.equalsIgnoreCase(appContext.getString(R.string.themeFile))) {
                    needThemeRefresh = true;
                }

                fileThreadPool.submit(new UpdateRunnable(s));
            }
        }

    }


    /**
     * Reads the shared list without locking.
     */
    public static boolean isGuideUpdating(String prodId) {
        return guidesUpdating.contains(prodId);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The separator appended to the prefix stops
     * a sibling such as "/d/guideX" from matching base "/d/guide". An IOException counts as
     * outside.
     */
    private static boolean isWithinDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads one file into staging. The first attempt is submitted by startUpdates and a single
     * retry by attemptRedownload with isRedownload true.
     */
    private class UpdateRunnable implements Runnable {
        /**
         * bsRead holds the last read count and totalRead the bytes written. tries counts
         * readBuffer calls for this task.
         */
        private int bsRead, totalRead;
        private int tries;
        private boolean isRedownload = false;

        private String requestFile;

        UpdateRunnable(String requestFile) {
            this.requestFile = requestFile;
        }

        UpdateRunnable(String requestFile, boolean redownload) {
            this.requestFile = requestFile;
            this.isRedownload = redownload;
        }

        /**
         * Builds "<static host>/service/<prodId>/<encoded name>?version=<n>", streams the response
         * into a staging file of the same name and then updates the progress.
         */
        public void run() {
            bsRead = 0;
            totalRead = 0;

            byte[] buffer = new byte[8192];

            String uri = null;

            try {
                // URLEncoder turns "/" into %2F and spaces into "+", so a nested name becomes one
                // path segment. UTF-8 is always supported, so the catch only rethrows.
                uri = URLEncoder.encode(requestFile, "UTF-8");
                uri = String.format("%s/service/%s/%s", Settings.getStaticHost(appContext), guideProdId, uri);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            try {

                Uri url = Uri.parse(uri);
                HttpURLConnection connection;

                // The stored double is truncated to a whole number, so version 3.0 is sent as
                // "version=3".
                String fileVersion = String.format("version=%d", (Long) requestFiles.get(requestFile).longValue());

                // java.net.URI assembles scheme, host, port and path with the version as the
                // query. getPort is -1 when the host has no explicit port.
                URL assembledUrl = new URI(url.getScheme(), null, url.getHost(), url.getPort(), url.getPath(), fileVersion, null).toURL();
                connection = (HttpURLConnection) assembledUrl.openConnection();

                // ServiceRequest adds the request headers. Its
                // PackageManager.NameNotFoundException is handled below.
                connection = new ServiceRequest(appContext).setHeaders(connection);

                OutputStream output;

                if (tempDirectory == null) {
                    tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);
                }

                // File.delete removes a directory only when it is empty, so files staged by other
                // tasks survive. The directory is recreated if it was removed.
                if (tempDirectory.exists()) {
                    tempDirectory.delete();
                }

                if(!tempDirectory.exists()) {
                    tempDirectory.mkdir();
                }

                File tempFile = new File(tempDirectory.toString() + File.separator + requestFile);

                output = new FileOutputStream(tempFile);
                try {
                    readBuffer(buffer, connection, (FileOutputStream) output);
                } finally {
                    output.close();
                }

                // Called from up to five pool threads at once. Its size drives the progress shown
                // below.
                filesUpdated.add(requestFile);

                // The pair is (filesToUpdate size, filesUpdated size plus one). Example: with 4
                // names and 2 done, the bar shows 3 of 4.
                synchronized(progressMap) {
                    progressMap.put(guideProdId, new Pair(filesToUpdate.size(), filesUpdated.size() + 1));

                    setUpdateProgressBar(currentActivity, guideProdId);
                }

            } catch (MalformedURLException e) {
                Log.e("Guidebook", "Malformed DL URL");
                attemptRedownload(requestFile);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Guidebook", "Package name not found!");
                attemptRedownload(requestFile);
            } catch (IOException e) {
                // Returns before the completion count, so a file that fails with IOException is
                // counted only when its retry finishes.
                Log.e("Guidebook", "-- No connection available?!");
                attemptRedownload(requestFile);
                return;
            } catch (InterruptedException e) {
                // An interrupt, for example from shutdownNow, is logged and the task still counts
                // toward completion.
                Log.d("Guidebook", "Interrupted!");
            } catch (URISyntaxException u) {
                throw new RuntimeException(u);
            }

            // The task whose increment reaches or passes the submitted count copies the staged
            // files into the bundle, deletes obsolete files, removes staging, posts the
            // corrupted-update event if flagged and reports completion. Example: with 3 tasks, the
            // third increment returns 3 and runs this.
            if (finishedThreads.addAndGet(1) >= numFilesAttemptedToUpdate) {


                    tempDirectory = GuideBundle.getTemporaryGuideBundleDirectory(guideProdId, appContext);
                    String bundleRoot = guideBundle.getRootPath();
                    copyFilesAndDeleteFromTemp(bundleRoot);
                    deleteFiles(bundleRoot);

                    Log.d("Guidebook", "Attempting to delete the temporary directory");
                    tempDirectory.delete();

                    if (needUpdateCorrupted) {
                        setNeedUpdateCorrupted(false);
                        new GuideCorruptedUpdateFinished(guideProdId).post();
                    }

                    showCompletedMessage();

                    updateThemeColorsIfNeeded();
            }

        }

        private void updateThemeColorsIfNeeded() {

            if (!needThemeRefresh)
                return;

        }

        /**
         * On a first failure, the worker sleeps 8 seconds and queues one retry on the redownload
         * pool. When a retry fails, shutdownNow interrupts both pools, an error is sent, a toast
         * is shown and the id is released.
         */
        private void attemptRedownload(String requestFile) {
            if (!isRedownload) {
                try {
                    Thread.sleep(8000L);
                    fileRedownloadThreadPool.submit(new UpdateRunnable(requestFile, true));
                }
                catch(Exception e) {
                    Log.d("Guidebook", "There was an error sleeping...." + e);
                }
            } else {
                fileThreadPool.shutdownNow();
                fileRedownloadThreadPool.shutdownNow();

                showErrorMessage();
                tempDirectory.delete();

                Toast.makeText(currentActivity,
                        "Failed to complete update, please try again later.",
                        Toast.LENGTH_SHORT).show();

                guidesUpdating.remove(guideProdId);
            }
        }

        /**
         * Copies each staged file into the bundle root, replacing any existing file, and holds
         * guide.db back until the others are done. Paths are joined by plain concatenation, so
         * bundleRoot is expected to end with a separator.
         */
        private void copyFilesAndDeleteFromTemp(String bundleRoot) {
            File[] f = tempDirectory.listFiles();
            File toCopy = null;
            for(File file: f) {
                if(!file.getName().equalsIgnoreCase("guide.db")) {
                    try {
                        File fileToExtract = new File(bundleRoot + file.getName());
                        // deleted is false both when the target was absent and when deletion
                        // failed, so new files are logged here too.
                        boolean deleted = (fileToExtract.exists()) ? fileToExtract.delete() : false;
                        if (!deleted) {
                            Log.e("Guidebook", "File not deleted: " + fileToExtract);
                        }
                        InputStream is = new FileInputStream(file);
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(bundleRoot + file.getName()));
                        IOUtils.copyLarge(is, os);
                        is.close();
                        os.close();
                    } catch (FileNotFoundException e) {
                        Log.e("Guidebook", "file does not exist: " + file);
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e("Guidebook", "IOException copying file: " + file);
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e("Guidebook", "Catch all exception : ");

                        e.printStackTrace();
                    }
                }
                else {
                    toCopy = file;
                }
            }

            // guide.db is written after every other file, and GuideDatabase.reopenDatabase is then
            // pointed at the replaced file.
            if(toCopy != null) {
                try {
                    File fileToExtract = new File(bundleRoot + toCopy.getName());
                    fileToExtract.delete();
                    InputStream is = new FileInputStream(toCopy);
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(bundleRoot + toCopy.getName()));
                    IOUtils.copy(is, os);
                    is.close();
                    os.close();
                    GuideDatabase.reopenDatabase(fileToExtract.getAbsolutePath(), appContext);
                } catch (FileNotFoundException e) {
                    Log.e("Guidebook", "file does not exist: " + toCopy);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e("Guidebook", "IOException copying file: " + toCopy);
                    e.printStackTrace();
                }
            }

            // At this point the id is still in guidesUpdating, so refreshing the bar resends the
            // stored progress.
            Util1.deleteDirectory(tempDirectory);
            setUpdateProgressBar(currentActivity, guideProdId);

        }

        /**
         * The parameter is the bundle root. Each name left in deleteFiles except manifest.json is
         * deleted there, and only when it resolves inside that root.
         */
        private void deleteFiles(String guideDb) {

            for (String requestFile : deleteFiles.keySet()) {
                if (!requestFile.equalsIgnoreCase("manifest.json")){
                    File file = new File(guideDb + requestFile);
                    if (isWithinDirectory(new File(guideDb), file)) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Releases the id, sends "error", then sends "removeMessage" 5 seconds later.
         */
        private void showErrorMessage() {
            guidesUpdating.remove(guideProdId);

            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("error",1);
            m.setData(b);

            if (updateGuideHandler != null) {
                updateGuideHandler.sendMessage(m);
            }

            m = new Message();
            b = new Bundle();
            m.setData(b);
            b.putInt("removeMessage",1);

            if (updateGuideHandler != null) {
                updateGuideHandler.sendMessageDelayed(m, 5000);
            }
        }

        /**
         * Releases the id and clears the Picasso cache, the manifest cache and the guide's
         * persistence scope. It then reports completion, or opens a view intent when the guide
         * summary needs a newer app.
         */
        private void showCompletedMessage() {
            guidesUpdating.remove(guideProdId);
            PicassoTools.clearCache(Picasso.with(appContext));

            BundlePersistence.clearManifestCache(guideProdId);

            Persistence.clearGuideScope(guideProdId);

            Message m = new Message();
            Bundle b = new Bundle();
            b.putInt("finished", 1);
            m.setData(b);

            int count = 0;
            // Waits for an activity to attach, sleeping 500 ms up to 11 times (count 0 through
            // 10), about 5.5 seconds. With no activity, no message is sent.
            while(currentActivity == null && count <= 10) {

                try {
                    Thread.sleep(500);
                    count++;
                } catch (InterruptedException e) {
                    Log.e("Guidebook", "thread sleep interupted after download complete!");
                }
            }
            if(currentActivity != null) {

                //update to a new version of the app if we need to be on a newer version of the app
                int appVersion = currentActivity.getResources().getInteger(R.integer.gb_version);

                // Compares the installed guide summary's minimum app version with this app's
                // gb_version resource.
                if(GuideSet.get().get(guideProdId).getSummary().minAppVersion > appVersion) {
                    Uri uri = Uri.parse("http://vendor-site.example/guide/");
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setPackage("com.sydato.android");
                    currentActivity.startActivity(intent);

                } else {

                    // Sends "finished" now and "removeMessage" 2 seconds later.
                    if (updateGuideHandler != null) {
                        updateGuideHandler.sendMessage(m);
                    }

                    m = new Message();
                    b = new Bundle();
                    m.setData(b);
                    b.putInt("removeMessage", 1);

                    if (updateGuideHandler != null) {
                        updateGuideHandler.sendMessageDelayed(m, 2000);
                    }
                }
            }
        }

        /**
         * The first call reads the given connection. A later call reopens the same URL with a
         * Range header starting at bsRead, after a one-second pause and with caches off.
         */
        private void readBuffer(byte[] buffer, HttpURLConnection connection, FileOutputStream output)
                throws InterruptedException, IOException {

            HttpURLConnection con = connection;

            if (tries > 0) {
                con = (HttpURLConnection) new URL(connection.getURL().toString()).openConnection();
                con.setRequestProperty("Range", "bytes=" + bsRead + "-");

                Thread.sleep(1000);

                con.setUseCaches(false);
            }
            tries++;

            InputStream inputStream = con.getInputStream();
            try {
                // read returns -1 at end of stream, which ends the loop. Each chunk is written
                // immediately and added to totalRead.
                while (-1 != (bsRead = inputStream.read(buffer))) {
                    output.write(buffer, 0, bsRead);
                    totalRead += bsRead;
                }
                output.flush();
            } finally {
                // The stream is closed and the connection released even when reading throws, and
                // the exception still propagates to run.
                inputStream.close();
                con.disconnect();
            }
        }
    }

    /**
     * Returns the activity last given to setUpdateProgressBar, or null after a detach.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
