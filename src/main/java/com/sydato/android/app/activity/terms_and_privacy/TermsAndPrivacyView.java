/*
 * A TermsView that supplies the terms and privacy message. showTermsAndPrivacyView counts each
 * showing in private preferences and hides the view once the count reaches the limit.
 */
package com.sydato.android.app.activity.terms_and_privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import com.sydato.android.R;
import com.sydato.android.ui.view.TermsView;
import com.sydato.android.util.Constants;

/**
 * The terms of service and privacy notice under the discovery screen, shown only the number of
 * times Constants.TERMS_AND_PRIVACY_NUM_TIMES_TO_SHOW allows.
 */
public class TermsAndPrivacyView extends TermsView {

    public TermsAndPrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getStringResource() {
        return R.string.TERMS_AND_PRIVACY_MESSAGE;
    }

    public void showTermsAndPrivacyView() {
        SharedPreferences preferences = getContext().getSharedPreferences(Constants.TERMS_AND_PRIVACY_PREF, Context.MODE_PRIVATE);
        // 0 when nothing has been stored yet, so the first call always shows the view.
        int shownCount = preferences.getInt(Constants.TERMS_AND_PRIVACY_SHOW_COUNT, 0);
        // Every visible call counts as one showing. With a limit of 3, for example, calls with
        // stored counts 0, 1 and 2 show the view and store 1, 2 and 3, and the fourth call hides
        // it.
        if (shownCount < Constants.TERMS_AND_PRIVACY_NUM_TIMES_TO_SHOW) {
            setVisibility(VISIBLE);
            // apply writes in the background; the new count is visible to the next read at once.
            preferences.edit().putInt(Constants.TERMS_AND_PRIVACY_SHOW_COUNT, shownCount + 1).apply();
        } else {
            setVisibility(GONE);
        }
    }
}
