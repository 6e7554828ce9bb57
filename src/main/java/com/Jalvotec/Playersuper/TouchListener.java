package com.Jalvotec.Playersuper;

import android.view.MotionEvent;
import android.view.View;

/**
 * Callback for touches on the player view. The implementer receives the raw event.
 */
public interface TouchListener {
	/**
	 * Called when the view of a playesuper is touched
	 * 
	 * @param v view that was touched
	 * @param e touch event
	 */
	public void onViewTouched(View v, MotionEvent e);
}
