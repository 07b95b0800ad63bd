/*
 * Assigns each bound field of EditSessionView from the inflated layout by id and nulls them all
 * again on unbind. The lookups in the constructor throw if a required view is missing or has the
 * wrong type, so the layout must contain every listed id.
 */
package com.sydato.android.admin.sessions.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;

/**
 * Holds the target only between construction and unbind. A null target marks the bindings as
 * cleared.
 */
public class EditSessionView_ViewBinding<T extends EditSessionView> implements Unbinder {
  protected T target;

  public EditSessionView_ViewBinding(T target, View source) {
    this.target = target;

    target.sessionName = Utils.findRequiredViewAsType(source, R.id.sessionName, "field 'sessionName'", EditText.class);
    target.allDaySession = Utils.findRequiredViewAsType(source, R.id.allDaySession, "field 'allDaySession'", SwitchCompat.class);
    target.startDateTimeView = Utils.findRequiredViewAsType(source, R.id.startDateTimeView, "field 'startDateTimeView'", DateTimeView.class);
    target.endDateTimeView = Utils.findRequiredViewAsType(source, R.id.endDateTimeView, "field 'endDateTimeView'", DateTimeView.class);
    target.allDayDateView = Utils.findRequiredViewAsType(source, R.id.allDayDateView, "field 'allDayDateView'", DateView.class);
    // These two fields are typed as plain View, so no type check applies to them.
    target.startEndDateTimeContainer = Utils.findRequiredView(source, R.id.startEndDateTimeContainer, "field 'startEndDateTimeContainer'");
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", SessionLocationView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.descriptionContainer = Utils.findRequiredView(source, R.id.descriptionContainer, "field 'descriptionContainer'");
    target.cancelSession = Utils.findRequiredView(source, R.id.cancelSession, "field 'cancelSession'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected rather than ignored.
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
