/*
 * Keeps at most one pending timeout per guide id in a static SparseArray, posted on a lazily
 * created main-looper Handler. start cancels any earlier timeout for the guide before scheduling a
 * new one, and cancel removes both the Handler callback and the map entry. When a timeout fires,
 * run resets the setup state and announces the change by broadcast and EventBus.
 */
package com.sydato.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.persistence.MysSessionState;

import de.greenrobot.event.EventBus;

/**
 * Manages timeouts for external syncing. If the server does not tell us the sync was completed within
 * 6 minutes, the setup state is reset so the user can try again.
 */
public class ExternalSyncTimeout implements Runnable {
    private static Handler handler;
    private static final SparseArray<ExternalSyncTimeout> timeouts = new SparseArray<ExternalSyncTimeout>();

    private final int guideId;
    private final Context context;

    public static void start(int guideId, Context context) {
        cancel(guideId);

        ExternalSyncTimeout timeout = new ExternalSyncTimeout(guideId, context);

        timeouts.put(guideId, timeout);
        ExternalSyncTimeout.getHandler().postDelayed(timeout, (long)(1000*60*6)); // 6 minutes
    }

    public static void cancel(int guideId) {
        ExternalSyncTimeout timeout = timeouts.get(guideId);

        if(timeout != null) {
            ExternalSyncTimeout.getHandler().removeCallbacks(timeout);
            timeouts.remove(guideId);
        }
    }

    /**
     * Created on first use and bound to the main looper, so run executes on the main thread
     * whichever thread called start.
     */
    private static Handler getHandler() {
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    @Override
    public void run() {
        Log.e("test", "TIMEOUT");

        // Writes state 2, the same value ExternalSyncer writes after a successful authorize and
        // after a failed sync.
        new MysSessionState(context).setSetupState(2);
        new BroadcastMessageManager(context).sendMessage(MysSessionState.makeChangeEventKey(guideId));
        EventBus.getDefault().post(new MyScheduleUpdateEvent());
    }

    private ExternalSyncTimeout(int guideId, Context context) {
        this.guideId = guideId;
        // Stores the application context so a pending timeout does not keep the caller's Context
        // alive.
        this.context = context.getApplicationContext();
    }
}
