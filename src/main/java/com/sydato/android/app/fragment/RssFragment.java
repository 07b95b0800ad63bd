/*
 * Shows an RSS feed for the URL passed in the fragment arguments and opens a detail activity when
 * an item is clicked. Loading goes through an RssRequest held in rssRequestTask, and results come
 * back as EventBus events handled on the main thread. The fragment registers with the bus in
 * onCreateView and unregisters in onDestroyView, so events reach it only while its view exists. A
 * non-null rssRequestTask marks a load in progress and is cleared when its result arrives or the
 * view is destroyed.
 */
package com.sydato.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydato.android.R;
import com.sydato.android.app.activity.RssInfoActivity;
import com.sydato.android.messaging.event.RssClicked;
import com.sydato.android.messaging.event.RssLoaded;
import com.sydato.android.model.RssItem;
import com.sydato.android.network.RssRequest;
import com.sydato.android.ui.view.RssFragmentView;

import de.greenrobot.event.EventBus;

public class RssFragment extends GuideFragment {

    private RssRequest rssRequestTask = null;

    private RssFragmentView view;
    private String dataUrl;

    public void showFeed(){
        // Cancels any running request first, so only the newest load can fill the list that is
        // cleared next.
        cancelLoading();

        view.showLoading(true);
        view.clearFeeds();

        rssRequestTask = new RssRequest(dataUrl);
        rssRequestTask.execute();

    }

    public void onEventMainThread(RssClicked event){
        startActivity(createIntentOnClickItem(event.rssItem));
    }

    /**
     * Only SUCCESS adds items; the two listed error codes show a toast, and any other code shows
     * nothing but still ends the load.
     */
    public void onEventMainThread(RssLoaded event){
        if(event.getErrCode() == RssLoaded.ERROR_CODE.SUCCESS){
            view.addRssItems(event.getRssItems());

        }else if(event.getErrCode() == RssLoaded.ERROR_CODE.INVALID_URL){
            Toast.makeText(getActivity(), getString(R.string.RSS_INVALID_URL), Toast.LENGTH_SHORT).show();

        }else if(event.getErrCode() == RssLoaded.ERROR_CODE.NO_CONNECTION){
            Toast.makeText(getActivity(), getString(R.string.NO_DATA_CONNECTION), Toast.LENGTH_SHORT).show();
        }

        rssRequestTask = null;
    }

    private void cancelLoading(){
        if(rssRequestTask != null){
            rssRequestTask.cancel(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss, container, false);
        this.view = new RssFragmentView(view);

        EventBus.getDefault().register(this);

        dataUrl = getArguments().getString("dataUrl");
        // Falls back to the "dataSource" argument when "dataUrl" is missing.
        dataUrl = dataUrl == null ? getArguments().getString("dataSource") : dataUrl;

        // Avoids reloading when the view already has items or a request is still running; a
        // request left running when the view goes is cancelled in onDestroyView.
        if(this.view.isEmpty() && rssRequestTask == null){
            showFeed();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        cancelLoading();
        rssRequestTask = null;
    }

    private Intent createIntentOnClickItem(RssItem item){
        Intent intent = new Intent(getActivity(), RssInfoActivity.class);
        intent.putExtra("description", item.getDescription());
        intent.putExtra("link", item.getLink());
        intent.putExtra("title", item.getTitle());
        // The date is sent under "pubDate" when getDate is non-null; otherwise getPubDate is sent
        // under the "date" key.
        if(item.getDate() != null){
            intent.putExtra("pubDate", item.getDate());
        }else{
            intent.putExtra("date", item.getPubDate());
        }
        intent.putExtra("encoding", item.getEncoding());
        // Guide identifiers come from the enclosing GuideFragment, not the item, so the detail
        // screen knows which guide the item belongs to.
        intent.putExtra("prodIdent", getGuide().getProductIdentifier());
        intent.putExtra("guideId", getGuide().getGuideId());
        intent.putExtra("actionbarTitle", item.getTitle());
        return intent;
    }
}
