/*
 * Registers the app for push messages and passes each one on. initialize must be called once with
 * the application: it registers the broadcast receiver and subscribes to EventBus, whose
 * GuideSetUpdated events call refresh. refresh reads the enabled guides and the session on the
 * calling thread, then fetches the instance token and posts the subscription in a queued
 * background task. handle turns the extras of an incoming message into one JSON object and reads
 * it as the current or the legacy model.
 */
package com.sydato.android.util.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sydato.android.R;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.GcmPushSubscriptionApi;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.PushPreferences;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LogUtil;
import com.sydato.android.util.push.model.PushNotification;
import com.sydato.android.util.push.model.PushNotificationLegacy;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import support_retrofit.RetrofitError;

/**
 * The device's push registration: it registers the push token with the app's server for the
 * downloaded guides whose push messages are switched on, and hands each message that arrives to
 * PushNotificationHandler. Messages come as the push service's RECEIVE broadcast, whose extras are
 * the message's fields: "type_code" with the parts "data", "notification" and
 * "notification_metadata" as JSON, or the flat fields of the legacy format.
 */
public class Push {

    private static final String TAG = "Push";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
    private static final String SCOPE = "GCM";

    /**
     * Shared across calls of get, and replaced when the application changes.
     */
    private static Push instance;

    private final Context context;
    private final Gson gson = new Gson();

    /**
     * One registration per application; a new application (as each test run starts one) gets a
     * new one.
     */
    public static synchronized Push get(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Compared by identity with the caller's application context.
        if (instance == null || instance.context != applicationContext) {
            // The old instance is taken off EventBus, so it no longer runs refresh on guide
            // changes.
            if (instance != null && EventBus.getDefault().isRegistered(instance)) {
                EventBus.getDefault().unregister(instance);
            }
            instance = new Push(applicationContext);
        }
        return instance;
    }

    /**
     * Google Play services carry the push messages; their absence is only logged.
     */
    public static void checkForPlayServices(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            LogUtil.e(TAG, "Google Play services are not available (" + result + ")");
        }
    }

    private Push(Context context) {
        this.context = context;
    }

    public void initialize(Application application) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without extras is ignored.
                if (intent.getExtras() != null) {
                    handle(intent.getExtras());
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_RECEIVE);
        // The push service is another app, so the receiver takes broadcasts from outside, from
        // senders holding the push service's send permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter, SEND_PERMISSION, null);
        }

        // A guide downloaded or removed changes what the device subscribes to.
        EventBus.getDefault().register(this);
    }

    public void onEvent(GuideSetUpdated event) {
        refresh();
    }

    /**
     * Sends the current subscription: the guides are read here, the request runs in the
     * background, one after the other.
     */
    public void refresh() {
        final List<Integer> guides = getSubscribedGuides();
        // Read now, so the task sends the session value as it was at this call, even if it changes
        // before the task runs.
        final String authHeader = SessionState.getInstance(context).getData();

        new Task<Void>() {
            @Override
            protected Void execute() {
                try {
                    // getToken makes a blocking network call, so it stays inside execute. The
                    // sender id comes from the resources, and the scope is "GCM".
                    String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_sender_id), SCOPE);
                    ApiUtil.newPushApi(context).subscribe(authHeader, new GcmPushSubscriptionApi.Subscription(token, guides));
                } catch (IOException | RetrofitError e) {
                    // A failure is only logged and not retried here; the next guide change or
                    // refresh sends the subscription again.
                    LogUtil.e(TAG, "Push registration failed: " + e.getMessage());
                }
                return null;
            }
        }.queueSerial();
    }

    private List<Integer> getSubscribedGuides() {
        PushPreferences preferences = new PushPreferences(context);
        List<Integer> guides = new ArrayList<>();
        for (Guide guide : GuideSet.get()) {
            // Every guide in the set that has push switched on is included, by its id.
            if (preferences.isPushEnabled(guide.getGuideId())) {
                guides.add(guide.getGuideId());
            }
        }
        return guides;
    }

    private void handle(Bundle data) {
        JsonObject message = new JsonObject();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            // String values that start with "{" are parsed so Gson can fill the model's nested
            // parts. Example: "data" holding {"a":1} becomes an object, while "type_code" holding
            // "5" stays a string.
            if (value instanceof String && ((String) value).startsWith("{")) {
                try {
                    message.add(key, JsonParser.parseString((String) value));
                } catch (JsonParseException e) {
                    // Text that starts like JSON but does not parse is kept as a plain string.
                    message.addProperty(key, (String) value);
                }
            } else if (value != null) {
                // Other values are stored in their string form; nulls are left out.
                message.addProperty(key, String.valueOf(value));
            }
        }

        try {
            // The presence of type_code selects the current model, whatever its value.
            if (message.has("type_code")) {
                PushNotificationHandler.handle(context, gson.fromJson(message, PushNotification.class));
            } else {
                PushNotificationHandler.handle(context, gson.fromJson(message, PushNotificationLegacy.class));
            }
        } catch (JsonParseException e) {
            // A part that is not the JSON its field needs drops the message.
            LogUtil.e(TAG, "Push message dropped: " + e.getMessage());
        }
    }
}
