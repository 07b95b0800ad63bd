/*
 * Shows the schedule's tracks as a checkable list inside a YesNoDialogFragment. The caller sets
 * the guide, the track ids and the currently checked tracks before the dialog builds its view.
 * createView hands them to ScheduleTrackFilterAdapter, and after the user answers getCheckedTracks
 * reads the choice back from the adapter.
 */
package com.sydato.android.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.ui.adapter.ScheduleTrackFilterAdapter;
import com.sydato.android.util.Guide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the user tick the tracks the schedule shows.
 */
public class ScheduleTrackFilterDialogFragment extends YesNoDialogFragment {

    private Guide guide;
    private List<Long> trackIds;
    /**
     * Only the ids of the checked tracks are kept. The adapter receives this set when it is
     * created.
     */
    private Set<Long> checkedTrackIds = new HashSet<>();
    private ScheduleTrackFilterAdapter adapter;

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    /**
     * The tracks to choose from; none means all of the guide's.
     */
    public void setTrackIds(List<Long> trackIds) {
        this.trackIds = trackIds;
    }

    public void setCheckedTracks(Set<GuideTrack> checkedTracks) {
        checkedTrackIds = new HashSet<>();
        for (GuideTrack track : checkedTracks) {
            checkedTrackIds.add(track.getId());
        }
    }

    public Set<GuideTrack> getCheckedTracks() {
        // Before the view has been built there is no adapter, so an empty set is returned.
        return adapter != null ? adapter.getCheckedTracks() : new HashSet<GuideTrack>();
    }

    @Override
    protected int getTitle() {
        return R.string.TRACK_FILTER;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // The adapter is kept across view rebuilds so ticks already made stay. Setter calls made
        // after it exists do not reach it.
        if (adapter == null) {
            adapter = new ScheduleTrackFilterAdapter(getActivity(), guide, trackIds, checkedTrackIds);
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }
}
