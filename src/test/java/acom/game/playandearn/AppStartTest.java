/*
 * Checks the app's start end to end under Robolectric against a backend process on the port of
 * ApiUrls.BASE_URL, which the class setup starts once and the class teardown destroys, so one
 * backend serves both tests. The first test follows the launcher intent to a rejected request and
 * logs in through the form. It then uses open and row to visit each drawer screen and read what
 * the replies fill in. The second test resolves the token-refresh intent to its service and checks
 * the line the service logs.
 */
package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.app.MyFirebaseInstanceIDService;
import acom.game.playandearn.ui.LoginActivity;
import acom.game.playandearn.utils.AppController;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.ApiUrls;

/**
 * The app's start as a user sees it here: the launcher under Robolectric, against the backend
 * stand-in (stubs/backend, with its data file), which this class runs on this machine at the
 * address the build gives ApiUrls.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Static because JUnit runs the class-level setup and teardown hooks as static methods, and
     * both need this handle.
     */
    private static Process backend;

    @BeforeClass
    public static void startBackendStandIn() throws IOException {
        // Only the port is passed on. URI.getPort gives -1 when the URL names no port, so BASE_URL
        // must carry an explicit one.
        String port = String.valueOf(URI.create(ApiUrls.BASE_URL).getPort());
        // Runs the backend's single source file directly with the java launcher of the JVM running
        // the tests. Merging stderr into stdout lets the one reader below see error output too.
        backend = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/backend/Backend.java", port).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(backend.getInputStream(), StandardCharsets.UTF_8));
        // It says so once it listens; what it prints after that goes on to the test's output.
        String line;
        // Nothing returns until the listening banner has been read, so no test sends a request
        // before the port is open.
        do {
            line = output.readLine();
            // A null line means the output ended: the process exited before it ever printed the
            // banner.
            if (line == null) {
                throw new IllegalStateException("the backend stand-in did not start");
            }
            System.out.println(line);
        } while (!line.startsWith("Backend stand-in listening"));
        // Once setup returns, nothing else reads the pipe, so this reader keeps draining it and
        // the backend never stalls on full output; lines() ends when the process's stream closes.
        Thread echo = new Thread(() -> output.lines().forEach(System.out::println));
        // A daemon thread cannot keep the test JVM alive if the stream stays open.
        echo.setDaemon(true);
        echo.start();
    }

    @AfterClass
    public static void stopBackendStandIn() throws InterruptedException {
        // waitFor blocks until the process has really ended, so its port is free before the JVM
        // moves on.
        backend.destroy();
        backend.waitFor();
    }

    /** Opens a drawer item as the user does, on the screen it names. */
    private static View open(MainActivityDrawer activity, int item) {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Fires the menu item as a tap on it would, once the drawer is open without animation.
        navigation.getMenu().performIdentifierAction(item, 0);
        // Runs the queued main-looper work, such as the screen change the item starts, before the
        // title is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity takes the item's title, which is how this confirms that the named screen
        // opened.
        assertEquals(navigation.getMenu().findItem(item).getTitle(), activity.getTitle());
        return activity.getWindow().getDecorView();
    }

    /** A list's row once the reply gave the list its adapter, of the size the data file gives. */
    private static View row(View screen, int list, int count, int position) {
        AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
        // The list has no adapter until its reply is handled, so this polls instead of asserting
        // at once.
        TestHost.waitFor(() -> view.getAdapter() != null);
        assertEquals(count, view.getAdapter().getCount());
        // With no view to reuse, getView builds a fresh row, e.g. position 1 of the three
        // applications.
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void withNoSessionTheLoginOpensAndAfterItTheDrawerShowsEachScreenFromTheBackend() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivityDrawer first = Robolectric.buildActivity(MainActivityDrawer.class, launch).setup().get();

        // No session: the task screen's request is rejected and the login opens.
        TestHost.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent loginIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Equality, not a bit test: the login intent must carry exactly these two flags, which
        // clear the old task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginIntent.getFlags());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("9876543210");
        ((EditText) login.findViewById(R.id.edt_password)).setText("play123");
        login.findViewById(R.id.btn_login).performClick();
        // The login finishes itself once its request succeeds, and the drawer is then its next
        // started activity.
        TestHost.waitFor(login::isFinishing);

        // The drawer shows the data file's targets, under the banner of the user's ad unit.
        Intent drawerIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivityDrawer.class.getName(), drawerIntent.getComponent().getClassName());
        MainActivityDrawer activity = Robolectric.buildActivity(MainActivityDrawer.class, drawerIntent).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The first count is polled until the reply has filled it, and the others are read
        // directly after.
        TestHost.waitFor(() -> TestHost.text(screen, R.id.txt_remain_impression).equals("5"));
        assertEquals("5", TestHost.text(screen, R.id.txt_impression_click));
        assertEquals("3", TestHost.text(screen, R.id.txt_click_count));
        assertEquals("3", TestHost.text(screen, R.id.txt_remain_click));
        assertEquals("Ad task-banner-1", ((TextView) ((LinearLayout) screen.findViewById(R.id.linear_ads)).getChildAt(0)).getText());

        // Position 1 is the second of three applications. Its icon arrives separately, so the next
        // line polls for it.
        View application = row(open(activity, R.id.nav_application), R.id.gridview, 3, 1);
        assertEquals("Word Hunt", TestHost.text(application, R.id.txt_app_name));
        TestHost.waitFor(() -> ((ImageView) application.findViewById(R.id.img_app_icon)).getDrawable() != null);

        View level = row(open(activity, R.id.nav_user_level), R.id.listview, 3, 0);
        assertEquals("Bronze", TestHost.text(level, R.id.txt_level_name));
        assertEquals("10", TestHost.text(level, R.id.txt_level_task));
        assertEquals("1.00", TestHost.text(level, R.id.txt_level_reward));

        AppController.hasNewNotification = true;
        View notification = row(open(activity, R.id.nav_notification), R.id.mListNotification, 2, 0);
        assertEquals("Welcome", TestHost.text(notification, R.id.txt_notification_title));
        assertFalse(AppController.hasNewNotification);

        // Recharge's withdrawal history is the balance report.
        View recharge = open(activity, R.id.nav_recharge);
        ((TabLayout) recharge.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Selecting tab 2, the third tab, creates the balance report, whose totals appear only
        // once its reply is handled.
        TestHost.waitFor(() -> TestHost.text(recharge, R.id.txt_total).equals("25.00"));
        assertEquals("0.00", TestHost.text(recharge, R.id.txt_withdrawpay));
        assertEquals("25.00", TestHost.text(recharge, R.id.txt_balance));

        View task = open(activity, R.id.nav_today_task);
        TestHost.waitFor(() -> TestHost.text(task, R.id.txt_remain_impression).equals("5"));
    }

    @Test
    public void theHostsTokenEventReachesTheServiceWhichLogsTheToken() {
        Context context = RuntimeEnvironment.getApplication();
        // The token-refresh action, aimed at this app's package, which the manifest must route to
        // the service.
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        // If no service matched, get(0) throws and the test errors rather than failing the
        // assertion.
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        // Clears earlier logs so that the match below can come only from this start.
        ShadowLog.clear();
        // create followed by startCommand with flags 0 and start id 1 delivers the event as the
        // system would.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream().anyMatch(
                log -> log.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken())));
    }
}
