/*
 * Wraps one list row with its view type and orders rows for sorting, using a locale-aware Collator
 * on user names.
 */
package com.sydato.android.app.activity.attendees;

import com.sydato.android.rest.model.User;

import java.text.Collator;

/**
 * One row of a user list: the object shown (null for rows without one) and its view type. Rows of
 * users sort by last name, then first name; other rows go last.
 */
public class AttendeeAdapterItem<T> implements Comparable<AttendeeAdapterItem> {

    private final T object;
    private final int viewType;

    public AttendeeAdapterItem(T object, int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public T getObject() {
        return object;
    }

    public int getViewType() {
        return viewType;
    }

    @Override
    public int compareTo(AttendeeAdapterItem other) {
        // Anything that is not a User, including a null object or a null other, counts as a
        // non-user row, and two such rows compare equal. For example, user against header gives -1
        // and header against user gives 1.
        User user = object instanceof User ? (User) object : null;
        User otherUser = other != null && other.getObject() instanceof User ? (User) other.getObject() : null;
        if (user == null || otherUser == null) {
            return user != null ? -1 : (otherUser != null ? 1 : 0);
        }

        // Collator.getInstance() follows the device's default locale, so the order can differ by
        // language; null names compare as empty strings. Example: Smith/Anna against Smith/Ben
        // ties on the last name, so the first names decide and the result is negative.
        Collator collator = Collator.getInstance();
        int compare = collator.compare(nonNull(user.getLastName()), nonNull(otherUser.getLastName()));
        if (compare == 0) {
            compare = collator.compare(nonNull(user.getFirstName()), nonNull(otherUser.getFirstName()));
        }
        return compare;
    }

    private static String nonNull(String name) {
        return name != null ? name : "";
    }
}
