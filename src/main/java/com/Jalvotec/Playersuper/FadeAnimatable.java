package com.Jalvotec.Playersuper;

import android.graphics.drawable.Animatable;

/**
 * Adds nothing to Animatable and only marks implementers by type.
 */
public interface FadeAnimatable extends Animatable {

}
