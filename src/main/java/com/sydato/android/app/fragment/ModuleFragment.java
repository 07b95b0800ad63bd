package com.sydato.android.app.fragment;

/**
 * Base for the fragment of a guide module, shown in the guide container or in a module screen.
 */
public abstract class ModuleFragment extends GuideFragment {
}
