/*
 * Hosts a guide's main screen. It validates the guide from the launch intent, then sets up the
 * layout and toolbar, and an avatar menu that positions an in-guide notification alert.
 * checkValidGuide runs before GuideActivity.onCreate, so a missing or corrupt guide finishes the
 * screen first. While resumed, the activity is subscribed to EventBus, where LoadingEvents set a
 * flag that blocks back and home navigation. Two static fields are shared with other code:
 * justPaused, which Nav reads for transitions, and the current snackbar, which is dismissed on
 * back or on a menu selection.
 */
package com.sydato.android.app.activity.guide.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.app.activity.SignInProvider;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.guide.details.session.LoadingEvent;
import com.sydato.android.controller.Build;
import com.sydato.android.feature.alert.NotificationAlertView;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.GuideDatabaseErrorHandler;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.DimensionUtil;
import com.sydato.android.util.DisplayUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class ContainerActivity extends GuideActivity implements SignInProvider {

    private boolean creating = true;
    public static boolean justPaused = false;
    private NotificationAlertView notificationAlertView;
    private Handler handler;
    public boolean shouldBlockBackPressed = false;
    public static Snackbar snackbar = null;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing ContainerActivity to the top and removes the
     * screens above it, instead of stacking a second one.
     */
    public static void start(Activity activity, long guideId) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams((int) guideId).setAsExtras(intent);
        activity.startActivity(intent);
    }

    public static void goHome(Context context, long guideId) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new GuideParams((int) guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    public String getSignInText() {
        String appName = Build.getAppNameInSentence(this);
        String signInText = getResources().getString(R.string.NETWORK_WITH_OTHERS_ON, appName);
        String guideName = GuideSet.get().getDownloadedWithId((int) guideId).getName();

        // Enterprise and standalone builds name the guide when its name is non-empty; every other
        // case names the app.
        return (com.sydato.android.controller.Build.isEnterprise(this) || com.sydato.android.controller.Build.isStandalone(this)) &&
                !TextUtils.isEmpty(guideName) ? getString(R.string.NETWORK_WITH_OTHERS_AT, guideName) : signInText;
    }

    public static class GoHome {}

    /**
     * Registration is sticky, so on resume the latest LoadingEvent is delivered at once and the
     * flag matches the current loading state.
     */
    public void onEventMainThread(LoadingEvent event) {
        shouldBlockBackPressed = event.isLoading();
    }

    @Override
    public void onBackPressed() {
        // While loading, back is ignored entirely; otherwise the snackbar is dismissed before the
        // normal back handling.
        if (!shouldBlockBackPressed) {
            dismissSnackbar();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate: a null guide finishes the activity, and
        // GuideActivity.onCreate checks that before reading the guide.
        checkValidGuide();
        super.onCreate(savedInstanceState);
        // A null guide means the activity is already finishing, so no layout is set.
        if (guide == null) {
            return;
        }
        setContentView(R.layout.activity_container);
        handler = new Handler();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        notificationAlertView = (NotificationAlertView) findViewById(R.id.alertInGuideView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        if (com.sydato.android.controller.Build.isLoginEnabled(getApplicationContext())) {
            menuInflater.inflate(R.menu.avatar_menu, menu);
        }

        // The avatar item exists only when login is enabled; without it there is no anchor for the
        // alert.
        MenuItem avatarMenuItem = menu.findItem(R.id.avatarMenu);
        if (avatarMenuItem == null) {
            return true;
        }
        // Re-runs on each layout of the avatar view, so the alert follows the view's position and
        // size.
        avatarMenuItem.getActionView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                NotificationAlertView.AnchorViewInfo.ALIGNMENT alignment = NotificationAlertView.AnchorViewInfo.ALIGNMENT.END;
                int anchorViewRight = right;
                int anchorViewOffsetLeft = DimensionUtil.dpToPx(v.getContext().getApplicationContext(), 16f);
                int anchorViewOffsetBottom = DimensionUtil.dpToPx(v.getContext().getApplicationContext(), 24f);
                int stemWidth = DimensionUtil.dpToPx(v.getContext().getApplicationContext(), 34f);

                NotificationAlertView.AnchorViewInfo anchorViewInfo = new NotificationAlertView.AnchorViewInfo(alignment, anchorViewRight, anchorViewOffsetLeft, anchorViewOffsetBottom, stemWidth);
                notificationAlertView.setAnchorViewInfo(anchorViewInfo);

                int[] coordinates = DisplayUtil.getAbsoluteViewCoords(v);
                Display screenSize = DisplayUtil.getDisplay(getApplicationContext());
                // The margin is the gap between the avatar's content right edge and the screen
                // edge, converted to dp, minus 4. For example, a 1080 px screen with the view at x
                // 900, width 150 and right padding 10 gives a 40 px gap before conversion.
                float horizontalMarginDp = DimensionUtil.pxToDp(getApplicationContext(), screenSize.getWidth() - (coordinates[0] + v.getWidth() - v.getPaddingRight())) - 4f;
                notificationAlertView.setHorizontalMarginDp(horizontalMarginDp);
                notificationAlertView.refresh(false);
            }
        });

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish, so this screen holds its place while the closing animation
        // slides it out toward the bottom.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onResume() {
        creating = false;
        // Subscribed only between resume and pause, so events are not handled while the screen is
        // in the background.
        EventBus.getDefault().registerSticky(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // justPaused stays true for 1000 ms after each pause; Nav.setTransitionOnCreate skips its
        // slide-in for screens created within that time.
        justPaused = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                justPaused = false;
            }
        }, 1000);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        dismissSnackbar();
        // While loading, the home button is consumed and does not navigate.
        if (item.getItemId() == android.R.id.home && shouldBlockBackPressed) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkValidGuide() {

        Intent intent = getIntent();
        if (intent != null) {

            Bundle extras = intent.getExtras();
            GuideParams newGuideParams = new GuideParams(extras);
            Guide guide = newGuideParams.getGuide();

            if (guide == null) {
                // The failed launch is recorded under GUIDE_NULL with a logged exception, and the
                // user sees a toast.
                Crashlytics.setString("GUIDE_NULL", String.valueOf(guideId));
                Crashlytics.logException(new NullPointerException());
                ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
                // Ends the activity early; onCreate then stops after super.onCreate.
                finish();
            } else {
                // When the guide loads but its database is corrupted, the corruption is reported
                // and passed to resolveCorruption, and the screen finishes with the same
                // launch-failure toast.
                SQLiteDatabase database = guide.getDatabase(this).getSession().getDatabase();
                GuideDatabaseErrorHandler errorHandler = GuideDatabaseErrorHandler.newInstance();
                if (errorHandler.isCorrupted(database)) {
                    CrashlyticsUtil.sendDatabaseDebugReportForEvent(database, new SQLiteDatabaseCorruptException(), guideId, 0L);
                    errorHandler.resolveCorruption(database);
                    ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL);
                    finish();
                }
            }
        }
    }

    private void dismissSnackbar() {
        // The snackbar is static, so one dismissal clears it for every instance, and nulling it
        // makes later calls do nothing.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

}
