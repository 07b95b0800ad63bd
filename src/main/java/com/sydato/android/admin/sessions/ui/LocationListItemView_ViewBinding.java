/*
 * Extends the SessionLocationView binding with a debounced click listener on the R.id.location
 * view that calls the row's onClick. unbind first runs the parent's unbind and then removes this
 * listener.
 */
package com.sydato.android.admin.sessions.ui;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class LocationListItemView_ViewBinding<T extends LocationListItemView> extends SessionLocationView_ViewBinding<T> {
  private View view2131755761;

  public LocationListItemView_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // R.id.location must exist in the row layout, because the click binding requires it.
    view = Utils.findRequiredView(source, R.id.location, "method 'onClick'");
    view2131755761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The parent's unbind runs first and throws if the bindings were already cleared, so the
    // listener is only removed once.
    super.unbind();

    view2131755761.setOnClickListener(null);
    view2131755761 = null;
  }
}
