/*
 * Wraps the registration form's email, first-name and last-name fields in one frame, so callers
 * can read, fill, hide and focus them without touching the child views. The child views are looked
 * up once after inflation, and the email field gets its account-based autocomplete and autofill at
 * that point. Every other method then works on those cached references.
 */
package com.sydato.android.app.activity.registration;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.KeyboardUtil;

public class CreateUserInputFieldsView extends FrameLayout {

    private View full;
    private AppCompatAutoCompleteTextView emailView;
    private AppCompatEditText firstNameView;
    private AppCompatEditText lastNameView;

    public CreateUserInputFieldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout previews run in edit mode, where the lookup and the account helper are skipped.
        // The field references then stay null, and every accessor below would throw if called.
        if (!isInEditMode()) {
            bindView();
        }
    }

    private void bindView() {
        // The three inputs are searched for inside the input_fields_full container, so the layout
        // must nest them under it.
        full = findViewById(R.id.input_fields_full);
        emailView = (AppCompatAutoCompleteTextView) full.findViewById(R.id.email);
        firstNameView = (AppCompatEditText) full.findViewById(R.id.first_name_full);
        lastNameView = (AppCompatEditText) full.findViewById(R.id.last_name_full);
        AccountUtil.attachEmailAutoCompleterAndAutoFill(emailView);
    }

    public String getEmail() {
        return emailView.getText().toString();
    }

    public void hideAndClearEmail() {
        // The field is cleared as well as hidden, so getEmail returns an empty string afterwards
        // and a hidden field never carries an earlier address.
        emailView.setVisibility(GONE);
        emailView.setText("");
    }

    public int getEmailVisibility() {
        return emailView.getVisibility();
    }

    public String getFirstName() {
        return firstNameView.getText().toString();
    }

    public void hideFirstName() {
        firstNameView.setVisibility(View.GONE);
    }

    public String getLastName() {
        return lastNameView.getText().toString();
    }

    public void hideLastName() {
        lastNameView.setVisibility(View.GONE);
    }

    public void setEmail(String preFillEmail) {
        emailView.setText(preFillEmail);
    }

    public void setFirstName(String firstName) {
        firstNameView.setText(firstName);
    }

    public void setLastName(String lastName) {
        lastNameView.setText(lastName);
    }

    public void focusEmail() {
        KeyboardUtil.showKeyboard(getContext(), emailView);
    }
}
