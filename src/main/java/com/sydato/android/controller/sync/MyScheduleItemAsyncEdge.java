/*
 * Keeps a single instance bound to the application context and forwards syncDown to ScheduleUtil
 * with that context.
 */
package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.util.ScheduleUtil;

/**
 * The app's end of the My Schedule sync, for callers that hold no screen (such as a push): one per
 * application, running the schedule sync of ScheduleUtil.
 */
public class MyScheduleItemAsyncEdge {

    private static MyScheduleItemAsyncEdge instance;

    private final Context context;

    private MyScheduleItemAsyncEdge(Context context) {
        this.context = context;
    }

    public static synchronized MyScheduleItemAsyncEdge getInstance(Context context) {
        // Storing the application context keeps no activity alive through the static field; a new
        // instance is made only when the stored context is a different object.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new MyScheduleItemAsyncEdge(appContext);
        }
        return instance;
    }

    public void syncDown() {
        ScheduleUtil.syncDown(context);
    }
}
