/*
 * Gathers app and device facts as display strings: version name with build type, version code,
 * commit hash, OS release and API level, device model and manufacturer, and a screen-density
 * bucket name.
 */
package com.sydato.android.model;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sydato.android.R;
import com.sydato.android.controller.Build;

public class DiagnosticsModel {

    private Context context;

    public DiagnosticsModel(Context context) {
        this.context = context;
    }

    private String getType() {
        // Build type 0 and any unlisted value show as NORMAL; 1 shows as STANDALONE and 2 as
        // ENTERPRISE.
        switch (Build.getBuildType(context)) {
            default:
            case 0:
                return context.getString(R.string.NORMAL);
            case 1:
                return context.getString(R.string.STANDALONE);
            case 2:
                return context.getString(R.string.ENTERPRISE);
        }
    }

    public String getVersionNumber() {
        // The version name is followed by the build-type label in parentheses, e.g. build type 1
        // appends the STANDALONE string in parentheses.
        return Build.getPackageInfo(context).versionName + " (" + getType() + ")";
    }

    public String getVersionCode() {
        return String.valueOf(Build.getPackageInfo(context).versionCode);
    }

    public String getCommitHash() {
        return Build.getCommitHash(context);
    }

    public String getOsVersion() {
        // Release string followed by the numeric SDK_INT level in parentheses.
        return android.os.Build.VERSION.RELEASE
                + " (" + android.os.Build.VERSION.SDK_INT + ")";
    }

    public String getDeviceModel() {
        return android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")";
    }

    public String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public String getScreenDensityName() {
        String density;

        // Only the six exact bucket constants map to a name. Any other density, e.g. 420 dpi,
        // yields an empty string.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            density = "ldpi";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            density = "mdpi";
            break;
        case DisplayMetrics.DENSITY_HIGH:
            density = "hdpi";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            density = "xhdpi";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            density = "xxhdpi";
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            density = "xxxhdpi";
            break;
        default:
            density = "";
            break;
        }

        return density;
    }
}
