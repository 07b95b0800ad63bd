/*
 * Connects an AdminPublishHeaderView to its inflated children: it assigns the five bound fields
 * and routes debounced clicks on the action view to the view's onClick. unbind reverses both and
 * may run only once.
 */
package com.sydato.android.admin.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class AdminPublishHeaderView_ViewBinding<T extends AdminPublishHeaderView> implements Unbinder {
  /**
   * Non-null while the binding is live; unbind sets it to null.
   */
  protected T target;

  /**
   * Holds the view that received the click listener, so unbind can remove that listener.
   */
  private View view2131755512;

  public AdminPublishHeaderView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field in
    // that error.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    view = Utils.findRequiredView(source, R.id.action, "field 'action' and method 'onClick'");
    target.action = view;
    view2131755512 = view;
    // DebouncingOnClickListener forwards the click to target.onClick, which starts a publish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The typed lookup also checks that the found view is a TextView or ImageView before assigning
    // it.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.titleIcon = Utils.findRequiredViewAsType(source, R.id.titleIcon, "field 'titleIcon'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadingOverlay = null;
    target.action = null;
    target.title = null;
    target.titleIcon = null;
    target.message = null;

    // Removing the listener drops its reference to target, which keeps the unbound view from being
    // held alive.
    view2131755512.setOnClickListener(null);
    view2131755512 = null;

    this.target = null;
  }
}
