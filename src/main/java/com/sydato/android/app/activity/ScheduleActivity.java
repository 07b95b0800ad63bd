/*
 * Shows one track's schedule in a single-fragment module screen.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.model.GuideParams;

/**
 * The schedule of one track, titled with the track's name.
 */
public class ScheduleActivity extends SingleFragmentModuleActivity {

    public static void start(Context context, GuideTrack track) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        new GuideParams(track.getGuideId()).setAsExtras(intent);
        // All extras are strings, even the track id and the "false" toggle flag. makeFragment
        // hands the whole set to the fragment as its arguments.
        intent.putExtra("track", String.valueOf(track.getId()));
        intent.putExtra("title", track.getName());
        intent.putExtra("enableMyScheduleToggle", "false");
        context.startActivity(intent);
    }

    @Override
    protected Fragment makeFragment() {
        Fragment fragment = new ScheduleContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
