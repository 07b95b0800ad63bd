/*
 * Gives a module screen the activity_module_no_spinner layout. Because it is set in onCreate,
 * ModuleActivity's onPostCreate then sets up Up on whatever action bar that layout brings.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;

import com.sydato.android.R;

/**
 * Module screen with a plain action bar; subclasses put their fragment into fragment_container.
 */
public class ModuleNoSpinnerActivity extends ModuleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_no_spinner);
    }
}
