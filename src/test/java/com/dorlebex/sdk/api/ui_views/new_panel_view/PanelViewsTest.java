/*
 * Checks LogoView, PanelShapeHandleDecoration and ParentalLockView by laying each one out in an
 * activity at a given size and then inspecting its size, its background or its recorded drawing.
 * The last test restarts SafeDK with settings that deactivate the "sdk" toggle for "com.dorlebex".
 * It expects every view, DorlebexCardView included, to measure zero by zero, and its finally block
 * restarts SafeDK with no settings so that later tests see the SDK enabled.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlebex.sdk.api.general.custom_views.CustomCardView.DorlebexCardView;
import com.safedk.android.SafeDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class PanelViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Idling the main looper runs the pending layout pass, so width and height are set by the time
     * this returns.
     */
    private void layOut(View view, int width, int height) {
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoViewTakesItsPlace() {
        LogoView logo = new LogoView(activity);
        // setLogoImage is called before layout, and the view still takes exactly the 40 by 30 it
        // is given.
        logo.setLogoImage();
        layOut(logo, 40, 30);
        assertEquals(40, logo.getWidth());
        assertEquals(30, logo.getHeight());
    }

    @Test
    public void handleDecorationDrawsItsShapeInThePanelColourAfterLayout() {
        PanelShapeHandleDecoration handle = new PanelShapeHandleDecoration(activity, Color.GREEN);
        layOut(handle, 100, 100);
        // Drawing after layout records exactly one path, painted in the colour passed to the
        // constructor.
        Canvas canvas = new Canvas();
        handle.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(1, drawn.getPathPaintHistoryCount());
        assertEquals(Color.GREEN, drawn.getDrawnPathPaint(0).getColor());
    }

    @Test
    public void parentalLockViewFillsItsPlaceInBlue() {
        ParentalLockView lock = new ParentalLockView(activity);
        // Full width with a fixed height of 50; the background must be a ColorDrawable for the
        // cast to succeed.
        layOut(lock, FrameLayout.LayoutParams.MATCH_PARENT, 50);
        assertEquals(50, lock.getHeight());
        assertEquals(Color.BLUE, ((ColorDrawable) lock.getBackground()).getColor());
    }

    @Test
    public void eachViewMeasuresNothingWhileTheSdkIsDisabled() throws Exception {
        // A card is built before the SDK is switched off, so DorlebexCardView's class and its
        // static state load while the SDK is still enabled.
        new DorlebexCardView(activity);
        SafeDK.start(activity, new JSONObject().put("deactivatedToggles",
                new JSONObject().put("com.dorlebex", new JSONArray().put("sdk"))));
        try {
            View[] views = {new DorlebexCardView(activity), new LogoView(activity),
                    new PanelShapeHandleDecoration(activity, Color.GREEN), new ParentalLockView(activity)};
            // Each view is given an exact 100 by 100 and must still report 0 by 0. The class name
            // is the assertion message, so a failure names the view.
            for (View view : views) {
                view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
                assertEquals(view.getClass().getSimpleName(), 0, view.getMeasuredWidth());
                assertEquals(view.getClass().getSimpleName(), 0, view.getMeasuredHeight());
            }
        } finally {
            SafeDK.start(activity);
        }
    }
}
