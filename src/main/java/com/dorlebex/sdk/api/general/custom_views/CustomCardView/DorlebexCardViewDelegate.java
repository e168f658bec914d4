/*
 * The card seen from a DorlebexCardViewImpl: the shared implementation calls back through this,
 * and get/setBackground is where each card's state is stored.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.graphics.drawable.Drawable;

/**
 * What a DorlebexCardViewImpl needs from its card: the card's own settings and shadow padding, and
 * the View methods that show the card's background and elevation.
 */
interface DorlebexCardViewDelegate {

    float getRadius();

    boolean getPreventCornerOverlap();

    boolean getUseCompatPadding();

    /**
     * Pads the content by the given shadow sizes, on top of the content padding.
     */
    void setShadowPadding(int left, int top, int right, int bottom);

    Drawable getBackground();

    void setBackground(Drawable background);

    float getElevation();

    void setElevation(float elevation);

    /**
     * Called by DorlebexCardViewEclairMr1 after padding changes, since the card's minimum size may
     * change with it.
     */
    void requestLayout();
}
