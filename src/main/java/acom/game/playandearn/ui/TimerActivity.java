/*
 * Runs one timed earning task, picked by the SESSION_TASK extra. For "impression" it starts a
 * countdown with a progress ring at once. For any other task it waits until the user opens one of
 * two click banners or the interstitial, then counts down while they are away. initViews reads the
 * extras, loads five banners and an interstitial, attaches listeners and picks the layout. The
 * listeners, both countdowns and the network reply share status, finishCount, taskCompleted and
 * taskType. A finished countdown either shows a completion dialog, when the remaining count in
 * SessionManager is zero, or posts the work with taskType 1 or 2.
 */
package acom.game.playandearn.ui;

import acom.game.playandearn.MainActivityDrawer;
import acom.game.playandearn.R;
import acom.game.playandearn.utils.AppController;
import acom.game.playandearn.utils.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DialogUtil;
import unnamed.SessionManager;

public class TimerActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;
    private SessionManager session;

    /**
     * Countdown length in milliseconds. Every toggle reloads it from session.getSessionTime(), and
     * it also sets the progress bar's maximum and the value shown when a countdown ends.
     */
    private long timeMillis = 0;
    /**
     * Counts onFinish calls since the last reset. The impression countdown acts when it reaches 2
     * and the click countdown acts at 1. The ad-closed handlers judge an attempt by whether it
     * equals 1, and they reset it to 0 only on that success path.
     */
    private int finishCount = 0;
    private ImageView backImage;
    private String sessionTask, sessionTime;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TextView secondsText, instructionText;
    /**
     * Starts as STOPPED so the first toggle starts a countdown. A later toggle while STARTED
     * cancels the countdown instead.
     */
    private TimerStatus status = TimerStatus.STOPPED;
    private AdView topAd, bottomAd, centerAd, clickTopAd, clickBottomAd;
    private InterstitialAd interstitialAd;
    /**
     * Becomes true after the server accepts the work or after a countdown finds no remaining
     * count. The click countdown reads it to tell the user the task is already done.
     */
    private Boolean taskCompleted = false;
    /**
     * 1 for impression work and 2 for click work. It is set just before postTodayWork, and Volley
     * reads it only when it builds the request parameters.
     */
    private int taskType;
    private LinearLayout clickLayout, clickBottomLayout;
    private RelativeLayout timerLayout, timerCenterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        activity = this;

        // Keeping the screen on stops the display from sleeping, which would pause the activity,
        // and onPause cancels the impression countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initViews();
    }

    private void initViews() {
        session = new SessionManager(activity);
        ApiUrls.navigateHome = true;
        // The extra decides, at the branch near the end of initViews, between the immediate
        // impression countdown and the wait for an ad click.
        sessionTask = getIntent().getStringExtra("SESSION_TASK");
        Log.e("SESSION_TASK", sessionTask);

        sessionTime = getIntent().getStringExtra("SESSION_TIME");
        Log.e("SESSION_TIME", sessionTime);

        progressBar = (ProgressBar) findViewById(R.id.progressBarCircle);
        secondsText = (TextView) findViewById(R.id.txt_sec);
        instructionText = (TextView) findViewById(R.id.txt_instruction);

        ImageView clockImage = (ImageView) findViewById(R.id.clock);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.clock_turn);
        clockImage.startAnimation(anim);

        ImageView hourImage = (ImageView) findViewById(R.id.hour);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.hour_turn);
        hourImage.startAnimation(anim2);

        // The clock hands spin for SESSION_TIME from the intent, parsed as milliseconds. The
        // countdown itself uses session.getSessionTime(), so the two lengths come from different
        // sources.
        anim.setDuration(Long.parseLong(sessionTime));
        anim2.setDuration(Long.parseLong(sessionTime));

        // Each banner follows the same steps: create the AdView, set its size, set the unit id
        // from SessionManager, load it, then add it to its container in the layout.
        topAd = new AdView(this);
        topAd.setAdSize(AdSize.BANNER);
        topAd.setAdUnitId("" + session.getTopAdUnitId());

        LinearLayout linear = (LinearLayout) findViewById(R.id.linear_timer_top);
        AdRequest adRequest = new AdRequest.Builder().build();
        topAd.loadAd(adRequest);
        linear.addView(topAd);

        centerAd = new AdView(this);
        centerAd.setAdSize(AdSize.BANNER);
        centerAd.setAdUnitId("" + session.getCenterAdUnitId());

        LinearLayout linearTimer = (LinearLayout) findViewById(R.id.linear_timer_center);
        AdRequest adTimerRequest = new AdRequest.Builder().build();
        centerAd.loadAd(adTimerRequest);
        linearTimer.addView(centerAd);

        bottomAd = new AdView(this);
        bottomAd.setAdSize(AdSize.BANNER);
        bottomAd.setAdUnitId("" + session.getBottomAdUnitId());

        LinearLayout linearTimerBottom = (LinearLayout) findViewById(R.id.linear_timer_bottom);
        AdRequest adTimerBottomRequest = new AdRequest.Builder().build();
        bottomAd.loadAd(adTimerBottomRequest);
        linearTimerBottom.addView(bottomAd);

        // The click banners reuse the top and bottom unit ids. Their containers sit in
        // timerCenterLayout, which is shown only on the click path.
        clickTopAd = new AdView(this);
        clickTopAd.setAdSize(AdSize.BANNER);
        clickTopAd.setAdUnitId("" + session.getTopAdUnitId());

        clickLayout = (LinearLayout) findViewById(R.id.linear_timer_click);
        AdRequest clickAdRequest = new AdRequest.Builder().build();
        clickTopAd.loadAd(clickAdRequest);
        clickLayout.addView(clickTopAd);

        clickBottomAd = new AdView(this);
        clickBottomAd.setAdSize(AdSize.BANNER);
        clickBottomAd.setAdUnitId("" + session.getBottomAdUnitId());

        clickBottomLayout = (LinearLayout) findViewById(R.id.linear_timer_click_bottom);
        AdRequest clickBottomAdRequest = new AdRequest.Builder().build();
        clickBottomAd.loadAd(clickBottomAdRequest);
        clickBottomLayout.addView(clickBottomAd);

        // The interstitial is loaded up front. showInterstitial shows it only once isLoaded() is
        // true, so tapping the instruction before the ad loads does nothing.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("" + session.getInterstitialAdUnitId());

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        instructionText.setOnClickListener(this);

        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        timerLayout = (RelativeLayout) findViewById(R.id.linear_timer);
        timerCenterLayout = (RelativeLayout) findViewById(R.id.layout_timer_center);

        // The impression layout is the default here. The task branch further down switches to the
        // click layout when needed.
        timerLayout.setClickable(false);
        timerCenterLayout.setVisibility(View.GONE);
        timerLayout.setVisibility(View.VISIBLE);

        if (taskCompleted) {
            ApiUrls.navigateHome = true;
            DialogUtil.showDialog(activity, "Your Task Has been Completed", getString(R.string.app_name));
            DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                    ApiUrls.navigateHome = true;
                    startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                    TimerActivity.this.finish();
                }
            });
        } else {
            // Click-path judgment. Opening the ad starts the countdown while the user is away, and
            // closing it stops the countdown and checks finishCount. For example, with 30000 ms
            // and a return after 40 s, onFinish has already run once and posted task 2, so
            // finishCount is 1 and a completion dialog shows. A return after 10 s leaves
            // finishCount at 0 and shows the retry dialog.
            clickTopAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                    toggleTimerAfterAd();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                    // Status is forced to STOPPED before the cancel, so the next onAdOpened toggle
                    // starts a fresh countdown instead of stopping one.
                    status = TimerStatus.STOPPED;
                    stopTimer();
                    if (finishCount == 1) {
                        // The remaining count is a numeric string. It is parsed here, after the
                        // countdown's own post, and zero chooses the end-of-day message.
                        if (Integer.parseInt(session.getRemainingClicks()) == 0) {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Today Task Has been Completed", getString(R.string.app_name));
                        } else {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Task Has been Completed", getString(R.string.app_name));
                            DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dialog.dismiss();
                                    ApiUrls.navigateHome = true;
                                    startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                    TimerActivity.this.finish();
                                }
                            });
                        }
                    } else {
                        DialogUtil.showDialog(activity, "Bad Work,Please retry", getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                ApiUrls.navigateHome = true;
                                taskCompleted = false;
                                startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                TimerActivity.this.finish();
                            }
                        });
                    }
                }
            });

            // Same judgment as the top click banner: onAdOpened toggles the countdown and
            // onAdClosed stops it and checks finishCount.
            clickBottomAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    status = TimerStatus.STOPPED;
                    stopTimer();
                    if (finishCount == 1) {
                        if (Integer.parseInt(session.getRemainingClicks()) == 0) {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Today Task Has been Completed", getString(R.string.app_name));
                        } else {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Task Has been Completed", getString(R.string.app_name));
                            DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dialog.dismiss();
                                    ApiUrls.navigateHome = true;
                                    startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                    TimerActivity.this.finish();
                                }
                            });
                        }
                    } else {
                        DialogUtil.showDialog(activity, "Bad Work,Please retry", getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                ApiUrls.navigateHome = true;
                                taskCompleted = false;
                                startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                TimerActivity.this.finish();
                            }
                        });
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    toggleTimerAfterAd();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });

            // The interstitial, opened from the instruction text, drives the same click countdown
            // and the same close-time judgment as the two click banners.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("Ads", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdOpened() {
                    Log.i("Ads", "onAdOpened");
                    toggleTimerAfterAd();
                }

                @Override
                public void onAdLeftApplication() {
                    Log.i("Ads", "onAdLeftApplication");
                }

                @Override
                public void onAdClosed() {
                    Log.i("Ads", "onAdClosed");
                    status = TimerStatus.STOPPED;
                    stopTimer();
                    if (finishCount == 1) {
                        if (Integer.parseInt(session.getRemainingClicks()) == 0) {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Today Task Has been Completed", getString(R.string.app_name));
                        } else {
                            finishCount = 0;
                            ApiUrls.navigateHome = true;
                            DialogUtil.showDialog(activity, "Your Task Has been Completed", getString(R.string.app_name));
                            DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dialog.dismiss();
                                    ApiUrls.navigateHome = true;
                                    startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                    TimerActivity.this.finish();
                                }
                            });
                        }
                    } else {
                        DialogUtil.showDialog(activity, "Bad Work,Please retry", getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                ApiUrls.navigateHome = true;
                                taskCompleted = false;
                                startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                TimerActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }

        // Impression work needs no user action, so the countdown starts at once and the timer
        // layout is made unclickable.
        if (sessionTask.equals("impression")) {
            timerCenterLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.VISIBLE);

            timerLayout.setEnabled(false);
            timerLayout.setClickable(false);
            taskCompleted = false;
            toggleTimer();

        } else {

            // A missing remaining-click count is treated as a finished task. The click containers
            // are disabled and a dialog says so, but the click layout still replaces the timer
            // layout.
            if (session.getRemainingClicks() == null) {
                timerCenterLayout.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);

                clickLayout.setClickable(false);
                clickLayout.setEnabled(false);
                clickBottomLayout.setClickable(false);
                clickBottomLayout.setEnabled(false);

                DialogUtil.showDialog(activity, "Your Task Is Already Completed", getString(R.string.app_name));
            } else {
                timerCenterLayout.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);
                clickLayout.setClickable(true);
                clickBottomLayout.setClickable(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back image always goes to MainActivityDrawer and finishes this screen. The
        // instruction text opens the interstitial, which starts the click countdown through its
        // listener.
        switch (v.getId()) {
            case R.id.img_back:
                ApiUrls.navigateHome = true;
                startActivity(new Intent(this, MainActivityDrawer.class));
                this.finish();
                break;

            case R.id.txt_instruction:

                showInterstitial();
                break;
        }
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Start-or-stop for the impression countdown. timeMillis is parsed with parseInt, so the
     * stored session time must be an integer number of milliseconds.
     */
    private void toggleTimer() {
        if (status == TimerStatus.STOPPED) {
            timeMillis = Integer.parseInt(session.getSessionTime());
            status = TimerStatus.STARTED;
            startTimer();
        } else {
            status = TimerStatus.STOPPED;

            stopTimer();
        }
    }

    private void startTimer() {

        Log.e("timeMilliSeconds", String.valueOf(timeMillis));
        // Ticks once a second. Each tick shows only the seconds part of the remaining time and
        // moves the ring.
        countDownTimer = new CountDownTimer(timeMillis, 1000) {
            @Override
            public void onTick(long l) {

                Log.e("TAG", "Minute " + formatMinutes(l) + "  Sec:" + formatSeconds(l));
                secondsText.setText(formatSeconds(l));

                // The cast binds before the division, so timeMillis 30000 gives a maximum of 30,
                // and remaining time 29500 gives progress 29. Both values fit in an int because
                // timeMillis came from parseInt.
                progressBar.setMax((int) timeMillis / 1000);
                progressBar.setProgress((int) l / 1000);
            }

            @Override
            public void onFinish() {
                // At the end the ring is refilled and the text shows formatSeconds(timeMillis).
                // For example, 30000 shows "30", but 60000 shows "00", since only seconds within
                // the minute are shown.
                finishCount++;
                secondsText.setText(formatSeconds(timeMillis));
                progressBar.setMax((int) timeMillis / 1000);
                progressBar.setProgress((int) timeMillis / 1000);
                status = TimerStatus.STOPPED;
                Log.e("str_stop", String.valueOf(finishCount));

                // Only the second onFinish acts, which matches the two start calls below. Zero
                // remaining impressions means vibrate and show the end-of-day dialog. Otherwise
                // BaseActivity's progress dialog is shown and the work is posted as task 1.
                if (finishCount == 2) {
                    if (Integer.parseInt(session.getRemainingImpressions()) == 0) {
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(2000);

                        taskCompleted = true;
                        ApiUrls.navigateHome = true;
                        DialogUtil.showDialog(activity, "Your Today Task Has been Completed", getString(R.string.app_name));
                    } else {
                        progressDialog.show();
                        taskType = 1;
                        postTodayWork();
                    }
                }
            }
        }.start();
        // Started a second time, so onFinish runs twice per countdown
        countDownTimer.start();
    }

    /**
     * Only cancels. Callers set status themselves, and the latest countdownTimer is the only one
     * reachable from here.
     */
    private void stopTimer() {
        countDownTimer.cancel();
    }

    /**
     * Minutes within the hour. For 3723000 ms (1 h 2 m 3 s) it computes 62 - 60 = 2, giving "02".
     */
    private String formatMinutes(long millis) {
        return String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    }

    /**
     * Seconds within the minute. For 3723000 ms it computes 3723 - 3720 = 3, giving "03".
     */
    private String formatSeconds(long millis) {
        return String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Same toggle as toggleTimer but starts the click-path countdown. A second ad-opened event
     * while it is running stops it.
     */
    private void toggleTimerAfterAd() {
        if (status == TimerStatus.STOPPED) {
            timeMillis = Integer.parseInt(session.getSessionTime());
            status = TimerStatus.STARTED;
            startTimerAfterAd();
        } else {
            status = TimerStatus.STOPPED;

            stopTimer();
        }
    }

    private void startTimerAfterAd() {
        // Started once, so a countdown that finishes normally makes finishCount exactly 1. There
        // is no progress-bar update on this path because the user is away in the ad.
        countDownTimer = new CountDownTimer(timeMillis, 1000) {
            @Override
            public void onTick(long l) {

                secondsText.setText(formatSeconds(l));
                Log.e("TAG", "Minute " + formatMinutes(l) + "  Sec:" + formatSeconds(l));

            }

            @Override
            public void onFinish() {
                finishCount++;
                secondsText.setText(formatSeconds(timeMillis));
                status = TimerStatus.STOPPED;
                Log.e("str_stop", String.valueOf(finishCount));

                // Any count other than 1, for example 2 after two finished runs with no successful
                // close between them to reset it, is treated as a failed attempt.
                if (finishCount == 1) {
                    // taskCompleted is true here only if an earlier post or zero-count check in
                    // this activity already marked the task done.
                    if (taskCompleted) {
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(2000);

                        ApiUrls.navigateHome = true;
                        DialogUtil.showDialog(activity, "Your Task Has been Already Completed", getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                ApiUrls.navigateHome = true;
                                startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                TimerActivity.this.finish();
                            }
                        });
                    } else if (Integer.parseInt(session.getRemainingClicks()) == 0) {
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(2000);

                        taskCompleted = true;
                        ApiUrls.navigateHome = true;
                        DialogUtil.showDialog(activity, "Your Today Task Has been Completed", getString(R.string.app_name));
                    } else {
                        progressDialog.show();
                        taskType = 2;
                        postTodayWork();
                    }
                } else {
                    DialogUtil.showDialog(activity, "Bad Work,Please retry", getString(R.string.app_name));
                    DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            ApiUrls.navigateHome = true;
                            taskCompleted = false;
                            startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                            TimerActivity.this.finish();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * STARTED is set only by the two toggles. onFinish and the ad-closed handlers put it back to
     * STOPPED.
     */
    enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Posts form parameters to todayWorkUrl. A status of "1" in the reply marks the task done,
     * vibrates, and offers a dialog back to MainActivityDrawer. Any other status shows the
     * server's message in a toast.
     */
    private void postTodayWork() {
        final StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                ApiUrls.todayWorkUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "Today Work Response: " + response);

                try {
                    // The progress dialog is hidden before parsing, so it is cleared even when the
                    // reply is not valid JSON and only a stack trace is printed.
                    progressDialog.hide();
                    JSONObject jsonObj = new JSONObject(response);

                    Log.d("status", jsonObj.getString("status"));
                    Log.d("message", jsonObj.getString("message"));
                    // These local strings shadow the TimerStatus field inside this listener, so
                    // the timer state is not touched by the reply.
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if (jsonObj.getString("status").equals("1")) {

                        ApiUrls.navigateHome = true;
                        taskCompleted = true;
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                        v.vibrate(2000);
                        DialogUtil.showDialog(activity, "Your Task Has been Already Completed", getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                ApiUrls.navigateHome = true;
                                startActivity(new Intent(TimerActivity.this, MainActivityDrawer.class));
                                TimerActivity.this.finish();
                            }
                        });

                    } else {
                        progressDialog.hide();
                        Toast.makeText(TimerActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Any network or server error hides the progress dialog and shows the generic
            // request-failed text. Nothing is retried here.
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("volley Error .................");
                progressDialog.hide();
                Toast.makeText(TimerActivity.this, getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.e("task", String.valueOf(taskType));
                params.put("user_id", session.getUserId());
                params.put("unique_id", session.getUniqueId());
                params.put("task", String.valueOf(taskType));
                params.put("referral", session.getReferral());

                return params;

            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,
                "req_today_work");


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the impression countdown is cancelled. The click countdown must keep running while
        // an opened ad takes the user out of this activity.
        if (sessionTask.equals("impression")) {
            stopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Cleanup runs after the default back handling. The timer is cancelled and, when
        // navigateHome is set, MainActivityDrawer is opened and this screen finished.
        super.onBackPressed();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (DialogUtil.dialog != null) {
            DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
        }
        if (countDownTimer != null) {
            stopTimer();
        }
        if (ApiUrls.navigateHome) {
            startActivity(new Intent(this, MainActivityDrawer.class));
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A countdown or a reply to today's work that comes after the screen is gone is dropped.
        if (countDownTimer != null) {
            stopTimer();
        }
        // The "req_today_work" tag given when the request was queued lets this cancel any pending
        // today-work post.
        AppController.getInstance().getRequestQueue().cancelAll("req_today_work");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (DialogUtil.dialog != null) {
            DialogUtil.dialog.dismiss();
            DialogUtil.dialog = null;
        }
    }
}
