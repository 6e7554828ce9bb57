package com.Jalvotec.Playersuper;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener that ignores every event until a subclass overrides it.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
