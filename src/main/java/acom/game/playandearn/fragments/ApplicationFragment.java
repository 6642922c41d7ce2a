/*
 * Shows a grid of applications fetched from the server, under a banner ad and a bottom ads button.
 * onCreateView finds the views and sets the button's visibility from a saved session flag and from
 * the static ApiUrls.adOpenCount, which is shared with other screens. It then loads a smart banner
 * and, only when a network is available, queues a POST through AppController tagged
 * "req_application". The response listener switches between the empty-state text and the grid,
 * copies each entry into applicationList and binds an ApplicationAdapter. onDestroy cancels that
 * tag, destroys the ad and drops the loading dialog.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.R;
import acom.game.playandearn.utils.AppController;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ApplicationAdapter;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.SessionManager;

public class ApplicationFragment extends Fragment {
    /**
     * Built in code with the session's banner ad unit id and added to the linear_ads container;
     * destroyed in onDestroy.
     */
    private AdView adView;
    ApplicationAdapter adapter;
    private TextView noApplicationText;
    private SessionManager sessionManager;
    public LoadingDialog progressDialog;
    private Button adsBottomButton;
    /**
     * Recreated empty by each loadApplications call; each entry maps the ApiUrls icon, id and name
     * keys to the server's strings for one application.
     */
    ArrayList<HashMap<String,String>> applicationList;
    private GridView gridView;
    private String logTag = "ApplicationFragment:";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview= inflater.inflate(R.layout.fragment_application, container,false);

        sessionManager=new SessionManager(getContext());
        progressDialog = new LoadingDialog(getContext());
        // Not cancelable, so the Back key cannot close it while it is shown.
        progressDialog.setCancelable(false);


        adsBottomButton = (Button) rootview.findViewById(R.id.btn_ads_bottom);
        // The saved flag decides first; the count check below can still force the button on for
        // this and later screens.
        if (!sessionManager.isAdsButtonVisible()) {
            adsBottomButton.setVisibility(View.GONE);
        } else {
            adsBottomButton.setVisibility(View.VISIBLE);
        }

        // When earlier ad opens have already brought the shared count to 1, the button is forced
        // on and the flag is saved, overriding the check above.
        if (ApiUrls.adOpenCount == 1) {
            adsBottomButton.setVisibility(View.VISIBLE);
            sessionManager.setAdsButtonVisible(true);
        }

        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // The +"" makes a String of the stored id, so a null becomes the text "null".
        adView.setAdUnitId(sessionManager.getBannerAdUnitId()+"");

        LinearLayout layout = (LinearLayout) rootview.findViewById(R.id.linear_ads);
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
                // adOpenCount is static, so opens on any screen add up. From 0, the first open
                // raises it to 1 and hides the button; the next open finds 1, shows the button and
                // saves the flag, and the count then stays at 1.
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


        noApplicationText=(TextView)rootview.findViewById(R.id.txt_no_application);
        gridView = (GridView)rootview.findViewById(R.id.gridview);
        // Without a network nothing is requested and no message is shown; the grid and the text
        // keep their layout states.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            try {
                // The catch only covers building and queueing the request; server and parse errors
                // arrive through the listeners.
                loadApplications();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootview;
    }



    /**
     * Starts one POST for this user's applications; results arrive later on the main thread
     * through the listeners below, not as a return value.
     */
    private void loadApplications() {

        applicationList = new ArrayList();

        StringRequest jsonReq = new StringRequest(Request.Method.POST, ApiUrls.applicationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Application Response: " + response);

            try {
                JSONObject jObj = new JSONObject(response);
                Log.d("status", jObj.getString("status"));
                Log.d("message", jObj.getString("message"));
                String statusstr = jObj.getString("status");
                String message = jObj.getString("message");
                // Only "0" shows the empty text here, but the check after the loop hides the grid
                // for any status other than "1". For "2", the grid is shown here, then hidden
                // again with a toast.
                if (jObj.getString("status").equals("0")) {
                    noApplicationText.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {
                    noApplicationText.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
                // Copied into a static field for other code. A missing key throws here, so the
                // list is not parsed and nothing below runs.
                ApiUrls.responseExtraValue = jObj.getString(ApiUrls.responseExtraKey);
                JSONArray applicationArray = jObj.getJSONArray("application");
                // Every element needs all three keys. One missing key throws, leaving the earlier
                // entries in the list with no adapter bound.
                for (int i = 0; i <applicationArray.length(); i++){
                    HashMap<String,String> hashMap = new HashMap<>();

                    JSONObject obj = applicationArray.getJSONObject(i);
                    hashMap.put(ApiUrls.appIconKey, obj.getString(ApiUrls.appIconKey));
                    hashMap.put(ApiUrls.appIdKey, obj.getString(ApiUrls.appIdKey));
                    hashMap.put(ApiUrls.appNameKey,obj.getString(ApiUrls.appNameKey));

                    applicationList.add(hashMap);
                }

                if (jObj.getString("status").equals("1")) {
                    // A new adapter over the freshly filled list replaces any earlier one.
                    adapter = new ApplicationAdapter(getContext(), applicationList);
                    gridView.setAdapter(adapter);
                    progressDialog.dismiss();
                } else {
                    noApplicationText.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    progressDialog.hide();
                    showToast(message);
                }


            } catch (JSONException e) {
                // Malformed JSON is only logged; the views stay as last set and the user sees no
                // message.
                e.printStackTrace();
            }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures only hide the dialog; the grid and the empty text stay as
            // they were.
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("volley Error .................");
                progressDialog.hide();
            }
        }) {


            // Volley calls this while building the POST body and form-encodes the pairs; both ids
            // are read from the session at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",sessionManager.getUserId());
                params.put("unique_id",sessionManager.getUniqueId());
                return params;
            }
        };
        // The tag lets onDestroy cancel this request.
        AppController.getInstance().addToRequestQueue(jsonReq, "req_application");
    }



    /**
     * Short toast on the fragment's context; used for the server message when the status is not
     * "1".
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
        // A reply that comes after the screen is gone is dropped.
        AppController.getInstance().getRequestQueue().cancelAll("req_application");
        adView.destroy();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
