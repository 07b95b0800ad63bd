/*
 * createBaseIntent targets the activity class given at construction and layers the extras:
 * GuideParams writes the guide, the link's query parameters follow as strings, and the module id
 * comes last. Subclasses change the id key through getIdString() or its type through
 * castIdToString(), or override createBaseIntent to add extras after calling it.
 */
package com.sydato.android.controller.urilauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydato.android.model.GuideParams;

/**
 * Builds the intent of a screen a guide link opens: the guide id, the link's parameters, and the
 * id of the last module under getIdString().
 */
public class NewIntentFactory {

    private final Class<? extends Activity> activityClass;

    public NewIntentFactory(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    protected String getIdString() {
        return "id";
    }

    /**
     * Whether the id extra is put as a String rather than an int.
     */
    protected boolean castIdToString() {
        return false;
    }

    public Intent createBaseIntent(GuideUri uri, Context context) {
        Intent intent = new Intent(context, activityClass);
        new GuideParams(uri.guideId).setAsExtras(intent);

        Bundle parameters = new Bundle();
        // Parameters go into a Bundle so putExtras copies them in one call; a parameter with the
        // same key as a guide extra replaces it.
        uri.parameters.putInto(parameters);
        intent.putExtras(parameters);

        // Needs at least one module; UriLauncher calls factories only after checking that the
        // module list is non-empty.
        GuideUri.Segment last = uri.modules[uri.modules.length - 1];
        if (last.hasId()) {
            if (castIdToString()) {
                intent.putExtra(getIdString(), String.valueOf(last.getId()));
            } else {
                intent.putExtra(getIdString(), last.getId());
            }
        }
        return intent;
    }
}
