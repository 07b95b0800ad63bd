/*
 * Reads the guide from the arguments through GuideParams in onCreate, so getGuide works before the
 * view exists. It reads the guide again in onActivityCreated and passes it to init. A subclass
 * that overrides init must call super.init so the stored guide is set.
 */
package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;

/**
 * Base for a fragment of a guide; the guide comes from the guide id argument, known from onCreate.
 * Subclasses set up in init, which runs once the view exists.
 */
public abstract class GuideFragment extends Fragment {

    private Guide guide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guide = new GuideParams(getArguments()).getGuide();
        // Every guide fragment gets an options menu, so subclasses only need to add their items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(new GuideParams(getArguments()).getGuide());
    }

    protected void init(Guide guide) {
        this.guide = guide;
    }

    public Guide getGuide() {
        return guide;
    }
}
