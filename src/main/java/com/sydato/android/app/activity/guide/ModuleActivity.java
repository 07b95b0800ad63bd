/*
 * Reads the module item id from the intent's extras once, after GuideActivity has set up, and
 * makes the home button close the screen.
 */
package com.sydato.android.app.activity.guide;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base for a screen that shows one item of a guide module, such as a detail page. The item's id
 * comes in the "id" extra; without it the id is 0.
 */
public class ModuleActivity extends GuideActivity {

    /**
     * Stays 0 until onCreate has run, including during super.onCreate, because it is assigned only
     * afterwards.
     */
    public long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIdFromExtras();
    }

    /**
     * Subclasses may override this to take the id from elsewhere. The default accepts numeric or
     * text extras and gives 0 when there are no extras.
     */
    protected long getIdFromExtras() {
        return Util.getLong(getIntent().getExtras(), "id");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
