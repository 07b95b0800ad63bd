/*
 * Text field for a password whose right-side icon switches the text between masked and visible
 * while the field has focus. The view is its own touch and focus listener: a tap on the icon area
 * calls toggle, which flips the input type and swaps the icon. Losing focus removes the icon and
 * masks the text. Regaining focus brings back the icon and the last chosen visibility. Other focus
 * listeners are kept in a list and called after this handling, because the view holds its own
 * single focus-listener slot.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordEditText extends TextInputEditText implements View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Extra focus listeners; each one is called after this view has updated its icon and
     * visibility.
     */
    private final List<OnFocusChangeListener> onFocusChangeListeners = new ArrayList<>();

    private ColorStateList showPasswordTint;
    private ColorStateList hidePasswordTint;
    private Drawable showPasswordIcon;
    private Drawable hidePasswordIcon;
    private int showPasswordResId;
    private int hidePasswordResId;

    /**
     * Starts false, so the text is masked. Losing focus masks the text but keeps this flag, so the
     * choice comes back on refocus.
     */
    private boolean showingPassword = false;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init runs first and throws if either icon attribute resolves to no drawable, so no
        // listener is attached to a misconfigured field.
        init(attrs);
        setOnTouchListener(this);
        setOnFocusChangeListener(this);
    }

    private void init(AttributeSet attrs) {
        // Attribute indices within R.styleable.PasswordEditText
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordEditText);

        // Index 3 holds the tint for the show icon and index 2 its resource; indices 1 and 0 hold
        // the same pair for the hide icon.
        showPasswordTint = typedArray.getColorStateList(3);

        showPasswordResId = typedArray.getResourceId(2, 0);
        if (showPasswordResId > 0) {
            showPasswordIcon = getDrawable(typedArray.getResourceId(2, 0), showPasswordTint);
        }

        hidePasswordTint = typedArray.getColorStateList(1);

        hidePasswordResId = typedArray.getResourceId(0, 0);
        if (hidePasswordResId > 0) {
            hidePasswordIcon = getDrawable(typedArray.getResourceId(0, 0), hidePasswordTint);
        }

        if (showPasswordIcon == null || hidePasswordIcon == null) {
            throw new RuntimeException("You must set the show_password_drawable and hide_password_drawable attributes when using PasswordEditText!");
        }

        typedArray.recycle();
    }

    private Drawable getDrawable(int drawableId, ColorStateList colorStateList) {
        Drawable drawable = getResources().getDrawable(drawableId);

        if (colorStateList != null && drawable != null) {
            // Only the list's default color is used, so state-dependent colors are ignored. SRC_IN
            // paints that color over the icon's own pixels.
            drawable.setColorFilter(colorStateList.getDefaultColor(), PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    private void toggle() {
        if (showingPassword) {
            hidePassword();
        } else {
            showPassword();
        }

        // The flag changes after the input type, then showToggle reads the new flag to pick the
        // icon for the next tap.
        showingPassword = !showingPassword;

        showToggle();
    }

    private void hideToggle() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showToggle() {
        // While the password is visible the hide icon is shown, and the show icon otherwise. Icons
        // are set by resource id, not from the fields loaded in init.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, showingPassword ? hidePasswordResId : showPasswordResId, 0);
    }

    private void hidePassword() {
        // Changing the input type can move the cursor, so its position is saved and restored
        // around the change.
        int selection = getSelectionStart();
        setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        setSelection(selection);
    }

    private void showPassword() {
        int selection = getSelectionStart();
        setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setSelection(selection);
    }

    private void restoreVisibilityState() {
        if (showingPassword) {
            showPassword();
        } else {
            hidePassword();
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Index 2 of the compound drawables is the right-hand one. It is null while unfocused,
        // because hideToggle clears it.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && isFocused() && getCompoundDrawables()[2] != null) {
            // A tap counts when it lands within the icon width plus right padding from the right
            // edge. For example, width 400, icon 48 and padding 16 gives x of 336 or more.
            if (motionEvent.getX() >= (getWidth() - getCompoundDrawables()[2].getIntrinsicWidth() - getPaddingRight())) {
                toggle();
            }
        }
        // Returning false leaves the event to the normal EditText handling, so cursor placement
        // still works.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            showToggle();
            restoreVisibilityState();
        } else {
            hideToggle();
            hidePassword();
        }

        for (OnFocusChangeListener onFocusChangeListener : onFocusChangeListeners) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
    }

    public void addOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        onFocusChangeListeners.add(onFocusChangeListener);
    }
}
