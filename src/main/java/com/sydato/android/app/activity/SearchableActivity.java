package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.feature.user.search.SearchActivity;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the sessions and places of one guide by name. The guide comes as guide id extra or, from
 * the older guide screens, as product identifier ("prodIdent").
 */
public class SearchableActivity extends SearchActivity {

    /**
     * Resolved once in onCreate; search and open both read its guide id.
     */
    private Guide guide;
    /**
     * Holds GuideEvent and GuidePoi objects together. The adapter wraps this same list, so it is
     * filled in place and never replaced.
     */
    private final List<Object> results = new ArrayList<>();
    private ResultAdapter adapter;

    public static void start(Context context, int guideId) {
        Intent intent = new Intent(context, SearchableActivity.class);
        new GuideParams(guideId).setAsExtras(intent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String productIdentifier = getIntent().getStringExtra("prodIdent");
        // A prodIdent extra wins over the guide id extras when both are present.
        guide = productIdentifier != null
                ? GuideSet.get().get(productIdentifier)
                : new GuideParams(getIntent().getExtras()).getGuide();

        searchEditText.setHint(R.string.SEARCH_HINT);

        adapter = new ResultAdapter(this, results);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(results.get(position));
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide_search;
    }

    @Override
    protected void search(String query) {
        results.clear();

        // Surrounding spaces are ignored; a blank query leaves the list empty, which clears the
        // old results.
        String text = query.trim();
        if (!TextUtils.isEmpty(text)) {
            // The pattern is bound as a query argument.
            String pattern = "%" + text + "%";
            // A query of " hall " becomes "%hall%", so any name containing that text matches.
            DaoSession session = Persistence.GUIDE_SESSION.get(guide.getGuideId());

            // Sessions marked deleted are skipped; places have no such filter.
            results.addAll(session.getGuideEventDao().queryBuilder()
                    .where(GuideEventDao.Properties.Name.like(pattern), GuideEventDao.Properties.Deleted.eq(false))
                    .orderAsc(GuideEventDao.Properties.Name)
                    .list());
            // Places come after all sessions, so the list is grouped by kind, and each group is
            // sorted by name.
            results.addAll(session.getGuidePoiDao().queryBuilder()
                    .where(GuidePoiDao.Properties.Name.like(pattern))
                    .orderAsc(GuidePoiDao.Properties.Name)
                    .list());
        }

        adapter.notifyDataSetChanged();
    }

    private void open(Object result) {
        // Anything that is not a session is treated as a place, which holds because search adds
        // only these two kinds.
        if (result instanceof GuideEvent) {
            startActivity(EventDetailsActivity.getIntent(this, guide.getGuideId(), ((GuideEvent) result).getId()));
        } else {
            String url = "gb://guide/" + guide.getGuideId() + "/poi/?id=" + ((GuidePoi) result).getId();
            try {
                UriLauncher.launch(url, this);
            } catch (Exception e) {
                Toast.makeText(this, Build.getStringModNotSupported(this), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A session shows the schedule as its kind, a place its label.
     */
    private static class ResultAdapter extends ArrayAdapter<Object> {

        /**
         * Uses simple_list_item_2, with text1 as the field ArrayAdapter fills from toString;
         * getView then overwrites that text with the real name.
         */
        ResultAdapter(Context context, List<Object> results) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, results);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call handles view reuse and sets text1, which is replaced just below.
            View view = super.getView(position, convertView, parent);
            Object result = getItem(position);
            TextView name = (TextView) view.findViewById(android.R.id.text1);
            TextView kind = (TextView) view.findViewById(android.R.id.text2);

            if (result instanceof GuideEvent) {
                name.setText(((GuideEvent) result).getName());
                kind.setText(R.string.SCHEDULE);
            } else {
                name.setText(((GuidePoi) result).getName());
                kind.setText(((GuidePoi) result).getLabel());
            }
            return view;
        }
    }
}
