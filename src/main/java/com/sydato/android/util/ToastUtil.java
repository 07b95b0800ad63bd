/*
 * Shows short toasts at the bottom of the screen, where toasts go by default, or in its middle,
 * for a resource id or plain text. Each id overload resolves the string and passes it to the
 * matching text overload.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.sydato.android.model.ErrorResponse;

public class ToastUtil {

    public static void showToastBottom(Context context, int messageRes) {
        showToastBottom(context, context.getString(messageRes));
    }

    public static void showToastBottom(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastCenter(Context context, int messageRes) {
        showToastCenter(context, context.getString(messageRes));
    }

    public static void showToastCenter(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Center gravity with zero offsets moves the toast from its default bottom position to the
        // middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Shows the error's own message text at the bottom. */
    public static void showErrorToast(Context context, ErrorResponse error) {
        showToastBottom(context, error.getStringId());
    }
}
