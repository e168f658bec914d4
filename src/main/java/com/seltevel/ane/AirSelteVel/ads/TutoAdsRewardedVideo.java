/*
 * Shows a full-screen rewarded video ad and then an end card. The video URI, image path,
 * click-through URLs, duration and tracking links all come from the launching intent. During
 * playback a handler loop updates a countdown and fires quartile links, and each touch slides a
 * translucent footer with a download button up or down. On completion the content view becomes an
 * end card with the image, a download button and a close button. Tracking links are requested by
 * GET on background threads, and EventDispatcher is told about completion, clicks and closing.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.constraint.Guideline;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * The activity reads all of its settings from intent extras in onCreate. The playback position
 * saved in onPause is what onPrepared and onResume use to resume the video. Back presses are
 * ignored until the video has completed.
 */
public class TutoAdsRewardedVideo extends Activity {
    /**
     * Passed to Uri.parse and set as the VideoView source, so it can be any URI that VideoView can
     * play.
     */
    private String link_to_video;
    /**
     * Used as a local file path, because getEndCardView loads it with BitmapFactory.decodeFile.
     */
    private String link_to_image;
    /**
     * Opened first by openStore; it comes from the "click_through" extra.
     */
    private String url_store;
    /**
     * Fallback target for openStore; it comes from the "click_through_alternative" extra.
     */
    private String url_web;
    /**
     * Length of the video in seconds, used only for the countdown label. The countdown loop in
     * updateProgress uses the player's own duration instead.
     */
    private int duration;

    private VideoView video_view;
    private Guideline guideline;
    private ImageView footer_main;
    private ImageView btn_download_main;
    private ProgressBar progress_bar;
    private TextView progress_label;

    /**
     * Playback position in milliseconds, saved in onPause. A value of 0 tells onPrepared to start
     * from the beginning rather than seek.
     */
    private int stopPosition;
    /**
     * Set only in onCompletion. It enables the back button and stops onPause from sending the
     * pause link.
     */
    private Boolean video_completed = false;
    /**
     * Counts how many of the three quartile links have been sent (0 to 3). It also serves as the
     * index of the next link in trackQuartiles.
     */
    private int quartiles_tracked = 0;

    /**
     * Created while the activity is being constructed, so the posted updateProgress runs on the
     * thread that owns the views.
     */
    private Handler mHandler = new Handler();
    /**
     * Tracks whether the footer is currently shown. manageFooter flips it each time it starts a
     * slide.
     */
    private Boolean isUp = true;

      /**
       * Each event field holds a tracking URL from the intent, and trackEvent requests it with a
       * GET. A missing extra leaves the field null.
       */
      private String event_error = "";
      private String event_impression = "";
      private String event_click = "";
      private String event_video_start = "";
      private String event_video_first_quartile = "";
      private String event_video_midpoint = "";
      private String event_video_third_quartile = "";
      private String event_video_completed = "";
      private String event_video_pause = "";
      private String event_video_mute = "";
      private String event_video_fullscreen = "";

    /**
     * Polls the player every 500 ms. It passes the played fraction to trackQuartiles and shows the
     * remaining whole seconds. For example, with 12,500 ms played of 30,000 the label shows (30000
     * - 12500) / 1000 = 17.
     */
    final Runnable updateProgress = new Runnable() {
        public void run() {
            double progress = (double) video_view.getCurrentPosition() / video_view.getDuration();
            trackQuartiles(progress);
            progress_label.setText(String.valueOf((video_view.getDuration()  - video_view.getCurrentPosition()) / 1000));
            // The loop stops rescheduling once playback is within 100 ms of the end. From then on,
            // onCompletion is left to send the final quartiles and the completion link.
            if (video_view.getCurrentPosition() < video_view.getDuration() -100) {
                mHandler.postDelayed(updateProgress, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null for a missing key, so any absent link leaves its field null.
        this.link_to_video = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "link_to_video");
        this.link_to_image = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "link_to_image");
        this.url_store = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "click_through");
        this.url_web = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "click_through_alternative");
        // If the intent has no "video_duration" extra, the countdown starts at 30 seconds.
        this.duration = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(this.getIntent(), "video_duration", 30);

