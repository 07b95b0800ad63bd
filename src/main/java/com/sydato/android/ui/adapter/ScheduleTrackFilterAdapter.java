/*
 * Lists guide tracks with a checkbox each, for choosing which tracks to filter by. The constructor
 * loads either the given track ids, skipping any that don't load, or every track, then seeds
 * checkedTracks from the checked ids. Each bind records which track a checkbox currently shows,
 * and one shared listener uses that record to add the track to checkedTracks or remove it as boxes
 * change. getCheckedTracks returns that live set rather than a copy.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleTrackFilterAdapter extends BaseAdapter {
    private List<GuideTrack> tracks = new ArrayList<GuideTrack>();
    private Set<GuideTrack> checkedTracks;
    /**
     * Keyed by the recycled checkbox, so binding a box to another track replaces its entry, and
     * the map holds at most one entry per inflated row.
     */
    private Map<AppCompatCheckBox, GuideTrack> checkboxToTrackMap = new HashMap<AppCompatCheckBox, GuideTrack>();
    private LayoutInflater inflater;

    private Handler handler = new Handler();

    public ScheduleTrackFilterAdapter(Context context, Guide guide, List<Long> trackIds, Set<Long> checkedTrackIds) {
        GuideTrackDao guideTrackDao = guide.getDatabase(context).getSession().getGuideTrackDao();
        // A null or empty id list means every track in the guide is listed.
        if (trackIds != null && !trackIds.isEmpty()) {
            tracks = loadTracks(guideTrackDao, trackIds);
        } else {
            tracks = guideTrackDao.loadAll();
        }
        inflater = LayoutInflater.from(context);
        checkedTracks = new HashSet<>();
       if (checkedTrackIds != null) {
           // Only ids that match a loaded track end up checked; other checked ids are dropped.
           for(GuideTrack track : tracks) {
               if (checkedTrackIds.contains(track.getId())) {
                   checkedTracks.add(track);
               }
           }
       }
    }

    private List<GuideTrack> loadTracks(GuideTrackDao guideTrackDao, List<Long> trackIds) {
        List<GuideTrack> loadedTracks = new ArrayList<GuideTrack>();
        for (Long trackId : trackIds) {
            // load returns null for an id with no row, and such ids are skipped so positions stay
            // contiguous.
            GuideTrack guideTrack = guideTrackDao.load(trackId);
            if (guideTrack != null) {
                loadedTracks.add(guideTrack);
            }
        }
        return loadedTracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public GuideTrack getItem(int pos) {
        return tracks.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return getItem(pos).getId();
    }

    public Set<GuideTrack> getCheckedTracks() {
        return checkedTracks;
    }

    @Override
    public View getView(int pos, View view, ViewGroup container) {
        if (view == null) {
            view = createView(container);
        }
        ItemView itemView = (ItemView) view.getTag();
        bindView(pos, itemView);
        return view;
    }

    private void bindView(int pos, ItemView itemView) {
        final GuideTrack track = getItem(pos);
        itemView.setTrack(track);
        // The map is updated before setChecked because setChecked can fire checkboxListener, which
        // would otherwise add or remove the track the box showed before.
        checkboxToTrackMap.put(itemView.checkBox, track);
        itemView.checkBox.setChecked(isTrackChecked(track));
    }

    private View createView(ViewGroup container) {
        View view = inflater.inflate(R.layout.schedule_filter_item, container, false);
        view.setTag(new ItemView(view));
        return view;
    }

    private boolean isTrackChecked(GuideTrack track) {
        return checkedTracks.contains(track);
    }

    CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A box that hasn't been bound yet has no track and is ignored.
            GuideTrack guideTrack = checkboxToTrackMap.get(buttonView);
            if (guideTrack != null) {
                if (isChecked) {
                    checkedTracks.add(guideTrack);
                } else {
                    checkedTracks.remove(guideTrack);
                }
            }
        }
    };

    private class ItemView {

        protected final TextView trackName;
        protected final ImageView trackCircle;
        public final AppCompatCheckBox checkBox;

        private ItemView(View view) {
            checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
            // Every row shares the one listener, which tells rows apart through
            // checkboxToTrackMap.
            checkBox.setOnCheckedChangeListener(checkboxListener);
            trackCircle = (ImageView) view.findViewById(R.id.trackCircle);
            trackName = (TextView) view.findViewById(R.id.filter);

            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A tap anywhere on the row toggles the box, which then goes through
                    // checkboxListener like a direct tap.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        protected void setTrack(GuideTrack track) {
            trackName.setText(track.getName());
            int trackCircleColor = TrackView.getColor(track);
            // MULTIPLY tints the circle image with the track's color.
            trackCircle.setColorFilter(trackCircleColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}
