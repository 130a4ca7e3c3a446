/*
 * Shows one wallpaper background at a time in an ImageSwitcher and lets the user page through them
 * by swiping or tapping. The current choice lives in BackgroundRenderer's index, not in this
 * activity. Each move first calls cycleBackground, then sets the slide direction, then calls
 * loadBackground. loadBackground rebuilds the file name from that index, shows the image, saves
 * the index to preferences and logs a view event. When the screen closes, onDestroy logs the index
 * that was finally left selected.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.SoftReference;

import unnamed.App;
import unnamed.BackgroundRenderer;
import unnamed.Model;

public class ChooseBackgroundActivity extends Activity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory {
    ImageSwitcher imageSwitcher;
    Animation slideInLeft, slideInRight, slideOutLeft, slideOutRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageswitcher);
        imageSwitcher = findViewById(R.id.imageSwitcher);
        // The switcher calls makeView on this activity to build the image views it swaps between.
        imageSwitcher.setFactory(this);

        //get the animations defined in XML
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        //set in and out animations
        imageSwitcher.setInAnimation(slideInRight);
        imageSwitcher.setOutAnimation(slideOutLeft);
        // Passing false shows the current background without writing it back to preferences; only
        // a swipe or tap saves a choice.
        loadBackground(imageSwitcher, false);
        // Built last, after the switcher is ready, because onTouchEvent forwards every touch to
        // it.
        gestureDetector = new GestureDetector(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Choose background");
        // The item id uses the raw zero-based index, while loadBackground names files from index +
        // 1.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Background" + String.valueOf(BackgroundRenderer.getBackgroundIndex()));


        App.getInstance().analytics.logEvent(
                FirebaseAnalytics.Event.SELECT_CONTENT,
                params
        );
    }

    /**
     * Turns the shared index into an asset path and shows it. For example, index 0 gives
     * "background1" and "textures/background/background1.jpg".
     */
    void loadBackground(ImageSwitcher imageSwitcher, boolean saveChoice) {
        String imgFileName = "background" + String.valueOf(BackgroundRenderer.getBackgroundIndex() + 1);
        final String textureFileName = "textures/background/" + imgFileName + ".jpg";

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, imgFileName);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, imgFileName);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Background");


        App.getInstance().analytics.logEvent(
                FirebaseAnalytics.Event.VIEW_ITEM,
                params
        );

        // The decoded bitmap is held only through a soft reference and is read back at once to
        // wrap it in a drawable.
        SoftReference<Bitmap> loadedBitmap = new SoftReference<>(Model.loadBitmap(getApplicationContext(), textureFileName, 0.25f, false, null));
        Drawable drawable = new BitmapDrawable(getResources(), loadedBitmap.get());

        imageSwitcher.setImageDrawable(drawable);
        if (saveChoice) App.getInstance().preferences.putString(App.backgroundImageKey, String.valueOf(BackgroundRenderer.getBackgroundIndex()));
        // Set on every load, including the first one from onCreate.
        BackgroundRenderer.enabled = true;
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items keeps the menu empty.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        try {
            // Flings that move more than 250 pixels vertically are rejected as not horizontal.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
                return false;
            // For example, a finger going from x=500 to x=300 (200 > 120) at velocityX -800 (|v| >
            // 100) shows the next background. The mirror case shows the previous one.
            if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
                showNextBackground();
            }  else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
                showPreviousBackground();
            }
        } catch (Exception e) {
            // ignore gesture errors
        }
        // Any exception inside is swallowed, and the fling is still reported as handled.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap always moves forward, using the same path as a left swipe.
        showNextBackground();
        return true;
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Black shows wherever no image is drawn.
        imageView.setBackgroundColor(android.graphics.Color.BLACK);
        return imageView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void showNextBackground() {
        // The index changes first, so loadBackground then reads the new value.
        BackgroundRenderer.cycleBackground(true);
        imageSwitcher.setInAnimation(slideInRight);
        imageSwitcher.setOutAnimation(slideOutLeft);
        loadBackground(imageSwitcher, true);
    }

    public void showPreviousBackground() {
        BackgroundRenderer.cycleBackground(false);
        // Moving back reverses the slide directions, so the new image enters from the left.
        imageSwitcher.setInAnimation(slideInLeft);
        imageSwitcher.setOutAnimation(slideOutRight);
        loadBackground(imageSwitcher, true);
    }
}
