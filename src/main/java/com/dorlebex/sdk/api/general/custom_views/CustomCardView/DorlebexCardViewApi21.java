/*
 * The card implementation from API 21 on. Each card's state lives in its Background, a
 * GradientDrawable installed by initialize; every other method casts getBackground() back to it,
 * so initialize must run first and nothing may replace the background. Elevation is kept only on
 * the view, and every change to radius, elevation, maximum elevation, compat padding or corner
 * overlap ends in updatePadding.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * From API 21: the background is a rounded rect of the card colour and the platform draws the
 * shadow from the view's elevation, outside the view. The content is padded for the shadow only
 * when compat padding is on, so the card then takes the room it takes on older devices.
 */
class DorlebexCardViewApi21 implements DorlebexCardViewImpl {

    /**
     * The card's rounded rect; it also keeps the radius and maximum elevation of its card.
     */
    static class Background extends GradientDrawable {
        float mRadius;
        float mMaxElevation;
    }

    /**
     * Throws ClassCastException if the card's background is not the one initialize installed.
     */
    private static Background background(DorlebexCardViewDelegate cardView) {
        return (Background) cardView.getBackground();
    }

    @Override
    public void initStatic() {
        // Nothing is shared between cards.
    }

    @Override
    public void initialize(DorlebexCardViewDelegate cardView, Context context, int backgroundColor, float radius,
            float elevation, float maxElevation) {
        Background background = new Background();
        background.setColor(backgroundColor);
        // The background is installed before setRadius below, because setRadius reads it back
        // through getBackground.
        cardView.setBackground(background);
        cardView.setElevation(elevation);
        // Set before setRadius, whose updatePadding reads it.
        background.mMaxElevation = maxElevation;
        // Routed through setRadius so the radius is stored, the corners rounded and the padding
        // computed in one place.
        setRadius(cardView, radius);
    }

    @Override
    public void setRadius(DorlebexCardViewDelegate cardView, float radius) {
        Background background = background(cardView);
        // mRadius is what getRadius and updatePadding read.
        background.mRadius = radius;
        background.setCornerRadius(radius);
        updatePadding(cardView);
    }

    @Override
    public float getRadius(DorlebexCardViewDelegate cardView) {
        return background(cardView).mRadius;
    }

    @Override
    public void setElevation(DorlebexCardViewDelegate cardView, float elevation) {
        cardView.setElevation(elevation);
        updatePadding(cardView);
    }

    @Override
    public float getElevation(DorlebexCardViewDelegate cardView) {
        return cardView.getElevation();
    }

    @Override
    public void setMaxElevation(DorlebexCardViewDelegate cardView, float maxElevation) {
        background(cardView).mMaxElevation = maxElevation;
        updatePadding(cardView);
    }

    @Override
    public float getMaxElevation(DorlebexCardViewDelegate cardView) {
        return background(cardView).mMaxElevation;
    }

    /**
     * No minimum: the shadow is drawn outside the view.
     */
    @Override
    public float getMinWidth(DorlebexCardViewDelegate cardView) {
        return 0;
    }

    @Override
    public float getMinHeight(DorlebexCardViewDelegate cardView) {
        return 0;
    }

    /**
     * With compat padding, each side is padded by the shadow (the larger of elevation and maximum
     * elevation), plus the part of the corner that would cut into the content when corner overlap
     * is prevented.
     */
    @Override
    public void updatePadding(DorlebexCardViewDelegate cardView) {
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0);
            return;
        }
        Background background = background(cardView);
        // Example: elevation 8, maximum 4, radius 16 with overlap prevented: shadow 8, corner 16 ×
        // (1 − cos 45°) ≈ 4.69, padding ceil(12.69) = 13 on each side.
        float shadow = Math.max(cardView.getElevation(), background.mMaxElevation);
        float corner = cardView.getPreventCornerOverlap() ? DorlebexCardViewEclairMr1.cornerInset(background.mRadius) : 0;
        // Rounded up so a fractional shadow is never cut off; the same value goes on all four
        // sides.
        int padding = (int) Math.ceil(shadow + corner);
        cardView.setShadowPadding(padding, padding, padding, padding);
    }

    @Override
    public void onCompatPaddingChanged(DorlebexCardViewDelegate cardView) {
        updatePadding(cardView);
    }

    @Override
    public void onPreventCornerOverlapChanged(DorlebexCardViewDelegate cardView) {
        updatePadding(cardView);
    }

    @Override
    public void setBackgroundColor(DorlebexCardViewDelegate cardView, int color) {
        // GradientDrawable redraws itself on setColor, so no invalidateSelf is needed here as it
        // is in DorlebexCardViewEclairMr1.
        background(cardView).setColor(color);
    }
}
