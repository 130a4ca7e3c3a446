/*
 * Runs a clock live wallpaper. It loads saved settings into static state that the pack, background
 * and scene renderers share, draws frames, reacts to touches and launcher scrolling, and runs
 * in-app purchasing. Construction calls initialize, which reads preferences through keys that
 * loadStrings resolves, builds the SKU list and starts billing. The GL callbacks initScene,
 * resizeScene and drawFrame then create, size and draw the scene, and drawFrame does nothing until
 * initScene has set initialized. Billing moves from setup to an inventory query and then to an
 * optional purchase, and most of its paths end in resetBilling.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansavan.analogclocksbatterysavewallpaper.GlobalApplication;
import com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaper.OpenGLES2WallpaperService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the single live renderer. The constructor stores itself in instance, and billing
 * callbacks, dialogs and other renderer classes read and write the static fields below without
 * needing a reference to it.
 */
public class App extends BaseRenderer {

    /**
     * Preference keys and settings titles are filled by loadStrings from string resources. They
     * stay null until initialize calls it, so every preference lookup must come after that call.
     */
    public static String performanceKey;
    public static String texturesQualityKey;
    public static String aboutTitle;
    public static String versionTitle;
    public static String shareTitle;
    public static String moreTitle;
    public static String backgroundImageKey;
    public static String fullVersionTitle;
    public static String updateIntervalKey;
    /**
     * Current billing connection, or null when none is open. startBilling replaces it, and
     * disposeBilling closes it and clears it.
     */
    public static BillingHelper billingHelper;
    /**
     * SKUs sent to the inventory query: the full-version SKU first, then each paid pack name,
     * added at the end of initialize.
     */
    public static List<String> skuList;
    public static String fullVersionSku = "full_version";
    public static boolean fullVersionPurchased;
    /**
     * SKU that the running billing session should buy. Empty means the session only syncs
     * inventory, and resetBilling sets it back to empty.
     */
    public static String pendingSku = "";
    public static String developerPayload = "";
    public static float screenWidth;
    public static float screenHeight;
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static SceneRenderer renderer;
    public static GL10 gl;
    private static String licenseKey;
    private static ActivityProvider activityProvider;
    public static long nextFrameTime;
    public static App instance;
    public static boolean initialized;
    public static Logger logger;
    public static RatingHelper ratingHelper;
    public static String fpsKey;
    public static String backgroundKey;
    public static String backgroundPathKey;
    public static String clocksSizeKey;
    public static String clockXKey;
    public static String clockYKey;
    public static String clockRotationKey;
    public static String transparencyKey;
    public static String invertFaceKey;
    public static String timeZoneKey;
    public static String daylightKey;
    public static String secondsArrowKey;
    public static String dateEnabledKey;
    public static String dateColorKey;
    public static String dateOptionsKey;
    public static String secondsColorKey;
    public static String clockTypeKey;
    public static String clockTypeMoreKey;
    public static String quickSettingsKey;
    public static String launchAlarmKey;
    /**
     * True only when the package-name literal contains one of the four markers. None of them
     * occurs in the literal shown, so the flag is false and the full-version button opens the
     * store listing rather than billing.
     */
    public static boolean isThemedPack = "com.lansavan.analogclocksbatterysavewallpaper".contains("christmasclocks")
            || "com.lansavan.analogclocksbatterysavewallpaper".contains("moneyclocks")
            || "com.lansavan.analogclocksbatterysavewallpaper".contains("chicchicclocks")
            || "com.lansavan.analogclocksbatterysavewallpaper".contains("ornamentclocks");
    public static byte byteFlag = 0;
    public static boolean billingActive = false;
    public static float aspectRatio = 1.0F;
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    public static float touchDownX = 0.0F;
    public static float touchDownY = 0.0F;
    public static float touchX = 0.0F;
    public static float touchY = 0.0F;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP.
     */
    public static boolean touching = false;
    public static long nextFrameTimeValue = Long.MAX_VALUE;
    /**
     * Display refresh rate read from the window manager. It keeps 30 when that service is
     * unavailable.
     */
    public static float refreshRate = 30.0F;
    /**
     * Target frames per second. initialize starts it at 5 and then replaces it with the saved
     * performance setting before deriving frameInterval.
     */
    public static float fps = 30.0F;
    /**
     * Milliseconds between frames, computed as 1000 / fps, or 0 when fps is negative.
     */
    public static long frameInterval = 0L;
    public static float swipeOffset = 0.0F;
    public static String[] assetNames = null;
    public static boolean tapOpensSettings = true;
    public static boolean daylightSavingEnabled = true;
    public static boolean reloadPending = false;
    public static boolean restartPending = false;
    public static int clockType = 0;
    /**
     * Set whenever the surface size or the scroll offset changes, so the scene is redrawn.
     */
    public static boolean redrawNeeded = true;
    public static boolean backgroundChanged = false;
    public static boolean surfaceReady = false;
    /**
     * True while initialize runs; drawFrame draws nothing during that time.
     */
    public static boolean loading = false;
    /**
     * Shader loader created in initScene. drawFrame's reload paths reuse it, so it is null until
     * the first surface exists.
     */
    public static ShaderManager effectLoader = null;
    public FirebaseAnalytics analytics;
    /**
     * Cached background file, rebuilt only when the configured path changes. This keeps drawFrame
     * from allocating a File on every frame while it waits for the file to become readable.
     */
    File backgroundFile;
    /**
     * Horizontal scroll amount used by the scene. Once scrolling is latched it is the launcher
     * offset; before that it is the finger drag as a fraction of screen width.
     */
    public float scrollX = 0.0F;
    /**
     * Latches to true the first time the launcher reports an offset other than 0 or 0.5, and
     * nothing here sets it back to false.
     */
    private boolean scrolling = false;
    public float previousScrollX = 0.0F;
    /**
     * Maximum pointer distance in pixels for two taps to count as a double tap. initialize sets it
     * to a tenth of the screen width, for example 108 px on a 1080 px wide screen.
     */
    private float tapSlop = 10.0F;
    /**
     * Uptime of the last ACTION_UP, used for the 200 ms double-tap window.
     */
    public long lastTapTime = 0L;
    /**
     * Settings store created in initialize. Every preference read and every purchase flag write
     * goes through it.
     */
    public PreferenceStore preferences = null;

