/*
 * Builds one vertical LinearLayout holding a ParentalLockView with a LogoView inside, a
 * PanelShapeHandleDecoration, and a DorlebexCardView with a TextView, sets it as the activity's
 * content, runs a layout pass by idling the main looper and prints each view's size and position,
 * then the card's settings. Positions come from getLeft and getTop, so they are relative to each
 * view's parent: the logo's inside the lock, the text's inside the card.
 */
package com.dorlebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.dorlebex.sdk.api.ui_views.new_panel_view.LogoView;
import com.dorlebex.sdk.api.ui_views.new_panel_view.PanelShapeHandleDecoration;
import com.dorlebex.sdk.api.ui_views.new_panel_view.ParentalLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: lays the four Dorlebex views out on a screen under Robolectric and prints where each
 * one landed. Run with: mvn -B test -Dtest=DorlebexViewsExample
 */
@RunWith(RobolectricTestRunner.class)
public class DorlebexViewsExample {

    @Test
    public void layOutTheViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);

        ParentalLockView lock = new ParentalLockView(activity);
        LogoView logo = new LogoView(activity);
        logo.setImageDrawable(new ColorDrawable(Color.YELLOW));
        // The logo gets a fixed 48×48 px inside the lock, which itself is 64 px tall.
        lock.addView(logo, new LinearLayout.LayoutParams(48, 48));
        screen.addView(lock, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 64));

        // No reference is kept to this view, so the print loop reaches it as the screen's second
        // child, getChildAt(1).
        screen.addView(new PanelShapeHandleDecoration(activity, Color.GREEN), new LinearLayout.LayoutParams(80, 80));

        DorlebexCardView card = new DorlebexCardView(activity);
        card.setRadius(16);
        card.setCardElevation(8);
        card.setCardBackgroundColor(Color.WHITE);
        // Content padding, kept apart from the shadow padding that the card's setShadowPadding
        // adds on top of it.
        card.setContentPadding(12, 12, 12, 12);
        TextView text = new TextView(activity);
        text.setText("A card");
        card.addView(text);
        screen.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));

        activity.setContentView(screen);
        // Measure and layout run on the main looper; without this idle every width, height and
        // position printed below would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : new View[] {lock, logo, screen.getChildAt(1), card, text}) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getWidth() + "x" + view.getHeight()
                    + " at " + view.getLeft() + "," + view.getTop());
        }
        System.out.println("card: radius " + card.getRadius() + ", elevation " + card.getCardElevation()
                + ", padding " + card.getPaddingLeft());
    }
}
