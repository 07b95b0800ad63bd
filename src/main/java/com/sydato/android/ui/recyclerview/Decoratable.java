/*
 * Lets an adapter tell a divider decoration which positions get one.
 */
package com.sydato.android.ui.recyclerview;

public interface Decoratable {

    boolean shouldDecorate(int position);
}