        this.event_error = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_error");
        this.event_impression = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_impression");
        this.event_click = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_click");
        this.event_video_start = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_start");
        this.event_video_first_quartile = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_first_quartile");
        this.event_video_midpoint = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_midpoint");
        this.event_video_third_quartile = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_third_quartile");
        this.event_video_completed = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_completed");
        this.event_video_pause = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_pause");
        this.event_video_mute = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_mute");
        this.event_video_fullscreen = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getIntent(), "event_video_fullscreen");


        // Applies the immersive flags before any content is set, so the ad opens without system
        // bars.
        this.hideUI();

        ConstraintLayout constraintLayout = new ConstraintLayout(this);
        constraintLayout.setId(View.generateViewId());

        ConstraintSet constraintSet = new ConstraintSet();

        // VIDEO
        this.video_view = new VideoView(this);
        // Keeps the screen on while the video view is attached. This matters because touches on
        // the video never count as user activity for long stretches of playback.
        this.video_view.setKeepScreenOn(true);
        this.video_view.setId(View.generateViewId());
        // These WRAP_CONTENT sizes are temporary. scaleVideoToFit replaces width and height with
        // pixel sizes on the first prepare.
        this.video_view.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.video_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed; the footer is toggled as a side
                // effect of each touch event.
                manageFooter();
                return false;
            }
        });

        Uri uri = Uri.parse(this.link_to_video);
        this.video_view.setVideoURI(uri);
        this.video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {


                // A position of 0 means this is the first prepare. Only then is the view resized,
                // started and the start link sent.
                if(stopPosition == 0) {
                    scaleVideoToFit(video_view, mp);
                    video_view.requestFocus();
                    video_view.start();
                    trackEvent(event_video_start);

                    // Registered only on the first prepare. Afterwards, any seek on this player
                    // resumes playback once the seek finishes.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mp.start();

                        }
                    });
                } else {
                    //restarting the video at stoppage position
                    mp.seekTo(stopPosition);
                    // Seeks both the raw player and the VideoView so they agree on the resume
                    // point before playback restarts.
                    video_view.seekTo(stopPosition);
                    mp.start();
                }
                // Both branches restart the countdown loop, since updateProgress stops
                // rescheduling itself near the end.
                mHandler.postDelayed(updateProgress, 500);

            }
        });
        this.video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

               // Marking completion first means that the onPause fired while the end card is shown
               // sends no pause link.
               video_completed = true;
               // Passing a progress of 1 sends every quartile link not yet sent, for example when
               // the polling loop stopped before the 75% mark.
               trackQuartiles(1);
               trackEvent(event_video_completed);
               EventDispatcher.rewardedVideoCompleted();

              // Replaces the whole content view, so the video, footer and countdown leave the
              // hierarchy once the end card appears.
              setContentView(getEndCardView());
            }
        });

        if (this.video_view != null) {
            constraintLayout.addView(this.video_view);
        }

        // FOOTER
        this.guideline = new Guideline(this);
        // The guideline is positioned later through the ConstraintSet and gives the footer and the
        // download button a shared anchor to slide with.
        this.guideline.setId(View.generateViewId());
        this.guideline.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (this.guideline != null) {
            constraintLayout.addView(this.guideline);
        }

        this.footer_main = new ImageView(this);
        this.footer_main.setId(View.generateViewId());
        this.footer_main.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The height is 100 dp converted to pixels. MATCH_CONSTRAINT makes the width stretch
        // between the start and end constraints set below. The background is a translucent white.
        this.footer_main.getLayoutParams().height = (int)(100 * getResources().getDisplayMetrics().density);
        this.footer_main.getLayoutParams().width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        footer_main.setBackgroundColor(Color.parseColor("#B4FFFFFF"));
        if (this.footer_main != null) {
            constraintLayout.addView(this.footer_main);
        }

        this.btn_download_main = new ImageView(this);
        this.btn_download_main.setId(View.generateViewId());
        this.btn_download_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });

        // getIdentifier looks up the drawable by name at runtime and returns 0 when the app has no
        // "btn_download" drawable.
        this.btn_download_main.setImageResource(getResources().getIdentifier("btn_download", "drawable", getPackageName()));
        this.btn_download_main.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is sized at 80 by 232 dp, converted to pixels with the display density.
        this.btn_download_main.getLayoutParams().height = (int)(80 * getResources().getDisplayMetrics().density);
        this.btn_download_main.getLayoutParams().width = (int)(232 * getResources().getDisplayMetrics().density);
        if (this.btn_download_main != null) {
            constraintLayout.addView(this.btn_download_main);
        }

        // PROGRESS
        progress_bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress_bar.setId(View.generateViewId());
        progress_bar.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        progress_bar.getLayoutParams().height = (int)(40 * getResources().getDisplayMetrics().density);
        progress_bar.getLayoutParams().width = (int)(40 * getResources().getDisplayMetrics().density);
        progress_bar.setMax(100);
        progress_bar.setProgress(100);

        ImageView progress_bg = new ImageView(this);
        progress_bg.setId(View.generateViewId());
        progress_bg.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        progress_bg.getLayoutParams().height = (int)(40 * getResources().getDisplayMetrics().density);
        progress_bg.getLayoutParams().width = (int)(40 * getResources().getDisplayMetrics().density);



        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // The bitmap is a square 40 dp on a side. It serves as a round, semi-transparent backdrop
        // behind the countdown text.
        Bitmap bg_overlay = Bitmap.createBitmap((int)(40 * getResources().getDisplayMetrics().density), (int)(40 * getResources().getDisplayMetrics().density), conf); // this creates a MUTABLE bitmap
