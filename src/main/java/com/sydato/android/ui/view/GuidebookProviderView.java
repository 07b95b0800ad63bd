/*
 * Not a View itself: the constructor inflates the form into the container and finds its fields
 * there. A click on the sign-in button reads both fields and passes them to the listener.
 * setListener must be called before the button is pressed, since the click uses the listener as
 * is.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * The e-mail and password form of the app's own accounts, built into the given container. The
 * listener gets what was entered when the sign-in button is pressed.
 */
public class GuidebookProviderView {

    public interface GBPVListener {
        void onProviderActionClick(String email, String password);
    }

    private final TextView emailView;
    private final TextView passwordView;
    /**
     * Set after construction and read on each click.
     */
    private GBPVListener listener;

    public GuidebookProviderView(Context context, ViewGroup container) {
        // Attached to the container, so the lookups below search the whole container and take the
        // first view with each id.
        LayoutInflater.from(context).inflate(R.layout.view_guidebook_provider, container, true);
        emailView = (TextView) container.findViewById(R.id.email);
        passwordView = (TextView) container.findViewById(R.id.password);
        container.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed, while the password is passed exactly as typed, spaces
                // included.
                listener.onProviderActionClick(getEmail(), passwordView.getText().toString());
            }
        });
    }

    public String getEmail() {
        return emailView.getText().toString().trim();
    }

    public void setListener(GBPVListener listener) {
        this.listener = listener;
    }
}
