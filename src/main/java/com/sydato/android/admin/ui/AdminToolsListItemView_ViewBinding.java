/*
 * Binds the title and subtitle text views of an AdminToolsListItemView and makes the whole item
 * clickable, forwarding debounced clicks to its onClick. unbind clears the fields and the
 * listener.
 */
package com.sydato.android.admin.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class AdminToolsListItemView_ViewBinding<T extends AdminToolsListItemView> implements Unbinder {
  protected T target;

  private View view2131362527;

  public AdminToolsListItemView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // The listener goes on the root view itself, not on a child, so a tap anywhere on the list
    // item triggers onClick.
    view = source;
    view2131362527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.subtitle = null;

    view2131362527.setOnClickListener(null);
    view2131362527 = null;

    this.target = null;
  }
}
