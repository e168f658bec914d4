/*
 * A LinearLayout that paints itself solid blue. Its constructors, setup methods and measure pass
 * are all gated on whether DexBridge reports the "com.dorlebex" SDK as enabled. Each constructor
 * logs its own signature and asks DexBridge to start a measurement. It calls init only when that
 * returns true, then calls stopMeasure under the same signature after the if. Setup then runs
 * through init, initWithLayout, layout and applyBackgroundColor, with init and layout each
 * repeating the enabled check inside their own start/stop pair.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Layout holding a solid blue background; every entry point checks that the "com.dorlebex" SDK is
 * enabled before doing any work.
 */
public class ParentalLockView extends LinearLayout {


    public ParentalLockView(Context context) {
        super(context);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;)V");
        // The StartTimeStats instance is fetched before the check, so stopMeasure below runs
        // whether or not init was called.
        StartTimeStats instance = StartTimeStats.getInstance();
        // the view is only initialized while the SDK is enabled
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // The stop key is the signature passed to startMeasureIfSDKEnabled without its
        // "com.dorlebex|" prefix; each constructor uses its own signature string in both places.
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Same gated pattern as the one-argument constructor; attrs may be null here.
     */
    public ParentalLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public ParentalLockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    public ParentalLockView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    /**
     * Repeats the enabled check even though every constructor calls it only after a true result
     * from startMeasureIfSDKEnabled, and times its own span nested inside the constructor's.
     */
    private void init() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->init()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->init()V");
        initWithLayout();
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->init()V");
    }

    /**
     * Only forwards to layout and adds no check or measurement of its own.
     */
    private void initWithLayout() {
        layout();
    }

    /**
     * Takes no arguments, so it is a separate overload and does not override View.layout(int, int,
     * int, int).
     */
    private void layout() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->layout()V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->layout()V");
        applyBackgroundColor();
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/ParentalLockView;->layout()V");
    }

    private void applyBackgroundColor() {
        // Runs after super(...) has applied any background from attrs, so this opaque blue
        // replaces it, but only when the SDK was enabled during construction.
        setBackgroundColor(Color.BLUE);
    }

    /**
     * Unlike the constructors, this check runs on every measure pass, so the view's size follows
     * the current enabled state rather than the state at construction.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // takes no space while the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            // onMeasure must set a measured size before returning; skipping super here also means
            // no child is measured.
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
