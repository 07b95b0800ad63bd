/*
 * The constructor binds this object to the given list view as both adapter and item-click
 * listener. Items only accumulate through addRssItems until clearRssItems empties them. A tap
 * posts an event on the app bus carrying the tapped item, and whoever listens decides what happens
 * next.
 */
package com.sydato.android.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.messaging.Bus;
import com.sydato.android.messaging.event.RssClicked;
import com.sydato.android.model.RssItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of an RSS feed by title and date; a tapped item is posted as RssClicked.
 */
public class RssList extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Appended to and never deduplicated, so adding the same feed twice shows its items twice.
     */
    private final List<RssItem> items = new ArrayList<>();
    private final ListView listView;

    public RssList(ListView listView) {
        this.listView = listView;
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    public void addRssItems(List<RssItem> rssItems) {
        // Appends at the end; the list keeps growing until clearRssItems.
        items.addAll(rssItems);
        notifyDataSetChanged();
    }

    public void clearRssItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RssItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they are, and both text views are overwritten below.
            convertView = LayoutInflater.from(listView.getContext()).inflate(R.layout.rss_list_item, parent, false);
        }

        // Each call finds the text views again by id; no view holder is kept.
        RssItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.rssItemTitle)).setText(item.getTitle());
        // Feeds give either a pubDate or a Dublin Core date.
        ((TextView) convertView.findViewById(R.id.rssItemDate)).setText(item.getPubDate() != null ? item.getPubDate() : item.getDate());

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the item by position at the time of the tap.
        Bus.post(new RssClicked(getItem(position)));
    }
}
