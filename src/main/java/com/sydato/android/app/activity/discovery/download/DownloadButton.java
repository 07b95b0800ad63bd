/*
 * A compound view pairing a download button with a progress bar, leaving every download decision
 * to a DownloadButtonPresenter. The presenter is made in the constructor and the child views are
 * bound in onFinishInflate. The presenter is registered on the default EventBus only while the
 * view is attached, so progress events reach it only then. A click first swaps the label and the
 * progress bar's visibility, then asks the presenter to act.
 */
package com.sydato.android.app.activity.discovery.download;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sydato.android.R;
import com.sydato.android.guide.GuideVenue;

import de.greenrobot.event.EventBus;

public class DownloadButton extends RelativeLayout {

    private AppCompatButton mDownloadButton;
    private ProgressBar mProgressBar;
    private DownloadButtonPresenter mPresenter;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No presenter is made in the layout editor, so mPresenter stays null there; the
        // presenter's constructor casts the view's context to DownloadDetailsContext.
        if (!isInEditMode()) {
            mPresenter = new DownloadButtonPresenter(this);
        }
    }

    public void update() {
        mPresenter.viewUpdate();
    }

    public void setDownloadedText() {
        mDownloadButton.setText(getContext().getResources().getString(R.string.VIEW_GUIDE));
    }

    public void setVenue(GuideVenue venue) {
        mPresenter.setVenue(venue);
    }

    public void setProgress(float progress) {
        // Multiplies by 100 and truncates, so 0.427 becomes 42.
        mProgressBar.setProgress((int) (progress * 100));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDownloadButton = (AppCompatButton) findViewById(R.id.downloadButton);
        mDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // mPresenter.isDownloading() is inverted here, because there's a state lag
                // in the action of the button being pressed
                mDownloadButton.setText(getContext().getResources().getString(
                        mPresenter.isDownloading() ? R.string.DOWNLOAD_GUIDE
                                : R.string.CANCEL));
                // Reads isDownloading before handleDownloadAction changes it, so the bar appears
                // when a download is started and hides when one is cancelled.
                mProgressBar.setVisibility(mPresenter.isDownloading() ? GONE : VISIBLE);
                mPresenter.handleDownloadAction();
            }
        });

        mProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setProgress(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Registration lets the presenter's onEventMainThread methods receive progress and
            // size events; viewUpdate then relabels the button if the guide is already stored.
            EventBus.getDefault().register(mPresenter);
            mPresenter.viewUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(mPresenter);
        super.onDetachedFromWindow();
    }
}
