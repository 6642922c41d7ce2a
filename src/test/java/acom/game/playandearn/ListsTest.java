/*
 * Checks how the list screens and Recharge's tabs react to replies the backend is told to give: an
 * empty list, a refused session, replies that arrive after the user has moved on, no network, and
 * an ads button that appears after two banner taps. page finds one of Recharge's child fragments
 * by type, so tests can check which pages exist and are visible. Each reply is registered with
 * TestHost.reply before the screen that asks for it opens.
 */
package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.fragments.BalanceReportFragment;
import acom.game.playandearn.fragments.BankTransferFragment;
import acom.game.playandearn.fragments.WithdrawFragment;
import acom.game.playandearn.ui.LoginActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends TestHost {

    @Test
    public void anEmptyApplicationListShowsTheEmptyText() {
        // Status 0 with an empty application array is the empty case, and its message also shows
        // as a toast.
        TestHost.reply("application", "{'status':'0','message':'No application found','app_link':'x','application':[]}");
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_application);

        View empty = activity.findViewById(R.id.txt_no_application);
        TestHost.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The grid is hidden, not just left empty, while the empty text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
        assertEquals("No application found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedSessionOnAListOpensTheLogin() {
        // Status 2 refuses the session, on a list screen just as on the task screen.
        TestHost.reply("user_level", "{'status':'2','message':'Please login'}");
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_user_level);

        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login replaces the task, with the same exact flags the task screen uses.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("Please login", ShadowToast.getTextOfLatestToast());
    }

    /** The recharge page of a type, among the recharge screen's fragments. */
    private static Fragment page(MainActivityDrawer activity, Class<?> type) {
        // Recharge is the fragment in content_frame, and its pages live in its child fragment
        // manager. The first page of the type is returned, or null if the pager has not created
        // one.
        Fragment recharge = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment fragment : recharge.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void aReplyToAScreenTheUserHasLeftIsDropped() {
        // Every reply is held from the start, so all five requests stay pending while the user
        // moves through the screens.
        TestHost.held = new CountDownLatch(1);
        // Each reply refuses the session and carries the fields every screen reads, so any reply
        // still handled would open the login.
        for (String path : new String[]{"task", "balance", "application", "user_level", "notification"}) {
            TestHost.reply(path, "{'status':'2','message':'Please login','total_task':'0','completed_task':'0',"
                    + "'currunt_task':'1','timer':'0','app_link':'x','application':[],'data':[]}");
        }
        // Taken before the activity starts, so all five requests are counted.
        AtomicInteger finished = TestHost.finishedRequests();
        MainActivityDrawer activity = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();
        Menu menu = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Today's Task, the balance on Recharge's third tab, the three lists, then Recharge again.
        int[] items = {R.id.nav_recharge, R.id.nav_application, R.id.nav_user_level, R.id.nav_notification, R.id.nav_recharge};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            // After the first item, Recharge, its third tab is selected so that the balance report
            // sends its request too.
            if (i == 0) {
                ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The final Recharge opens on its withdraw page, so the balance report that asked is no
        // longer shown.
        assertTrue(page(activity, WithdrawFragment.class).isVisible());

        TestHost.held.countDown();
        // Five requests: task at launch, then balance, application, user_level and notification.
        // All of them finish once the latch is released.
        TestHost.waitFor(() -> finished.get() == 5);
        // None of the late refusals opened the login, so every reply reached a screen that was
        // gone and was dropped.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rechargeTabsShowTheirPagesAndSwipingMovesTheTab() {
        TestHost.reply("balance", "{'status':'1','message':'ok','balance':{'total':'30.00','withdrawal':'10.00','balance':'20.00'}}");
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_recharge);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Three pages: withdraw, bank transfer, and the balance report whose tab reads WithDraw
        // History.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(activity, WithdrawFragment.class).isVisible());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Only its existence is checked once its tab is selected, not its visibility.
        assertNotNull(page(activity, BankTransferFragment.class));

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("WithDraw History", tabs.getTabAt(2).getText().toString());
        // Its page, the balance report, shows its reply before the pager leaves it.
        TestHost.waitFor(() -> TestHost.text(activity.getWindow().getDecorView(), R.id.txt_total).equals("30.00"));

        // Moving the pager in code selects the matching tab, so the pager and the tabs stay linked
        // both ways.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void offlineTheBalanceReportShowsNoInternet() {
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_recharge);
        Context context = RuntimeEnvironment.getApplication();
        // The network goes off after the screen has opened, so only the balance report's request
        // meets it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page(activity, BalanceReportFragment.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The report shows the No_Internet alert instead of asking.
        assertEquals(context.getString(R.string.No_Internet), shadowOf(dialog).getMessage().toString());
        // No balance request was recorded.
        assertTrue(TestHost.bodies("balance").isEmpty());
    }

    @Test
    public void afterABannerIsOpenedTwiceTheAdsButtonShowsHereAndOnTheNextScreen() {
        TestHost.reply("application", "{'status':'0','message':'none','app_link':'x','application':[]}");
        TestHost.reply("notification", "{'status':'0','message':'none','data':[]}");
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_application);
        TestHost.waitFor(() -> activity.findViewById(R.id.txt_no_application).getVisibility() == View.VISIBLE);
        View button = activity.findViewById(R.id.btn_ads_bottom);
        View banner = ((LinearLayout) activity.findViewById(R.id.linear_ads)).getChildAt(0);
        // The button starts hidden.
        assertEquals(View.GONE, button.getVisibility());

        banner.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // One banner tap, with its ad dialog dismissed, is not enough.
        assertEquals(View.GONE, button.getVisibility());
        banner.performClick();
        // The second tap shows the button at once, without idling.
        assertEquals(View.VISIBLE, button.getVisibility());

        ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_notification, 0);
        TestHost.waitFor(() -> activity.findViewById(R.id.txt_no_notification).getVisibility() == View.VISIBLE);
        // The next screen shows the button too, so the shown state carries over from the screen
        // where the taps happened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ads_bottom).getVisibility());
    }
}
