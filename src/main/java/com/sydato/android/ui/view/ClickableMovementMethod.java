/*
 * One shared instance serves every text view. On each touch it maps the touch point to a character
 * offset and passes the event to the link handling only when a clickable span sits at that offset.
 * Otherwise it returns false, leaving the touch unconsumed.
 */
package com.sydato.android.ui.view;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a text clickable while touches elsewhere on the text go on to its parent, so
 * the row around the text still reacts to clicks.
 */
public class ClickableMovementMethod extends LinkMovementMethod {

    /**
     * Created on first use and then shared by every view.
     */
    private static ClickableMovementMethod instance;

    public static void setTextViewLinkClickable(TextView textView) {
        if (instance == null) {
            instance = new ClickableMovementMethod();
        }
        textView.setMovementMethod(instance);
        // Setting a movement method makes the view clickable; undone so other touches pass on.
        textView.setClickable(false);
        textView.setLongClickable(false);
        textView.setFocusable(false);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing padding and adding scroll;
        // for example, x 50 with left padding 16 and no scroll gives 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Takes the character nearest to x on the line under y, so a touch past the end of a line
        // maps to that line's last offset.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        if (buffer.getSpans(offset, offset, ClickableSpan.class).length == 0) {
            // Clears any selection left by an earlier link press, so no link stays highlighted.
            Selection.removeSelection(buffer);
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
