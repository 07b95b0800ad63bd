/*
 * Lazily created singleton that starts the SSO login screen for a result when the account uses
 * SSO, either directly or only after an HTTP 401 response.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;

import com.sydato.android.app.activity.SSOLoginActivity;

public class SSOUtil {

    private static SSOUtil instance = null;

    protected SSOUtil() {
    }

    public static SSOUtil getInstance() {
        if (instance == null) {
            instance = new SSOUtil();
        }
        return instance;
    }

    public void checkAndInitiateSSOLogin(final int responseCode, final Activity activity , final Context context , final int requestCode) {
        // Any other response code does nothing.
        if (responseCode == 401) {
            checkAndInitiateSSOLogin(activity, context , requestCode);
        }
    }

    public void checkAndInitiateSSOLogin(final Activity activity , final Context context , final int requestCode){
        if (AccountUtil.isSSOClient(context)) {
            // The activity receives the login result under requestCode; context is used only for
            // the SSO check.
            SSOLoginActivity.startForResult((activity), requestCode);
        }
    }
}
