/*
 * A plain View that fills one curved corner piece in a single color: the area between the
 * lower-left quarter of an oval spanning the whole view and the view's bottom-left corner. State
 * is rebuilt on each layout pass: onLayout stores the new width and height, the private layout()
 * makes a Paint from mPanelColor and a Path from the stored size, and onDraw fills that path. Each
 * step is gated on the com.dorlebex SDK switch and timed through StartTimeStats, with start and
 * stop keyed by the method signature. With the switch off, the view measures 0 by 0 and draws
 * nothing of its own.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Draws a quarter-arc handle shape filled with the panel color.
 */
public class PanelShapeHandleDecoration extends View {

    /**
     * Only this constructor takes a color, and it stores it only when the SDK is enabled.
     * Otherwise, and in the other constructors, mPanelColor keeps its default 0, which as an
     * Android color int is fully transparent.
     */
    public PanelShapeHandleDecoration(Context context, int panelColor) {
        super(context);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;I)V")) {
            mPanelColor = panelColor;
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;I)V");
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    public PanelShapeHandleDecoration(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    /**
     * Read only by initShapePaint, so a new color shows only after the next layout pass.
     */
    private int mPanelColor;
    private Paint mPaint;
    /**
     * Pixel size copied in onLayout; initMainShapePath reads it, so it must be set before layout()
     * runs.
     */
    private int mViewWidth;
    private int mViewHeight;
    private Path mMainShapePath;

    private void init() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->init()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->init()V");
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
        // Renders the view through an off-screen hardware layer; a null Paint adds no layer paint.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->init()V");
    }

    private void initMainShapePath() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initMainShapePath()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initMainShapePath()V");
        final float viewHeight = mViewHeight;
        final float viewWidth = mViewWidth;
        // The oval fills the whole view, so its centre is (w/2, h/2) and its radii are w/2 and
        // h/2.
        RectF rect = new RectF(0, 0, viewWidth, viewHeight);
        mMainShapePath = new Path();
        // This is integer division, so for an odd height such as 41 the path starts at y = 20
        // while the arc starts at 20.5. arcTo joins the two with a half-pixel line.
        mMainShapePath.moveTo(0, mViewHeight / 2);
        // Start angle -180 is the oval's leftmost point (0, h/2). A sweep of -90 runs
        // counterclockwise on screen to the bottom point (w/2, h). In a 100 by 40 view this goes
        // from (0, 20) to (50, 40), passing about (14.6, 34.1), so the arc bulges toward the
        // corner (0, 40).
        mMainShapePath.arcTo(rect, -180, -90);
        // Running to the bottom-left corner and back up the left edge encloses only the sliver
        // between the arc and that corner; the inside of the oval stays unfilled.
        mMainShapePath.lineTo(0, mViewHeight);
        mMainShapePath.lineTo(0, mViewHeight / 2);
        mMainShapePath.close();
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initMainShapePath()V");
    }

    private void initShapePaint() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initShapePaint()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initShapePaint()V");
        // A new Paint uses the default fill style, so drawPath fills the closed path instead of
        // stroking it.
        mPaint = new Paint();
        mPaint.setColor(mPanelColor);
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->initShapePaint()V");
    }

    /**
     * Takes no arguments, so it overloads View.layout(int, int, int, int) instead of overriding
     * it; the framework never calls it, only onLayout does.
     */
    private void layout() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->layout()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->layout()V");
        // Each pass replaces the previous Paint and Path with new objects.
        initShapePaint();
        initMainShapePath();
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->layout()V");
    }

    protected void safedk_PanelShapeHandleDecoration_onDraw_b09c2ffb903c7dd7467893449e728457(Canvas canvas) {
        // The shape is drawn first, so anything super.onDraw draws lands on top of it.
        canvas.drawPath(mMainShapePath, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onDraw(Landroid/graphics/Canvas;)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            // With the SDK disabled only the base View drawing runs, so no shape appears.
            super.onDraw(canvas);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onDraw(Landroid/graphics/Canvas;)V");
        safedk_PanelShapeHandleDecoration_onDraw_b09c2ffb903c7dd7467893449e728457(canvas);
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onDraw(Landroid/graphics/Canvas;)V");
    }

    protected void safedk_PanelShapeHandleDecoration_onLayout_c22372abcd3cc327534b40c2f9050040(boolean changed, int left,
            int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The framework sets the new bounds before calling onLayout, so getWidth and getHeight
        // already hold this pass's size.
        mViewWidth = getWidth();
        mViewHeight = getHeight();

        layout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onLayout(ZIIII)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            // The disabled path skips storing the size and rebuilding the paint and path.
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex",
                "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onLayout(ZIIII)V");
        safedk_PanelShapeHandleDecoration_onLayout_c22372abcd3cc327534b40c2f9050040(changed, left, top, right, bottom);
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/PanelShapeHandleDecoration;->onLayout(ZIIII)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Collapse the view when the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            // Reporting 0 by 0 still meets the requirement to call setMeasuredDimension, and it
            // gives the view an empty area.
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
