/*
 * Checks the login form's two failure paths. A refusal from the backend shows as a toast, with no
 * next screen and no stored user. A local validation failure shows as an alert, and no request is
 * sent. submit builds a fresh LoginActivity for every attempt, fills both fields and taps the
 * button.
 */
package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acom.game.playandearn.ui.LoginActivity;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionManager;

public class LoginTest extends TestHost {

    private static LoginActivity submit(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void aRefusedLoginShowsTheServersMessage() {
        TestHost.reply("login", "{'status':'0','message':'Invalid mobile number or password'}");
        LoginActivity activity = submit("9876543210", "wrong");

        TestHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A new SessionManager reads an empty user id, so the refused login stored nothing.
        assertEquals("", new SessionManager(activity).getUserId());
    }

    @Test
    public void aBadFormShowsItsMessageAndSendsNothing() {
        String[][] cases = {{"", "play123", "Please Enter Mobile_no"},
                {"98765", "play123", "Please Enter valid Mobile_no!"},
                {"9876543210", "", "Please Enter Password"}};
        for (String[] form : cases) {
            // The cases run in the form's check order: mobile missing, mobile too short, then
            // password missing.
            submit(form[0], form[1]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(form[2], shadowOf(dialog).getMessage().toString());
        }
        // None of the three attempts sent a request.
        assertTrue(TestHost.requests.isEmpty());
    }
}
