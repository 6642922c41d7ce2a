/*
 * Hosts the app's screens as fragments swapped into one content frame and chosen from a navigation
 * drawer. onCreate wires the toolbar toggle and the drawer listener, and on a fresh start shows
 * the task screen. onNavigationItemSelected maps a menu id to a new fragment and passes it to
 * showScreen, which replaces the frame's content and sets the title. The drawer field is set in
 * onCreate and read later to close the drawer after a pick. Permission results are forwarded down
 * two levels of visible fragments.
 */
package acom.game.playandearn;

import acom.game.playandearn.fragments.ApplicationFragment;
import acom.game.playandearn.fragments.NotificationFragment;
import acom.game.playandearn.fragments.RechargeFragment;
import acom.game.playandearn.fragments.TodayTaskFragment;
import acom.game.playandearn.fragments.UserlevelFragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * The launcher: a toolbar and a navigation drawer over the app's screens, today's task first.
 */
public class MainActivityDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in onCreate and needed by onNavigationItemSelected, which closes the drawer after
     * every pick.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state
        // once the listener is attached.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start: after a restart the fragment manager restores the last screen,
        // and replacing it here would throw that screen away.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_today_task);
            showScreen(new TodayTaskFragment(), getString(R.string.today_task));
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        // Any id not listed, nav_today_task among them, falls to the default. Each pick builds a
        // new fragment, so a screen keeps no state between visits.
        switch (item.getItemId()) {
            case R.id.nav_application:
                fragment = new ApplicationFragment();
                break;
            case R.id.nav_user_level:
                fragment = new UserlevelFragment();
                break;
            case R.id.nav_notification:
                fragment = new NotificationFragment();
                break;
            case R.id.nav_recharge:
                fragment = new RechargeFragment();
                break;
            default:
                fragment = new TodayTaskFragment();
                break;
        }
        // The picked menu item's title becomes the toolbar title.
        showScreen(fragment, item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets the drawer show the item as selected.
        return true;
    }

    private void showScreen(Fragment fragment, CharSequence title) {
        // replace removes whatever content_frame holds and adds the new fragment. The transaction
        // is not put on the back stack, so Back leaves the activity instead of returning to the
        // previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(title);
    }

    /**
     * WithdrawFragment, a page of Recharge, asks for the storage permission through this activity,
     * so the result is handed on to the fragments on screen and their pages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Parent and child both get the same result, so each must check requestCode itself;
        // fragments that are hidden or off screen get nothing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page.isVisible()) {
                        page.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }
}
