package com.sydato.android.discoverycontainer;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener that does nothing; subclasses override only what they need.
 */
public class EmptyAnimatorListener extends AnimatorListenerAdapter {
}
