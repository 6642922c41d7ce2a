/*
 * Static helpers: showDialog builds and shows an alert and overwrites the shared dialog and button
 * fields on each call, and isValidMobile checks a number with a regular expression.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * The app's message dialog. dialog and dialogButton are the last one shown and its OK button, so a
 * caller can set its own listener on the button right after showDialog.
 */
public class DialogUtil {

    public static AlertDialog dialog;
    public static Button dialogButton;

    /**
     * Shows the message under the title. OK dismisses the dialog unless the caller sets its own
     * listener.
     */
    public static void showDialog(Activity activity, String message, String title) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        // getButton returns the button only once the dialog has been shown, which is why it is
        // read after show().
        dialogButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A mobile number is ten digits.
     */
    public static boolean isValidMobile(String mobile) {
        // matches needs the whole string to fit: "0123456789" passes, while "12345" or a number
        // with spaces or a leading "+" fails.
        return mobile.matches("[0-9]{10}");
    }
}
