/*
 * Keeps the ordered list of guides to display: when reorderDownloaded is set, locally stored
 * guides come first, then the other guides without duplicates. The list stays empty until refresh
 * runs, which setOtherGuides triggers.
 */
package com.sydato.android.app.activity.discovery.browse;

import com.sydato.android.model.GuideItem;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideList {

    private List<GuideItem> guides;
    private List<GuideItem> myGuides = new ArrayList<>();
    private List<GuideItem> otherGuides = Collections.emptyList();
    private final boolean reorderDownloaded;

    public GuideList(boolean reorderDownloaded) {
        this.guides = Collections.emptyList();
        this.reorderDownloaded = reorderDownloaded;
    }

    public int size() {
        return guides.size();
    }

    public GuideItem get(int i) {
        return guides.get(i);
    }

    public int indexOf(GuideItem item) {
        return guides.indexOf(item);
    }

    public void setOtherGuides(List<GuideItem> otherGuides) {
        this.otherGuides = otherGuides;
        refresh();
    }

    public void refresh() {
        this.guides = new ArrayList<>();

        List<GuideItem> diff = Collections.emptyList();

        if (reorderDownloaded) {
            List<GuideItem> myGuides = getMyGuides();
            guides.addAll(myGuides);
            diff = this.myGuides;
            diff.removeAll(myGuides);
            this.myGuides = myGuides;
        }

        int insertIndex = guides.size();

        // Guides that were stored at the last refresh but no longer are (diff) go right after the
        // stored ones, each at the same index, so they end up reversed; the rest are appended. For
        // example, with [A,B,C] stored before and [] now, others [X,B,C] give [X], then [B,X],
        // then [C,B,X]. Duplicate checks use GuideItem equality.
        for (GuideItem guide : otherGuides) {
            if (!guides.contains(guide)) {
                if (diff.contains(guide)) {
                    guides.add(insertIndex, guide);
                } else {
                    guides.add(guide);
                }
            }
        }

    }

    private List<GuideItem> getMyGuides() {
        List<GuideItem> myGuideItems = new ArrayList<>();
        for (Guide guide: GuideSet.get()) {
            myGuideItems.add(BrowseItemMapper.transformFrom(guide));
        }

        return myGuideItems;
    }

}
