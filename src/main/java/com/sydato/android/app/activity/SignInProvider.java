/*
 * Declares one method, getSignInText, through which a screen hands over the text for its sign-in
 * prompt.
 */
package com.sydato.android.app.activity;

/**
 * A screen that shows the sign-in prompt supplies its text.
 */
public interface SignInProvider {
    String getSignInText();
}
