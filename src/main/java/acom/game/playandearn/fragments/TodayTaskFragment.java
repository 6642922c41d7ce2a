/*
 * Shows the user's daily ad task: the target impressions and clicks, how many remain, and a start
 * control. onCreateView sets the bottom ad button like the notification screen, resets
 * ApiUrls.taskRunning and loads a banner. If a network is available it shows a dialog and calls
 * loadTask. The reply fills the fields totalTask, completedTask, currentTask and timer, works out
 * the remaining counts, stores them in the session and decides whether start is shown. Pressing
 * start reads those fields and session values, picks "impression" or "click", saves the choice and
 * timer, opens TimerActivity and closes the host activity. onClick therefore depends on a status
 * "1" reply having already arrived.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.R;
import acom.game.playandearn.ui.LoginActivity;
import acom.game.playandearn.ui.TimerActivity;
import acom.game.playandearn.utils.AppController;

import android.content.Context;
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

public class TodayTaskFragment extends Fragment implements View.OnClickListener {

    public LoadingDialog progressDialog;
    /**
     * Show the target impressions and clicks, and how many of each remain.
     */
    private TextView txtImpressionClick, txtClickCount, txtRemainImpression, txtRemainClick;
    private SessionManager session;
    /**
     * The first four are set from every parsed reply; sessionTask is chosen in onClick and holds
     * its last value between clicks.
     */
    private String totalTask, completedTask, currentTask, timer, sessionTask;
    private Context context;

    private TextView startView;

    private Button adsBottomButton;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_task1, container, false);
        context = getContext();
        session = new SessionManager(context);
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(false);
        adsBottomButton = (Button) view.findViewById(R.id.btn_ads_bottom);

        if (!session.isAdsButtonVisible()) {
            adsBottomButton.setVisibility(View.GONE);
        } else {
            adsBottomButton.setVisibility(View.VISIBLE);
        }

        if (ApiUrls.adOpenCount == 1) {
            adsBottomButton.setVisibility(View.VISIBLE);
            session.setAdsButtonVisible(true);
        }

        // Reset each time this screen's view is created.
        ApiUrls.taskRunning = false;


        /*---------------------------------admob  ---------------------------------*/
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("" +session.getTaskBannerId());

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


        /*----------------------------------------end -----------------------------*/

        startView = (TextView) view.findViewById(R.id.img_start);
        startView.setOnClickListener(this);

        // The static taskCompleted flag hides start before any reply; a status "1" reply can show
        // it again.
        if (ApiUrls.taskCompleted){
            startView.setVisibility(View.GONE);
        }

        txtImpressionClick = (TextView) view.findViewById(R.id.txt_impression_click);
        txtClickCount = (TextView) view.findViewById(R.id.txt_click_count);
        txtRemainImpression = (TextView) view.findViewById(R.id.txt_remain_impression);
        txtRemainClick = (TextView) view.findViewById(R.id.txt_remain_click);
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            try {
                // The dialog is hidden at the start of onResponse and in onErrorResponse.
                progressDialog.show();
                loadTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a network no request is sent, and a dialog reports the missing connection.
            DialogUtil.showDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));
        }
        return view;
    }

    private void loadTask() {
        StringRequest jsonPostRequest = new StringRequest(Request.Method.POST, ApiUrls.taskUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("TAG", "Task Response: " + response);
                        try {
                            // Hidden before parsing, so a malformed reply does not leave the
                            // dialog on screen.
                            progressDialog.hide();
                            JSONObject jsonObject = new JSONObject(response);

                            Log.d("status", jsonObject.getString("status"));
                            Log.d("message", jsonObject.getString("message"));

                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // These four keys are read before the status is checked, so a reply of
                            // any status without them throws JSONException and reaches none of the
                            // branches.
                            totalTask = jsonObject.getString("total_task");
                            completedTask = jsonObject.getString("completed_task");
                            currentTask = jsonObject.getString("currunt_task");
                            timer = jsonObject.getString("timer");

                            if (status.equals("1")) {

                                // A status "1" reply must carry both the "task" and "completed"
                                // objects.
                                JSONObject jsonObjectTask = jsonObject.getJSONObject("task");
                                String impression = jsonObjectTask.getString("impression");
                                String click = jsonObjectTask.getString("click");

                                JSONObject jsonObjectCompletedTask = jsonObject.getJSONObject("completed");
                                String completedImpression = jsonObjectCompletedTask.getString("impression");
                                String completedClick = jsonObjectCompletedTask.getString("click");

                                txtImpressionClick.setText(impression);
                                txtClickCount.setText(click);

                                // Remaining is the target minus the completed count; for example,
                                // impression "10" and completed "4" give "6".
                                String remainImpression =
                                        String.valueOf(Integer.parseInt(impression) - Integer.parseInt(completedImpression));

                                String remainClick =
                                        String.valueOf(Integer.parseInt(click) - Integer.parseInt(completedClick));

                                txtRemainImpression.setText(remainImpression);
                                txtRemainClick.setText(remainClick);

                                // Stored as strings; the check below and onClick parse them back.
                                session.setRemainingClicks(remainClick);
                                session.setRemainingImpressions(remainImpression);

                                try {

                                    // This first check is overridden by the next one, so the
                                    // remaining counts decide: total "5", completed "5", with 2
                                    // impressions left still leaves start visible.
                                    if (totalTask.equals(completedTask)) {
                                        startView.setVisibility(View.GONE);
                                        progressDialog.hide();
                                    } else {
                                        startView.setVisibility(View.VISIBLE);
                                    }

                                    // Start is hidden only when both remaining counts parse to 0.
                                    if (Integer.parseInt(session.getRemainingImpressions()) == 0 && Integer.parseInt(session.getRemainingClicks()) == 0)
                                        startView.setVisibility(View.GONE);
                                    else {
                                        startView.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else if (status.equals("2")) {
                                // The login screen replaces the whole task stack, and the server
                                // message is shown as a toast.
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                progressDialog.hide();
                                showToast(message);
                            } else if (status.equals("0")) {
                                // On status "0" only the server's message is shown; the counters
                                // keep their previous text.
                                progressDialog.hide();
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("volley Error .................");
                progressDialog.hide();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", session.getUserId());
                params.put("unique_id", session.getUniqueId());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonPostRequest,
                "req_task");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the start view is registered with this listener.
        switch (id) {

            case R.id.img_start:
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    try {
                        // currentTask "1" means impression and "2" means click; any other value
                        // keeps the previous sessionTask, which is null before the first choice.
                        if (currentTask.equals("1")) {
                            sessionTask = "impression";
                        } else if (currentTask.equals("2")) {
                            sessionTask = "click";
                        }

                        // Remaining counts take priority: with currentTask "1" but 0 impressions
                        // left, the task becomes "click"; the clicks check runs only when
                        // impressions remain.
                        if (Integer.parseInt(session.getRemainingImpressions()) == 0) {
                            sessionTask = "click";
                        } else if (Integer.parseInt(session.getRemainingClicks()) == 0) {
                            sessionTask = "impression";
                        }

                        // The task and timer are both stored in the session and passed to
                        // TimerActivity as extras.
                        session.setSessionTask(sessionTask);
                        session.setSessionTime(timer);

                        Intent intent = new Intent(getContext(), TimerActivity.class);
                        intent.putExtra("SESSION_TASK", sessionTask);
                        intent.putExtra("SESSION_TIME", timer);
                        startActivity(intent);
                        // The host activity is closed once TimerActivity has been started.
                        getActivity().finish();
                    } catch (Exception e) {
                        // Before any reply, currentTask is null and the equals call throws; it is
                        // caught here, so nothing is launched.
                        e.printStackTrace();
                    }
                } else {
                    DialogUtil.showDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));
                }
                break;

        }
    }

    public void showToast(String msg) {
        // Shows server messages for status "0" and "2" replies.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        AppController.getInstance().getRequestQueue().cancelAll("req_task");
        // The null checks and reset keep onDestroy from failing if the view was never created.
        if (adView != null) {
            adView.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
