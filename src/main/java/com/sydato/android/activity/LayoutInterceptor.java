package com.sydato.android.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hooks into an inflater's view creation. A view its filter does not allow is replaced by an empty
 * view that is gone, and its children are dropped with it, so none of them is built. Views that are
 * allowed are created as usual, by the inflater's other factories or by the inflater itself.
 */
public class LayoutInterceptor implements LayoutInflater.Factory2 {

    private static final Filter ALLOW_ALL = new Filter() {
        @Override
        public boolean allow(String name, Context context, AttributeSet attrs) {
            return true;
        }
    };

    private final Filter filter;

    private LayoutInterceptor(Filter filter) {
        this.filter = filter;
    }

    public static void apply(LayoutInflater inflater) {
        apply(inflater, ALLOW_ALL);
    }

    /** The inflater must not have had a factory set on it yet (a cloned inflater has not). */
    public static void apply(LayoutInflater inflater, Filter filter) {
        inflater.setFactory2(new LayoutInterceptor(filter));
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (parent instanceof DroppedView || !filter.allow(name, context, attrs)) {
            return new DroppedView(context);
        }
        return null;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    /**
     * Stands in for a view that was dropped; a group, so the inflater can still place the dropped
     * view's children (which are dropped too) into it.
     */
    private static class DroppedView extends ViewGroup {

        DroppedView(Context context) {
            super(context);
            setVisibility(GONE);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }
    }
}
