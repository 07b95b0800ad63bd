/*
 * Sets a TextView's text from a format string chosen by the subclass, filled with the privacy
 * policy and terms of service labels. Each label becomes a link that opens its URL in WebActivity.
 * Subclasses only supply the format resource through getStringResource, and it is called from this
 * constructor.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.util.ClickableSpanUtil;

public abstract class TermsView extends TextView {

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        String privacy = context.getResources().getString(R.string.PRIVACY_POLICY);
        String tos = context.getResources().getString(R.string.TERMS_OF_SERVICE);
        // The format takes the privacy label first and the terms label second.
        String formatted = String.format(context.getResources().getString(getStringResource()), privacy, tos);

        // indexOf finds the first occurrence, so a label that also appears earlier in the
        // surrounding text gets its span at that earlier spot.
        int privacyLocation = formatted.indexOf(privacy);
        int tosLocation = formatted.indexOf(tos);

        SpannableStringBuilder ssb = new SpannableStringBuilder(formatted);

        ClickableSpanUtil.setClickableSpan(privacyLocation, ssb, privacy, new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebActivity.start(widget.getContext(), widget.getContext().getString(R.string.url_privacy));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link keeps the span's default drawing but removes the underline and uses the
                // app link colour.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.app_bgd_link));
            }
        });

        ClickableSpanUtil.setClickableSpan(tosLocation, ssb, tos, new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                WebActivity.start(widget.getContext(), widget.getContext().getString(R.string.url_terms));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.app_bgd_link));
            }
        });

        setText(ssb);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    abstract protected int getStringResource();
}
