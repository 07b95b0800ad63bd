/*
 * Contract for views that display a single bound object.
 */
package com.sydato.android.ui.recyclerview;

public interface Bindable<T> {
    void bindObject(T object);
}
