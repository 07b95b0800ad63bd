/*
 * Builds one equally weighted letter view for each run of users sharing an initial.
 * letterPositions records the list position where each run starts. A touch maps the finger's
 * height fraction to a letter index and scrolls the attached RecyclerView so that position sits at
 * the top. Until updateAlphabetIndexer has run with at least one letter, touches get default
 * handling.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.rest.model.User;
import com.sydato.android.util.LocaleUtil;

import com.ibm.icu.text.UnicodeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Side index of the initials of a user list's last names; touching a letter scrolls the list to
 * the first user under it. The users are given one per list row (null for rows without one), in
 * the list's order, and grouped like the list's headers ("#" for names outside the alphabet).
 */
public class ComponentUserAlphabetIndexer extends LinearLayout {

    /**
     * Runs parallel to the child letter views: entry i is the row position of the first user under
     * the i-th letter.
     */
    private final List<Integer> letterPositions = new ArrayList<>();
    private RecyclerView recyclerView;

    public ComponentUserAlphabetIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void updateAlphabetIndexer(List<User> users, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Both views and positions are cleared so that a repeated update rebuilds from scratch
        // instead of appending.
        removeAllViews();
        letterPositions.clear();

        UnicodeSet alphabet = LocaleUtil.getLocalAlphabet(getContext());
        String lastLetter = null;
        for (int position = 0; position < users.size(); position++) {
            User user = users.get(position);
            if (user == null || TextUtils.isEmpty(user.getLastName())) {
                continue;
            }

            // Only the lowercased first character is tested against the local alphabet. Anything
            // outside it, such as a digit, becomes #.
            char initial = user.getLastName().toLowerCase().charAt(0);
            String letter = alphabet.contains(initial) ? String.valueOf(initial).toUpperCase() : "#";
            // A letter is added only when it differs from the previous row's letter, so users must
            // be grouped by letter. Adams, Baker, Allen would show A, B, A.
            if (!letter.equals(lastLetter)) {
                addLetter(letter);
                letterPositions.add(position);
                lastLetter = letter;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A height of 0 is excluded here because the next step divides by it.
        if (letterPositions.isEmpty() || recyclerView == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 260 px and 26 letters, a touch at y 130 gives 130 / 260 * 26 =
                // 13, the fourteenth letter. y at the bottom edge gives 26, which the next line
                // clamps to 25.
                int index = (int) (event.getY() / getHeight() * letterPositions.size());
                index = Math.max(0, Math.min(letterPositions.size() - 1, index));
                scrollTo(letterPositions.get(index));
                // Consuming ACTION_DOWN keeps the later moves coming to this view.
                return true;
            default:
                return true;
        }
    }

    private void scrollTo(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // scrollToPositionWithOffset with offset 0 puts the row at the top. scrollToPosition may
        // only bring the row into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private void addLetter(String letter) {
        TextView letterView = new TextView(getContext());
        letterView.setText(letter);
        letterView.setGravity(Gravity.CENTER);
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        letterView.setTextColor(getResources().getColor(R.color.row_text_sub));
        // Height 0 with weight 1 splits the indexer's height equally among the letters, which is
        // what the touch mapping assumes.
        addView(letterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }
}
