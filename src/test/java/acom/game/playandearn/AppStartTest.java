package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.app.MyFirebaseInstanceIDService;
import acom.game.playandearn.fragments.ApplicationFragment;
import acom.game.playandearn.fragments.NotificationFragment;
import acom.game.playandearn.fragments.RechargeFragment;
import acom.game.playandearn.fragments.TodayTaskFragment;
import acom.game.playandearn.fragments.UserlevelFragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;


import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends TestHost {

    @Test
    public void launcherShowsTodaysTaskAndTheDrawerOpensEachScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivityDrawer.class.getName(), launch.getComponent().getClassName());

        MainActivityDrawer activity = Robolectric.buildActivity(MainActivityDrawer.class, launch).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TodayTaskFragment);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_application, R.id.nav_user_level, R.id.nav_notification, R.id.nav_recharge, R.id.nav_today_task};
        Class<?>[] screens = {ApplicationFragment.class, UserlevelFragment.class, NotificationFragment.class,
                RechargeFragment.class, TodayTaskFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(navigation.getMenu().findItem(items[i]).getTitle(), activity.getTitle());
        }
    }

    @Test
    public void theHostsTokenEventReachesTheServiceWhichLogsTheToken() {
        Context context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);

        ShadowLog.clear();
        Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseIIDService").stream().anyMatch(
                log -> log.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().c())));
    }
}