Canvas canvas = new Canvas(bg_overlay);
Paint paint = new Paint();
    paint.setColor(Color.parseColor("#74000000"));
    canvas.drawBitmap(bg_overlay, (int)(40 * getResources().getDisplayMetrics().density), (int)(40 * getResources().getDisplayMetrics().density), paint);
    // A circle centred in the bitmap with a radius of half its size fills the square edge to edge.
    canvas.drawCircle((int)(40 * getResources().getDisplayMetrics().density)/2, (int)(40 * getResources().getDisplayMetrics().density)/2, (int)(40 * getResources().getDisplayMetrics().density)/2, paint);



        progress_bg.setImageBitmap(bg_overlay);
        if (progress_bg != null) {
            constraintLayout.addView(progress_bg);
        }



        this.progress_label = new TextView(this);
        this.progress_label.setId(View.generateViewId());
        this.progress_label.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.progress_label.getLayoutParams().height = (int)(40 * getResources().getDisplayMetrics().density);
        this.progress_label.getLayoutParams().width = (int)(40 * getResources().getDisplayMetrics().density);
        this.progress_label.setGravity(Gravity.CENTER);
        this.progress_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        this.progress_label.setTypeface(null, Typeface.BOLD);
        this.progress_label.setTextColor(Color.WHITE);


        // Shows the full duration from the intent until updateProgress or onResume overwrites it.
        this.progress_label.setText(String.valueOf(this.duration));
        if (this.progress_label != null) {
            constraintLayout.addView(this.progress_label);
        }



        // clone copies the layout params of the views already added. It must run after every
        // addView call and before the connections below.
        constraintSet.clone(constraintLayout);
        // Pinning all four edges of the video to the parent centres the scaled video on screen.
        constraintSet.connect(this.video_view.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(this.video_view.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(this.video_view.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);
        constraintSet.connect(this.video_view.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);

        // The backdrop, progress bar and label get the same 15 dp top and start offsets, so they
        // are stacked on one spot.
        constraintSet.connect(progress_bg.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, (int) (15 * getResources().getDisplayMetrics().density));
        constraintSet.connect(progress_bg.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, (int) (15 * getResources().getDisplayMetrics().density));

        constraintSet.connect(progress_bar.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, (int) (15 * getResources().getDisplayMetrics().density));
        constraintSet.connect(progress_bar.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, (int) (15 * getResources().getDisplayMetrics().density));

        constraintSet.connect(this.progress_label.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, (int) (15 * getResources().getDisplayMetrics().density));
        constraintSet.connect(this.progress_label.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, (int) (15 * getResources().getDisplayMetrics().density));


        // The horizontal guideline sits 100 dp above the bottom edge. The 100 dp footer hangs from
        // it and so fills the bottom strip.
        constraintSet.create(this.guideline.getId(), ConstraintSet.HORIZONTAL);
        constraintSet.setGuidelineEnd(this.guideline.getId(), (int)(100 * getResources().getDisplayMetrics().density));

        constraintSet.connect(this.footer_main.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);
        constraintSet.connect(this.footer_main.getId(), ConstraintSet.TOP, guideline.getId(), ConstraintSet.TOP);
        constraintSet.connect(this.footer_main.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);

        constraintSet.connect(this.btn_download_main.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);
        // Connecting both start and end to the parent centres the 232 dp button horizontally, 10
        // dp below the guideline.
        constraintSet.connect(this.btn_download_main.getId(), ConstraintSet.TOP, guideline.getId(), ConstraintSet.TOP, (int)(10 * getResources().getDisplayMetrics().density));
        constraintSet.connect(this.btn_download_main.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);


        constraintSet.applyTo(constraintLayout);

        // The layout becomes visible only here, after applyTo has set every constraint.
        setContentView(constraintLayout);
    }

    /**
     * Builds a new layout each time it is called. It reapplies the immersive flags, because it
     * runs from onCompletion while the activity is already showing.
     */
    private ConstraintLayout getEndCardView() {
        hideUI();
        ConstraintLayout constraintLayout = new ConstraintLayout(this);
        constraintLayout.setId(View.generateViewId());

        ConstraintSet constraintSet = new ConstraintSet();


        ImageView interstitial_image = new ImageView(this);
        interstitial_image.setId(View.generateViewId());
        interstitial_image.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              openStore();
          }
        });


        interstitial_image.setBackgroundColor(Color.BLACK);
        // decodeFile returns null when the path cannot be decoded, which leaves only the black
        // background.
        interstitial_image.setImageBitmap(BitmapFactory.decodeFile(this.link_to_image));
        interstitial_image.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        if (interstitial_image != null) {
            constraintLayout.addView(interstitial_image);
        }


        ImageView footer = new ImageView(this);
        footer.setId(View.generateViewId());
        footer.setBackgroundColor(Color.WHITE);
        footer.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The footer's width stays MATCH_PARENT, and its start and end are also pinned to the
        // parent below. It is 100 dp tall at the bottom edge.
        footer.getLayoutParams().height = (int)(100 * getResources().getDisplayMetrics().density);
        if (footer != null) {
          constraintLayout.addView(footer);
        }

        ImageView btn_download = new ImageView(this);
        btn_download.setId(View.generateViewId());
        btn_download.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                openStore();
          }
        });

        btn_download.setImageResource(getResources().getIdentifier("btn_download", "drawable", getPackageName()));
        btn_download.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btn_download.getLayoutParams().height = (int)(80 * getResources().getDisplayMetrics().density);
        btn_download.getLayoutParams().width = (int)(232 * getResources().getDisplayMetrics().density);
        if (btn_download != null) {
          constraintLayout.addView(btn_download);
        }

        ImageView btn_close = new ImageView(this);
        btn_close.setId(View.generateViewId());
        btn_close.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Finishing the activity leads to onDestroy, which sends the impression link and
            // reports the close.
            finish();
          }
        });
        btn_close.setImageResource(getResources().getIdentifier("btn_close", "drawable", getPackageName()));
        btn_close.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));
        btn_close.getLayoutParams().height = (int)(40 * getResources().getDisplayMetrics().density);
        btn_close.getLayoutParams().width = (int)(40 * getResources().getDisplayMetrics().density);
        if (btn_close != null) {
          constraintLayout.addView(btn_close);
        }
        constraintSet.clone(constraintLayout);

        constraintSet.connect(interstitial_image.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP);
        constraintSet.connect(interstitial_image.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);
        // The image's bottom is tied to the footer's top, so it fills the space above the white
        // footer instead of sitting behind it.
        constraintSet.connect(interstitial_image.getId(), ConstraintSet.BOTTOM, footer.getId(), ConstraintSet.TOP);
        constraintSet.connect(interstitial_image.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);

        constraintSet.connect(btn_download.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);
        // The download button sits 10 dp above the bottom edge, inside the 100 dp footer, and is
        // centred horizontally.
        constraintSet.connect(btn_download.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, (int)(10 * getResources().getDisplayMetrics().density));
        constraintSet.connect(btn_download.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);

        constraintSet.connect(footer.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END);
        constraintSet.connect(footer.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(footer.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START);

        // The close button goes in the top-end corner, 15 dp in from each edge.
        constraintSet.connect(btn_close.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, (int) (15 * getResources().getDisplayMetrics().density));
        constraintSet.connect(btn_close.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, (int) (15 * getResources().getDisplayMetrics().density));


        constraintSet.applyTo(constraintLayout);
        return constraintLayout;
    }

    /**
     * The store URL is tried first. The web URL is used when no activity resolves the store URL.
     */
    private void openStore() {
      // The click link is sent before any intent is resolved, so it goes out even when neither URL
      // can be opened.
      trackEvent(event_click);
      try
      {
        if(this.url_store != null) {
          Intent _action_intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url_store));
          // The intent is launched only when some activity can resolve it; otherwise the web
          // URL is tried.
          if (isCallable(_action_intent)) {
              // The click is reported to EventDispatcher only when an intent is actually about to
              // start.
              EventDispatcher.rewardedVideoClicked();
              safedk_TutoAdsRewardedVideo_startActivity_85cb14b35aae813a5798249c6b2a19a5(this, _action_intent);
          } else {
              throw new ActivityNotFoundException(this.url_store);
          }
        }
      } catch (ActivityNotFoundException e) {
        // The web fallback is reached only through this catch block. That happens when the store
        // intent does not resolve or startActivity itself throws ActivityNotFoundException.
        if(this.url_web != null) {
        Intent _action_intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url_web));
        if (isCallable(_action_intent)) {
            EventDispatcher.rewardedVideoClicked();
            safedk_TutoAdsRewardedVideo_startActivity_85cb14b35aae813a5798249c6b2a19a5(this, _action_intent);
        }
        }
      }

    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which are
     * the ones startActivity can launch for an implicit intent. An empty list means the intent
     * cannot be opened.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void manageFooter() {
        if (this.guideline != null) {
            if (this.isUp) {
                // A new slide starts only if none has run yet or all three views have finished
                // theirs. Touches during the 300 ms animation are ignored, and isUp stays in step
                // with what is on screen. In this class the three views are always animated
                // together, so checking the guideline for null covers the other two.
                if (this.guideline.getAnimation() == null || (this.guideline.getAnimation().hasEnded() && this.btn_download_main.getAnimation().hasEnded() && this.footer_main.getAnimation().hasEnded())) {
                    // All three views move 100 dp, which matches the footer height, so the footer
                    // slides fully off the bottom edge.
                    slideDown(this.guideline, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    slideDown(this.btn_download_main, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    slideDown(this.footer_main, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    this.isUp = false;
                }
            }
            else {
                if (this.guideline.getAnimation() == null || (this.guideline.getAnimation().hasEnded() && this.btn_download_main.getAnimation().hasEnded() && this.footer_main.getAnimation().hasEnded())) {
                    slideUp(this.guideline, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    slideUp(this.btn_download_main, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    slideUp(this.footer_main, (int)(100 * this.getResources().getDisplayMetrics().density), 300);
                    this.isUp = true;
                }
            }
        }

    }
    public void slideUp(View view, int height, int duration){
        // The view is made visible first, then moved from height pixels below its laid-out
        // position back to it. setFillAfter keeps the final position when the animation ends.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, height, 0);
        animate.setDuration(duration);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    // slide the view from its current position to below itself
    public void slideDown(View view, int height, int duration){
        // The view moves from its laid-out position down by height pixels. setFillAfter keeps it
        // there, because the layout position itself never changes.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, height);
        animate.setDuration(duration);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Scales on the axis that needs the smaller factor, keeping the aspect ratio, so the video fits
     * the screen. For example, on a 1920x1080 screen a 1280x720 video scales by 1080 / 720 = 1.5 to
     * 1920x1080, and a 2400x1000 video by 1920 / 2400 = 0.8 to 1920x800.
     */
    private void scaleVideoToFit(View surface, MediaPlayer player) {
        Log.d("TutoAds", "scaleVideoToFit");
        // These display metrics serve as the starting values. They can exclude the system bar
        // areas, which immersive mode hides.
        int surface_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int surface_width = Resources.getSystem().getDisplayMetrics().widthPixels;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The real metrics cover the full physical display, including areas under hidden
                // bars. Any exception from this block is swallowed, and the earlier values are
                // kept.
                display.getRealMetrics(metrics);
                surface_width = metrics.widthPixels;
                surface_height = metrics.heightPixels;
            }
        } catch (Exception e) {}

        // These differences are only logged and take no part in the sizing.
        int diff_y = Math.abs(surface_height  -  player.getVideoHeight());
        int diff_x = Math.abs(surface_width  -  player.getVideoWidth());
        double scale_factor = 1;
        Log.d("TutoAds", "diff_x: " + diff_x + " diff_y: " + diff_y);

        int final_surface_width;
        int final_surface_height;
        // The smaller of the two ratios is the one that keeps both dimensions within the screen.
        if (this.getScaleFactor(surface_width, player.getVideoWidth()) < this.getScaleFactor(surface_height, player.getVideoHeight()))
        {
            Log.d("TutoAds", "scale on x axis");

            scale_factor = this.getScaleFactor(surface_width,  player.getVideoWidth());
            final_surface_width = (int)(player.getVideoWidth() * scale_factor);
            final_surface_height = (int)(player.getVideoHeight() * scale_factor);
            // The computed pixel sizes replace the WRAP_CONTENT params, and requestLayout makes
            // the change take effect.
            surface.getLayoutParams().height = final_surface_height;
            surface.getLayoutParams().width = final_surface_width;
            surface.requestLayout();
        }
        else
        {
            Log.d("TutoAds", "scale on y axis");
            scale_factor = this.getScaleFactor(surface_height,  player.getVideoHeight());

            final_surface_width = (int)(player.getVideoWidth() * scale_factor);
            final_surface_height = (int)(player.getVideoHeight() * scale_factor);
            surface.getLayoutParams().height = final_surface_height;
            surface.getLayoutParams().width = final_surface_width;
            surface.requestLayout();
        }
    }

    /**
     * The division is done in double, so a video_size of 0 yields Infinity (or NaN if both are 0) instead
     * of throwing.
     */
    private double getScaleFactor(int surface_size, int video_size) {
        return (double) surface_size / (double) video_size;
    }

    @Override
    public void onBackPressed()
    {
        // Back is swallowed during playback, so the reward cannot be skipped this way. After
        // completion it finishes the activity as usual.
        if(video_completed) {
          super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.hideUI();
        // Mixes the duration extra in seconds with the saved position in milliseconds. For
        // example, 30 - 12,500 / 1000.0 = 17.5, which the int cast truncates to 17. On the first
        // resume stopPosition is 0, so the label shows the full duration.
        int _time_left = (int)(duration - (stopPosition / 1000.0));
        this.progress_label.setText(String.valueOf(_time_left));
        // Resumes playback at once. onPrepared, when it fires again, seeks to stopPosition.
        this.video_view.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing so that onPrepared can seek back to it after the
        // activity returns.
        stopPosition = video_view.getCurrentPosition();
        video_view.pause();
        if (!video_completed) {
            // The pause link is not sent for pauses that happen while the end card is showing.
            trackEvent(event_video_pause);
        }
    }

    // As in TutoAdsInterstitial, the impression is reported when the ad closes
    @Override
    protected void onDestroy() {
        trackEvent(event_impression);
        EventDispatcher.rewardedVideoClosed();
        super.onDestroy();
    }

    // Fires each quartile's link once, when playback first passes it
    private void trackQuartiles(double progress) {
        // The three links are in order, so quartiles_tracked indexes the next one and thresholds
        // are 0.25, 0.5 and 0.75. For example, a first call with progress 0.6 sends the first
        // quartile and midpoint links and stops at 0.75.
        String[] _links = {event_video_first_quartile, event_video_midpoint, event_video_third_quartile};
        while (quartiles_tracked < 3 && progress >= (quartiles_tracked + 1) / 4.0) {
            trackEvent(_links[quartiles_tracked++]);
        }
    }

    private void hideUI() {
        // Immersive sticky lets swiped-in bars hide again by themselves. The flags are applied
        // again in onCreate, getEndCardView and onResume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    private void trackEvent(String _url) {
      // Each call gets its own thread. The request is kept off the thread that owns the views,
      // where Android rejects network access.
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            URL _event_url = new URL(_url);
            HttpURLConnection _connection = (HttpURLConnection) _event_url.openConnection();
            _connection.setRequestMethod("GET");
            // Calling getResponseCode forces the request to be sent. The response body is never
            // read, and only the connection is closed.
            _connection.getResponseCode();
            _connection.disconnect();

          }
          catch (MalformedURLException e) {
            // Failures are only logged, so a bad or unreachable link never interrupts the ad.
            Log.w("TutoAds", "MalformedURLException: " + e.getMessage());
          } catch (IOException e) {
            Log.w("TutoAds", "IOException: " + e.getMessage());
          }

        }
      });
      // Minimum priority keeps these tracking requests from competing with playback.
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
    }

    public static int safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(Intent intent, String name, int defaultValue) {
    	// Each wrapper logs the call with Logger.d before doing anything else.
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
        int returnedValue = 0;
        
		// With a null intent this returns 0, not defaultValue, so the 30 second default does not
		// apply in that case.
		if (intent == null)return returnedValue; 
		
		returnedValue = intent.getIntExtra(name, defaultValue);
        
        return returnedValue;
    }
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
    	Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        String returnedValue;
        
		// A null intent returns whatever DexBridge.generateEmptyObject produces for a String.
		// Otherwise the result is getStringExtra's, which is null for a missing key.
		if (intent == null)return (String) DexBridge.generateEmptyObject("Ljava/lang/String;"); 
		
		returnedValue = intent.getStringExtra(name);
        
        return returnedValue;
    }
    public static void safedk_TutoAdsRewardedVideo_startActivity_85cb14b35aae813a5798249c6b2a19a5(TutoAdsRewardedVideo activity,
            Intent intent) {
    	Logger.d("SafeDK-Special|SafeDK: Call> Lcom/seltevel/ane/AirSelteVel/ads/TutoAdsRewardedVideo;->startActivity(Landroid/content/Intent;)V");
		// A null intent is ignored. Otherwise the call goes straight to the activity's
		// startActivity, so ActivityNotFoundException still reaches openStore's catch block.
		if (intent == null)return; 
		
		activity.startActivity(intent);
	}
}
