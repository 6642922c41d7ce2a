/*
 * Subclasses get progressDialog from this onCreate, so they must call super.onCreate before
 * touching it; showing, hiding and dismissing are left to them.
 */
package acom.game.playandearn.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.LoadingDialog;

/**
 * Base of the app's activities: gives each one a progress dialog that the user cannot cancel.
 */
public class BaseActivity extends AppCompatActivity {

    public LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new LoadingDialog(this);
        // Back presses and outside taps do not close it; only code can.
        progressDialog.setCancelable(false);
    }
}
