/*
 * The card implementation before API 17, reused by DorlebexCardViewJellybeanMr1. Each card's
 * ShadowBackground holds its radius, elevations and fill paint, while sShadowPaint is shared and
 * set only by initStatic, so initStatic must run before any card draws. Every setter updates a
 * background field, invalidates the drawable and recomputes padding; draw paints shadow rings then
 * the card, each through drawRoundRect, the one method the subclass overrides.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Before API 17: the background draws the card's shadow and, inside it, the rounded card. The
 * content is always padded for the shadow, and the card is never measured smaller than its
 * corners and shadow need.
 */
class DorlebexCardViewEclairMr1 implements DorlebexCardViewImpl {

    /**
     * The shadow is drawn as rings of this translucent grey, each smaller one over the larger, so
     * it darkens towards the card.
     */
    private static final int SHADOW_COLOR = 0x18000000;
    /**
     * The shadow's spread of mElevation is split into this many equal steps.
     */
    private static final int SHADOW_RINGS = 4;

    /**
     * Shared by every card and null until initStatic runs; draw uses it for all shadow rings.
     */
    static Paint sShadowPaint;

    /**
     * How far a rounded corner of this radius cuts into the corner of the content.
     */
    static float cornerInset(float radius) {
        // The factor 1 − cos 45° ≈ 0.2929: radius 16 gives about 4.69 px, radius 0 gives 0.
        return (float) (radius * (1 - Math.cos(Math.toRadians(45))));
    }

    /**
     * The card's shadow and rounded rect; it also keeps its card's settings.
     */
    class ShadowBackground extends Drawable {
        /**
         * The card's fill; alpha and colour filter are applied to this paint only, so the shadow
         * is unaffected.
         */
        final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float mRadius;
        float mElevation;
        float mMaxElevation;

        /**
         * The room kept for the shadow on each side.
         */
        float shadowSize() {
            // Takes the larger of the two, so the room kept does not shrink when elevation drops
            // below the maximum.
            return Math.max(mElevation, mMaxElevation);
        }

        @Override
        public void draw(Canvas canvas) {
            RectF card = new RectF(getBounds());
            // Example: bounds 100×100, elevation 4, maximum 6: the card is 88×88 at 6,6, leaving 6
            // px on each side for the shadow.
            card.inset(shadowSize(), shadowSize());
            for (int ring = SHADOW_RINGS; ring > 0; ring--) {
                // From the widest ring (spread equal to mElevation) down to a quarter of it; with
                // elevation 4 the spreads are 4, 3, 2, 1 with radii r+4 to r+1, and each
                // translucent ring adds to the ones under it. With elevation 0 every ring equals
                // the card rect.
                float spread = mElevation * ring / SHADOW_RINGS;
                RectF shadow = new RectF(card);
                shadow.inset(-spread, -spread);
                drawRoundRect(canvas, shadow, mRadius + spread, sShadowPaint);
            }
            // Drawn last, over the rings, so the shadow shows only outside the card.
            drawRoundRect(canvas, card, mRadius, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent since the corners and shadow leave pixels partly or wholly uncovered.
            return PixelFormat.TRANSLUCENT;
        }
    }

    private static ShadowBackground background(DorlebexCardViewDelegate cardView) {
        return (ShadowBackground) cardView.getBackground();
    }

    /**
     * Draws the rounded rect as a path; DorlebexCardViewJellybeanMr1 draws it with
     * Canvas.drawRoundRect.
     */
    void drawRoundRect(Canvas canvas, RectF rect, float radius, Paint paint) {
        // A new Path per call, so each ring of each draw allocates one.
        Path path = new Path();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void initStatic() {
        sShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sShadowPaint.setColor(SHADOW_COLOR);
    }

    @Override
    public void initialize(DorlebexCardViewDelegate cardView, Context context, int backgroundColor, float radius,
            float elevation, float maxElevation) {
        ShadowBackground background = new ShadowBackground();
        // The settings are stored on the background before it is installed, and updatePadding runs
        // last because it reads them back through getBackground.
        background.mPaint.setColor(backgroundColor);
        background.mRadius = radius;
        background.mElevation = elevation;
        background.mMaxElevation = maxElevation;
        cardView.setBackground(background);
        updatePadding(cardView);
    }

    @Override
    public void setRadius(DorlebexCardViewDelegate cardView, float radius) {
        background(cardView).mRadius = radius;
        background(cardView).invalidateSelf();
        updatePadding(cardView);
    }

    @Override
    public float getRadius(DorlebexCardViewDelegate cardView) {
        return background(cardView).mRadius;
    }

    @Override
    public void setElevation(DorlebexCardViewDelegate cardView, float elevation) {
        background(cardView).mElevation = elevation;
        background(cardView).invalidateSelf();
        updatePadding(cardView);
    }

    @Override
    public float getElevation(DorlebexCardViewDelegate cardView) {
        return background(cardView).mElevation;
    }

    @Override
    public void setMaxElevation(DorlebexCardViewDelegate cardView, float maxElevation) {
        background(cardView).mMaxElevation = maxElevation;
        background(cardView).invalidateSelf();
        updatePadding(cardView);
    }

    @Override
    public float getMaxElevation(DorlebexCardViewDelegate cardView) {
        return background(cardView).mMaxElevation;
    }

    @Override
    public float getMinWidth(DorlebexCardViewDelegate cardView) {
        // Example: shadow 6, radius 16: 2 × (6 + 16) = 44.
        return 2 * (background(cardView).shadowSize() + background(cardView).mRadius);
    }

    @Override
    public float getMinHeight(DorlebexCardViewDelegate cardView) {
        // The same minimum on both axes.
        return getMinWidth(cardView);
    }

    /**
     * Each side is padded by the shadow, plus the part of the corner that would cut into the
     * content when corner overlap is prevented. The minimum size may have changed too, so the
     * card is measured again.
     */
    @Override
    public void updatePadding(DorlebexCardViewDelegate cardView) {
        ShadowBackground background = background(cardView);
        float corner = cardView.getPreventCornerOverlap() ? cornerInset(background.mRadius) : 0;
        // Example: elevation 4, maximum 6, radius 16 with overlap prevented: ceil(6 + 4.69) = 11
        // per side; without it, 6.
        int padding = (int) Math.ceil(background.shadowSize() + corner);
        cardView.setShadowPadding(padding, padding, padding, padding);
        cardView.requestLayout();
    }

    /**
     * The shadow is always padded for here, so compat padding changes nothing.
     */
    @Override
    public void onCompatPaddingChanged(DorlebexCardViewDelegate cardView) {
    }

    @Override
    public void onPreventCornerOverlapChanged(DorlebexCardViewDelegate cardView) {
        updatePadding(cardView);
    }

    @Override
    public void setBackgroundColor(DorlebexCardViewDelegate cardView, int color) {
        // A plain Drawable does not redraw by itself, so invalidateSelf is called after the colour
        // changes.
        background(cardView).mPaint.setColor(color);
        background(cardView).invalidateSelf();
    }
}
