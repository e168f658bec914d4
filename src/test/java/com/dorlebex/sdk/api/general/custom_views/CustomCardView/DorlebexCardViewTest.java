/*
 * Checks DorlebexCardView under Robolectric by laying cards out inside an activity and drawing
 * them onto a bare Canvas, whose ShadowCanvas records each rounded rectangle drawn and its paint.
 * Two tests swap the class's static IMPL through reflection: one clears it, and the other installs
 * a DorlebexCardViewJellybeanMr1 after calling its initStatic. Each restores the previous value in
 * a finally block, because IMPL is static and would otherwise carry over into later tests that
 * share the loaded class.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DorlebexCardViewTest {

    /**
     * Built per test instance, so each test gets a fresh, fully started activity to host its
     * views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Places the card in a new FrameLayout at an exact size and makes that the activity's content.
     * It then idles the main looper so the queued measure and layout pass runs before the caller
     * reads positions or draws.
     */
    private void layOut(DorlebexCardView card, int width, int height) {
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(card, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws straight onto an unbacked Canvas; the returned shadow keeps the history of rounded
     * rectangles, so the last one drawn is the card's own background.
     */
    private static ShadowCanvas draw(DorlebexCardView card) {
        Canvas canvas = new Canvas();
        card.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void showsItsContentOnARoundedBackgroundOfItsColour() {
        DorlebexCardView card = new DorlebexCardView(activity);
        TextView content = new TextView(activity);
        content.setText("card");
        card.addView(content);
        card.setRadius(12);
        card.setCardElevation(6);
        card.setCardBackgroundColor(Color.RED);
        card.setContentPadding(5, 6, 7, 8);
        layOut(card, 200, 100);

        // Content padding offsets the child by left 5 and top 6, taken from setContentPadding(5,
        // 6, 7, 8).
        assertEquals(5, content.getLeft());
        assertEquals(6, content.getTop());
        assertEquals(6f, card.getElevation(), 0);
        // The background spans the card's full 200-pixel width, uses the radius 12 as its corner
        // x-radius and is painted in the card colour.
        ShadowCanvas.RoundRectPaintHistoryEvent background = draw(card).getLastDrawnRoundRect();
        assertEquals(200f, background.right, 0);
        assertEquals(12f, background.rx, 0);
        assertEquals(Color.RED, background.paint.getColor());
    }

    @Test
    public void compatPaddingPadsTheContentForTheShadowAndCorners() {
        DorlebexCardView card = new DorlebexCardView(activity);
        // Before compat padding is switched on, the card's padding is the content padding alone,
        // so left is 1 and bottom is 4.
        card.setContentPadding(1, 2, 3, 4);
        card.setMaxCardElevation(8);
        card.setRadius(10);
        assertEquals(1, card.getPaddingLeft());
        assertEquals(4, card.getPaddingBottom());

        card.setUseCompatPadding(true);
        // 8 for the shadow and 10 * (1 - cos 45) = 2.9 for the corner, rounded up
        assertEquals(12, card.getPaddingLeft());
        // Bottom gets the same 11 of shadow and corner as left, on top of its content padding of
        // 4, giving 15.
        assertEquals(15, card.getPaddingBottom());

        card.setPreventCornerOverlap(false);
        card.setPadding(50, 50, 50, 50);
        // With corner overlap prevention off, only the 8 of shadow remains, so left becomes 1 + 8
        // = 9. The setPadding(50, 50, 50, 50) call just before leaves no trace, because the card's
        // own computed padding wins.
        assertEquals(9, card.getPaddingLeft());
    }

    @Test
    public void aCardIsDrawnWhenTheSdkWasSwitchedOnAfterItsClassLoaded() {
        // Kept so the finally block can put back the implementation the class chose.
        DorlebexCardViewImpl chosen = ReflectionHelpers.getStaticField(DorlebexCardView.class, "IMPL");
        // loaded while the SDK was disabled, the class chose no implementation
        ReflectionHelpers.setStaticField(DorlebexCardView.class, "IMPL", null);
        try {
            // The constructor must cope with a null IMPL; the rounded rectangle drawn with radius
            // 12 shows the card still renders.
            DorlebexCardView card = new DorlebexCardView(activity);
            card.setRadius(12);
            layOut(card, 200, 100);
            assertEquals(12f, draw(card).getLastDrawnRoundRect().rx, 0);
        } finally {
            ReflectionHelpers.setStaticField(DorlebexCardView.class, "IMPL", chosen);
        }
    }

    @Test
    public void olderImplementationsMeasureNoSmallerThanTheCornersAndShadowTheyDraw() {
        DorlebexCardViewImpl api21 = ReflectionHelpers.getStaticField(DorlebexCardView.class, "IMPL");
        DorlebexCardViewImpl older = new DorlebexCardViewJellybeanMr1();
        // initStatic runs once, before any card uses this implementation.
        older.initStatic();
        ReflectionHelpers.setStaticField(DorlebexCardView.class, "IMPL", older);
        try {
            DorlebexCardView card = new DorlebexCardView(activity);
            card.setRadius(10.5f);
            card.setCardElevation(4);
            // An exact 10 by 10 spec is smaller than the corners and shadow need, so the measured
            // size is raised to that minimum instead of honouring EXACTLY.
            int ten = MeasureSpec.makeMeasureSpec(10, MeasureSpec.EXACTLY);
            card.measure(ten, ten);
            // 2 * (4 + 10.5)
            assertEquals(29, card.getMeasuredWidth());
            assertEquals(29, card.getMeasuredHeight());
            // 4 for the shadow and 10.5 * (1 - cos 45) = 3.1 for the corner, rounded up
            assertEquals(8, card.getPaddingTop());

            // Laid out at exactly the measured 29 by 29, so the outermost shadow ring spans the
            // whole view.
            card.layout(0, 0, 29, 29);
            ShadowCanvas drawn = draw(card);
            // four shadow rings, the outermost filling the view, then the card inside them
            assertEquals(5, drawn.getRoundRectPaintHistoryCount());
            assertEquals(29f, drawn.getDrawnRoundRect(0).right, 0);
            // The first ring reaches the view edge at 29, with corner radius 14.5: the card radius
            // 10.5 plus the elevation 4.
            assertEquals(14.5f, drawn.getDrawnRoundRect(0).rx, 0);
            // The card itself is inset by the elevation, 4, keeps radius 10.5 and is white by
            // default.
            assertEquals(4f, drawn.getLastDrawnRoundRect().left, 0);
            assertEquals(10.5f, drawn.getLastDrawnRoundRect().rx, 0);
            assertEquals(Color.WHITE, drawn.getLastDrawnRoundRect().paint.getColor());
        } finally {
            ReflectionHelpers.setStaticField(DorlebexCardView.class, "IMPL", api21);
        }
    }
}
