package com.sydato.android.admin.sessions.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.sydato.android.R;

/**
 * Binds the EditSessionView fields to their layout views by id.
 */
public class EditSessionView_ViewBinding<T extends EditSessionView> implements Unbinder {
  protected T target;

  public EditSessionView_ViewBinding(T target, View source) {
    this.target = target;

    target.sessionName = b_2.a(source, R.id.sessionName, "field 'sessionName'", EditText.class);
    target.allDaySession = b_2.a(source, R.id.allDaySession, "field 'allDaySession'", SwitchCompat.class);
    target.startDateTimeView = b_2.a(source, R.id.startDateTimeView, "field 'startDateTimeView'", DateTimeView.class);
    target.endDateTimeView = b_2.a(source, R.id.endDateTimeView, "field 'endDateTimeView'", DateTimeView.class);
    target.allDayDateView = b_2.a(source, R.id.allDayDateView, "field 'allDayDateView'", DateView.class);
    target.startEndDateTimeContainer = b_2.a(source, R.id.startEndDateTimeContainer, "field 'startEndDateTimeContainer'");
    target.location = b_2.a(source, R.id.location, "field 'location'", SessionLocationView.class);
    target.description = b_2.a(source, R.id.description, "field 'description'", TextView.class);
    target.descriptionContainer = b_2.a(source, R.id.descriptionContainer, "field 'descriptionContainer'");
    target.cancelSession = b_2.a(source, R.id.cancelSession, "field 'cancelSession'");
  }

  /**
   * Nulls every bound field so the view no longer holds references. A second call throws because
   * target has already been cleared.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sessionName = null;
    target.allDaySession = null;
    target.startDateTimeView = null;
    target.endDateTimeView = null;
    target.allDayDateView = null;
    target.startEndDateTimeContainer = null;
    target.location = null;
    target.description = null;
    target.descriptionContainer = null;
    target.cancelSession = null;

    this.target = null;
  }
}
