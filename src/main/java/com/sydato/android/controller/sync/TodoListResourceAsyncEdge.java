package com.sydato.android.controller.sync;

import android.content.Context;

import com.sydato.android.util.TodoUtil;

/**
 * The app's end of the to-do list sync, for callers that hold no screen (such as a push): one per
 * application, running the to-do sync of TodoUtil.
 */
public class TodoListResourceAsyncEdge {

    private static TodoListResourceAsyncEdge instance;

    private final Context context;

    private TodoListResourceAsyncEdge(Context context) {
        this.context = context;
    }

    public static synchronized TodoListResourceAsyncEdge getInstance(Context context) {
        // Storing the application context keeps no activity alive through the static field; a new
        // instance is made only when the stored context is a different object.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new TodoListResourceAsyncEdge(appContext);
        }
        return instance;
    }

    public void syncDown() {
        TodoUtil.syncDown(context);
    }
}
