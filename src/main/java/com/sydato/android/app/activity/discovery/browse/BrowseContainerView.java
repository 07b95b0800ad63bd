/*
 * A frame that holds the browse content, inflated from a ViewStub in either the enterprise or the
 * standard layout, and switches it between content, loading and message states when its child
 * BrowseBaseView calls up through getParent. After the first layout pass it records the space
 * above itself, and it then sizes a placeholder view against the screen height so the content area
 * can always scroll. The listener is told when content or a message has been shown.
 */
package com.sydato.android.app.activity.discovery.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.discovery.UseCodeMessagePopupView;
import com.sydato.android.controller.Build;

public class BrowseContainerView extends FrameLayout {

    private ObservableActivity activity;
    private BrowseListener browseListener;

    private LinearLayout browseContent;
    private View loadingView;
    private View placeholderImageView;
    private TextView textMessage;
    private View placeholderView;

    private int spaceAboveContent = 0;
    private int minimumContentHeightOffscreen = 0;

    public BrowseContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if (!isInEditMode()) {
            // The hosting context must be an ObservableActivity, or this cast throws.
            activity = (ObservableActivity) context;
        }
    }

    public void setBrowseListener(BrowseListener listener) {
        this.browseListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            bindView();
        }
    }

    /**
     * Also recomputes the placeholder height and notifies the listener, which showLoading does
     * not.
     */
    protected void showContent() {
        browseContent.setVisibility(View.VISIBLE);

        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);

        addPlaceholderPadding();
        postFinishedLoading();
    }

    protected void showLoading() {
        browseContent.setVisibility(View.GONE);
        loadingView.setVisibility(VISIBLE);
        placeholderImageView.setVisibility(GONE);
        textMessage.setVisibility(GONE);
    }

    protected void showMessage(String message) {
        setMessage(message);
    }

    protected void showUseCodeMessagePopup() {
        // After 500 ms the popup is shown only if the root view holds an input_container.
        postDelayed(popupRunnable, 500);
    }

    protected void addPlaceholderPadding() {
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Passing 0 for both specs measures unconstrained, so contentHeight is the content's full
        // height. Example: screen 1920, space above 200, offscreen minimum 150, content 1000 gives
        // a total of 1200 and a difference of 720, so the placeholder becomes 150 + 720 + 1000 =
        // 1870.
        measure(0, 0);
        int contentHeight = browseContent.getMeasuredHeight();
        int totalContentHeight = spaceAboveContent + contentHeight;
        int differenceHeight = Math.abs(screenHeight - totalContentHeight);
        ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
        if (totalContentHeight < screenHeight) {
            placeholderView.setVisibility(View.VISIBLE);
            int missingHeight = minimumContentHeightOffscreen + differenceHeight;
            layoutParams.height = missingHeight + contentHeight;
        } else {
            // Example: a total of 2000 on a 1920 screen gives a difference of 80, which is below
            // 150, so the placeholder becomes 70 + content height. If the content is shorter than
            // the minimum, the earlier height is set again unchanged.
            if (differenceHeight < minimumContentHeightOffscreen) {
                int elasticScrollHeight = minimumContentHeightOffscreen - differenceHeight;
                placeholderView.setVisibility(View.VISIBLE);
                layoutParams.height = elasticScrollHeight + contentHeight;
            } else if (contentHeight >= minimumContentHeightOffscreen) {
                layoutParams.height = 0;
                placeholderView.setVisibility(INVISIBLE);
            }
        }
        placeholderView.setLayoutParams(layoutParams);
    }

    private void bindView() {
        ViewStub browseContentViewStub = (ViewStub) findViewById(R.id.browse_content);
        loadContentView(browseContentViewStub);

        loadingView = findViewById(R.id.loading_view);

        placeholderImageView = findViewById(R.id.placeholder_image);

        textMessage = (TextView) findViewById(R.id.text_message);

        placeholderView = findViewById(R.id.placeholder_padding);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener makes this run once, on the first draw; until then both
                // offsets stay 0.
                getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                spaceAboveContent = getTop() + layoutParams.topMargin;
                // Works out to getTop(), since the top margin is added and then subtracted.
                minimumContentHeightOffscreen = spaceAboveContent - layoutParams.topMargin;
                return true;
            }
        });
    }

    private void loadContentView(ViewStub v) {
        // The chosen layout's root must be a LinearLayout for the cast below.
        v.setLayoutResource(Build.isEnterprise(getContext()) ? R.layout
                .view_discovery_browse_enterprise : R.layout.view_discovery_browse);
        browseContent = (LinearLayout) v.inflate();
    }

    private Runnable popupRunnable = new Runnable() {
        @Override
        public void run() {
            View rootView = getRootView();
            if (rootView != null) {
                View inputContainer = rootView.findViewById(R.id.input_container);
                if (inputContainer != null) {
                    new UseCodeMessagePopupView(inputContainer).show();
                }
            }
        }
    };

    private void postFinishedLoading() {
        if (browseListener != null) {
            browseListener.onFinishedLoading();
        }
    }

    private void setMessage(String message) {
        // Hides content and loading, shows the placeholder image with the message, and then
        // finishes like showContent does.
        browseContent.setVisibility(View.GONE);
        loadingView.setVisibility(GONE);
        placeholderImageView.setVisibility(VISIBLE);
        textMessage.setText(message);
        textMessage.setVisibility(VISIBLE);
        addPlaceholderPadding();
        postFinishedLoading();
    }

    public interface BrowseListener {

        void onFinishedLoading();
    }

}
