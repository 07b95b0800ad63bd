/*
 * Assigns DateTimeView's date and time fields from the views with ids date and time under the
 * given root view, and clears them again in unbind.
 */
package com.sydato.android.admin.sessions.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class DateTimeView_ViewBinding<T extends DateTimeView> implements Unbinder {
  protected T target;

  public DateTimeView_ViewBinding(T target, View source) {
    this.target = target;

    target.dateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateView'", DateView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeView'", TimeView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dateView = null;
    target.timeView = null;

    this.target = null;
  }
}
