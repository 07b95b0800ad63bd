/*
 * All three TextWatcher callbacks are empty bodies, so an anonymous subclass can override just
 * afterTextChanged, say, and leave the others as no-ops.
 */
package com.sydato.android.discoverycontainer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that does nothing; subclasses override only what they need.
 */
public class EmptyTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
