/*
 * The strategy a DorlebexCardView delegates to, with DorlebexCardViewApi21,
 * DorlebexCardViewEclairMr1 and DorlebexCardViewJellybeanMr1 as implementations. Every method
 * takes the card's delegate because one instance serves all cards. initialize must run on a card
 * before any other per-card method, since they all read the background it installs.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;

/**
 * How a DorlebexCardView draws its rounded background and shadow on one range of API levels. One
 * instance serves every card; each card keeps its own settings in its background.
 */
interface DorlebexCardViewImpl {

    /**
     * Called once, when the implementation is chosen, before any card is built.
     */
    void initStatic();

    void initialize(DorlebexCardViewDelegate cardView, Context context, int backgroundColor, float radius,
            float elevation, float maxElevation);

    void setRadius(DorlebexCardViewDelegate cardView, float radius);

    float getRadius(DorlebexCardViewDelegate cardView);

    void setElevation(DorlebexCardViewDelegate cardView, float elevation);

    float getElevation(DorlebexCardViewDelegate cardView);

    void setMaxElevation(DorlebexCardViewDelegate cardView, float maxElevation);

    float getMaxElevation(DorlebexCardViewDelegate cardView);

    /**
     * The smallest width that holds the card's corners and shadow.
     */
    float getMinWidth(DorlebexCardViewDelegate cardView);

    /**
     * The smallest height that holds the card's corners and shadow.
     */
    float getMinHeight(DorlebexCardViewDelegate cardView);

    /**
     * Sets the card's shadow padding from its current settings.
     */
    void updatePadding(DorlebexCardViewDelegate cardView);

    /**
     * DorlebexCardViewApi21 recomputes the padding; DorlebexCardViewEclairMr1 does nothing, as it
     * always pads for the shadow.
     */
    void onCompatPaddingChanged(DorlebexCardViewDelegate cardView);

    /**
     * Both implementations recompute the padding, since the corner part depends on this setting.
     */
    void onPreventCornerOverlapChanged(DorlebexCardViewDelegate cardView);

    void setBackgroundColor(DorlebexCardViewDelegate cardView, int color);
}
