/*
 * Login screen: it checks the network first, then the form, then posts the credentials through the
 * shared Volley queue. onClick gets either the sentinel "true" or an error message from
 * validateInput, and only then shows the progress dialog and calls login. The reply listener hides
 * the dialog on every reply and, on status "1", saves the user object through SessionManager,
 * opens the drawer and finishes. progressDialog comes from BaseActivity and is dismissed in
 * onDestroy.
 */
package acom.game.playandearn.ui;

import acom.game.playandearn.MainActivityDrawer;
import acom.game.playandearn.R;
import acom.game.playandearn.utils.AppController;
import acom.game.playandearn.utils.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DialogUtil;
import unnamed.NetworkUtil;
import unnamed.SessionManager;

/**
 * Where a rejected session lands: the mobile number and password are posted to the login address,
 * and a good reply is stored as the session before the drawer opens.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobileEdit, passwordEdit;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new SessionManager(this);

        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The form is checked even when offline, but the no-network dialog takes precedence over
        // any form message.
        String message = validateInput();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogUtil.showDialog(this, getString(R.string.No_Internet), getString(R.string.app_name));
        } else if (!message.equals("true")) {
            DialogUtil.showDialog(this, message, getString(R.string.app_name));
        } else {
            progressDialog.show();
            // The mobile number is trimmed; the password is sent exactly as typed.
            login(mobileEdit.getText().toString().trim(), passwordEdit.getText().toString());
        }
    }

    /**
     * Returns "true" when the form can be sent, else the message for the first bad field.
     */
    private String validateInput() {
        String mobile = mobileEdit.getText().toString().trim();
        if (mobile.length() == 0) {
            return "Please Enter Mobile_no";
        } else if (!DialogUtil.isValidMobile(mobile)) {
            return "Please Enter valid Mobile_no!";
        } else if (passwordEdit.getText().toString().length() == 0) {
            return "Please Enter Password";
        }
        // The sentinel onClick compares with equals. Example: a mobile of "12345" fails
        // isValidMobile, so "Please Enter valid Mobile_no!" is returned and shown instead.
        return "true";
    }

    private void login(final String mobile, final String password) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LoginActivity:", "Login Response: " + response);
                progressDialog.hide();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // status is read as a string and only "1" means success; any other value shows
                    // the reply's message as a toast. A reply that is not JSON or lacks these keys
                    // lands in the catch below, after the dialog is already hidden.
                    if (jObj.getString("status").equals("1")) {
                        // Saved before the drawer starts, so the screens it opens can read the
                        // user's fields.
                        session.createLoginSession(jObj.getJSONObject("user"));
                        startActivity(new Intent(LoginActivity.this, MainActivityDrawer.class));
                        // Finishing takes the login screen off the back stack, so Back from the
                        // drawer does not return here.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("volley Error .................");
                // On a network or HTTP error only the dialog is hidden; the form stays as filled.
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };
        // The tag lets the shared queue cancel this request by name.
        AppController.getInstance().addToRequestQueue(request, "req_login");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
    }
}
