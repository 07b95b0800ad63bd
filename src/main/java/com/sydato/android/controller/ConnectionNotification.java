/*
 * Posts a push notification about a connection, built from a JSON payload, and then updates it
 * with the sender's avatar as its large icon. The constructor prepares a builder with the app
 * name, the message from getMessage and a tap intent for the connections page. show posts it at
 * once, then either loads the avatar URL through Picasso, which calls back into this Target, or
 * draws a placeholder from the first name. Every post reuses notificationId, so each update
 * replaces the earlier one.
 */
package com.sydato.android.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.util.AvatarPlaceholderDrawer;
import com.sydato.android.util.CircleTransformation;
import com.sydato.android.util.push.PushNotificationHandler;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public abstract class ConnectionNotification implements Target {

    private Context context;
    private JSONObject json;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int notificationId;

    public ConnectionNotification(Context context, JSONObject json, int notificationId) {
        this.context = context;
        this.json = json;
        this.notificationId = notificationId;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = PushNotificationHandler.makeNotificationBuilder(context,
                context.getString(R.string.app_name),
                getMessage(context, json));
        builder.setContentIntent(getConnectionIntent(context));
    }

    protected String getMessage(Context context, JSONObject json) {
        // optString returns an empty string when "m" is absent.
        return json.optString("m");
    }

    public void show() {
        notificationManager.notify(notificationId, builder.build());

        try {
            // If "meta" is missing, optJSONObject returns null and the call throws; the catch logs
            // it, and the first notification without an avatar stays.
            String avatarURL = json.optJSONObject("meta").optString("avatar");
            if (!TextUtils.isEmpty(avatarURL)) {
                int size = context.getResources().getDimensionPixelSize(R.dimen.notification_icon);
                Picasso.with(context)
                        .load(avatarURL)
                        .resize(size, size)
                        .transform(new CircleTransformation())
                        .into(this);
            } else {
                String firstName = json.optJSONObject("meta").optString("firstName");
                BitmapDrawable avatar = (BitmapDrawable) AvatarPlaceholderDrawer.createAvatar(context, firstName, true);
                // setDefaults(0) clears the builder's defaults, so this repost uses no default
                // sound, vibration or lights.
                builder.setLargeIcon(avatar.getBitmap()).setDefaults(0);
                notificationManager.notify(notificationId, builder.build());
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        builder
                .setLargeIcon(bitmap)
                .setDefaults(0);

        // Reposting under the same id swaps in the circular avatar; on failure onBitmapFailed does
        // nothing, and the notification keeps no large icon.
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    private PendingIntent getConnectionIntent(Context context) {
        return PushNotificationHandler.createPendingIntent(context, null, "gb://profile/connections/");
    }
}
