/*
 * Abstract Drawable whose color comes from a ColorStateList, resolved for the drawable's current
 * state. setColorStateList and onStateChange both pass the chosen color through updateColor.
 * updateColor stores it, calls the onColorChanged hook for subclasses and invalidates, but only
 * when the color differs.
 */
package com.Jalvotec.Playersuper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public abstract class TintedDrawable extends Drawable {

    private ColorStateList tint;
    private int currentColor;
    private int alpha = 255;

    public void setColorStateList(ColorStateList tint) {
        // A null list falls back to solid black.
        if (tint == null) tint = ColorStateList.valueOf(Color.BLACK);
        this.tint = tint;
        int[] currentState = getState();
        int color;
        // With no state array the list's default color is used.
        if (currentState == null) {
            color = tint.getDefaultColor();
        } else {
            color = tint.getColorForState(currentState, tint.getDefaultColor());
        }
        updateColor(color);
    }

    public ColorStateList getColorStateList() {
        return tint;
    }

    public TintedDrawable(ColorStateList tint) {
        setColorStateList(tint);
    }

    protected boolean updateColor(int newColor) {
        // currentColor starts at 0, so a first color of 0 (fully transparent) triggers no callback
        // or invalidate.
        boolean changed = currentColor != newColor;
        if (changed) {
            currentColor = newColor;
            onColorChanged(currentColor);
            invalidateSelf();
        }
        return changed;
    }

    protected void onColorChanged(int newColor) {
    }

    public int getCurrentColor() {
        return currentColor;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public boolean isStateful() {
        return tint.isStateful() || super.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Falls back to the current color when the list has no entry for the new state, so the
        // color stays as it is.
        return updateColor(tint.getColorForState(state, currentColor));
    }
}
