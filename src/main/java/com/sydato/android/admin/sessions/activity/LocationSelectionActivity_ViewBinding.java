/*
 * Connects LocationSelectionActivity's view fields to the views in its layout. The constructor
 * looks up each id under the given root view and assigns the result to the matching field. unbind
 * nulls every one of those fields and then the target. The findRequired lookups throw when a view
 * is absent or has the wrong type, and the quoted field description is used in that error.
 */
package com.sydato.android.admin.sessions.activity;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydato.android.R;
import com.sydato.android.admin.notifications.ui.ComponentSearchView;
import com.sydato.android.admin.sessions.ui.LocationListItemView;
import com.sydato.android.admin.sessions.ui.LocationRecyclerView;
import com.sydato.android.component.ComponentEmptyState;

public class LocationSelectionActivity_ViewBinding<T extends LocationSelectionActivity> implements Unbinder {
  protected T target;

  public LocationSelectionActivity_ViewBinding(T target, View source) {
    // The target is kept so that unbind can clear the same object's fields later.
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", ComponentSearchView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", LocationRecyclerView.class);
    target.selectedLocationHeader = Utils.findRequiredViewAsType(source, R.id.selectedLocationHeader, "field 'selectedLocationHeader'", TextView.class);
    target.selectedLocationView = Utils.findRequiredViewAsType(source, R.id.selectedLocationView, "field 'selectedLocationView'", LocationListItemView.class);
    // loadingOverlay and emptyContainer are declared as plain View, so they are found without a
    // type check.
    target.loadingOverlay = Utils.findRequiredView(source, R.id.loadingOverlay, "field 'loadingOverlay'");
    target.emptyContainer = Utils.findRequiredView(source, R.id.emptyContainer, "field 'emptyContainer'");
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", ComponentEmptyState.class);
    target.resultsHeader = Utils.findRequiredViewAsType(source, R.id.resultsHeader, "field 'resultsHeader'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.searchView = null;
    target.nestedScrollView = null;
    target.recyclerView = null;
    target.selectedLocationHeader = null;
    target.selectedLocationView = null;
    target.loadingOverlay = null;
    target.emptyContainer = null;
    target.emptyView = null;
    target.resultsHeader = null;

    // A null target marks the bindings as cleared for the check above.
    this.target = null;
  }
}
