/*
 * Turns update messages into UI feedback and events. handleMessage checks the keys "noUpdates",
 * "updating", "finished" and "error" in that order. Completion restores the download date captured
 * before the update, reinitializes GuideSet, posts GuideUpdateFinished and refreshes alarms for
 * the guide. An error shows a toast and posts GuideUpdateFinished. Toasts are skipped once the
 * weakly held context has been cleared.
 */
package com.sydato.android.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.messaging.GuideUpdateProgress;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.GuideUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

public class UpdateHandler extends Handler {
    private final Guide guide;
    private final int guideId;
    private final Date downloadDate;

    private final WeakReference<Context> context;

    public UpdateHandler(Guide guide, Context context) {
        this.guide = guide;
        this.guideId = guide.getGuideId();
        // When the summary has no date this stays null, and onFinished then leaves the stored date
        // as it is.
        downloadDate = guide.getSummary().downloadDate; // Need to keep old date after update

        this.context = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // The first matching key wins. "finished" and "error" must also hold the int 1, so an
        // "error" entry stored as a String reads as 0 and is ignored.
        if (bundle.containsKey("noUpdates")) {
            onNoUpdates();
        } else if (bundle.containsKey("updating")) {
            // "max" and "progress" read as 0 when absent.
            int max = bundle.getInt("max");
            int curr = bundle.getInt("progress");
            onProgress(curr, max);
        } else if (bundle.containsKey("finished")
                && bundle.getInt("finished") == 1) {
            onFinished();
        } else if (bundle.containsKey("error")
                && bundle.getInt("error") == 1) {
            onError();
        }
    }

    protected void onNoUpdates() {
        if (context.get() != null) {
            Toast.makeText(context.get(), R.string.UPDATES_NONE,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void onProgress(int current, int max) {
        new GuideUpdateProgress(current, max, guideId).post();
    }

    protected void onFinished() {
        if (context.get() != null) {
            if (downloadDate != null) {
                GuideUtil.setGuideDownloadDate(context.get(), guide, downloadDate);
            }
            GuideSet.initialize(context.get());
            Toast.makeText(context.get(), R.string.UPDATES_COMPLETE,
                    Toast.LENGTH_SHORT).show();
        }

        // Posted whether or not the context is still available, so listeners always learn that the
        // update ended.
        new GuideUpdateFinished(guideId).post();

        new AlarmUpdater(context.get(), guideId).update();
    }

    protected void onError() {
        if (context.get() != null) {
            Toast.makeText(context.get(), R.string.UPDATE_FAILED_MSG,
                    Toast.LENGTH_SHORT).show();
        }

        new GuideUpdateFinished(guideId).post();
    }
}
