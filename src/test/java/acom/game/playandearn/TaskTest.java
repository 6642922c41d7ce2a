/*
 * Drives the daily task from the task screen through TimerActivity's countdown to the today_work
 * post. The TASK reply carries the current task, 1 for the impression task and 2 for the click
 * task, and a 3000 ms timer. openTaskScreen waits for the counts, and startTask taps Start and
 * returns the intent each test builds its timer from. Time moves by idling the main looper for a
 * set span; 3500 ms is just past the timer.
 */
package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.ui.TimerActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TaskTest extends TestHost {

    // Impressions 5 (2 done), clicks 3 (1 done), a 3 second timer.
    private static final String TASK = "{'status':'1','message':'ok','total_task':'8','completed_task':'3',"
            + "'currunt_task':'%s','timer':'3000','task':{'impression':'5','click':'3'},"
            + "'completed':{'impression':'2','click':'1'}}";

    /** Opens the task screen with the server's current task, once the reply shows. */
    private static MainActivityDrawer openTaskScreen(String currentTask) {
        TestHost.reply("task", String.format(TASK, currentTask));
        MainActivityDrawer drawer = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        TextView remainImpression = (TextView) drawer.findViewById(R.id.txt_remain_impression);
        // The text stays empty until the reply is handled, so any text means the screen is filled.
        TestHost.waitFor(() -> remainImpression.getText().length() > 0);
        return drawer;
    }

    /** Taps Start on the task screen: the timer's intent. */
    private static Intent startTask(String currentTask) {
        MainActivityDrawer drawer = openTaskScreen(currentTask);
        drawer.findViewById(R.id.img_start).performClick();
        // Start finishes the drawer as it opens the timer.
        assertTrue(drawer.isFinishing());
        return shadowOf(drawer).getNextStartedActivity();
    }

    @Test
    public void taskScreenShowsTargetsAndRemainingCountsAndStartOpensTheTimer() {
        MainActivityDrawer drawer = openTaskScreen("1");
        View screen = drawer.getWindow().getDecorView();
        assertEquals("5", text(screen, R.id.txt_impression_click));
        assertEquals("3", text(screen, R.id.txt_click_count));
        // The remaining counts are target minus done: impressions 5 - 2 = 3, clicks 3 - 1 = 2.
        assertEquals("3", text(screen, R.id.txt_remain_impression));
        assertEquals("2", text(screen, R.id.txt_remain_click));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.img_start).getVisibility());

        drawer.findViewById(R.id.img_start).performClick();
        Intent timer = shadowOf(drawer).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        // Current task 1 goes on as the impression task, with the timer value passed as a string.
        assertEquals("impression", timer.getStringExtra("SESSION_TASK"));
        assertEquals("3000", timer.getStringExtra("SESSION_TIME"));
    }

    @Test
    public void impressionTaskCountsDownPostsTask1AndLeadsBackHome() {
        Intent intent = startTask("1");
        TestHost.reply("today_work", "{'status':'1','message':'saved'}");
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, timer.findViewById(R.id.linear_timer).getVisibility());

        // 3500 ms of looper time passes the 3000 ms timer, which then ends and posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        TestHost.waitFor(() -> !TestHost.bodies("today_work").isEmpty());
        // The posted form carries task=1 for the impression task.
        assertTrue(TestHost.bodies("today_work").get(0).contains("task=1"));
        assertEquals("Your Task Has been Already Completed", TestHost.waitForMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The alert's positive button returns home to the drawer and closes the timer.
        assertEquals(MainActivityDrawer.class.getName(),
                shadowOf(timer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(timer.isFinishing());
    }

    /** The banner in the click task's top layout. */
    private static View clickAd(TimerActivity timer) {
        return ((LinearLayout) timer.findViewById(R.id.linear_timer_click)).getChildAt(0);
    }

    @Test
    public void clickTaskStartsWhenTheAdIsOpenedAndPostsTask2() {
        Intent intent = startTask("2");
        TestHost.reply("today_work", "{'status':'1','message':'saved'}");
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The click task shows its centre layout and waits there.
        assertEquals(View.VISIBLE, timer.findViewById(R.id.layout_timer_center).getVisibility());

        // Nothing runs until the ad is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // 3.5 s without a tap posted nothing, so the click countdown starts only once the ad is
        // opened.
        assertTrue(TestHost.bodies("today_work").isEmpty());

        clickAd(timer).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        // With the ad dialog open, the same 3.5 s runs the timer out and posts task=2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("Your Task Has been Already Completed", TestHost.waitForMessage());
        assertTrue(TestHost.bodies("today_work").get(0).contains("task=2"));
        // No Bad Work alert appeared, since the ad stayed open for the whole countdown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof AlertDialog
                && "Bad Work,Please retry".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));

        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the ad after the end brings a second message.
        assertEquals("Your Task Has been Completed", TestHost.waitForMessage());
    }

    @Test
    public void closingTheClickAdBeforeTheEndIsBadWork() {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, startTask("2")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        clickAd(timer).performClick();
        // Only 1 s of the 3 s countdown has passed when the ad is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Bad Work,Please retry", TestHost.waitForMessage());
        // A further 3 s takes the total past the timer, yet nothing is posted, so closing early
        // stopped the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(TestHost.bodies("today_work").isEmpty());
    }

    @Test
    public void closingTheTimerEndsItsCountdownAndDropsTheReplyToItsWork() {
        ActivityController<TimerActivity> counting = Robolectric.buildActivity(TimerActivity.class, startTask("2")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        clickAd(counting.get()).performClick();
        // Destroyed mid-countdown, with the ad still open.
        counting.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Nothing is posted once the timer's time has passed, so destroying the activity ended its
        // countdown.
        assertTrue(TestHost.bodies("today_work").isEmpty());

        Intent impression = startTask("1");
        TestHost.reply("today_work", "{'status':'1','message':'saved'}");
        // The second half holds the impression post's reply so that the activity can be destroyed
        // while the reply is outstanding.
        TestHost.held = new CountDownLatch(1);
        AtomicInteger finished = TestHost.finishedRequests();
        ActivityController<TimerActivity> posting = Robolectric.buildActivity(TimerActivity.class, impression).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        TestHost.waitFor(() -> !TestHost.bodies("today_work").isEmpty());
        // Destroyed after the request reached the backend but before its reply.
        posting.pause().stop().destroy();
        TestHost.held.countDown();
        // The request still finishes after its activity is gone.
        TestHost.waitFor(() -> finished.get() == 1);
    }

    @Test
    public void instructionTextShowsTheInterstitial() {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, startTask("2")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        timer.findViewById(R.id.txt_instruction).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The instruction opens an ad dialog, not an alert.
        assertFalse(ad instanceof AlertDialog);
    }

    @Test
    public void offlineTheTaskScreenShowsNoInternet() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the drawer's task screen shows No_Internet on creation.
        Robolectric.buildActivity(MainActivityDrawer.class).setup();

        assertEquals(context.getString(R.string.No_Internet), TestHost.waitForMessage());
        // Nothing was sent.
        assertTrue(TestHost.requests.isEmpty());
    }
}
