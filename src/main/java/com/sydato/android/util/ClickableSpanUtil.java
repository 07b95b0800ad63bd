/*
 * Builds ClickableSpan objects that draw as bold, non-underlined text in a color resource with an
 * alpha, and attaches them to ranges of a SpannableStringBuilder. Session spans open the event
 * details screen for a guide event, user spans open a public profile, and the plain span does
 * nothing when clicked. Each short overload forwards the default color and alpha. Callers build a
 * span with a factory method and then place it with appendClickableSpan or setClickableSpan.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.rest.model.User;

public class ClickableSpanUtil {
    /**
     * Alpha passed to ColorUtil.adjustAlpha, together with the resolved link color, by every
     * overload that takes no alpha argument.
     */
    public static final float DEFAULT_LINK_ALPHA = 0.8f;
    /**
     * This is a color resource id, not a color value. It is resolved through
     * context.getResources().getColor each time the span is drawn.
     */
    public static final int DEFAULT_LINK_COLOR = R.color.card_icon_primary;

    public static ClickableSpan getClickableSpanSession(final Context context, final GuideEvent guideEvent) {
        return getClickableSpanSession(context, guideEvent, DEFAULT_LINK_COLOR, DEFAULT_LINK_ALPHA);
    }

    public static ClickableSpan getClickableSpanSession(final Context context, final GuideEvent guideEvent, final int linkColor, final float alpha) {
        return new ClickableSpan() {
            public void onClick(View widget) {
                // The details intent needs all three values. If any of them is null, the click is
                // ignored.
                if (guideEvent != null
                        && guideEvent.getGuideId() != null
                        && guideEvent.getId() != null) {
                    Intent intent = EventDetailsActivity.getIntent(context, guideEvent.getGuideId(), guideEvent.getId());
                    context.startActivity(intent);
                }
            }

            public void updateDrawState(TextPaint ds) {
                // The superclass applies its own link styling first, so the underline, bold and
                // color settings made after it take effect.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(ColorUtil.adjustAlpha(context.getResources().getColor(linkColor), alpha));
            }
        };
    }

    public static ClickableSpan getClickableSpanUser(final Context context, final User user) {
        return getClickableSpanUser(context, user, DEFAULT_LINK_COLOR, DEFAULT_LINK_ALPHA);
    }

    public static ClickableSpan getClickableSpanUser(final Context context, final User user, final int linkColor, final float alpha) {
        return new ClickableSpan() {
            public void onClick(View widget) {
                // A null user leaves the span unclickable, but it is still drawn in link style.
                if (user != null) {
                    PublicProfileActivity.start(context, user);
                }
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(ColorUtil.adjustAlpha(context.getResources().getColor(linkColor), alpha));
            }
        };
    }

    public static void appendClickableSpan(SpannableStringBuilder ssb, String text, ClickableSpan clickableSpan) {
        if(ssb == null || TextUtils.isEmpty(text) || clickableSpan == null){
            return;
        }

        // The length is taken before the append so the span covers exactly the new text. For
        // example, with "Hi " (length 3) and text "Bob", the span runs from 3 to 6.
        int beforeLength = ssb.length();
        ssb.append(text);
        // With exclusive-exclusive flags, text inserted later at either edge of the span does not
        // become part of it.
        ssb.setSpan(clickableSpan, beforeLength, beforeLength + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setClickableSpan(int startIndex, SpannableStringBuilder ssb, String text, ClickableSpan clickableSpan) {
        // Only the length of text is used; it is never compared with the builder's contents. With
        // a builder of length 10 and startIndex 7, "abc" spans 7 to 10, but "abcd" would end at
        // 11, so it is skipped.
        if(ssb == null || TextUtils.isEmpty(text) || clickableSpan == null || startIndex < 0 || startIndex + text.length() > ssb.length()){
            return;
        }

        ssb.setSpan(clickableSpan, startIndex, startIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static ClickableSpan getClickableSpan(Context context) {
        return getClickableSpan(context, DEFAULT_LINK_COLOR, DEFAULT_LINK_ALPHA, true);
    }

    public static ClickableSpan getClickableSpan(final Context context, final int linkColor, final float alpha, final boolean bold) {
        return new ClickableSpan() {
            public void onClick(View widget) {
                // non-functioning (eg, "descriptor" click spans)
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Here boldness follows the bold argument, unlike the session and user spans,
                // which are always bold. The default overload passes true.
                ds.setFakeBoldText(bold);
                ds.setColor(ColorUtil.adjustAlpha(context.getResources().getColor(linkColor), alpha));
            }
        };
    }
}