    /**
     * Applies a plugin pack queued under "plugin_package" and then removes the entry, so the
     * selection happens once and not on every start. When there is no entry, nothing changes.
     */
    public void installPendingPlugin() {
        String pluginPackage = this.preferences.getString("plugin_package", null);
        if (pluginPackage != null) {
            PackManager.selectPluginPack(pluginPackage);
            this.preferences.remove("plugin_package");
        }
    }

    /**
     * Copies all saved settings into the shared renderer state, lists the bundled pack and
     * background assets, loads the packs, then builds the SKU list and opens billing. loading
     * stays true for the whole run, so any frame requested meanwhile draws nothing.
     */
    public void initialize() {
        loading = true;
        GlobalApplication.appContext = context;
        logger = Logger.withContext("LansaVanRenderer", context);
        logger.showErrorIf("LansaVanRenderer: onInit()", false);
        this.analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = (float)displayMetrics.widthPixels;
        screenHeight = (float)displayMetrics.heightPixels;
        WindowManager windowManager = (WindowManager)context.getSystemService("window");
        if (windowManager != null) {
            refreshRate = windowManager.getDefaultDisplay().getRefreshRate();
        }

        this.tapSlop = screenWidth / 10.0F;
        fps = 5.0F;
        AdGate.markReady(context);
        // Keys must be resolved before any of the store reads below, since each lookup uses one of
        // them.
        loadStrings();
        this.preferences = new PreferenceStore(context);
        renderer = new SceneRenderer();
        // Anonymous rating helper that reports each store, listing or share opening as an
        // analytics event.
        ratingHelper = new RatingHelper(logger, this.preferences) {
            @Override
            public void onListingOpened(String listing) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "goGooglePlay");
                bundle.putString("item_name", listing);
                bundle.putString("item_category", "interaction");
                App.this.analytics.logEvent("view_item", bundle);
            }

