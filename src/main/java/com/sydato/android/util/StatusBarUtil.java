/*
 * Colors the status bar from the navbar background color on API 21 and up, darkening bright colors
 * and lightening dark ones; earlier versions are left unchanged.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sydato.android.R;

public class StatusBarUtil {

    public static void configureStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = activity.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusBarColor = activity.getResources().getColor(R.color.navbar_bgd);

            // On M and up, a bright color gets the system UI flag and is darkened by only 0.02;
            // below M it is darkened by 0.50.
            if (ColorUtil.isBright(statusBarColor)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //Use the M attribute if present
                    View view = w.getDecorView();
                    view.setSystemUiVisibility(0x2000);
                    statusBarColor = ColorUtil.darkenColorByAmount(statusBarColor, .02F, true);
                } else {
                    statusBarColor = ColorUtil.darkenColorByAmount(statusBarColor, .50F, true);
                }
            } else {
                statusBarColor = ColorUtil.lightenColorByAmount(statusBarColor, .02F, true);
            }
            w.setStatusBarColor(statusBarColor);
        }
    }


}
