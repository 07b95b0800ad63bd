package com.sydato.android.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;

/**
 * A context that carries extra data for the views inflated in it. Views inflated with a wrapped
 * inflater get this context from getContext(); getBaseContext() is the activity.
 */
public class CustomContext extends ContextWrapper {

    public CustomContext(Context base) {
        super(base);
    }

    /** A copy of the inflater, with its factories, that inflates views in this context. */
    public LayoutInflater wrap(LayoutInflater inflater) {
        return inflater.cloneInContext(this);
    }
}
