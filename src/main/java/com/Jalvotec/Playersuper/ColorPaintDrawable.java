/*
 * Subclasses draw a shape through drawShape with a paint that draw prepares on each call. The
 * paint gets the current state's colour, and that colour's own alpha is scaled by the drawable's
 * alpha through FontLoader.scaleAlpha, so colour alpha 200 at drawable alpha 128 paints at 100.
 * The colour filter goes onto the same paint, and the drawable always reports itself as
 * translucent.
 */
package com.Jalvotec.Playersuper;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

/**
 * A TintedDrawable that draws its shape with one paint in the current state's colour, scaled by
 * the drawable's alpha.
 */
public abstract class ColorPaintDrawable extends TintedDrawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPaintDrawable(ColorStateList tint) {
        super(tint);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setTint(ColorStateList tint) {
        setColorStateList(tint);
    }

    @Override
    public void draw(Canvas canvas) {
        int color = getCurrentColor();
        paint.setColor(color);
        paint.setAlpha(FontLoader.scaleAlpha(color >>> 24, getAlpha()));
        drawShape(canvas, paint);
    }

    public abstract void drawShape(Canvas canvas, Paint paint);

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
