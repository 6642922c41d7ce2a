/*
 * Shows the user's total, withdrawal and balance amounts, fetched from the server, with a banner
 * ad and the same bottom ads button rules as the other screens. When online, onCreateView shows
 * the loading dialog and queues a POST through AppController tagged "req_balance". When offline,
 * it shows a No_Internet dialog instead. On status "1" the response listener fills the three text
 * views; on "2" it opens LoginActivity on a fresh task; on "0" it toasts the server message.
 * onDestroy cancels the tag, destroys the ad and drops the dialog.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.R;
import acom.game.playandearn.ui.LoginActivity;
import acom.game.playandearn.utils.AppController;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DialogUtil;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.SessionManager;

public class BalanceReportFragment extends Fragment {

    public LoadingDialog progressDialog;
    private SessionManager sessionManager;
    /**
     * Filled from the balance object's total, withdrawal and balance strings exactly as received,
     * with no formatting.
     */
    private TextView totalText,withdrawText,balanceText;
    private String logTag = "BalanceReportFragment:";
    private AdView adView;
    private Button adsBottomButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview= inflater.inflate(R.layout.fragment_balance_report1, container,false);

        sessionManager=new SessionManager(getContext());
        progressDialog = new LoadingDialog(getContext());
        // Not cancelable, so the user waits for a reply or an error before using the screen.
        progressDialog.setCancelable(false);

        adsBottomButton = (Button) rootview.findViewById(R.id.btn_ads_bottom);
        // The saved session flag decides first; the shared count check below can override it to
        // visible.
        if (!sessionManager.isAdsButtonVisible()) {
            adsBottomButton.setVisibility(View.GONE);
        } else {
            adsBottomButton.setVisibility(View.VISIBLE);
        }

        // A count of exactly 1 forces the button on and saves the flag for later screens.
        if (ApiUrls.adOpenCount == 1) {
            adsBottomButton.setVisibility(View.VISIBLE);
            sessionManager.setAdsButtonVisible(true);
        }

        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // The +"" turns the stored id into a String; a null becomes "null".
        adView.setAdUnitId(sessionManager.getBannerAdUnitId()+"");
        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) rootview.findViewById(R.id.linear_ads_bottom);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        layout.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
                // This is the same shared counter the other screens use, and any value other than
                // 1 is raised by one with the button hidden. For example, 0 becomes 1 on one open;
                // the next open finds 1, shows the button and saves the flag.
                if (ApiUrls.adOpenCount == 1) {
                    adsBottomButton.setVisibility(View.VISIBLE);
                    sessionManager.setAdsButtonVisible(true);
                } else {
                    ApiUrls.adOpenCount = ApiUrls.adOpenCount + 1;
                    adsBottomButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });

        totalText = (TextView) rootview.findViewById(R.id.txt_total);
        withdrawText = (TextView) rootview.findViewById(R.id.txt_withdrawpay);
        balanceText = (TextView) rootview.findViewById(R.id.txt_balance);

        if (NetworkUtil.isNetworkAvailable(getContext())) {
            try {
                // Shown before queueing, so either listener has a visible dialog to hide.
                progressDialog.show();
                loadBalance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Offline, no request is made and the text views keep their layout values.
            DialogUtil.showDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));
        }


        return rootview;

    }



    /**
     * Queues one POST for this user's balance; results come back through the listeners below.
     */
    private void loadBalance() {

        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiUrls.balanceUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Balance Response: " + response);

                    try {
                        // Hidden before parsing, so it goes away even when the reply is not valid
                        // JSON.
                        progressDialog.hide();
                        JSONObject jObj = new JSONObject(response);
                        Log.d("status", jObj.getString("status"));
                        Log.d("message", jObj.getString("message"));
                        String statusstr = jObj.getString("status");
                        String message = jObj.getString("message");
                        // Statuses other than "0", "1" and "2" show nothing.
                        if (jObj.getString("status").equals("1")) {
                            // The balance object must hold all three keys. Because setText runs
                            // only after all the reads, a missing key throws and leaves every view
                            // unchanged.
                            JSONObject jsonObject = jObj.getJSONObject("balance");
                            String totalStr = jsonObject.getString("total");
                            String withdrawalStr = jsonObject.getString("withdrawal");
                            String balanceStr = jsonObject.getString("balance");
                            totalText.setText(totalStr);
                            withdrawText.setText(withdrawalStr);
                            balanceText.setText(balanceStr);

                        } else if (jObj.getString("status").equals("2")) {

                            Intent i = new Intent(getContext(), LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes the current activities, so
                            // Back cannot return here after the switch to login.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            progressDialog.hide();
                            showToast(message);
                        } else if (jObj.getString("status").equals("0")){
                            progressDialog.hide();
                            showToast(message);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the dialog is already hidden by
                        // then.
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP errors hide the dialog without telling the user.
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("volley Error .................");
                progressDialog.hide();
            }
        }) {


            // Volley form-encodes these pairs into the POST body; the ids are read from the
            // session when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",sessionManager.getUserId());
                params.put("unique_id",sessionManager.getUniqueId());
                return params;
            }

        };
        // onDestroy cancels requests by this tag.
        AppController.getInstance().addToRequestQueue(jsonReq, "req_balance");
    }



    /**
     * Short toast of the server message.
     */
    public void showToast(String toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Releases the banner and the dialog; nulling the dialog drops the fragment's reference to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the page is gone is dropped.
        AppController.getInstance().getRequestQueue().cancelAll("req_balance");
        adView.destroy();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
