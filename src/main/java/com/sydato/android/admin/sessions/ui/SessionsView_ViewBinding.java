/*
 * Fills SessionsView's six bound fields from the inflated layout and clears them on unbind. Each
 * lookup fails with an exception naming the field if the id is missing or the view has another
 * type, so a layout mismatch surfaces at bind time. No listeners are attached here, so unbind only
 * nulls the fields, and it can run just once.
 */
package com.sydato.android.admin.sessions.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.ComponentSearchView;
import com.sydato.android.component.ComponentEmptyState;

public class SessionsView_ViewBinding<T extends SessionsView> implements Unbinder {
  protected T target;

  public SessionsView_ViewBinding(T target, View source) {
    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", ScheduleRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", ComponentEmptyState.class);
    // loadingOverlay only has its visibility changed, so it is bound as a plain View with no type
    // cast.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.sessionViewToolbar, "field 'toolbar'", Toolbar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", ComponentSearchView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.loadingOverlay = null;
    target.toolbar = null;
    target.searchView = null;

    this.target = null;
  }
}
