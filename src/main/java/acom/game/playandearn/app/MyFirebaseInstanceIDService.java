/*
 * Logs each refreshed Firebase Instance ID token, read from the FirebaseInstanceId singleton when
 * onTokenRefresh fires, and hands it to sendRegistrationToServer.
 */
package acom.game.playandearn.app;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // getToken() may return null before a token exists; the value is logged and passed on
        // unchanged.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    // The token is not sent anywhere yet.
    private void sendRegistrationToServer(String token) {
    }

}
