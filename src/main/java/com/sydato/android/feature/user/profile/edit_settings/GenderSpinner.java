package com.sydato.android.feature.user.profile.edit_settings;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;

import java.util.Arrays;

/**
 * Picks the gender of the profile; values are the old API's ("not_specified", "male", "female").
 */
public class GenderSpinner extends AppCompatSpinner {

    private static final String[] GENDERS = {"not_specified", "male", "female"};

    public GenderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new String[] {
                context.getString(R.string.GENDER_NOT_SPECIFIED),
                context.getString(R.string.MALE),
                context.getString(R.string.FEMALE)
        });
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public String getGender() {
        return GENDERS[Math.max(0, getSelectedItemPosition())];
    }

    public void setGender(String gender) {
        setSelection(Math.max(0, Arrays.asList(GENDERS).indexOf(AccountUtil.convertGenderToOldAPI(gender))));
    }
}
