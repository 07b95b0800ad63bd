package com.sydato.android.admin.notifications.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.discoverycontainer.EmptyTextWatcher;
import com.sydato.android.util.KeyboardUtil;

/**
 * Search bar with a back button, a query field, a loading indicator and a clear button. Typing
 * reports the query once it has the minimum length and the typing has paused for the debounce
 * time; the search key submits it at once.
 */
public class ComponentSearchView extends FrameLayout {

    public interface SearchListener {
        void onBack();

        void onClear();

        void onQueryChanged(String query);

        void onQuerySubmitted(String query);
    }

    public interface QueryLengthListener {
        void onQueryLengthChanged(int length);
    }

    private final EditText editText;
    private final View clearButton;
    private final View loadingView;

    private SearchListener searchListener;
    private QueryLengthListener queryLengthListener;
    private long debounceMillis = 0;
    private int minCharacters = 0;
    private boolean loading = false;

    private final Runnable queryChanged = new Runnable() {
        @Override
        public void run() {
            if (searchListener != null) {
                searchListener.onQueryChanged(getQuery());
            }
        }
    };

    public ComponentSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_component_search, this, true);

        editText = (EditText) findViewById(R.id.searchEditText);
        clearButton = findViewById(R.id.clearButton);
        loadingView = findViewById(R.id.searchLoading);

        findViewById(R.id.backButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getContext(), editText);
                editText.setText(null);
                if (searchListener != null) {
                    searchListener.onBack();
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(null);
                if (searchListener != null) {
                    searchListener.onClear();
                }
            }
        });

        editText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeCallbacks(queryChanged);
                updateButtons();

                if (queryLengthListener != null) {
                    queryLengthListener.onQueryLengthChanged(s.length());
                }
                // Shorter queries are left to the length listener; they are not searched.
                if (s.length() > 0 && s.length() >= minCharacters) {
                    postDelayed(queryChanged, debounceMillis);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    removeCallbacks(queryChanged);
                    KeyboardUtil.hideKeyboard(getContext(), editText);
                    if (searchListener != null) {
                        searchListener.onQuerySubmitted(getQuery());
                    }
                    return true;
                }
                return false;
            }
        });

        updateButtons();
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setQueryLengthListener(QueryLengthListener queryLengthListener) {
        this.queryLengthListener = queryLengthListener;
    }

    public void setDebounceMillis(long debounceMillis) {
        this.debounceMillis = debounceMillis;
    }

    public void setMinCharacters(int minCharacters) {
        this.minCharacters = minCharacters;
    }

    /**
     * The loading indicator takes the place of the clear button while a search runs.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        updateButtons();
    }

    public void focusEditText() {
        KeyboardUtil.showKeyboard(getContext(), editText);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(queryChanged);
    }

    private String getQuery() {
        return editText.getText().toString();
    }

    private void updateButtons() {
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        clearButton.setVisibility(!loading && !TextUtils.isEmpty(editText.getText()) ? VISIBLE : GONE);
    }
}
