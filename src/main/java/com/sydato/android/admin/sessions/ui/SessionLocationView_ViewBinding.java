/*
 * Binds a SessionLocationView's child views from an inflated layout and wires its taps, and unbind
 * reverses this. The constructor looks up each required view and stores it on the target's fields.
 * It also attaches debounced listeners that forward a tap on the clear icon to target.clear() and
 * a tap on the location row to target.onClick(). The tapped views are kept in private fields so
 * unbind can remove their listeners. Bindings can be cleared only once.
 */
package com.sydato.android.admin.sessions.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class SessionLocationView_ViewBinding<T extends SessionLocationView> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener; the target has a field for the clear icon but
   * none for the location row.
   */
  private View clearView;
  private View locationView;

  public SessionLocationView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the clear field and the clear() handler, and a missing id fails here
    // at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.clear, "field 'clear' and method 'clear'");
    target.clear = Utils.castView(view, R.id.clear, "field 'clear'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clear();
      }
    });
    target.chevron = Utils.findRequiredViewAsType(source, R.id.chevron, "field 'chevron'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    view = Utils.findRequiredView(source, R.id.location, "method 'onClick'");
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target at its end, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.clear = null;
    target.chevron = null;
    target.name = null;
    target.description = null;

    // Listeners are removed before the references are dropped because the anonymous listeners
    // capture target.
    clearView.setOnClickListener(null);
    clearView = null;
    locationView.setOnClickListener(null);
    locationView = null;

    this.target = null;
  }
}
