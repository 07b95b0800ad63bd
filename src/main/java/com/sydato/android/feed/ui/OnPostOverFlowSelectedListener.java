/*
 * A click or long click on an anchor view calls handleClick, which asks getItems for the menu
 * strings, builds a ComponentPopupList anchored to that view, applies the offsets and shows it. A
 * tap on a row passes the row's string to onItemSelected, which compares it against the same
 * string resources to choose delete, report or copy, and the popup is then dismissed. Because
 * items are told apart only by text, getItems and onItemSelected, including any overrides of them,
 * must use the same strings. mContext supplies the strings and is handed to every action, while
 * the clicked view's context is used only for the account check.
 */
package com.sydato.android.feed.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.sydato.android.R;
import com.sydato.android.component.ComponentPopupList;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.feed.model.card.Posting;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.PhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the popup menu of a post or comment on demand; click and long click behave the same.
 * Subclasses show other menus through getItems and onItemSelected.
 */
public class OnPostOverFlowSelectedListener implements View.OnClickListener, View.OnLongClickListener {

    protected Context mContext;
    /**
     * Holds the popup built by the most recent click; each click replaces it with a new one, and
     * the item listener dismisses whichever one this field holds at that moment.
     */
    private ComponentPopupList mPopupList;
    private Posting mPosting;
    private int mOffsetX, mOffsetY;
    /**
     * When true, handleClick subtracts the popup's measured width from mOffsetX each time a popup
     * is shown.
     */
    private boolean mAddPopupWidthToOffsetX;

    public OnPostOverFlowSelectedListener(Context context, Posting posting, int offsetX, int offsetY, boolean addPopupWidthToOffsetX) {
        mContext = context;
        mPosting = posting;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mAddPopupWidthToOffsetX = addPopupWidthToOffsetX;
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the view does not also deliver a click once
        // the finger is lifted.
        handleClick(v);
        return true;
    }

    /**
     * The author of a post gets Delete, anyone else Report; admin posts and sponsors can only be
     * copied.
     */
    protected List<String> getItems(View v) {
        List<String> itemList = new ArrayList<>();

        if (mPosting instanceof Post) {
            // The author check runs at click time against the account reached through the view's
            // context.
            if (AccountUtil.isCurrentUser(v.getContext(), ((Post) mPosting).getAuthor())) {
                itemList.add(mContext.getString(R.string.DELETE_POST));
            } else {
                itemList.add(mContext.getString(R.string.REPORT_POST));
            }
        }

        itemList.add(mContext.getString(R.string.COPY));
        itemList.add(mContext.getString(R.string.CANCEL));
        return itemList;
    }

    /**
     * A photo post is deleted and reported as its photo.
     */
    protected void onItemSelected(String item) {
        if (item.equals(mContext.getString(R.string.DELETE_POST))) {
            if (FeedUtil.isPhotoPost(mPosting)) {
                PhotoUtil.deletePhoto(mContext, mPosting, false);
            } else {
                // The cast to Post relies on getItems offering Delete and Report only when
                // mPosting is a Post.
                FeedUtil.deletePost(mContext, (Post) mPosting);
            }

        } else if (item.equals(mContext.getString(R.string.REPORT_POST))) {
            if (FeedUtil.isPhotoPost(mPosting)) {
                PhotoUtil.reportPhoto(mContext, mPosting);
            } else {
                FeedUtil.reportPost(mContext, (Post) mPosting);
            }

        } else if (item.equals(mContext.getString(R.string.COPY))) {
            // Copy is offered for every Posting, so this branch needs no cast.
            FeedUtil.copy(mContext, mPosting);
        }
    }

    /**
     * The list is rebuilt on every click so the delete or report choice follows the user currently
     * signed in.
     */
    private void handleClick(View v) {

        mPopupList = new ComponentPopupList(mContext, v, getItems(v));

        // add list width to x offset if necessary
        int width = 0;
        // Subtracting the popup width right-aligns the list with the anchor, e.g. offset 60 and
        // width 200 gives -140.
        if (mAddPopupWidthToOffsetX) {
            width = (int) mPopupList.getWidth();
        }

        // set offsets
        mPopupList.setHorizontalOffset(mOffsetX - width);
        mPopupList.setVerticalOffset(mOffsetY);

        mPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Items are matched by their localized text, so two menu strings with equal text
                // would run the first branch listed.
                if (adapterView.getItemAtPosition(i) != null && adapterView.getItemAtPosition(i) instanceof  String) {
                    // The item is already a String, so toString returns that same text; rows
                    // holding anything else are ignored.
                    onItemSelected(adapterView.getItemAtPosition(i).toString());
                }

                // Cancel has no branch; every selection ends by dismissing the popup.
                if (mPopupList != null) {
                    mPopupList.dismiss();
                }

            }
        });

        mPopupList.show();
    }
}
