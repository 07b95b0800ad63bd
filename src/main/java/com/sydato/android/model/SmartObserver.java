/*
 * Callback interface; implementations receive each new value through update.
 */
package com.sydato.android.model;

/**
 * Told about every change of an observed value.
 */
public interface SmartObserver<T> {
    void update(T data);
}
