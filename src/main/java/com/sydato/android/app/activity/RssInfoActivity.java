/*
 * Fills the activity_rss_info layout from intent extras. A RssInfoFragmentView wraps the rssInfo
 * view and receives the title, date, body with its encoding, and link; the action bar gets the
 * actionbarTitle extra.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;
import com.sydato.android.ui.view.RssInfoFragmentView;

/**
 * Shows one item of an RSS feed: its title, date and body, and a button that opens its link.
 */
public class RssInfoActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_info);

        // Expects the intent to carry extras. Every value is read by key, and a missing key gives
        // null.
        Bundle extras = getIntent().getExtras();
        RssInfoFragmentView view = new RssInfoFragmentView(findViewById(R.id.rssInfo));

        view.setTitle(extras.getString("title"));
        // The feed's date comes under "pubDate" or under "date".
        view.setTime(extras.containsKey("pubDate") ? extras.getString("pubDate") : extras.getString("date"));
        view.loadData(extras.getString("description"), extras.getString("encoding"));
        view.setMoreClickListener(extras.getString("link"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(extras.getString("actionbarTitle"));
        }
    }
}
