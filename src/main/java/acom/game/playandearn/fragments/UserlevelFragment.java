/*
 * Shows the signed-in user's level table and a banner ad. On view creation it sets up the ads
 * button and banner, then, if a network is available, posts the session's user id, unique id and
 * mobile number to the level endpoint through the shared Volley queue. The reply's status picks
 * what is shown: "1" fills the list through UserLevelAdapter, "2" opens the login screen in a
 * fresh task, and "0" shows the empty text. The button's visibility comes from a session flag and
 * the static ApiUrls.adOpenCount counter, which WithdrawFragment reads and writes the same way.
 * The request carries a tag so onDestroy can cancel it.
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
import unnamed.SessionManager;
import unnamed.UserLevelAdapter;

public class UserlevelFragment extends Fragment {
    private AdView adView;

    private String logTag = "UserlevelFragment:";
    private TextView emptyText;
    private ListView listView;
    /**
     * One map per level, each holding the four ApiUrls level keys. Rebuilt by every loadUserLevels
     * call and handed to the adapter on status "1".
     */
    ArrayList<HashMap<String, String>> userList;
    UserLevelAdapter adapter;
    /**
     * Hidden or dismissed once a reply or error is handled.
     */
    public LoadingDialog progressDialog;
    private SessionManager session;

    private Button adsButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_userlevel, container, false);

        session=new SessionManager(getContext());

        //progress Dialog
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(false);
        adsButton = (Button) rootView.findViewById(R.id.btn_ads_bottom);
        // The starting visibility comes from the flag saved in the session, so a button shown
        // earlier stays shown on later screens.
        if(!session.isAdsButtonVisible()){
            adsButton.setVisibility(View.GONE);
        }else{
            adsButton.setVisibility(View.VISIBLE);
        }
        // A count of exactly 1 forces the button on and saves the flag for later screens.
        if(ApiUrls.adOpenCount==1){
            adsButton.setVisibility(View.VISIBLE);
            session.setAdsButtonVisible(true);
        }
        // The banner is built in code rather than in the layout, and its unit id is read from the
        // session. The string concatenation turns whatever getAdUnitId returns into a String.
        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(""+session.getAdUnitId());

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linear_ads);
        final AdRequest adRequest = new AdRequest.Builder().build();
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
                // Example: with adOpenCount at 0, the first open raises it to 1 and hides the
                // button. The next open, or the next screen created, sees 1 and shows the button
                // and saves the flag.
                if(ApiUrls.adOpenCount==1){
                    adsButton.setVisibility(View.VISIBLE);
                    session.setAdsButtonVisible(true);
                }else {
                    ApiUrls.adOpenCount++;
                    adsButton.setVisibility(View.GONE);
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

        emptyText = (TextView)rootView.findViewById(R.id.txt_no_user);
        listView = (ListView)rootView.findViewById(R.id.listview);


        // With no network nothing is requested, and neither the list nor the empty text is
        // changed.
        if(NetworkUtil.isNetworkAvailable(getContext())){
            try{
                loadUserLevels();

            }catch (Exception e){
                e.printStackTrace();
            }
        }



        return  rootView;
    }

    private void loadUserLevels() {
            // A new list on each call keeps a repeated load from adding to the entries of an
            // earlier one.
            userList = new ArrayList<>();
        // A POST whose form body is built from getParams below. Both callbacks run on the main
        // thread, so they can touch the views directly.
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, ApiUrls.USER_LEVEL_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, "UserLevel Response: " + response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            Log.d("status", obj.getString("status"));
                            Log.d("message", obj.getString("message"));
                            String status = obj.getString("status");
                            String msg = obj.getString("message");
                            // Status "0" shows the empty text, any other status the list.
                            if (status.equals("0")){
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }else {
                                emptyText.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }

                            // A reply without "data" counts as an empty list. Each entry must carry
                            // all four level keys. A missing key throws JSONException, which is
                            // only logged, and no adapter is set.
                            JSONArray jsonArray = obj.has("data") ? obj.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String,String> map=new HashMap<String, String>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                map.put(ApiUrls.LEVEL_ID_KEY, jsonObject.getString(ApiUrls.LEVEL_ID_KEY));
                                map.put(ApiUrls.LEVEL_NAME_KEY, jsonObject.getString(ApiUrls.LEVEL_NAME_KEY));
                                map.put(ApiUrls.LEVEL_TASK_KEY, jsonObject.getString(ApiUrls.LEVEL_TASK_KEY));
                                map.put(ApiUrls.LEVEL_REWARD_KEY, jsonObject.getString(ApiUrls.LEVEL_REWARD_KEY));
                                userList.add(map);
                            }
                            // Any status other than "0", "1" or "2" only gets the visibility set
                            // above, with no adapter.
                            if(obj.getString("status").equals("1")){
                                //value has been found
                                adapter=new UserLevelAdapter(getContext(), userList);
                                listView.setAdapter(adapter);

                                progressDialog.dismiss();
                            }else if(obj.getString("status").equals("2")){
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back from the login screen does not return here.
                                Intent logout=new Intent(getContext(), LoginActivity.class);
                                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(logout);

                                progressDialog.hide();
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }else if(obj.getString("status").equals("0")){
                                emptyText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                //value has been not found
                                progressDialog.hide();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only closes the dialog and leaves the views as they
                // were.
                System.out.println("volley Error .................");
                progressDialog.hide();
            }
        }) {
            /**
             * Request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body. All three values come from the
                // stored session.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", session.getUserId());
                params.put("unique_id",session.getUniqueId());
                params.put("mobile",session.getMobile());
                return params;
            }
        };
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq,"req_userlevel");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        AppController.getInstance().getRequestQueue().cancelAll("req_userlevel");
        // Releases the banner created in onCreateView.
        adView.destroy();
    }

}
