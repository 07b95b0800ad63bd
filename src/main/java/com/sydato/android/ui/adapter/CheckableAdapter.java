/*
 * Adds per-position check state to a plain list adapter; subclasses store the checks and report
 * them through these five calls.
 */
package com.sydato.android.ui.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter whose rows can be checked.
 */
public abstract class CheckableAdapter extends BaseAdapter {

    public abstract boolean isChecked(int position);

    public abstract int numChecked();

    public abstract void check(int position);

    public abstract void uncheck(int position);

    public abstract void clearChecked();
}
