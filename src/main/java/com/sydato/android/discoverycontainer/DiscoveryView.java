/*
 * Coordinates a discovery screen with five modes: browse, search, code entry, camera scanning and
 * a logo splash, tracked in one state field. onFinishInflate looks up child views by id and wires
 * click, scroll, text and editor listeners that call the activate and deactivate methods. Each of
 * those methods checks the current state, runs alpha, translation or scroll animations, and then
 * records the new state. A one-time pre-draw pass measures the header, input container and
 * display, sizes the content and search results, and starts the splash, which ends after five
 * seconds or on the first code or scan tap. Search text, entered codes and scan results go to
 * protected hooks that subclasses can override; here they only log.
 */
package com.sydato.android.discoverycontainer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class DiscoveryView extends RelativeLayout {

    /**
     * Values of state; SPLASH is the starting value, and every deactivate method returns the state
     * to BROWSE.
     */
    private static final int BROWSE = 0, SEARCH = 1, CODE = 2, SCAN = 3, SPLASH = 4;

    /**
     * Callback for animateTo, run once the scroll animation ends.
     */
    private interface FinishedListener {
        void onFinished();
    }

    private View headerView;
    private View headerOverlay;
    private View inputContainerView;
    private TextView inputView;
    private TransitionDrawable inputLeftDrawable;
    private View contentView;
    private View contentOverlay;
    private View codeView;
    private View codeDescriptionView;
    private View searchResultsView;
    private View logoView;
    private View scanView;
    private View scrollOverlay;
    private ObservableScrollView scrollView;
    private View scannerLoading;
    private View scannerOverlay;
    private ZXingScannerView scannerView;

    /**
     * Both are measured in the layout pre-draw listener and are zero until the first draw;
     * headerHeight is the divisor in onScroll.
     */
    private int headerHeight;
    private int searchContainerHeight;

    private int state = SPLASH;
    /**
     * Display height in pixels, read in the pre-draw listener and used to space the logo during
     * the splash.
     */
    private int splashHeight;
    /**
     * When true, search skips the dimming content overlay and shows results even for an empty
     * query.
     */
    private boolean isNormal = false;

    public void setIsNormal(boolean isNormal) {
        this.isNormal = isNormal;
    }

    /**
     * Slides the scroll view and its overlay down by the distance from the content top to the
     * bottom of this view, uncovering the scanner behind them; e.g. a height of 1920 with content
     * top 300 moves both by 1620. Returns false if already scanning.
     */
    public boolean activateScan() {
        boolean didActivate = false;
        if (state != SCAN) {
            scrollOverlay.setClickable(true);
            int y = getMeasuredHeight() - contentView.getTop();
            ObjectAnimator.ofFloat(scrollView, "translationY", y).start();
            ObjectAnimator.ofFloat(scrollOverlay, "translationY", y).start();
            // The camera starts only after the overlay has faded in, and only if state is still
            // SCAN, so a deactivateScan during the fade leaves it off.
            animateIn(scrollOverlay, new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (state == SCAN) {
                        scannerView.startCamera();
                    }
                    super.onAnimationEnd(animation);
                }
            });
            // State changes at once, before the animations end, so repeat calls during the fade
            // are ignored.
            state = SCAN;
            didActivate = true;
        }
        return didActivate;
    }
    /**
     * Stops the camera first, then moves the scroll view back and fades out its overlay plus the
     * result overlay and loading indicator shown by the result handler.
     */
    public boolean deactivateScan() {
        boolean didDeactivate = false;
        if (state == SCAN) {
            scannerView.stopCamera();
            scrollOverlay.setClickable(false);
            ObjectAnimator.ofFloat(scrollView, "translationY", 0).start();
            ObjectAnimator.ofFloat(scrollOverlay, "translationY", 0).start();
            animateOut(scrollOverlay, scannerOverlay, scannerLoading);

            state = BROWSE;
            didDeactivate = true;
        }
        return didDeactivate;
    }

    /**
     * Cross-fades the left icon over 300 ms, fades in the header overlay and code description,
     * hides the scan button, dims the content, and scrolls to the description's top offset before
     * focusing the input. When already in CODE it only refocuses the input; it returns false in
     * both cases.
     */
    public boolean activateCode() {
        if (state == CODE) {
            activateInputField();
        } else {
            inputLeftDrawable.startTransition(300);
            inputView.setHint("Use code");
            animateIn(headerOverlay, codeDescriptionView);
            animateOut(scanView);
            contentOverlay.setClickable(true);
            animateIn(contentOverlay);
            // The description slides up from half its own height to its resting place while fading
            // in; e.g. a 200 px tall view starts 100 px lower.
            ObjectAnimator.ofFloat(codeDescriptionView, "translationY", codeDescriptionView.getMeasuredHeight() / 2.0f, 0).start();
            activateInput(codeDescriptionView.getTop());
            state = CODE;
        }
        return false;
    }
    /**
     * Runs the icon transition backwards, restores the Search hint and the scan button;
     * deactivateInput then clears the text, hides the keyboard and scrolls back to the top.
     */
    public boolean deactivateCode() {
        boolean didDeactivate = false;
        if (state == CODE) {
            inputLeftDrawable.reverseTransition(300);
            inputView.setHint("Search");
            animateOut(headerOverlay, codeDescriptionView);
            animateIn(scanView);
            deactivateInput();
            state = BROWSE;
            didDeactivate = true;
        }
        return didDeactivate;
    }

    /**
     * Scrolls to the header's bottom edge so the header leaves view, then focuses the input; in
     * normal mode the content is not dimmed. An empty search is sent at once so onSearch can show
     * its initial results.
     */
    public boolean activateSearch() {
        boolean didActivate = false;
        if (state == SEARCH) {
            activateInputField();
        } else {
            inputView.setHint("Search");
            int tip = headerView.getBottom();
            if (! isNormal) {
                contentOverlay.setClickable(true);
                animateIn(contentOverlay);
            }
            activateInput(tip);
            state = SEARCH;
            Log.d("DiscoveryView", "activating search, sending empty search to display recommended guides");
            onSearch("");
            didActivate = true;
        }
        return didActivate;
    }

    public boolean deactivateSearch() {
        boolean didDeactivate = false;
        if (state == SEARCH) {
            state = BROWSE;
            deactivateInput();

            // Alpha above zero means onSearch showed the results; fading them out also sets them
            // GONE.
            if (searchResultsView.getAlpha() > 0.0f) {
                animateOut(searchResultsView);
            }
            didDeactivate = true;
        }
        return didDeactivate;
    }

    /**
     * Animates the logo's top and bottom margins over 500 ms to one third and two thirds of the
     * space below the header; e.g. a 1920 px display and 300 px header give 540 and 1080.
     * Scrolling is locked while the splash shows.
     */
    public boolean activateSplash() {
        boolean didActivate = false;
        if (state != SPLASH) {
            scrollView.setScrollable(false);
            scrollView.setVerticalScrollBarEnabled(false);
            int a = (splashHeight - headerHeight) / 3;
            int b = a * 2;
            // The property names resolve by reflection to setSplashTop and setSplashBottom, and
            // their getters supply the start values, so those methods must keep their names.
            ObjectAnimator top = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("splashTop", a));
            ObjectAnimator bottom = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("splashBottom", b));
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(top, bottom);
            animator.setDuration(500);
            animator.start();
            state = SPLASH;
            didActivate = true;
        }
        return didActivate;
    }

    public boolean deactivateSplash() {
        return deactivateSplash(null);
    }

    /**
     * Collapses both logo margins to zero over 500 ms and unlocks scrolling; the optional listener
     * is attached to the animator set so callers can act when it ends. Returns false without
     * animating unless the state is SPLASH.
     */
    public boolean deactivateSplash(EmptyAnimatorListener listener) {
        boolean didDeactivate = false;
        if (state == SPLASH) {
            scrollView.setScrollable(true);
            scrollView.setVerticalScrollBarEnabled(true);
            ObjectAnimator top = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("splashTop", 0));
            ObjectAnimator bottom = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("splashBottom", 0));
            AnimatorSet animator = new AnimatorSet();
            animator.playTogether(top, bottom);
            animator.setDuration(500);
            if (listener != null) {
                animator.addListener(listener);
            }
            animator.start();
            state = BROWSE;
            didDeactivate = true;
        }
        return didDeactivate;
    }

    /**
     * Setter for the splash animators; writing the params back with setLayoutParams makes the new
     * margin take effect in layout.
     */
    public void setSplashBottom(int value) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) logoView.getLayoutParams();
        params.bottomMargin = value;
        logoView.setLayoutParams(params);
    }

    public int getSplashBottom() {
        return ((ViewGroup.MarginLayoutParams) logoView.getLayoutParams()).bottomMargin;
    }

    public void setSplashTop(int value) {
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) logoView.getLayoutParams();
        params.topMargin = value;
        logoView.setLayoutParams(params);
    }

    public int getSplashTop() {
        return ((ViewGroup.MarginLayoutParams) logoView.getLayoutParams()).topMargin;
    }

    /**
     * Scrolls to y and focuses the input only when that scroll ends; meanwhile the scan button
     * ignores taps and the user cannot scroll.
     */
    private void activateInput(int y) {
        animateTo(y, new FinishedListener() {
            @Override
            public void onFinished() {
                activateInputField();
            }
        });
        scanView.setClickable(false);
        scrollView.setScrollable(false);
    }
    /**
     * Makes the input focusable again, since deactivateInput clears that, then forces the soft
     * keyboard open.
     */
    private void activateInputField() {
        inputView.setFocusable(true);
        inputView.requestFocusFromTouch();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
    }
    /**
     * Undoes activateInput and activateInputField: clears and unfocuses the input, hides the
     * keyboard, scrolls back to the top and removes the content dimming.
     */
    private void deactivateInput() {
        inputView.setFocusable(false);
        // Clearing the text fires the text watcher; state is already BROWSE at this point in
        // deactivateSearch, so onSearch("") does not run.
        inputView.setText("");

        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

        animateTo(0, null);
        scanView.setClickable(true);
        scrollView.setScrollable(true);

        contentOverlay.setClickable(false);
        contentOverlay.setClickable(false);
        if (contentOverlay.getAlpha() > 0.0f) {
            animateOut(contentOverlay);
        }
        // Requests focus for this layout now that the input can no longer hold it.
        requestFocus();
    }

    /**
     * Alpha 0 marks the results as hidden. Hidden results appear at once in normal mode, otherwise
     * only for a non-empty query, replacing the dimming overlay; outside normal mode, shown
     * results are swapped back for the overlay when the query becomes empty.
     */
    protected void onSearch(String query) {
        Log.e("SEARCH", query);

        if (searchResultsView.getAlpha() == 0.0f) {
            if (isNormal) {
                animateIn(searchResultsView);
            } else if (! TextUtils.isEmpty(query)) {
                animateOut(contentOverlay);
                contentOverlay.setClickable(false);
                animateIn(searchResultsView);
            }
        } else {
            if (! isNormal && TextUtils.isEmpty(query)) {
                animateOut(searchResultsView);
                contentOverlay.setClickable(true);
                animateIn(contentOverlay);
            }
        }
    }
    /**
     * Receives a non-empty code submitted from the keyboard action in CODE; only logs here.
     */
    protected void onCode(String code) {
        Log.e("CODE", code);
    }
    /**
     * Receives the text of a scanner result, after the loading overlay starts fading in; only logs
     * here.
     */
    protected void onScan(String value) {
        Log.e("SCAN", value);
    }


    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor no views are looked up and no listeners are set.
        if (isInEditMode()) {
            return;
        }

        headerView = findViewById(R.id.header);

        headerOverlay = findViewById(R.id.header_overlay);

        inputContainerView = findViewById(R.id.input_container);
        inputView          = (TextView)  findViewById(R.id.input);
        // The left icon must be a TransitionDrawable; activateCode and deactivateCode run it
        // forwards and backwards.
        inputLeftDrawable  = (TransitionDrawable) ((ImageView) findViewById(R.id.input_left)).getDrawable();

        // With cross-fade on, the first layer fades out as the second fades in, instead of the
        // second being drawn over it.
        inputLeftDrawable.setCrossFadeEnabled(true);

        contentView         = findViewById(R.id.content);
        contentOverlay      = findViewById(R.id.content_overlay);
        codeView            = findViewById(R.id.code);
        codeDescriptionView = findViewById(R.id.code_description);
        searchResultsView   = findViewById(R.id.search_results);
        logoView            = findViewById(R.id.logo);
        scanView            = findViewById(R.id.scan);
        scrollView          = (ObservableScrollView) findViewById(R.id.scroll);
        scrollOverlay       = findViewById(R.id.scroll_overlay);
        scannerLoading      = findViewById(R.id.scanner_loading);
        scannerOverlay      = findViewById(R.id.scanner_overlay);
        scannerView         = (ZXingScannerView) findViewById(R.id.scanner);

        // Once, before the first draw, centers the loading indicator vertically on the scanner's
        // framing rect; e.g. rect top 400, height 600 and a 100 px indicator give a top margin of
        // 400 + 300 - 50 = 650. With no IViewFinder child the margin is left alone; with several,
        // the last one wins.
        scannerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);

                int height = scannerLoading.getMeasuredHeight();

                Rect rect = null;
                for (int i = 0; i < scannerView.getChildCount(); i++) {
                    if (scannerView.getChildAt(i) instanceof IViewFinder) rect = ((IViewFinder) scannerView.getChildAt(i)).getFramingRect();
                }
                if (rect != null) {
                    ViewGroup.MarginLayoutParams params = (MarginLayoutParams) scannerLoading.getLayoutParams();
                    params.topMargin = rect.top + rect.height() / 2 - (height / 2);
                    scannerLoading.setLayoutParams(params);
                }
                return true;
            }
        });
        // On a decoded result, shows the result overlay and loading indicator, then passes the
        // result text to onScan; deactivateScan later hides them.
        scannerView.setResultHandler(new ZXingScannerView.ResultHandler() {
            @Override
            public void handleResult(Result rawResult) {
                String conent = rawResult.toString();

                animateIn(scannerOverlay, scannerLoading);
                onScan(conent);
            }
        });

        findViewById(R.id.light).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scannerView.toggleFlash();
            }
        });

        // delta is how much of the header is still on screen. Past the header the input container
        // is shifted down by the excess, staying pinned at the top, while the code, logo and scan
        // views fade linearly; e.g. header 300: scrollY 150 gives alpha 0.5 and no shift, scrollY
        // 400 gives alpha 0 and a 100 px shift.
        scrollView.setListener(new ObservableScrollView.Listener() {
            @Override
            public void onScroll(int scrollY) {
                int delta = headerHeight - scrollY;
                inputContainerView.setTranslationY(Math.max(0, -delta));

                float alpha = (float) Math.max(0, delta) / headerHeight;
                codeView.setAlpha(alpha);
                logoView.setAlpha(alpha);
                // In CODE the scan button was faded out by activateCode and must stay hidden.
                if (state != CODE) {
                    scanView.setAlpha(alpha);
                }
            }
        });

        // Tapping the content that was slid away for scanning returns to browsing; this overlay is
        // clickable only while scanning.
        scrollOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateScan();
            }
        });
        scrollOverlay.setClickable(false);

        // Each of these taps first ends the splash; deactivateSplash does nothing outside SPLASH.
        codeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateSplash();
                activateCode();
            }
        });

        scanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateSplash();
                activateScan();
            }
        });

        // In BROWSE this starts a search; in SEARCH or CODE it reopens the keyboard for the
        // current mode. Taps in SPLASH or SCAN are ignored.
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == BROWSE) {
                    activateSearch();
                    onSearch("");
                } else if (state == SEARCH) {
                    activateSearch();
                } else if (state == CODE) {
                    activateCode();
                }
            }
        });

        // Edits reach onSearch only in SEARCH; typed codes never do.
        inputView.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                if (state == SEARCH) {
                    onSearch(query);
                }

            }
        });

        // Tapping the dimmed area leaves whichever of search or code is active; the other call
        // finds a different state and returns false.
        contentOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivateSearch();
                deactivateCode();
            }
        });
        contentOverlay.setClickable(false);

        // In SEARCH, an empty query closes search and a non-empty one only hides the keyboard,
        // consuming the action. In CODE a non-empty code goes to onCode and the action is never
        // consumed, so default handling still runs.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (state == SEARCH) {
                    if (inputView.getText().length() == 0) {
                        return deactivateSearch();
                    } else {
                        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                } else if (state == CODE) {
                    String code = inputView.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        return false;
                    }

                    onCode(code);
                }
                return false;
            }
        });

        // Runs once after the first measure: the content starts below the input container and the
        // search results fill the scroll view minus that height, e.g. 1600 - 150 = 1450. The
        // splash then begins.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // The full display height, not this view's height, sets the splash spacing.
                splashHeight = display.getHeight();

                searchContainerHeight  = inputContainerView.getMeasuredHeight();
                headerHeight = headerView.getMeasuredHeight();

                ViewGroup.MarginLayoutParams params = (MarginLayoutParams) contentView.getLayoutParams();
                params.topMargin = searchContainerHeight;
                contentView.setLayoutParams(params);

                ViewGroup.LayoutParams params2 = searchResultsView.getLayoutParams();
                params2.height = scrollView.getMeasuredHeight() - searchContainerHeight;
                searchResultsView.setLayoutParams(params2);
                initSplash();
                return true;
            }
        });
    }

    /**
     * Animates the scroll view's scrollY from its current offset to the target and calls the
     * listener, if given, when the animation ends.
     */
    private void animateTo(int to, final FinishedListener listener) {
        int from = scrollView.getScrollY();
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", from, to);
        if (listener != null) {
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onFinished();
                }
            });
        }
        animator.start();
    }

    /**
     * Sets the splash margins directly; activateSplash then finds state already SPLASH and returns
     * without animating. After 5000 ms the splash collapses, unless a code or scan tap has already
     * ended it.
     */
    private void initSplash() {
        int space = (splashHeight - headerHeight) / 3;
        setSplashTop(space);
        setSplashBottom(space * 2);

        scrollView.setScrollable(false);
        scrollView.setVerticalScrollBarEnabled(false);
        state = SPLASH;

        activateSplash();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                deactivateSplash();
            }
        }, 5000);
    }

    /**
     * Fades the view to full opacity from its current alpha and makes it visible at once so the
     * fade is seen; the listener receives the animator's events.
     */
    private static void animateIn(View view, EmptyAnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
        animator.addListener(listener);
        animator.start();
        view.setVisibility(VISIBLE);
    }
    /**
     * The same fade-in for several views, without a listener.
     */
    private static void animateIn(View ... views) {
        for (View view : views) {
            ObjectAnimator.ofFloat(view, "alpha", 1.0f).start();
            view.setVisibility(VISIBLE);

        }
    }

    /**
     * Fades each view to transparent and sets it GONE only when its own animation ends; alpha
     * stays 0, which onSearch and the deactivate methods read as hidden.
     */
    private static void animateOut(View ... views) {
        for (final View view : views) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(GONE);
                }
            });
            animator.start();
        }
    }

}
