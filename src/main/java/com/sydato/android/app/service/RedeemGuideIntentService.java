/*
 * Downloads and saves a private guide for each redeem code passed by AppInstalledReceiver.
 * onHandleIntent runs on the service's worker thread and starts one AsyncTask per code. Each task
 * builds the download through PrivateGuideDownloadBuilder and saves the result with GuideSaver. An
 * invalid code is logged and skipped without affecting the others.
 */
package com.sydato.android.app.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.sydato.android.app.receiver.AppInstalledReceiver;
import com.sydato.android.network.GuideSaver;
import com.sydato.android.network.PrivateGuideDownloadBuilder;
import com.sydato.android.util.ApiLevel;

public class RedeemGuideIntentService extends IntentService {

    public RedeemGuideIntentService() {
        super(RedeemGuideIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] redeemCodesArray = intent.getStringArrayExtra(AppInstalledReceiver.REFERALL_STRING_EXTRA);
        // A missing or empty array does nothing.
        if (redeemCodesArray != null && redeemCodesArray.length > 0) {
            for (String redeemCode : redeemCodesArray) {
                Log.i(AppInstalledReceiver.LOG_TAG, "start downloading guide: " + redeemCode);
                DownloadGuideTask downloadGuideTask = new DownloadGuideTask(new PrivateGuideDownloadBuilder(redeemCode, getApplicationContext()));
                if (ApiLevel.aboveEq(Build.VERSION_CODES.HONEYCOMB)) {
                    // From Honeycomb on, plain execute() runs tasks one at a time on a shared
                    // serial executor, so the thread pool is requested explicitly to let several
                    // codes download in parallel.
                    downloadTaskHoney(downloadGuideTask);
                } else {
                    downloadGuideTask.execute();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadTaskHoney(DownloadGuideTask downloadGuideTask) {
        downloadGuideTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DownloadGuideTask extends AsyncTask<Void, Void, Void> {

        private PrivateGuideDownloadBuilder builder;

        public DownloadGuideTask(PrivateGuideDownloadBuilder builder) {
            this.builder = builder;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final GuideSaver.GuideSave save;

            if (builder != null) {
                try {
                    save = builder.build();
                } catch (PrivateGuideDownloadBuilder.InvalidRedeemCodeException e) {
                    Log.i(AppInstalledReceiver.LOG_TAG, "Invalid redeem code, ignored: " + builder.getRedeemCode());
                    return null;
                }
            } else {
                // Keeps the final save definitely assigned so the null check below can skip
                // saving.
                save = null;
            }

            if (save != null) {
                new GuideSaver(save).save(getApplicationContext());
            }

            return null;
        }
    }
}
