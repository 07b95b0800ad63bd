/*
 * Container that inflates one LinkCategoryView per link category and hides itself when there are
 * none.
 */
package com.sydato.android.app.activity.guide.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class LinksViewBase extends LinearLayout {

  private final LayoutInflater inflater;

  public LinksViewBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.inflater = LayoutInflater.from(context);
  }

  public void setLinks(List<LinkCategory> categories) {
    // Clearing first means repeated calls replace the shown categories instead of adding to them.
    removeAllViews();

    if (categories == null || categories.isEmpty()) {

      // Null and empty lists both collapse the view so it takes no space.
      setVisibility(View.GONE);

    } else {

      // Add category views to the container
      setVisibility(View.VISIBLE);

      for (LinkCategory linkCategory : categories) {
        LinkCategoryView.inflate(inflater, this).setCategory(linkCategory);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
  }
}
