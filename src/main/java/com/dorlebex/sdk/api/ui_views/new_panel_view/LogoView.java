/*
 * An ImageView whose four constructors pass their arguments straight to ImageView and then, if
 * DexBridge reports the com.dorlebex SDK enabled, run init() inside a timing measurement on the
 * shared StartTimeStats instance. Every entry point follows the same pattern: log the call, check
 * the SDK switch, start a measurement keyed by the method signature, do the work, then stop the
 * measurement under that same key. onMeasure uses the same switch, so a disabled view takes up no
 * space.
 */
package com.dorlebex.sdk.api.ui_views.new_panel_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Logo image view; every step is measured by SafeDK and skipped when the SDK is disabled.
 */
public class LogoView extends ImageView {

    /**
     * Used when the view is built in code; Java requires the super call first, so the ImageView is
     * fully constructed even when the SDK check fails and init() is skipped.
     */
    public LogoView(Context context) {
        super(context);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        // stopMeasure runs on both paths, so it is also reached when no measurement was started.
        // The key must match the one passed above, minus the "com.dorlebex|" prefix.
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Used when inflating from XML; attrs may be null and goes to ImageView unchanged.
     */
    public LogoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The four-argument superclass constructor exists only from API 21 on, so calling this
     * constructor on an older platform fails.
     */
    public LogoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V")) {
            init();
        }
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    private void init() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->init()V");
        // init() checks the switch again itself, so it is safe to call from a path that skipped
        // the check; its measurement nests inside the constructor's.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->init()V");
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->init()V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Collapse the view when the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            // onMeasure must call setMeasuredDimension, or the framework throws
            // IllegalStateException, so the view reports 0 by 0 here instead of just returning.
            setMeasuredDimension(0, 0);
            return;
        }
        // When enabled, ImageView sizes itself from its drawable and the given specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void safedk_LogoView_setLogoImage_fba789cb8f1050ef30adb84430ef868b() {
    }

    public void setLogoImage() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->setLogoImage()V");
        // When disabled it returns before touching StartTimeStats, so no measurement is started or
        // left open.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->setLogoImage()V");
        // The start and stop calls bracket exactly this delegated call.
        safedk_LogoView_setLogoImage_fba789cb8f1050ef30adb84430ef868b();
        instance.stopMeasure("Lcom/dorlebex/sdk/api/ui_views/new_panel_view/LogoView;->setLogoImage()V");
    }
}
