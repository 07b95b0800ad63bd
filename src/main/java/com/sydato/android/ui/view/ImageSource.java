/*
 * Separates which image to show from the target type T that shows it.
 */
package com.sydato.android.ui.view;

/**
 * An image that is put into a target (an image view, an action bar...) when asked.
 */
public interface ImageSource<T> {

    void set(T target);
}
