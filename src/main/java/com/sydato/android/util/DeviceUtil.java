package com.sydato.android.util;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.network.ApiUtils;

public class DeviceUtil {

    /**
     * The per-install id, the same one sent as the X-GB-UID header.
     */
    public static String getDeviceId(Context context) {
        return ApiUtils.getUUID(context);
    }

    /**
     * The address under which the device reaches the development server's localhost: the host of
     * the API host setting.
     */
    public static String getLocalhostIp(Context context) {
        return Uri.parse(Settings.getAPIHost(context)).getHost();
    }
}
