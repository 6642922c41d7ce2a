/*
 * Builds a notifications screen with a bottom ad button, a banner ad and a list filled from the
 * server. onCreateView sets the button's visibility from a session flag and the static
 * ApiUrls.adOpenCount, which TodayTaskFragment shares. It then loads a banner and, only when a
 * network is available, calls loadNotifications. That method posts the user's ids and turns the
 * JSON reply into title/message maps for NotificationAdapter. A status of "2" sends the user to
 * the login screen instead. The request is queued under the tag "req_notification" so that
 * onDestroy can cancel it.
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
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.NotificationAdapter;
import unnamed.SessionManager;

public class NotificationFragment extends Fragment {

    /**
     * Shown in place of the list when the reply's status is "0"; hidden otherwise.
     */
    private TextView noNotificationText;
    /**
     * Dismissed on a status "1" reply, and hidden on status "0" or "2" replies and on a network
     * error.
     */
    public LoadingDialog progressDialog;
    /**
     * Replaced by a new adapter on every status "1" reply.
     */
    NotificationAdapter adapter;
    private ListView listView;
    private Button adsBottomButton;
    /**
     * Each entry holds two keys, ApiUrls.notificationTitleKey and ApiUrls.notificationMessageKey;
     * loadNotifications replaces the list on every call.
     */
    ArrayList<HashMap<String, String>> notificationList;
    private String tag = "NotificationFragment:";
    /**
     * Supplies the banner id and the ids sent with the request, and stores whether the ad button
     * is visible.
     */
    private SessionManager session;

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        session = new SessionManager(getContext());
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(false);
        adsBottomButton = (Button) view.findViewById(R.id.btn_ads_bottom);

        // The button first follows the flag stored in the session from earlier screens.
        if (!session.isAdsButtonVisible()) {
            adsBottomButton.setVisibility(View.GONE);
        } else {
            adsBottomButton.setVisibility(View.VISIBLE);
        }

        // adOpenCount is static, so an open counted on another screen counts here too; at 1 it
        // overrides the stored flag and persists it as true.
        if (ApiUrls.adOpenCount == 1) {
            adsBottomButton.setVisibility(View.VISIBLE);
            session.setAdsButtonVisible(true);
        }

        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // The session's banner id is turned into a String by concatenation before it is set as the
        // ad unit.
        adView.setAdUnitId("" +session.getNotificationBannerId());

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linear_ads);
        AdRequest adRequest = new AdRequest.Builder().build();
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
                // For example, with the counter at 0 the first open raises it to 1 and hides the
                // button; the next open, here or on the task screen, shows the button and stores
                // the flag.
                if (ApiUrls.adOpenCount == 1) {
                    adsBottomButton.setVisibility(View.VISIBLE);
                    session.setAdsButtonVisible(true);
                } else {
                    ApiUrls.adOpenCount++;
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

        listView = (ListView) view.findViewById(R.id.mListNotification);
        noNotificationText = (TextView) view.findViewById(R.id.txt_no_notification);

        // The list is visible by default. Without a network no request is sent, so the list stays
        // visible and empty.
        noNotificationText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // Any exception while building or queueing the request is only logged, so the view is
            // still returned.
            try {
                loadNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    private void loadNotifications() {

        // A fresh list per call keeps a reload from appending to the previous entries.
        notificationList = new ArrayList<>();

        StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, ApiUrls.notificationUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(tag, "Notification Response: " + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            Log.d("status", jsonObject.getString("status"));
                            Log.d("message", jsonObject.getString("message"));

                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // Only a status of "0" swaps the list for the empty-message text;
                            // every other status shows the list.
                            if (jsonObject.getString("status").equals("0")) {
                                noNotificationText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);

                            } else {
                                noNotificationText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            // "data" is read for every status. A reply without it counts as an
                            // empty list.
                            JSONArray jsonArray = jsonObject.has("data") ? jsonObject.getJSONArray("data") : new JSONArray();

                            // Each element needs both keys; a missing one throws JSONException,
                            // which skips the adapter binding and flag reset below.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<>();

                                JSONObject c = jsonArray.getJSONObject(i);

                                map.put(ApiUrls.notificationTitleKey, c.getString(ApiUrls.notificationTitleKey));
                                map.put(ApiUrls.notificationMessageKey, c.getString(ApiUrls.notificationMessageKey));

                                notificationList.add(map);
                            }

                            // Only this branch binds the list and clears the app-wide
                            // AppController.hasNewNotification flag.
                            if (jsonObject.getString("status").equals("1")) {

                                adapter = new NotificationAdapter(getContext(), notificationList);
                                listView.setAdapter(adapter);
                                progressDialog.dismiss();
                                AppController.hasNewNotification = false;

                            } else if (jsonObject.getString("status").equals("2")) {
                                // NEW_TASK with CLEAR_TASK starts the login screen on a cleared
                                // task, so the activities below it are removed; the server's
                                // message is then shown as a toast.
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                progressDialog.hide();
                                showToast(message);
                            } else if (jsonObject.getString("status").equals("0")) {
                                noNotificationText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                progressDialog.hide();
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged; the views keep whatever visibility
                            // was set before the exception.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("volley Error .................");
                // On a network or HTTP error only the dialog is hidden; the list keeps its default
                // visibility.
                progressDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form-encoded fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("unique_id", session.getUniqueId());
                return params;
            }
        };

        // The tag must match the one cancelled in onDestroy.
        AppController.getInstance().addToRequestQueue(jsonPostRequest,
                "req_notification");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        AppController.getInstance().getRequestQueue().cancelAll("req_notification");
        // Releases the banner that onCreateView created and attached.
        adView.destroy();
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
