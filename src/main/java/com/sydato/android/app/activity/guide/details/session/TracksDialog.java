/*
 * A dialog fragment listing the tracks of one session. create stores the guide and session ids as
 * arguments, so the fragment can rebuild itself after recreation. onCreateDialog makes a dialog
 * with no title and a transparent background. onCreateView reloads the session, gets its colored
 * tracks, inflates one TrackView per track and registers itself on each one, so tapping a track
 * also closes the dialog.
 */
package com.sydato.android.app.activity.guide.details.session;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.Util;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;

public class TracksDialog extends DialogFragment implements TrackView.Listener {

    private Dialog dialog;

    /**
     * The "guideId" and "id" keys must match the ones read back in onCreateView.
     */
    public static TracksDialog create(long guideId, long sessionId) {
        TracksDialog dialog = new TracksDialog();
        Bundle args = new Bundle();
        args.putLong("guideId", guideId);
        args.putLong("id", sessionId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(GuideTrack track) {
        // Closes the dialog saved in onCreateDialog after the tapped TrackView has started the
        // schedule screen.
        dialog.dismiss();
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // This is done before any content is set, because requestFeature must come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        long guideId = args.getLong("guideId");
        long sessionId = args.getLong("id");
        // Both ids come back from the arguments. getLong returns 0 for a missing key.
        GuideEvent session = Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao().load(sessionId);
        List<GuideTrack> tracks = ScheduleUtil.getColoredTracks(
                session,
                Persistence.GUIDE_SESSION.get(guideId).getGuideTrackDao());
        // The layout is inflated without attaching, since the fragment attaches the returned view
        // as the dialog's content.
        ViewGroup sideMenu = (ViewGroup) inflater.inflate(R.layout.view_details_trackdialog, container, false);
        List<TrackView> trackViews = Util.setTracks(inflater, sideMenu, tracks, R.layout.view_details_trackdialog_track);
        for (TrackView trackView : trackViews) {
            trackView.setListener(this);
        }
        return sideMenu;
    }

}
