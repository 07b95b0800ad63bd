/*
 * Wires a SessionListItemView to its layout. Each of the four text fields is looked up by id and
 * must exist with the right type, and a click anywhere on the row calls onClick. unbind reverses
 * both steps and may run only once.
 */
package com.sydato.android.admin.sessions.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class SessionListItemView_ViewBinding<T extends SessionListItemView> implements Unbinder {
  protected T target;

  private View viewSource;

  public SessionListItemView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.unpublishedUpdates = Utils.findRequiredViewAsType(source, R.id.unpublishedUpdates, "field 'unpublishedUpdates'", TextView.class);
    view = source;
    viewSource = view;
    // The debouncing listener drops repeat clicks that arrive before the next frame, so one tap
    // opens one editor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.title = null;
    target.startTime = null;
    target.endTime = null;
    target.unpublishedUpdates = null;

    viewSource.setOnClickListener(null);
    viewSource = null;

    this.target = null;
  }
}
