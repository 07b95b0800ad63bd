/*
 * Parameters for a screen built as one Bundle, used both as intent extras and as fragment
 * arguments.
 */
package com.sydato.android.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Parameters passed to a screen as intent extras or fragment arguments.
 */
public abstract class Params {

    public abstract Bundle toBundle();

    public void setAsExtras(Intent intent) {
        intent.putExtras(toBundle());
    }
}
