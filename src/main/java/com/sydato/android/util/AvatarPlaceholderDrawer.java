package com.sydato.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Draws the avatar shown for a user without a photo: the initials of the name on a round
 * background whose color follows from the name, so a user keeps the same color everywhere.
 */
public class AvatarPlaceholderDrawer {

    private static final int SIZE_DP = 64;

    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6,
            0xFF4FC3F7, 0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65,
            0xFFA1887F, 0xFF90A4AE
    };

    /** The name's color; the same name always gives the same one. */
    public static int getBackgroundColor(String name) {
        if (TextUtils.isEmpty(name)) {
            return COLORS[0];
        }
        return COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length];
    }

    /** A round avatar with the name's initials, as a BitmapDrawable. */
    public static Drawable createAvatar(Context context, String name, boolean boldText) {
        int size = DimensionUtil.dpToPx(context, SIZE_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(getBackgroundColor(name));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, background);

        String initials = getInitials(name);
        if (!initials.isEmpty()) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(size * 0.4f);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTypeface(boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            Rect bounds = new Rect();
            text.getTextBounds(initials, 0, initials.length(), bounds);
            canvas.drawText(initials, size / 2f, size / 2f + bounds.height() / 2f, text);
        }

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The first letters of the first two words, upper case. */
    private static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.appendCodePoint(word.codePointAt(0));
                }
            }
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }
}
