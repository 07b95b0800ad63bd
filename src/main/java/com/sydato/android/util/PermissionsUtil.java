/*
 * Checks and requests runtime permissions for the camera, location and external storage. Each
 * show*Request method first checks the grant, then lets displayRequestPermissionRationale decide
 * whether to show an explanatory snackbar. The system permission dialog is requested, with the
 * matching request code, only when no snackbar was shown or when forceDisplay is set. The
 * snackbar's action opens this app's settings screen through displayPermissionScreen.
 */
package com.sydato.android.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;

public class PermissionsUtil {
    /**
     * Request codes passed to requestPermissions, so the activity's permission-result callback can
     * tell which request answered.
     */
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_LOCATION = 20;
    public static final int READ_CODE_EXTERNAL_STORAGE = 30;

    /**
     * Matches an image-capture intent by its action; a null intent gives false.
     */
    public static boolean isUseCameraRequest(Intent intent) {
        return intent != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
    }

    public static boolean isReadStorageRequest(Intent intent) {
        return intent != null && Intent.ACTION_GET_CONTENT.equals(intent.getAction());
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void showCameraRequest(Activity activity) {
        showCameraRequest(activity, R.string.CAMERA_PERMISSION_MESSAGE, false);
    }

    /**
     * For the camera, displayRequestPermissionRationale always shows the snackbar and returns
     * true, so without forceDisplay this never reaches the system dialog and the user is pointed
     * to settings instead.
     */
    public static void showCameraRequest(Activity activity, int messageId, boolean forceDisplay) {

        if (!hasCameraPermission(activity)) {
            if (forceDisplay || !displayRequestPermissionRationale(activity, Manifest.permission.CAMERA, messageId)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted.
     */
    public static boolean hasLocationPermission(Context context) {
        int perm1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int perm2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return perm1 == PackageManager.PERMISSION_GRANTED && perm2 == PackageManager.PERMISSION_GRANTED;
    }

    public static void showLocationRequestAfterDialog(final Activity activity) {
        if (!hasLocationPermission(activity)) {
            // The seen flag is saved before the dialog opens, so the dialog appears only while the
            // flag is false; later calls go straight to the forced snackbar.
            if (!SharedPreferencesUtil.getBooleanPreference(activity, "recommended_guides_location_permission_dialog_seen")) {
                SharedPreferencesUtil.setPreference(activity, "recommended_guides_location_permission_dialog_seen", true, SharedPreferencesUtil.PREF_TYPE.BOOLEAN);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.LOCATION_PERMISSION_TITLE)
                        .setMessage(activity.getResources().getString(R.string.LOCATION_PERMISSION_MESSAGE, activity.getResources().getString(R.string.app_name)))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK hands over to showLocationRequest, which may still show the
                                // snackbar instead of the system dialog.
                                showLocationRequest(activity);
                            }
                        })
                        .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                // Passing true shows the snackbar regardless of the system rationale flag.
                displayRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION, R.string.LOCATION_PERMISSION_MESSAGE, true);
            }

        }

    }

    public static void showLocationRequest(Activity activity) {
        showLocationRequest(activity, R.string.LOCATION_PERMISSION_MESSAGE, false);
    }

    public static void showLocationRequest(Activity activity, int messageResId) {
        showLocationRequest(activity, messageResId, false);
    }

    /**
     * The rationale check uses fine location only, while the request asks for both fine and
     * coarse, as hasLocationPermission requires.
     */
    public static void showLocationRequest(Activity activity, int messageResId, boolean forceDisplay) {

        if (!hasLocationPermission(activity)) {
            if (forceDisplay || !displayRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION, messageResId)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
            }
        }
    }

    public static boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void showReadExternalStoragePermission(Activity activity) {
        showReadExternalStoragePermission(activity, R.string.STORAGE_PERMISSION_MESSAGE, false);
    }

    /**
     * Like the camera, storage always gets the snackbar, so the system dialog appears only with
     * forceDisplay.
     */
    public static void showReadExternalStoragePermission(Activity activity, int messageId, boolean forceDisplay) {

        if (!hasReadStoragePermission(activity)) {
            if (forceDisplay || !displayRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE, messageId)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        READ_CODE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Checks only the first result; an empty array counts as not granted.
     */
    public static boolean requestedPermissionGranted(int[] grantResults) {
        return grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details screen for this package. NEW_TASK lets a non-activity context start
     * it, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents
     * list.
     */
    public static void displayPermissionScreen(Context context) {
        Intent permissionIntent = new Intent();
        permissionIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        permissionIntent.addCategory(Intent.CATEGORY_DEFAULT);
        final String packageName = "package:" + context.getPackageName();
        permissionIntent.setData(Uri.parse(packageName));
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(permissionIntent);
    }

    public static boolean displayRequestPermissionRationale(final Activity activity, String permission, int stringId) {
        return displayRequestPermissionRationale(activity, permission, stringId, false);
    }

    /**
     * Returns true when it showed the snackbar, which tells the show*Request callers to skip the
     * system dialog. It shows the snackbar when disableCondition is set, when the system asks for
     * a rationale, and always for storage and camera. The message is formatted with the app name.
     */
    public static boolean displayRequestPermissionRationale(final Activity activity, String permission, int stringId, boolean disableCondition) {

        if (disableCondition || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                || permission.equals(Manifest.permission.CAMERA)) {
            // present a snackbar with a settings action

            final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                    activity.getString(stringId, activity.getString(R.string.app_name)), Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction(R.string.SETTINGS, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayPermissionScreen(activity);
                }
            });

            // Adds horizontal swipe-to-dismiss to the indefinite snackbar; the listener's fields
            // hold the x position and time of the touch-down.
            snackbar.getView().setOnTouchListener(new View.OnTouchListener() {

                final int MIN_SWIPE_DISTANCE = 100;

                long swipeStartTime;
                float lastX;

                @Override
                public boolean onTouch(final View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            swipeStartTime = System.currentTimeMillis();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            long downTime = System.currentTimeMillis();
                            // lastX is never updated during a move, so the distance is always
                            // measured from the down point.
                            float diffX = Math.abs(lastX - event.getX());

                            if (diffX > MIN_SWIPE_DISTANCE) {

                                // Removing the listener makes the dismiss animation start only
                                // once.
                                snackbar.getView().setOnTouchListener(null);
                                // Slides off toward the side of the swipe while fading out, with a
                                // duration that scales swipe speed to the view width. For example,
                                // 200 ms over 120 px on a 1080 px view gives 200 / 120 * 1080 =
                                // 1800 ms.
                                v.animate().translationXBy(event.getX() < lastX ? -v.getWidth() : v.getWidth()).alpha(0)
                                        .setDuration((long)((downTime - swipeStartTime)/diffX * (float)v.getWidth()))
                                        .setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The snackbar is dismissed only after the slide has
                                        // finished.
                                        snackbar.dismiss();
                                    }
                                });
                            }

                            break;

                        default:
                            break;
                    }

                    // Returns false to leave the event unconsumed, so the snackbar's own touch
                    // handling still runs.
                    return false;
                }

            });

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.highlight_bgd));
            snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.highlight_text_main));
            ((TextView)snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(activity, R.color.highlight_text_main));
            snackbar.show();
            // Also stores the snackbar in ContainerActivity's static field, so it stays reachable
            // after this method returns.
            if (activity instanceof ContainerActivity) {
                ContainerActivity.snackbar = snackbar;
            }

            return true;
        }

        return false;
    }

}
