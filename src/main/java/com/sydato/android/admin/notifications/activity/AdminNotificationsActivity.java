package com.sydato.android.admin.notifications.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.NotificationView;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.ActionBarUtil;

/**
 * Hosts the scheduled and sent messages of a guide's inbox; NotificationView and its rows read the
 * guide and the inbox id ("i") from this screen's intent.
 */
public class AdminNotificationsActivity extends AppCompatActivity {

    private NotificationView notificationView;

    /**
     * Without an inbox id the view takes the guide's first inbox.
     */
    public static void start(Context context, int guideId, String inboxId) {
        Intent intent = new Intent(context, AdminNotificationsActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        if (inboxId != null) {
            intent.putExtra("i", inboxId);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notifications);
        notificationView = (NotificationView) findViewById(R.id.notificationView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.NOTIFICATIONS);
            setSupportActionBar(toolbar);
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_actionbar_back, R.color.navbar_icon_primary);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after a message was created, edited or deleted on the screens this one opens.
        notificationView.refresh();
        notificationView.trackNotificationsView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
