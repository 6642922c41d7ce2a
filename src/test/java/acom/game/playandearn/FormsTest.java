/*
 * Exercises Recharge's two forms, withdraw and bank transfer, through their views and the requests
 * the backend records. openTab brings up a tab, and hasField reads a text part out of a recorded
 * multipart body. Tests that send a form first set TestHost.held to a fresh one-count latch;
 * waitWhileTheReplyIsHeld can then check the progress dialog while the reply waits, and count the
 * latch down to release it. The validation tests check that a bad form never reaches the backend.
 */
package acom.game.playandearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FormsTest extends TestHost {

    /** Opens Recharge at a tab: 0 withdraw, 1 bank transfer. */
    private static MainActivityDrawer openTab(int tab) {
        // Idling after the tab is selected lets the pager settle on that page before its fields
        // are looked up.
        MainActivityDrawer activity = TestHost.openScreen(R.id.nav_recharge);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EditText edit(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** Whether a multipart body carries a text field with this value. */
    private static boolean hasField(String body, String name, String value) {
        // Matches the part header naming the field, any further header lines, the blank line, then
        // the value as a whole line. For example, name="amount" CRLF CRLF 10 CRLF matches the
        // value 10, while 100 there would not, since CRLF must follow the value. Pattern.quote
        // makes spaces or dots in the value count literally.
        return Pattern.compile("name=\"" + name + "\"\r\n(.+\r\n)*\r\n" + Pattern.quote(value) + "\r\n").matcher(body).find();
    }

    /** Taps the barcode image, expecting the image chooser: the pick it asked for. */
    private static ShadowActivity.IntentForResult tapBarcode(MainActivityDrawer activity) {
        // The caller must have granted the storage permission first; otherwise the permission
        // request starts instead, as the permission test shows.
        activity.findViewById(R.id.img_choose_barcode).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    /**
     * Waits until the backend has the form, whose reply it holds: meanwhile the app shows its
     * progress and its main thread stays free. Then lets the reply go.
     */
    private static void waitWhileTheReplyIsHeld(String path) {
        // A recorded body proves the request arrived while its reply is still held by the latch.
        TestHost.waitFor(() -> !TestHost.bodies(path).isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Releases the held reply so the app can finish the request.
        TestHost.held.countDown();
    }

    @Test
    public void aWithdrawalSendsTheFieldsAndThePickedImageAsOneMultipartRequest() throws Exception {
        // The reply is registered before anything is sent, so the backend has it ready.
        TestHost.reply("withdraw", "{'status':'1','message':'Your request of 10.00 has been sent'}");
        // Granted up front so that tapping the image opens the chooser at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivityDrawer activity = openTab(0);

        ShadowActivity.IntentForResult pick = tapBarcode(activity);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The content resolver serves the PNG bytes for the picked URI, as if a gallery had
        // returned that image.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(TestHost.png()));
        ImageView barcode = (ImageView) activity.findViewById(R.id.img_choose_barcode);
        // Kept so the next wait can tell, by identity, when the picked image has replaced it.
        Drawable placeholder = barcode.getDrawable();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The change may land after receiveResult returns, so this polls.
        TestHost.waitFor(() -> barcode.getDrawable() != placeholder);

        edit(activity, R.id.edt_mobilenol).setText("9876543210");
        edit(activity, R.id.edt_amount).setText("10");
        TestHost.held = new CountDownLatch(1);
        activity.findViewById(R.id.img_send).performClick();
        waitWhileTheReplyIsHeld("withdraw");
        assertEquals("Your request of 10.00 has been sent", TestHost.waitForMessage());

        // Exactly one withdraw request was made, so the fields and the image went out together.
        assertEquals(1, TestHost.requests.stream().filter(r -> r.path().equals("withdraw")).count());
        TestHost.Request request = TestHost.requests.stream().filter(r -> r.path().equals("withdraw")).findFirst().get();
        assertTrue(request.contentType().startsWith("multipart/form-data; boundary="));
        assertTrue(hasField(request.body(), "mobile", "9876543210"));
        assertTrue(hasField(request.body(), "amount", "10"));
        // The test never sets a state, so this value comes from the form itself, not from input
        // here.
        assertTrue(hasField(request.body(), "state", "Andhra Pradesh"));
        // The image travels as a file part named barcode whose file name begins with thumb_.
        assertTrue(request.body().contains("name=\"barcode\"; filename=\"thumb_"));
        // Checks the bytes that open the file part's data, straight after its blank header line.
        assertTrue(request.body().contains("\r\n\r\n\u00ff\u00d8"));
        // A successful send clears the form. The refused and failed bank transfers below keep
        // theirs.
        assertEquals("", edit(activity, R.id.edt_mobilenol).getText().toString());
        assertEquals("", edit(activity, R.id.edt_amount).getText().toString());
    }

    @Test
    public void withoutTheStoragePermissionTheImageAsksForItAndOpensTheChooserOnceGranted() {
        // No permission is granted in this test, which sends the click down the request path.
        MainActivityDrawer activity = openTab(0);
        activity.findViewById(R.id.img_choose_barcode).performClick();

        // The only thing started is the system's permission request.
        assertEquals(123, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Nothing else was started: the chooser waits for the permission.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The same request code, 123, links this permission request to the result handler called
        // below.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants the permission and delivers the result itself with the same code. Only
        // then does the chooser open.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
    }

    @Test
    public void aWithdrawalWithAMissingOrBadFieldShowsItsMessageAndSendsNothing() {
        MainActivityDrawer activity = openTab(0);
        // Each row gives mobile, amount and the expected message: mobile missing, mobile too
        // short, amount missing.
        String[][] cases = {{"", "10", "Please Enter Mobile_no"},
                {"98765", "10", "Please Enter valid Mobile_no!"},
                {"9876543210", "", "Please Enter Amount"}};
        for (String[] form : cases) {
            edit(activity, R.id.edt_mobilenol).setText(form[0]);
            edit(activity, R.id.edt_amount).setText(form[1]);
            activity.findViewById(R.id.img_send).performClick();
            assertEquals(form[2], TestHost.waitForMessage());
        }
        // Mobile still holds the valid number from the last case, so with an amount set, only the
        // image is missing.
        edit(activity, R.id.edt_amount).setText("10");
        activity.findViewById(R.id.img_send).performClick();
        // This message is read from the latest toast right after the click, not waited for like
        // the ones above.
        assertEquals("Please Select UserImage", ShadowToast.getTextOfLatestToast());
        // Idling lets any request the click queued start before the check that none was recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestHost.bodies("withdraw").isEmpty());
    }

    /**
     * Opens the bank transfer page (the withdraw page has an amount field too), sends its form and
     * waits while the backend holds the reply.
     */
    private static View sendBankTransfer(String amount) {
        MainActivityDrawer activity = openTab(1);
        View page = (View) activity.findViewById(R.id.img_send_bank).getParent();
        ((EditText) page.findViewById(R.id.edt_accountno)).setText("123456789");
        ((EditText) page.findViewById(R.id.edt_holdername)).setText("Asha Rao");
        ((EditText) page.findViewById(R.id.edt_ifsc)).setText("SBIN0001");
        ((EditText) page.findViewById(R.id.edt_amount)).setText(amount);
        // The fresh latch must be in place before the click so that the backend holds this reply.
        TestHost.held = new CountDownLatch(1);
        page.findViewById(R.id.img_send_bank).performClick();
        waitWhileTheReplyIsHeld("bank_transfer");
        return page;
    }

    @Test
    public void aBankTransferSendsItsFieldsAndClearsThem() {
        TestHost.reply("bank_transfer", "{'status':'1','message':'Your request of 5.00 has been sent'}");
        View page = sendBankTransfer(" 5 ");
        assertEquals("Your request of 5.00 has been sent", TestHost.waitForMessage());

        String body = TestHost.bodies("bank_transfer").get(0);
        assertTrue(hasField(body, "account_number", "123456789"));
        assertTrue(hasField(body, "account_holder", "Asha Rao"));
        assertTrue(hasField(body, "ifsc_code", "SBIN0001"));
        assertTrue(hasField(body, "amount", "5"));
        // A successful reply empties all four fields.
        for (int id : new int[]{R.id.edt_accountno, R.id.edt_holdername, R.id.edt_ifsc, R.id.edt_amount}) {
            assertEquals("", ((EditText) page.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void aBankTransferOverTheBalanceShowsTheServersRefusal() {
        // Status 0 is a refusal: its message is shown as a toast and the form is kept.
        TestHost.reply("bank_transfer", "{'status':'0','message':'Insufficient balance'}");
        View page = sendBankTransfer("500");

        TestHost.waitFor(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        // The amount stays as typed, so the user can correct it.
        assertEquals("500", ((EditText) page.findViewById(R.id.edt_amount)).getText().toString());
    }

    @Test
    public void aBankTransferWithNoReplySaysItFailedAndKeepsTheForm() {
        // No reply is registered for bank_transfer in this test. The app answers with its
        // request_failed text and keeps the fields.
        View page = sendBankTransfer("5");

        // Read from resources so the check follows the app's own text.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.request_failed);
        TestHost.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", ((EditText) page.findViewById(R.id.edt_amount)).getText().toString());
    }

    @Test
    public void aBankTransferWithAnEmptyFieldShowsItsMessageAndSendsNothing() {
        View page = (View) openTab(1).findViewById(R.id.img_send_bank).getParent();
        int[] fields = {R.id.edt_accountno, R.id.edt_holdername, R.id.edt_ifsc, R.id.edt_amount};
        String[] messages = {"Please Enter Account No.", "Please Enter Holder Name", "Please Enter IFSC Code", "Please Enter Amount"};
        // Round k fills the fields before k with 1 and leaves field k onward empty. For example, k
        // = 2 fills account and holder, and the message must be the IFSC one, which proves the
        // fields are checked in this order.
        for (int empty = 0; empty < fields.length; empty++) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) page.findViewById(fields[i])).setText(i < empty ? "1" : "");
            }
            page.findViewById(R.id.img_send_bank).performClick();
            assertEquals(messages[empty], TestHost.waitForMessage());
        }
        // Idling first, so that a request started by any round would have been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestHost.bodies("bank_transfer").isEmpty());
    }
}
