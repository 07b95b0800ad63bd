/*
 * A CategoryRequest fixed to the category id read from the app's integer resources.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.R;

public class InitialRequest extends CategoryRequest {

  public InitialRequest(Context context) {
    super(context.getResources().getInteger(R.integer.category_id), "", context);
  }
}
