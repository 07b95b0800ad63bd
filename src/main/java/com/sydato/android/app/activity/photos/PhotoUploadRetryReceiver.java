/*
 * Restarts a failed photo upload when its retry broadcast arrives, building a new PhotoUploadTask
 * from the intent's extras; other actions and intents without extras are ignored.
 */
package com.sydato.android.app.activity.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PhotoUploadRetryReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.google.android.app.receiver.PhotoUploadRetryReceiver.RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())){
            Bundle extras = intent.getExtras();

            if (extras != null) {
                new PhotoUploadTask(context, intent.getExtras()).execute();
            }
        }
    }
}
