/*
 * Connects SupportView's annotated fields and click handlers to views in its inflated hierarchy.
 * The constructor looks up each required view, stores it on the target, and wires the phone, email
 * and web views to phoneClick, emailClick and webClick. unbind reverses this by clearing the
 * target's fields and the listeners, and it may run only once.
 */
package com.sydato.android.admin.support;

import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydato.android.R;

public class SupportView_ViewBinding<T extends SupportView> implements Unbinder {
  /**
   * Cleared at the end of unbind; null marks the binding as already released.
   */
  protected T target;

  /**
   * Holds the phone view, also stored as target.phoneLayout, so unbind can detach its click
   * listener.
   */
  private View view2131756252;

  /**
   * Email view, kept only so its listener can be removed; the target has no field for it.
   */
  private View view2131755342;

  private View view2131756255;

  /**
   * Each lookup fails at once with an error naming the quoted field or method if the id is missing
   * from source, so no bound field is left null.
   */
  public SupportView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.cover = Utils.findRequiredViewAsType(source, R.id.coverImage, "field 'cover'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.guideIdText = Utils.findRequiredViewAsType(source, R.id.guideIdText, "field 'guideIdText'", TextView.class);
    target.lastPublishedTimeText = Utils.findRequiredViewAsType(source, R.id.lastPublishedTimeText, "field 'lastPublishedTimeText'", TextView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.otherHeader = Utils.findRequiredView(source, R.id.otherHeader, "field 'otherHeader'");
    target.phoneHeader = Utils.findRequiredView(source, R.id.phoneHeader, "field 'phoneHeader'");
    view = Utils.findRequiredView(source, R.id.phone, "field 'phoneLayout' and method 'phoneClick'");
    target.phoneLayout = view;
    view2131756252 = view;
    // The debouncing listener ignores clicks that arrive right after another, so a quick double
    // tap triggers phoneClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneClick();
      }
    });
    view2131755342 = Utils.findRequiredView(source, R.id.email, "method 'emailClick'");
    this.view2131755342.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
    view2131756255 = Utils.findRequiredView(source, R.id.web, "method 'webClick'");
    this.view2131756255.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.webClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.cover = null;
    target.name = null;
    target.title = null;
    target.guideIdText = null;
    target.lastPublishedTimeText = null;
    target.collapsingToolbarLayout = null;
    target.otherHeader = null;
    target.phoneHeader = null;
    target.phoneLayout = null;

    // Listeners are removed before the views are released so the views no longer hold a reference
    // back to the target.
    view2131756252.setOnClickListener(null);
    view2131756252 = null;
    view2131755342.setOnClickListener(null);
    view2131755342 = null;
    view2131756255.setOnClickListener(null);
    view2131756255 = null;

    this.target = null;
  }
}
