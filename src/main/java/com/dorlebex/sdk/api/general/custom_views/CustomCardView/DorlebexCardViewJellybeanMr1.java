/*
 * Keeps everything of DorlebexCardViewEclairMr1 but how a rounded rect is drawn; since draw paints
 * both the shadow rings and the card through drawRoundRect, this one override changes them all.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * API 17 to 20: as DorlebexCardViewEclairMr1, with the rounded rects drawn by
 * Canvas.drawRoundRect.
 */
class DorlebexCardViewJellybeanMr1 extends DorlebexCardViewEclairMr1 {

    @Override
    void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
        // Draws straight to the canvas, with no Path allocated per ring.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
