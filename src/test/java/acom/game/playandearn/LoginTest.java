package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.ui.LoginActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;

public class LoginTest extends TestHost {

    @Test
    public void withNoSessionTheFirstScreenIsRejectedAndTheLoginOpens() {
        TestHost.reply("task", "{'status':'2','message':'Please login','total_task':'0','completed_task':'0','currunt_task':'0','timer':'0'}");
        MainActivityDrawer activity = Robolectric.buildActivity(MainActivityDrawer.class).setup().get();

        TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // Before a login the session's fields are empty, not missing.
        assertEquals(Set.of("user_id=", "unique_id="), Set.of(TestHost.bodies("task").get(0).split("&")));
    }

    private static LoginActivity submit(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void aGoodLoginStoresTheSessionAndOpensTheDrawer() {
        TestHost.reply("login", "{'status':'1','message':'ok','user':{'user_id':'7','unique_id':'u-7',"
                + "'mobile':'9876543210','referral':'REF7','banner_ad_unit_id':'banner-7','task_banner_id':'task-7',"
                + "'interstitial_ad_unit_id':'inter-7'}}");
        LoginActivity activity = submit("9876543210", "play123");

        TestHost.waitFor(activity::isFinishing);
        assertEquals(MainActivityDrawer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestHost.bodies("login").get(0).contains("mobile=9876543210"));
        assertTrue(TestHost.bodies("login").get(0).contains("password=play123"));
        SessionManager session = new SessionManager(activity);
        assertEquals("7", session.getUserId());
        assertEquals("u-7", session.getUniqueId());
        assertEquals("REF7", session.getReferral());
        assertEquals("task-7", session.getTaskBannerId());
        assertEquals("inter-7", session.getInterstitialAdUnitId());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        TestHost.reply("login", "{'status':'0','message':'Invalid mobile number or password'}");
        LoginActivity activity = submit("9876543210", "wrong");

        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", new SessionManager(activity).getUserId());
    }

    @Test
    public void aBadFormShowsItsMessageAndSendsNothing() {
        String[][] cases = {{"", "play123", "Please Enter Mobile_no"},
                {"98765", "play123", "Please Enter valid Mobile_no!"},
                {"9876543210", "", "Please Enter Password"}};
        for (String[] form : cases) {
            submit(form[0], form[1]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(form[2], shadowOf(dialog).getMessage().toString());
        }
        assertTrue(TestHost.requests.isEmpty());
    }
}
