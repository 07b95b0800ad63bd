/*
 * Provides the shared behaviour of a search-bar screen: a subclass supplies the layout and a
 * search(query) handler. onCreate wires three things: a back button that closes the screen, a
 * clear button that empties the field, and a text watcher that forwards every edit to search.
 */
package com.sydato.android.feature.user.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

public abstract class SearchActivity extends ObservableActivity {

    protected ImageView backButton;
    protected ImageView clearButton;
    protected EditText searchEditText;

    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener clearButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Emptying the field fires the text watcher, which calls search("") and hides this
            // button.
            searchEditText.setText("");
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
            // Runs on every change with the whole current text, so typing "abc" calls search three
            // times: "a", "ab", then "abc".
            search(charSequence.toString());

            if (TextUtils.isEmpty(charSequence)) {
                clearButton.setVisibility(View.GONE);
            }
            else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    protected abstract void search(String query);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned layout must contain views with the ids backButton, clearButton and
        // searchEditText, and the casts below expect an ImageView, an ImageView and an EditText.
        setContentView(getLayoutResId());

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(backButtonListener);

        clearButton = (ImageView) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(clearButtonListener);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(textWatcher);
    }

    protected abstract int getLayoutResId();

}
