/*
 * Builds a plain-text diagnostics report, zips it into the external cache directory and offers it
 * for sending through an email intent. sendReport drives the chain. zipReport points
 * diagnosticsFile at the zip, removes an old one, fills the parallel filename and data lists
 * through initReportForArchive, and writes the archive. buildEmailIntent then attaches that file.
 * The text lists app info, system info and one block per guide, each line giving a title and its
 * content.
 */
package com.sydato.android.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.DiagnosticsItemViewModel;
import com.sydato.android.model.DiagnosticsViewModel;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.Zip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class DiagnosticsReportCreator {

    private static final String CACHE_ZIP_FILENAME = "diagnostics.zip";
    private static final String CACHE_MAIN_FILENAME = "diagnostics.txt";

    /**
     * Set by zipReport and read by buildEmailIntent, so the zip step must run first.
     */
    private File diagnosticsFile;
    /**
     * Index-matched with reportData: the bytes at position i are stored under the name at position
     * i.
     */
    private List<String> reportFilenames;
    private List<byte[]> reportData;

    private final Context context;
    private DiagnosticsViewModel viewModel;
    private GuideSet guides;

    public DiagnosticsReportCreator(Context context) {
        // The application context is kept so this object holds no activity; the email activity is
        // started with the caller's context instead.
        this.context = context.getApplicationContext();
        this.viewModel = new DiagnosticsViewModel(context);
        this.guides = GuideSet.get();
    }

    private void setDiagnosticsFile(File newFile) {
        this.diagnosticsFile = newFile;
    }

    private void zipReport() {
        File destinationFile = new File(context.getExternalCacheDir(), CACHE_ZIP_FILENAME);
        setDiagnosticsFile(destinationFile);

        // An earlier report at the same path is deleted before the new archive is written.
        if (destinationFile.exists()) {
            FileUtils.deleteQuietly(destinationFile);
        }

        initReportForArchive();

        try {
            Zip.zip(destinationFile.getAbsolutePath(), reportFilenames, reportData);
        } catch (IOException e) {
            // A failed write is only printed; sendReport still starts the email intent with the
            // same file path.
            e.printStackTrace();
        }
    }

    private void initReportForArchive() {
        reportFilenames = new ArrayList<String>();
        reportFilenames.add(CACHE_MAIN_FILENAME);

        reportData = new ArrayList<byte[]>();
        // getBytes uses the platform's default charset.
        reportData.add(getFormattedContent().getBytes());
    }

    private String getFormattedContent() {
        StringBuilder buffer = new StringBuilder();

        String appHeader = context.getString(R.string.APPLICATION);
        writeHeader(buffer, appHeader);

        for(DiagnosticsItemViewModel item : viewModel.getAppInfo()) {
            buffer.append(formatText(item.getTitle(), item.getContent()));
        }

        buffer.append(IOUtils.LINE_SEPARATOR);

        String sysHeader = context.getString(R.string.SYSTEM_INFORMATION);
        writeHeader(buffer, sysHeader);

        for(DiagnosticsItemViewModel sys : viewModel.getSysInfo()) {
            buffer.append(formatText(sys.getTitle(), sys.getContent()));
        }

        buffer.append(IOUtils.LINE_SEPARATOR);

        String guidesHeader = context.getString(R.string.GUIDES);
        writeHeader(buffer, guidesHeader);

        // Each guide gets a four-line block followed by a blank line.
        for(Guide eachGuide : guides) {
            writeGuideToBuffer(buffer, eachGuide);
            buffer.append(IOUtils.LINE_SEPARATOR);
        }

        return buffer.toString();
    }

    private String formatText(String title, String content) {
        // Example: title "ID" and content "42" give "ID : 42" followed by the line separator.
        return title + " : " + content + IOUtils.LINE_SEPARATOR;
    }

    private void writeHeader(StringBuilder buffer, String title) {
        buffer.append(title.toUpperCase());
        buffer.append(IOUtils.LINE_SEPARATOR);
    }

    private void writeGuideToBuffer(StringBuilder buffer, Guide guide) {
        String name = context.getString(R.string.NAME);
        String id = context.getString(R.string.ID);
        String productIdentifier = context.getString(R.string.PROD_ID);
        String version = context.getString(R.string.VERSION);

        buffer.append(formatText(name, guide.getName()));
        buffer.append(formatText(id, String.valueOf(guide.getGuideId())));
        buffer.append(formatText(productIdentifier, guide.getProductIdentifier()));
        buffer.append(formatText(version, String.valueOf(guide.getSummary().guideVersion)));
    }

    private Intent buildEmailIntent() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String subject = context.getString(R.string.app_name) + " " + context.getString(R.string
                .DIAGNOSTIC_EMAIL_SUBJECT);

        // The message/rfc822 type asks for apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(diagnosticsFile));

        return emailIntent;
    }

    public void sendReport(Context eventContext) {
        zipReport();
        try {
            eventContext.startActivity(buildEmailIntent());
        } catch (ActivityNotFoundException ex) {
            Log.w("Guidebook", "No email app installed - " + ex.getMessage());
        }
    }
}