            @Override
            public void onStoreOpened(Context storeContext) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "rating");
                bundle.putString("item_name", RatingHelper.ratingLabel());
                bundle.putString("item_category", "interaction");
                App.this.analytics.logEvent("view_item", bundle);
            }

            @Override
            public void onShareOpened(Context shareContext, String subject, String text) {
                Bundle bundle = new Bundle();
                bundle.putString("content_type", "app_link");
                bundle.putString("item_id", "com.lansavan.analogclocksbatterysavewallpaper");
                App.this.analytics.logEvent("share", bundle);
            }
        };
        // The saved performance value replaces the starting 5 fps. The texture scale is read
        // before the background type and index, so the background loads at the chosen quality.
        fps = this.preferences.getFloat(performanceKey, fps);
        BackgroundRenderer.textureScale = this.preferences.getFloat(texturesQualityKey, BackgroundRenderer.textureScale);
        BackgroundRenderer.loadBackgroundType(true);
        BackgroundRenderer.setBackgroundIndex(this.preferences.getInt(backgroundImageKey, BackgroundRenderer.getBackgroundIndex()));
        BackgroundRenderer.setBackgroundName(this.preferences.getString(backgroundPathKey, BackgroundRenderer.getBackgroundName()));
        BackgroundRenderer.loadBackgroundColor(true);
        // Cleared here. initScene sets it again when the saved background file cannot be read yet,
        // which makes drawFrame keep retrying the load.
        BackgroundRenderer.enabled = false;
        clockType = this.preferences.getInt(clockTypeKey, clockType);
        PackManager.setScale(this.preferences.getFloat(clocksSizeKey, PackManager.scale));
        PackManager.setOffset(this.preferences.getFloat(transparencyKey, PackManager.offset));
        PackManager.setHighlight(this.preferences.getBoolean(invertFaceKey, PackManager.highlight));
        PackManager.setDisplayMode(this.preferences.getByte(secondsArrowKey, PackManager.displayMode));
        PackManager.paused = this.preferences.getBoolean(launchAlarmKey, PackManager.paused);
        PackManager.showOverlay = this.preferences.getBoolean(dateEnabledKey, PackManager.showOverlay);
        PackManager.frameCount = this.preferences.getInt(dateOptionsKey, PackManager.frameCount);
        // A positive saved value turns the custom date color on and then loads that color,
        // defaulting to black. Otherwise the date keeps its default color.
        DateFace.hidden = this.preferences.getInt(dateColorKey, 0) > 0;
        if (DateFace.hidden) {
            DateFace.color.setArgb(this.preferences.getInt("DateColor", android.graphics.Color.BLACK));
        }

        // Same pattern for the second hand: a positive saved value enables the tint, whose stored
        // color defaults to 0.
        SecondHandSprite.visible = this.preferences.getInt(secondsColorKey, 0) > 0;
        if (SecondHandSprite.visible) {
            SecondHandSprite.colorTint.setArgb(this.preferences.getInt("SecondsArrowColor", 0));
        }

        // An empty saved zone means follow the device zone. resizeScene applies the device zone
        // again on every surface change in the same empty case.
        String timeZone = this.preferences.getString(timeZoneKey, "");
        if (timeZone.length() == 0) {
            Calendar calendar = Calendar.getInstance();
            SceneRenderer.timeKeeper.setZone(calendar.getTimeZone());
        } else {
            SceneRenderer.timeKeeper.setZoneId(timeZone);
        }

        PackManager.angle = this.preferences.getFloat(clockRotationKey, PackManager.angle);
        PackManager.setPan(this.preferences.getFloat(clockXKey, PackManager.panX), this.preferences.getFloat(clockYKey, PackManager.panY));
        // Recomputes the clock layout only after scale, offset, rotation and pan have all been
        // set.
        PackManager.updateLayout();
        tapOpensSettings = this.preferences.getBoolean(quickSettingsKey, tapOpensSettings);
        daylightSavingEnabled = this.preferences.getBoolean(daylightKey, daylightSavingEnabled);
        fullVersionPurchased = true;
        // For example, fps 30 gives 33 ms and fps 5 gives 200 ms.
        frameInterval = fps < 0.0F ? 0L : (long)(1000.0F / fps);
        // -1 never matches a real size, so the first resizeScene always recomputes the aspect
        // ratio and layout.
        surfaceWidth = -1;
        surfaceHeight = -1;

        // If listing the assets fails, the stack trace is printed and loading continues with
        // whatever names the pack and background classes already hold.
        try {
            PackManager.setPackNames(context.getAssets().list("textures/packs"));
            BackgroundRenderer.setBackgroundNames(context.getAssets().list("textures/background"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        PackManager.loadPacks(this.preferences);
        this.installPendingPlugin();
        logger.showErrorIf("end onInit()", false);
        loading = false;
        restartPending = false;
        // Builds the billing key by rearranging the stored public key. Characters 49 to 88 go
        // first, then characters 0 to 48, then everything from index 97 on; characters 89 to 96
        // are left out.
        licenseKey = PackInfo.publicKey.substring(49, 89) + PackInfo.publicKey.substring(0, 49) + PackInfo.publicKey.substring(97);
        skuList = new ArrayList();
        skuList.add(fullVersionSku);
        // The nested loops skip packs priced "free" or "full" and add every other pack name as a
        // SKU. When the iterator runs out, billing starts and initialize returns.
        Iterator packIterator = PackManager.packs.iterator();

        while(true) {
            ClockPack pack;
            do {
                do {
                    if (!packIterator.hasNext()) {
                        this.startBilling();
                        return;
                    }

                    pack = (ClockPack)packIterator.next();
                } while(pack.price.equals("free"));
            } while(pack.price.equals("full"));

            skuList.add(pack.packName);
        }
    }

    /**
     * Draws one frame once initialized is set and loading is clear. Before drawing, it handles
     * three reload cases: the wallpaper service flagged its GL resources as destroyed, a
     * background is still waiting to load, or a restart was requested. Each reload sets
     * backgroundChanged.
     */
    @Override
    void drawFrame(GL10 glContext, int frame) {
        if (!loading) {
            if (initialized) {
                // Rebuilds GL state in the same order initScene uses: the shader step first, then
                // pack textures and background, then release. The destroyed flag is cleared
                // afterwards so the rebuild runs only once.
                if (OpenGLES2WallpaperService.destroyed) {
                    logger.showErrorIf("onDrawFrame(): NeedToReload", false);
                    renderer.runStep(effectLoader);
                    PackManager.loadPackTextures();
                    SceneRenderer.renderer.applyBackground();
                    renderer.release();
                    OpenGLES2WallpaperService.destroyed = false;
                    backgroundChanged = true;
                } else if (BackgroundRenderer.enabled) {
                    logger.showErrorIf("onDrawFrame(): Background.NeedToReload", false);
                    if (BackgroundRenderer.getBackgroundName().length() > 0) {
                        if (this.backgroundFile == null || !this.backgroundFile.getPath().equals(BackgroundRenderer.getBackgroundName())) {
                            this.backgroundFile = new File(BackgroundRenderer.getBackgroundName());
                        }

                        if (this.backgroundFile.canRead()) {
                            SceneRenderer.renderer.applyBackground();
                            BackgroundRenderer.enabled = false;
                            backgroundChanged = true;
                        }
                    } else {
                        SceneRenderer.renderer.applyBackground();
                        BackgroundRenderer.enabled = false;
                        backgroundChanged = true;
                    }
                }

                // A restart request repeats the full rebuild, even if the destroyed-resources
                // rebuild already ran in this frame.
                if (restartPending) {
                    logger.showErrorIf("onDrawFrame(): NeedToRestart", false);
                    renderer.runStep(effectLoader);
                    PackManager.loadPackTextures();
                    SceneRenderer.renderer.applyBackground();
                    renderer.release();
                    restartPending = false;
                    backgroundChanged = true;
                }

                renderer.draw();
            }
        }
    }

    /**
     * Runs on surface size changes. It refreshes the device time zone when none is saved and
     * updates projections. It recomputes the scale factors only when the size differs from the
     * last one handled or the scene is not yet initialized.
     */
    @Override
    void resizeScene(GL10 glContext, int width, int height) {
        redrawNeeded = true;
        if (this.preferences.getString(timeZoneKey, "").length() == 0) {
            SceneRenderer.timeKeeper.setZone(Calendar.getInstance().getTimeZone());
        }

        logger.showErrorIf("onSurfaceChanging()", false);
        renderer.updateProjections();
        if (!initialized || width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            // Scales the longer axis. Portrait 1080x1920 gives a ratio of 0.5625, so scaleX is 1
            // and scaleY is about 1.78. Landscape 1920x1080 gives scaleX about 1.78 and scaleY 1.
            aspectRatio = (float)surfaceWidth / (float)surfaceHeight;
            if (aspectRatio < 1.0F) {
                scaleX = 1.0F;
                scaleY = 1.0F / aspectRatio;
            } else {
                scaleX = aspectRatio;
                scaleY = 1.0F;
            }

            PackManager.updateLayout();
            // Clearing the flag here makes drawFrame skip the destroyed-resources rebuild after
            // this size change.
            OpenGLES2WallpaperService.destroyed = false;
        } else {
            logger.showInfoIf("Surface changed but already handled", false);
        }
    }

    /**
     * Runs when a GL surface is created. It resets the size state so the next resizeScene
     * recomputes, loads the shaders from the "shaders" assets, loads the background and current
     * pack, and turns on alpha blending. It then sets initialized, which drawFrame checks before
     * drawing anything.
     */
    @Override
    void initScene(GL10 glContext) {
        logger.showErrorIf("onSurfaceCreated()", false);
        gl = glContext;
        surfaceWidth = -1;
        surfaceHeight = -1;
        aspectRatio = 1.0F;
        scaleX = 1.0F;
        scaleY = 1.0F;
        redrawNeeded = true;
        logger.showErrorIf("onSurfaceCreated(): !SurfaceCreated == true", false);
        // The shader loader must exist and be filled before runStep uses it, and drawFrame's
        // reload paths reuse this same instance.
        effectLoader = new ShaderManager(context);
        logger.showErrorIf("onSurfaceCreated(): loadEffects", false);
        ShaderSources.initShaders();
        effectLoader.loadFromAssets("shaders");
        renderer.runStep(effectLoader);
        logger.showErrorIf("onSurfaceCreated(): Background.change()", false);
        // An unreadable background file is not fatal. enabled is set so that drawFrame keeps
        // retrying until the file becomes readable.
        if (BackgroundRenderer.getBackgroundName().length() > 0) {
            this.backgroundFile = new File(BackgroundRenderer.getBackgroundName());
            if (this.backgroundFile.canRead()) {
                SceneRenderer.renderer.updateBackground();
            } else {
                BackgroundRenderer.enabled = true;
            }
        } else {
            SceneRenderer.renderer.updateBackground();
        }

        PackManager.refreshPack();
        renderer.release();
        initialized = true;
        surfaceReady = true;
        // Source color is weighted by its alpha and the destination by one minus that alpha, so
        // transparent parts of sprites show the layers beneath.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Calls reloadTexture on the background, face, mask and second-hand textures. The mask is
     * skipped when it is null.
     */
    public void releaseResources() {
        BackgroundRenderer.sprite.reloadTexture();
        ClockfaceRenderer.faceSprite.reloadTexture();
        if (ClockfaceRenderer.maskSprite != null) {
            ClockfaceRenderer.maskSprite.reloadTexture();
        }

        PackManager.secondHand.texture.reloadTexture();
    }

    /**
     * Tracks touches for double-tap detection and for finger-driven scrolling while the launcher
     * sends no scroll offsets.
     */
    public void onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A double tap is a down within 200 ms of the last up and within tapSlop of that
                // up position on both axes, because ACTION_UP stores its coordinates in
                // touchDownX/Y. Because && short-circuits, handleTouch sees the previous touch
                // only when those checks pass and either flag is on, yet settings open only when
                // handleTouch returns false and tapOpensSettings is on.
                if ((tapOpensSettings || PackManager.paused) && SystemClock.uptimeMillis() - this.lastTapTime < 200L && Math.abs(event.getX() - touchDownX) < this.tapSlop && Math.abs(event.getY() - touchDownY) < this.tapSlop && !SceneRenderer.handleTouch(touchX, touchY) && tapOpensSettings) {
                    ActivityLauncher.launch(context, LiveWallpaperSettings.class);
                }

                // Stored after the test, so the test above compares against the previous event.
                touchDownX = touchX = event.getX();
                touchDownY = touchY = event.getY();
                this.previousScrollX = this.scrollX;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                touchDownX = touchX = event.getX();
                touchDownY = touchY = event.getY();
                // Without launcher scrolling, lifting the finger snaps the scroll back to 0.
                if (!this.scrolling) {
                    this.scrollX = 0.0F;
                }

                this.previousScrollX = this.scrollX;
                this.lastTapTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.scrolling) {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // Drag measured as a fraction of screen width, positive when the finger moves
                    // left. Moving 270 px left on a 1080 px screen gives 0.25.
                    this.scrollX = (touchDownX - event.getX()) / (float)displayMetrics.widthPixels;
                }

                touchX = event.getX();
                touchY = event.getY();
        }

    }

    /**
     * Follows the launcher's wallpaper offset. Offsets of 0 and 0.5 are ignored until some other
     * value arrives. After that, each reported xOffset becomes scrollX and forces a redraw, and
     * finger dragging no longer changes scrollX.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        if (!this.scrolling && xOffset != 0.0F && xOffset != 0.5F) {
            this.scrolling = true;
        }

        if (this.scrolling) {
            this.scrollX = xOffset;
            redrawNeeded = true;
        }

    }

    /**
     * Stores the context in the shared static field and sets the singleton before initialize,
     * which reads both.
     */
    public App(Context appContext) {
        context = appContext;
        instance = this;
        this.initialize();
    }

    public RatingHelper getRatingHelper() {
        return ratingHelper;
    }

    /**
     * Resolves every preference key and settings title from string resources into the static
     * fields. context must already be set.
     */
    public static void loadStrings() {
        Resources resources = context.getResources();
        clocksSizeKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClocksSize);
        transparencyKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefTransparency);
        invertFaceKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefInvertClockface);
        timeZoneKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefTimeZone);
        daylightKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefDaylightSavingTime);
        secondsArrowKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefSecondsArrowEnabled);
        dateEnabledKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefDateEnabled);
        dateOptionsKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefDateDisplayOptions);
        dateColorKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefDateColor);
        secondsColorKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefSecondsColor);
        clockXKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClockXPosition);
        clockYKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClockYPosition);
        clockRotationKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClockRotation);
        fpsKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefFPS);
        backgroundKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefBackground);
        backgroundImageKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefBackgroundImage);
        backgroundPathKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefBackgroundPath);
        clockTypeKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClockType);
        clockTypeMoreKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefClockTypeMore);
        quickSettingsKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefQuickSettings);
        launchAlarmKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefLaunchAlarm);
        performanceKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefPerformance);
        texturesQualityKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefTexturesQuality);
        aboutTitle = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefAbout);
        versionTitle = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefVersion);
        shareTitle = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefShare);
        moreTitle = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefMore);
        fullVersionTitle = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefFullVersion);
        updateIntervalKey = resources.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.prefUpdateInterval);
    }

    /**
     * Forwards to the registered activity callback; when none is registered, nothing happens.
     */
    public static void refreshActivity() {
        if (activityProvider != null) {
            activityProvider.refresh();
        }

    }

    /**
     * Returns null when no callback is registered, and the billing dialogs then receive that null
     * as their activity.
     */
    public static Activity getActivity() {
        return activityProvider != null ? activityProvider.getActivity() : null;
    }

    /**
     * Shows the buy-full-version dialog and logs a view event when it appears. The buy button logs
     * another event, then either starts billing for the full-version SKU or opens the store
     * listing named by the full_id string, depending on isThemedPack.
     */
    public AlertDialog showBuyFullDialog(final Activity activity) {
        AlertDialog.Builder builder = logger.buildDialog(activity, context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.full_version_dialog_title), context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.full_version_dialog_text));
        builder.setCancelable(true);
        builder.setPositiveButton(context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.buy_word), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "full_version");
                bundle.putString("item_name", "Buy FULL clicked in showBuyFullDialog()");
                bundle.putString("item_category", "interaction");
                App.getInstance().analytics.logEvent("view_item", bundle);
                if (App.isThemedPack) {
                    // pendingSku must be set before startBilling, because the inventory callback
                    // reads it to decide whether to purchase.
                    App.pendingSku = App.fullVersionSku;
                    App.getInstance().startBilling();
                } else {
                    App.ratingHelper.openStoreListing(BaseRenderer.context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.full_id), BaseRenderer.context);
                }

            }
        });
        builder.setNegativeButton(context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.cancel_word), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "full_version");
        bundle.putString("item_name", "showBuyFullDialog() clicked");
        bundle.putString("item_category", "interaction");
        getInstance().analytics.logEvent("view_item", bundle);
        return builder.show();
    }

    /**
     * Shows the pack-buying dialog built from its layout, or returns null if inflation yields no
     * view. The "more" button leads to the full-version dialog, and the layout's buy button starts
     * billing.
     */
    public AlertDialog showPackBuyingDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(com.lansavan.analogclocksbatterysavewallpaper.R.layout.pack_buying_dialog, null);
        if (view == null) {
            return null;
        } else {
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.more_word), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    App.getInstance().showBuyFullDialog(activity);
                }
            });
            // The dialog is created before the button listener is attached, so that listener can
            // dismiss this exact dialog.
            final AlertDialog dialog = builder.create();
            dialog.setView(view);
            view.findViewById(com.lansavan.analogclocksbatterysavewallpaper.R.id.buyClocksButton).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    dialog.dismiss();
                    App.getInstance().startBilling();
                }
            });
            dialog.show();
            return dialog;
        }
    }

    /**
     * Opens a fresh billing connection, closing any previous one first so only one helper exists
     * at a time. Successful setup leads to an inventory query. The inventory callback syncs pack
     * ownership and, when pendingSku is set and not yet owned, launches a purchase whose callback
     * records the result.
     */
    public void startBilling() {
        billingActive = true;
        disposeBilling();
        billingHelper = new BillingHelper(context, licenseKey);
        billingHelper.setLogging(false);
        billingHelper.begin(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onSetupDone(BillingResult setupResult) {
                // Failed setup ends the session through resetBilling, and so does finding the
                // helper already cleared by resetBilling or another startBilling.
                if (!setupResult.isSuccess()) {
                    App.logger.showErrorIf("Problem setting up In-app Billing: " + setupResult, true);
                    App.resetBilling();
                } else {
                    if (App.billingHelper == null) {
                        App.logger.showErrorIf("m_Helper == null", true);
                        App.resetBilling();
                        return;
                    }

                    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onInventoryReady(BillingResult queryResult, Inventory inventory) {
                            // When the flag is off, any session not aiming at the full version is
                            // closed without reading the inventory.
                            if (!App.isThemedPack && !App.pendingSku.equals(App.fullVersionSku)) {
                                App.resetBilling();
                            } else if (queryResult.isFailure()) {
                                App.logger.showErrorIf("Error inventory processing: " + queryResult.getMessage(), false);
                                // The connection error dialog appears only when a purchase was
                                // requested; a plain inventory sync fails without a dialog.
                                if (App.pendingSku.length() > 0) {
                                    App.logger.showDialog(App.getActivity(), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.error_word), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.error_connection_word));
                                }

                                App.resetBilling();
                            } else {
                                boolean changed = false;
                                // Syncs each paid pack's lock state with the inventory and records
                                // changes under "has_" plus the pack name. For packs that are not
                                // owned or fail verification, the store price replaces the stored
                                // price text. The whole pass is skipped while the full version is
                                // marked purchased.
                                if (!App.fullVersionPurchased) {
                                    Iterator packIterator = PackManager.packs.iterator();

                                    while(packIterator.hasNext()) {
                                        ClockPack pack = (ClockPack)packIterator.next();
                                        if (!pack.price.equals("free") && !pack.price.equals("full")) {
                                            Purchase purchase = inventory.getPurchase(pack.packName);
                                            boolean owned = inventory.hasPurchase(pack.packName);
                                            if (!owned || !App.verifyPurchase(pack.packName, purchase)) {
                                                SkuDetails skuDetails = inventory.getSkuDetails(pack.packName);
                                                if (skuDetails != null) {
                                                    pack.price = skuDetails.getPrice();
                                                }
                                            }

                                            if (pack.unlocked != owned) {
                                                pack.unlocked = owned;
                                                App.this.preferences.putBoolean("has_" + pack.packName, pack.unlocked);
                                                changed = true;
                                            }

                                            App.logger.showErrorIf(pack.packName + " is " + (pack.unlocked ? "bought" : "not bought"), false);
                                        }
                                    }
                                }

                                if (changed) {
                                    App.refreshActivity();
                                }

                                if (App.pendingSku.length() > 0) {
                                    // If the requested SKU is already owned, the session ends with
                                    // a dialog. The activity is refreshed here only if the sync
                                    // above did not already do so.
                                    if (inventory.hasPurchase(App.pendingSku)) {
                                        if (App.pendingSku.equals(App.fullVersionSku)) {
                                            App.fullVersionPurchased = true;
                                        }

                                        if (!changed) {
                                            App.refreshActivity();
                                        }

                                        String message = inventory.getSkuDetails(App.pendingSku).getTitle() + BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.already_purchased);
                                        App.logger.showDialog(App.getActivity(), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.error_word), message);
                                        App.logger.showWarningIf(message, false);
                                        App.resetBilling();
                                        return;
                                    }

                                    // Handles the purchase result. A missing helper, a failed
                                    // purchase or a failed verification each end the session. For
                                    // a failure, the logger's second argument is false only when
                                    // the message mentions a user cancellation.
                                    BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {
                                        @Override
                                        public void onPurchaseDone(BillingResult purchaseResult, Purchase purchase) {
                                            App.logger.showErrorIf("Purchase finished: " + purchaseResult + ", purchase: " + purchase, false);
                                            if (App.billingHelper == null) {
                                                App.logger.showErrorIf("Billing helper is not exist", true);
                                                App.resetBilling();
                                            } else if (purchaseResult.isFailure()) {
                                                App.logger.showErrorIf("Error purchasing: " + purchaseResult, !purchaseResult.getMessage().contains("User canceled"));
                                                App.resetBilling();
                                            } else if (!App.verifyPurchase(App.pendingSku, purchase)) {
                                                App.logger.showWarningIf("Error purchasing. Authenticity verification failed", true);
                                                App.resetBilling();
                                            } else {
                                                App.logger.showErrorIf("Purchase successful!", false);
                                                String sku = purchase.getSku();
                                                if (!sku.equals(App.fullVersionSku)) {
                                                    // Finds the first paid pack whose name equals the
                                                    // bought SKU. If none matches, the session ends
                                                    // without unlocking anything.
                                                    Iterator packIterator = PackManager.packs.iterator();

                                                    ClockPack pack;
                                                    do {
                                                        if (!packIterator.hasNext()) {
                                                            App.resetBilling();
                                                            return;
                                                        }

                                                        pack = (ClockPack)packIterator.next();
                                                    } while(pack.price.equals("free") || pack.price.equals("full") || !sku.equals(pack.packName));

                                                    pack.unlocked = true;
                                                    // Writes both the plain pack-name key and the same
                                                    // "has_" key that the inventory sync writes.
                                                    App.this.preferences.putBoolean(pack.packName, true);
                                                    App.this.preferences.putBoolean("has_" + pack.packName, true);
                                                    App.logger.showErrorIf(pack.packName + " is " + String.valueOf(pack.unlocked), false);
                                                    App.logger.showDialog(App.getActivity(), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.congrats_title), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.congrats_buying_currency));
                                                } else {
                                                    App.fullVersionPurchased = true;
                                                    // The full-version flag is stored under the key held
                                                    // in updateIntervalKey, and the packs are then
                                                    // reloaded from the store.
                                                    App.this.preferences.putBoolean(App.updateIntervalKey, App.fullVersionPurchased);
                                                    App.logger.showErrorIf(BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.congrats_message), false);
                                                    App.logger.showDialog(App.getActivity(), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.congrats_title), BaseRenderer.context.getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.congrats_message));
                                                    PackManager.loadPacks(App.this.preferences);
                                                }

                                                App.resetBilling();
                                            }
                                        }
                                    };
                                    // The payload is the package-name prefix, an underscore and
                                    // the SKU. verifyPurchase builds the same string to check
                                    // returned purchases.
                                    String payload = "com.lansavan.analogclocksbatterysavewallpaper_" + App.pendingSku;
                                    // The purchase is launched only while an activity is
                                    // registered, since the flow needs one to host it.
                                    if (App.getActivity() != null) {
                                        App.billingHelper.purchase(App.getActivity(), App.pendingSku, 10001, purchaseListener, payload);
                                    }
                                } else {
                                    App.resetBilling();
                                }
                            }
                        }
                    };
                    App.logger.showErrorIf("Setup successful. Querying inventory", false);

                    // queryInventory can throw IllegalStateException. Its message is shown when an
                    // activity is available, and then the session is reset.
                    try {
                        App.billingHelper.queryInventory(true, App.skuList, inventoryListener);
                    } catch (IllegalStateException e) {
                        if (App.getActivity() != null) {
                            App.logger.showDialog(App.getActivity(), App.getActivity().getResources().getString(com.lansavan.analogclocksbatterysavewallpaper.R.string.error_word), e.getMessage());
                        }

                        e.printStackTrace();
                        App.resetBilling();
                    }

                }
            }
        });
    }

    /**
     * Ends a billing session. It clears the pending SKU, drops the active flag, closes the helper
     * and refreshes the activity so its UI shows the outcome.
     */
    public static void resetBilling() {
        pendingSku = "";
        billingActive = false;
        disposeBilling();
        refreshActivity();
    }

    /**
     * Returns true when the package-name literal contains either of the two markers, which the
     * literal shown does. Otherwise a purchase is valid only if its payload equals the
     * package-name prefix, an underscore and the SKU, as built in startBilling.
     */
    public static boolean verifyPurchase(String sku, Purchase purchase) {
        String packageName = "com.lansavan.analogclocksbatterysavewallpaper";
        if (!packageName.contains("analogclocksbatterysavewallpaper") && !packageName.contains("vegetarianclockswallpaper")) {
            String payload = purchase.getDeveloperPayload();
            boolean valid = payload != null && payload.equals("com.lansavan.analogclocksbatterysavewallpaper_" + sku);
            if (!valid) {
                Log.e("Wallpaper", "Verifying of purchase is invalid!");
            }

            return valid;
        } else {
            return true;
        }
    }

    /**
     * Nulling the helper after dispose lets in-flight callbacks that check for a null helper end
     * the session instead of using a closed connection.
     */
    public static void disposeBilling() {
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Same as calling the constructor, so it also replaces the static instance.
     */
    public static App create(Context appContext) {
        return new App(appContext);
    }

    /**
     * Registers the screen that billing uses for dialogs and refreshes. Passing null unregisters
     * it, after which getActivity returns null.
     */
    public static void setActivityCallback(ActivityProvider provider) {
        activityProvider = provider;
    }

    /**
     * Callback through which billing reaches the current settings screen. refresh updates its UI
     * after ownership changes, and getActivity supplies the host for dialogs and purchase flows.
     */
    public interface ActivityProvider {
        void refresh();

        Activity getActivity();
    }
}
