/*
 * A FrameLayout that keeps card settings (corner radius, elevation, maximum elevation, background
 * color, content padding and two padding flags) and hands the radius, elevation and background
 * work to one of three implementations. The implementation is chosen by API level and held in one
 * static field shared by all instances. Each public method logs its call and checks whether the
 * com.dorlebex SDK is enabled. If not, it returns a neutral value or falls back to plain
 * FrameLayout behaviour; if so, it times a call to a matching safedk_ method that holds the logic.
 * While enabled, the view's real padding is content padding plus shadow padding, applied only
 * through setShadowPadding, because setPadding and setPaddingRelative discard outside values.
 */
package com.dorlebex.sdk.api.general.custom_views.CustomCardView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DorlebexCardView extends FrameLayout implements DorlebexCardViewDelegate {

    /**
     * Shared by every instance and chosen once. It is assigned during static initialisation when
     * the SDK is enabled then, else by the first instance initialised while it is. The public
     * methods check isSDKEnabled before reaching any code that uses it.
     */
    private static DorlebexCardViewImpl IMPL = null;

    static {
        // The implementation is selected here if the SDK is enabled while the class loads, and
        // that selection is timed under the class-initialisation key.
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.dorlebex")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            // startMeasure takes the package key and a signature, and stopMeasure takes only the
            // signature. Throughout this class each stopMeasure repeats exactly the signature
            // string its startMeasure used.
            startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><clinit>()V");
            safedk_KidozCardView_clinit_176cf645c48ff25a7b4ec252bf6f7bdd();
            startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><clinit>()V");
        }
    }

    /**
     * Picks the newest implementation the running API level allows: LOLLIPOP (21) and up gets
     * Api21, JELLY_BEAN_MR1 (17) through 20 gets JellybeanMr1, and anything older gets EclairMr1.
     * For example, API 19 fails the first test, passes the second and gets JellybeanMr1. It runs
     * from the static block and from instance initialisation when IMPL is still null. initStatic
     * is called only after the field is assigned, so it is always called on the chosen object.
     */
    static void safedk_KidozCardView_clinit_176cf645c48ff25a7b4ec252bf6f7bdd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IMPL = new DorlebexCardViewApi21();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            IMPL = new DorlebexCardViewJellybeanMr1();
        } else {
            IMPL = new DorlebexCardViewEclairMr1();
        }
        IMPL.initStatic();
    }

    /**
     * Both flags live only in this view and are read back by their getters. Their setters tell
     * IMPL only when the value actually changes, and initialize resets them to false and true
     * respectively.
     */
    private boolean mCompatPadding;
    private boolean mPreventCornerOverlap;

    /**
     * ContentPadding always corresponds to the padding of content wrt CardView edges.
     */
    private Rect mContentPadding = new Rect();

    /**
     * Holds the last shadow padding that was set.
     */
    private Rect mShadowBounds = new Rect();


    /**
     * A constructor cannot run code before this(...), so the log call is made inside the argument
     * through logExecution. The private constructor reached here runs FrameLayout's constructor
     * and, if enabled, initialize. stopMeasure then runs after that delegate returns, whichever
     * branch it took.
     */
    public DorlebexCardView(Context context) {
        this(context, logExecution("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Same pattern as the one-argument constructor: log inside the argument, delegate to the
     * private constructor with the extra stats parameter, then stop the measurement under this
     * constructor's signature.
     */
    public DorlebexCardView(Context context, AttributeSet attrs) {
        this(context, attrs, logExecution("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Same pattern with the style attribute passed through unchanged to the four-argument private
     * constructor.
     */
    public DorlebexCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, logExecution("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Logs the given message and returns the shared stats instance, so the constructors
     * can log before delegating to another constructor.
     */
    private static StartTimeStats logExecution(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    /**
     * Padding set from outside is ignored; the padding is driven by the content and shadow padding.
     */
    public void safedk_KidozCardView_setPadding_275d1edfee89c413de24de51cde71400(int left, int top, int right, int bottom) {
    }

    /**
     * Padding set from outside is ignored; the padding is driven by the content and shadow padding.
     */
    public void safedk_KidozCardView_setPaddingRelative_e3fc2501a06464726eecee355c00e816(int start, int top, int end, int bottom) {
    }

    /**
     * @return <code>true</code> if compat padding is used.
     */
    public boolean safedk_KidozCardView_getUseCompatPadding_0bd9cc31d0491d807140e6a5f97db630() {
        return mCompatPadding;
    }

    /**
     * Enables or disables compat padding and lets the implementation update the view.
     *
     * @param useCompatPadding true if compat padding should be used.
     */
    public void safedk_KidozCardView_setUseCompatPadding_131c37c67d146775561e085e93cd30cf(boolean useCompatPadding) {
        // Comparing first skips the IMPL callback when nothing changes. For example, calling this
        // with true twice notifies IMPL once, on the first call only.
        if (mCompatPadding != useCompatPadding) {
            mCompatPadding = useCompatPadding;
            IMPL.onCompatPaddingChanged(this);
        }
    }

    /**
     * Sets extra padding to the content area of the CardView.
     *
     * @param left   The left padding in pixels
     * @param top    The top padding in pixels
     * @param right  The right padding in pixels
     * @param bottom The bottom padding in pixels
     */
    public void safedk_KidozCardView_setContentPadding_7ca69c1a677f89bd4f36b9d16d7b7730(int left, int top, int right, int bottom) {
        // The rect is stored before IMPL.updatePadding runs, so anything reading the content
        // padding during that call sees the new values. While enabled, the view's real padding
        // changes only in setShadowPadding, which adds these values to the shadow values.
        mContentPadding.set(left, top, right, bottom);
        IMPL.updatePadding(this);
    }

    protected void safedk_KidozCardView_onMeasure_c402dcd1b107ad363541aed19cab7bdd(int widthMeasureSpec, int heightMeasureSpec) {
        // The Api21 implementation gets the specs unchanged. The others may raise each bounded
        // size so the view never measures below the minimum IMPL reports for it.
        if (!(IMPL instanceof DorlebexCardViewApi21)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                case MeasureSpec.AT_MOST:
                    // Only EXACTLY and AT_MOST carry a size bound to raise; UNSPECIFIED has none
                    // and is left as is. The float minimum is rounded up and the larger value
                    // wins. For example, AT_MOST 100 with a minimum width of 120.3 becomes AT_MOST
                    // 121, while AT_MOST 150 stays 150. The mode itself is kept.
                    final int minWidth = (int) Math.ceil(IMPL.getMinWidth(this));
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(minWidth,
                            MeasureSpec.getSize(widthMeasureSpec)), widthMode);
                    break;
            }
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                case MeasureSpec.AT_MOST:
                    // Height is handled like width but on its own, so one axis can be raised while
                    // the other keeps the spec it was given.
                    final int minHeight = (int) Math.ceil(IMPL.getMinHeight(this));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(minHeight,
                            MeasureSpec.getSize(heightMeasureSpec)), heightMode);
                    break;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void safedk_KidozCardView_initialize_856ebe8a68040f1d38248143edc8cd6d(Context context, AttributeSet attrs, int defStyleAttr) {
        // These defaults are set on every instance before IMPL sees it: compat padding off,
        // corner-overlap prevention on, and zero content padding on all four sides.
        mCompatPadding = false;
        mPreventCornerOverlap = true;
        final int defaultPadding = 0;

        mContentPadding.left = defaultPadding;
        mContentPadding.top = defaultPadding;
        mContentPadding.right = defaultPadding;
        mContentPadding.bottom = defaultPadding;

        // Radius, elevation and maximum elevation all start at zero and reach IMPL.initialize
        // together with a white background color.
        float radius = 0;
        float elevation = 0;
        final float defaultMaxElevation = 0f;

        if (IMPL == null) {
            // The class loaded while the SDK was disabled, so the implementation is chosen now.
            safedk_KidozCardView_clinit_176cf645c48ff25a7b4ec252bf6f7bdd();
        }
        // The null check above ensures IMPL exists here even when the class loaded while the SDK
        // was disabled.
        IMPL.initialize(this, context, Color.WHITE, radius, elevation, defaultMaxElevation);
    }

    public void safedk_KidozCardView_setCardBackgroundColor_f972283c21c95b7c980103b3208d7d44(int color) {
        // Background color, radius and both elevations are not stored in this view. IMPL keeps
        // them and the getters ask IMPL back, so these calls rely on IMPL having been set by
        // initialisation.
        IMPL.setBackgroundColor(this, color);
    }

    public int safedk_KidozCardView_getContentPaddingLeft_26e9781d7014925c209dce4aeccd787c() {
        return mContentPadding.left;
    }

    public int safedk_KidozCardView_getContentPaddingRight_d012c3ba5f58d0297eca36a944c6f501() {
        return mContentPadding.right;
    }

    public int safedk_KidozCardView_getContentPaddingTop_5ffbe00ee533a377fabf30e93e8940ae() {
        return mContentPadding.top;
    }

    public int safedk_KidozCardView_getContentPaddingBottom_9a2edcc848a0630cc496f6d385b0ba68() {
        return mContentPadding.bottom;
    }

    public void safedk_KidozCardView_setRadius_8ccd65fc12e56998a03d3e20b0478964(float radius) {
        IMPL.setRadius(this, radius);
    }

    public float safedk_KidozCardView_getRadius_aa248d177a1974b40a14b9bdab02e77a() {
        return IMPL.getRadius(this);
    }

    /**
     * Stores the shadow values, then sets the real padding to content plus shadow on each side.
     * For example, content (8, 8, 8, 8) with shadow (2, 3, 2, 5) gives padding (10, 11, 10, 13).
     * It calls super.setPadding because this class's own setPadding discards values while the SDK
     * is enabled.
     */
    public void safedk_KidozCardView_setShadowPadding_384e9be0274aeec682d44808ded4314b(int left, int top, int right, int bottom) {
        mShadowBounds.set(left, top, right, bottom);
        super.setPadding(mContentPadding.left + left,
                mContentPadding.top + top,
                mContentPadding.right + right,
                mContentPadding.bottom + bottom);
    }

    public void safedk_KidozCardView_setCardElevation_769fda0de624506be6e1295c4e3458ac(float elevation) {
        IMPL.setElevation(this, elevation);
    }

    public float safedk_KidozCardView_getCardElevation_df6538f6bd51169aef53a04ce4c14ec5() {
        return IMPL.getElevation(this);
    }

    public void safedk_KidozCardView_setMaxCardElevation_ff4184b040a3833ba782c7a3b14b8c2c(float maxElevation) {
        IMPL.setMaxElevation(this, maxElevation);
    }

    public float safedk_KidozCardView_getMaxCardElevation_471fa612719bd00ff3458a4a6a199bf6() {
        return IMPL.getMaxElevation(this);
    }

    public boolean safedk_KidozCardView_getPreventCornerOverlap_7405327e9fd840dc1c9942d0acbd5f1a() {
        return mPreventCornerOverlap;
    }

    /**
     * Sets whether CardView should add extra padding to content to avoid overlaps with rounded
     * corners and lets the implementation update the view.
     *
     * @param preventCornerOverlap Whether CardView should add extra padding to content to avoid
     *                             overlaps with rounded corners.
     */
    public void safedk_KidozCardView_setPreventCornerOverlap_af9ff2417f1b5d0dfcee6ad08069f100(boolean preventCornerOverlap) {
        // As with compat padding, IMPL is notified only on an actual change of the flag.
        if (preventCornerOverlap != mPreventCornerOverlap) {
            mPreventCornerOverlap = preventCornerOverlap;
            IMPL.onPreventCornerOverlapChanged(this);
        }
    }

    /**
     * The trailing stats argument keeps this signature apart from the public constructor with the
     * same leading parameters. FrameLayout's constructor runs first, as Java requires.
     * startMeasureIfSDKEnabled then receives the package and signature joined by a bar and decides
     * whether initialize runs.
     */
    private DorlebexCardView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats startTimeStats) {
        super(context, attrs, defStyleAttr);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            initialize(context, attrs, defStyleAttr);
        }
    }

    /**
     * Same as the four-argument form, but FrameLayout gets no style attribute and initialize
     * receives a style of 0.
     */
    private DorlebexCardView(Context context, AttributeSet attrs, StartTimeStats startTimeStats) {
        super(context, attrs);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            initialize(context, attrs, 0);
        }
    }

    /**
     * FrameLayout gets only the context, and initialize receives null attrs and a style of 0, so
     * the defaults set there are all that apply.
     */
    private DorlebexCardView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;-><init>(Landroid/content/Context;)V")) {
            initialize(context, null, 0);
        }
    }

    /**
     * The enabled state is checked again here, and this method is timed under its own signature,
     * separately from the constructor measurement around it.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->initialize(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        // When disabled, IMPL is not touched, so for a class loaded while disabled it stays null
        // after this instance is built.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->initialize(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        safedk_KidozCardView_initialize_856ebe8a68040f1d38248143edc8cd6d(context, attrs, defStyleAttr);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->initialize(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * When disabled, FrameLayout still measures as usual, so children are measured.
     * setMeasuredDimension then overrides the result with 0 by 0, so the view takes no space in
     * its parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        // Each enabled path in this class has this shape: get the stats instance, call
        // startMeasure with the package and signature, call the matching safedk_ method, and call
        // stopMeasure with the same signature.
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->onMeasure(II)V");
        safedk_KidozCardView_onMeasure_c402dcd1b107ad363541aed19cab7bdd(widthMeasureSpec, heightMeasureSpec);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->onMeasure(II)V");
    }

    /**
     * When disabled the color is dropped and nothing is remembered for later, since IMPL may not
     * exist yet.
     */
    public void setCardBackgroundColor(int color) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardBackgroundColor(I)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardBackgroundColor(I)V");
        safedk_KidozCardView_setCardBackgroundColor_f972283c21c95b7c980103b3208d7d44(color);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardBackgroundColor(I)V");
    }

    /**
     * When disabled, padding passes straight to FrameLayout. When enabled, it reaches the empty
     * safedk_ method and is discarded, so the padding stays content plus shadow as set by
     * setShadowPadding.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPadding(IIII)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPadding(IIII)V");
        safedk_KidozCardView_setPadding_275d1edfee89c413de24de51cde71400(left, top, right, bottom);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPadding(IIII)V");
    }

    /**
     * Same rule as setPadding: relative start and end values reach FrameLayout only while the SDK
     * is disabled, and are discarded otherwise.
     */
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPaddingRelative(IIII)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            super.setPaddingRelative(start, top, end, bottom);
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPaddingRelative(IIII)V");
        safedk_KidozCardView_setPaddingRelative_e3fc2501a06464726eecee355c00e816(start, top, end, bottom);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPaddingRelative(IIII)V");
    }

    /**
     * Returns the left padding of the CardView content area.
     *
     * @return The left content padding in pixels
     * @see #setContentPadding(int, int, int, int)
     */
    public int getContentPaddingLeft() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingLeft()I");
        // Disabled returns 0 rather than the stored value, even if content padding was set while
        // the SDK was enabled.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingLeft()I");
        // The result is held in a local so stopMeasure runs before the method returns.
        int __result = safedk_KidozCardView_getContentPaddingLeft_26e9781d7014925c209dce4aeccd787c();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingLeft()I");
        return __result;
    }

    /**
     * Returns the right padding of the CardView content area.
     *
     * @return The right content padding in pixels
     * @see #setContentPadding(int, int, int, int)
     */
    public int getContentPaddingRight() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingRight()I");
        // Same gating as the left getter: 0 when disabled, else the stored right value.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingRight()I");
        int __result = safedk_KidozCardView_getContentPaddingRight_d012c3ba5f58d0297eca36a944c6f501();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingRight()I");
        return __result;
    }

    /**
     * Returns the top padding of the CardView content area.
     *
     * @return The top content padding in pixels
     * @see #setContentPadding(int, int, int, int)
     */
    public int getContentPaddingTop() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingTop()I");
        // Same gating: 0 when disabled, else the stored top value.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingTop()I");
        int __result = safedk_KidozCardView_getContentPaddingTop_5ffbe00ee533a377fabf30e93e8940ae();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingTop()I");
        return __result;
    }

    /**
     * Returns the bottom padding of the CardView content area.
     *
     * @return The bottom content padding in pixels
     * @see #setContentPadding(int, int, int, int)
     */
    public int getContentPaddingBottom() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingBottom()I");
        // Same gating: 0 when disabled, else the stored bottom value.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingBottom()I");
        int __result = safedk_KidozCardView_getContentPaddingBottom_9a2edcc848a0630cc496f6d385b0ba68();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getContentPaddingBottom()I");
        return __result;
    }

    /**
     * Updates the radius of the Card.
     *
     * @param radius The radius of the corners of the rectangle shape
     * @see DorlebexCardView#getRadius()
     */
    public void setRadius(float radius) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setRadius(F)V");
        // When disabled the radius is dropped without reaching IMPL and does not affect a later
        // getRadius.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setRadius(F)V");
        safedk_KidozCardView_setRadius_8ccd65fc12e56998a03d3e20b0478964(radius);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setRadius(F)V");
    }

    /**
     * Returns the corner radius of the CardView.
     *
     * @return Corner radius of the CardView
     * @see #setRadius(float)
     */
    @Override
    public float getRadius() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getRadius()F");
        // Returns 0.0f when disabled without asking IMPL. This getter overrides a
        // DorlebexCardViewDelegate method, so code holding the view through that interface reads
        // it here too.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0.0f;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getRadius()F");
        float __result = safedk_KidozCardView_getRadius_aa248d177a1974b40a14b9bdab02e77a();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getRadius()F");
        return __result;
    }

    /**
     * Returns whether CardView should add extra padding to content to avoid overlaps with rounded
     * corners.
     *
     * @return True if CardView prevents overlaps.
     * @see #setPreventCornerOverlap(boolean)
     */
    @Override
    public boolean getPreventCornerOverlap() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getPreventCornerOverlap()Z");
        // Returns false when disabled, although initialize defaults the flag to true. A caller
        // cannot tell a disabled view from one with overlap prevention turned off.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getPreventCornerOverlap()Z");
        boolean __result = safedk_KidozCardView_getPreventCornerOverlap_7405327e9fd840dc1c9942d0acbd5f1a();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getPreventCornerOverlap()Z");
        return __result;
    }

    /**
     * @return <code>true</code> if compat padding is used.
     */
    @Override
    public boolean getUseCompatPadding() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getUseCompatPadding()Z");
        // Returns false when disabled, which matches the default that initialize sets.
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return false;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getUseCompatPadding()Z");
        boolean __result = safedk_KidozCardView_getUseCompatPadding_0bd9cc31d0491d807140e6a5f97db630();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getUseCompatPadding()Z");
        return __result;
    }

    /**
     * This class applies no bounds to the value. It goes unchanged to IMPL through the inner
     * method, or is dropped when disabled.
     */
    public void setMaxCardElevation(float maxCardElevation) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setMaxCardElevation(F)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setMaxCardElevation(F)V");
        safedk_KidozCardView_setMaxCardElevation_ff4184b040a3833ba782c7a3b14b8c2c(maxCardElevation);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setMaxCardElevation(F)V");
    }

    /**
     * The value comes from IMPL, not from a field here, and is 0.0f when disabled.
     */
    public float getMaxCardElevation() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getMaxCardElevation()F");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0.0f;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getMaxCardElevation()F");
        float __result = safedk_KidozCardView_getMaxCardElevation_471fa612719bd00ff3458a4a6a199bf6();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getMaxCardElevation()F");
        return __result;
    }

    /**
     * No relation between elevation and maximum elevation is enforced in this class; both go to
     * IMPL unchanged.
     */
    public void setCardElevation(float elevation) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardElevation(F)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardElevation(F)V");
        safedk_KidozCardView_setCardElevation_769fda0de624506be6e1295c4e3458ac(elevation);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setCardElevation(F)V");
    }

    /**
     * Like the other elevation getter: read from IMPL when enabled, 0.0f when disabled.
     */
    public float getCardElevation() {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getCardElevation()F");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return 0.0f;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getCardElevation()F");
        float __result = safedk_KidozCardView_getCardElevation_df6538f6bd51169aef53a04ce4c14ec5();
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->getCardElevation()F");
        return __result;
    }

    /**
     * When disabled, the shadow values are neither stored in mShadowBounds nor added into the
     * padding.
     */
    @Override
    public void setShadowPadding(int left, int top, int right, int bottom) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setShadowPadding(IIII)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setShadowPadding(IIII)V");
        safedk_KidozCardView_setShadowPadding_384e9be0274aeec682d44808ded4314b(left, top, right, bottom);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setShadowPadding(IIII)V");
    }

    /**
     * The inner method tells IMPL only on a change, and disabled calls are dropped without
     * updating the flag.
     */
    public void setPreventCornerOverlap(boolean preventCornerOverlap) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPreventCornerOverlap(Z)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPreventCornerOverlap(Z)V");
        safedk_KidozCardView_setPreventCornerOverlap_af9ff2417f1b5d0dfcee6ad08069f100(preventCornerOverlap);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setPreventCornerOverlap(Z)V");
    }

    /**
     * Same rule as corner overlap: IMPL is told only on a change, and disabled calls leave the
     * flag as it was.
     */
    public void setUseCompatPadding(boolean useCompatPadding) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setUseCompatPadding(Z)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setUseCompatPadding(Z)V");
        safedk_KidozCardView_setUseCompatPadding_131c37c67d146775561e085e93cd30cf(useCompatPadding);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setUseCompatPadding(Z)V");
    }

    /**
     * When disabled nothing is stored and IMPL is not told, so the content padding keeps its
     * previous values.
     */
    public void setContentPadding(int left, int top, int right, int bottom) {
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setContentPadding(IIII)V");
        if (!DexBridge.isSDKEnabled("com.dorlebex")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.dorlebex", "Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setContentPadding(IIII)V");
        safedk_KidozCardView_setContentPadding_7ca69c1a677f89bd4f36b9d16d7b7730(left, top, right, bottom);
        startTimeStats.stopMeasure("Lcom/dorlebex/sdk/api/general/custom_views/CustomCardView/DorlebexCardView;->setContentPadding(IIII)V");
    }
}
