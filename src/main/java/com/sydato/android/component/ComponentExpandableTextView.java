/*
 * Shows text cut to trimLength characters followed by an expand label, or the full text followed
 * by a collapse label, with the label made clickable to switch between them. Every public way of
 * changing the text or the length stores the new value, rebuilds the cached trimmed form and
 * redraws through the private setText. That method picks a form from the shared trim flag and runs
 * web URL detection. Text no longer than trimLength is shown as is, with no toggle.
 */
package com.sydato.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.R;

/**
 * A TextView that trims long text and shows a clickable toggle to expand
 * or collapse it.
 */
public class ComponentExpandableTextView extends TextView {

    private static final int DEFAULT_TRIM_LENGTH = 95;
    private TextView.BufferType bufferType;
    private CharSequence trimmedText;
    private CharSequence originalText;
    private boolean trim = true;
    private int trimLength;
    private int toggleColor;

    public ComponentExpandableTextView(Context context) {
        this(context, null);
    }

    public ComponentExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int trimLength;
        int toggleColor;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ComponentExpandableTextView);
        try {
            trimLength = a.getInt(0, DEFAULT_TRIM_LENGTH);
            toggleColor = a.getColor(1, getContext().getResources().getColor(R.color.expandable_text_view_toggle_color));
        } finally {
            a.recycle();
        }

        this.trimLength = trimLength;
        this.toggleColor = toggleColor;
        // Text set while the superclass constructor ran was processed before trimLength was
        // assigned, so the trimmed form is rebuilt here with the real length.
        trimmedText = getTrimmedText();
        setText();
    }

    @Override
    public void setText(CharSequence originalText, BufferType bufferType) {
        this.originalText = originalText;
        this.trimmedText = getTrimmedText();
        this.bufferType = bufferType;
        setText();
        // LinkMovementMethod is what delivers taps to the toggle's ClickableSpan and to the
        // linkified URLs.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = getTrimmedText();
        setText();
    }

    public int getTrimLength() {
        return trimLength;
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
        Linkify.addLinks(this, Linkify.WEB_URLS);
    }

    private CharSequence getDisplayableText() {
        // Only trimmedText is cached; the expanded form is rebuilt on every call.
        return trim ? trimmedText : getOriginalTextWithSpan(originalText);
    }

    private CharSequence getTrimmedText() {
        CharSequence workingText = originalText;
        if (originalText != null && originalText.length() > trimLength) {
            final SpannableStringBuilder trimmedText = new SpannableStringBuilder(originalText, 0, trimLength)
                    .append(" ")
                    .append(getContext().getString(R.string.ELLIPSIZE_EXPAND));
            workingText = trimmedText;
            // With trimLength 95 and a 120-character text, the span runs from 95 to 96 plus the
            // label length, covering the space and the label; the trailing space appended next
            // lies outside it.
            trimmedText.setSpan(getClickableSpan(), trimLength, trimLength + 1 + getContext().getString(R.string.ELLIPSIZE_EXPAND).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            trimmedText.append(" ");
        }
        return workingText;
    }

    private CharSequence getOriginalTextWithSpan(CharSequence text) {
        CharSequence workingText = text;
        if (text != null && text.length() > trimLength && !trim) {
            final SpannableStringBuilder originalTextWithSpan = new SpannableStringBuilder().append(text);
            originalTextWithSpan.append(" ").append(getContext().getString(R.string.ELLIPSIZE_COLLAPSE));
            originalTextWithSpan.setSpan(getClickableSpan(), text.length(), text.length() + 1 + getContext().getString(R.string.ELLIPSIZE_COLLAPSE).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalTextWithSpan.append(" ");
            workingText = originalTextWithSpan;
        }
        return workingText;
    }

    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {

            @Override
            public void onClick(View view) {
                // trim is not reset by setText, so new text keeps the current expanded or
                // collapsed state.
                trim = !trim;
                setText();
                requestFocusFromTouch();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The toggle is drawn bold in toggleColor, without an underline.
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(ComponentExpandableTextView.this.toggleColor);
            }
        };
    }

}
