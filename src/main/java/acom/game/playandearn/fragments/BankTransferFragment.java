/*
 * Collects an amount and bank details (holder name, account number, IFSC) and submits them as a
 * transfer request. Tapping send runs validateInputs, checks the network, shows the loading dialog
 * and starts a BankTransferTask. The task fills a TransferClient with the session ids and the
 * trimmed inputs, then stores the reply lines in its reply field. onPostExecute hides the dialog
 * and, if the fragment is still attached, parses the first reply line as JSON. Status "1" shows a
 * dialog whose OK opens MainActivityDrawer and clears the form, "2" opens LoginActivity on a fresh
 * task, and "0" toasts the message.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.MainActivityDrawer;
import acom.game.playandearn.R;
import acom.game.playandearn.ui.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.DialogUtil;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.TransferClient;

/**
 * Acts as its own click listener, so taps on the send button arrive in onClick.
 */
public class BankTransferFragment extends Fragment implements View.OnClickListener{

    private AdView adView;
    public LoadingDialog progressDialog;
    private EditText amountEdit,holderNameEdit,accountNoEdit,ifscEdit;
    private Button sendButton,adsBottomButton;
    private Context context;
    private SessionManager sessionManager;
    /**
     * Replaced by each task run; only the latest client is kept.
     */
    TransferClient transferClient;
    private String logTag = "BankTransferFragment:";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview= inflater.inflate(R.layout.fragment_banktransfer, container,false);

        context = getContext();
        sessionManager = new SessionManager(getContext());
        progressDialog = new LoadingDialog(getContext());
        // Not cancelable, so it covers the screen until onPostExecute hides it.
        progressDialog.setCancelable(false);

        adsBottomButton = (Button) rootview.findViewById(R.id.btn_ads_bottom);
        // The saved flag decides first; a shared count of exactly 1 below forces the button on and
        // saves the flag.
        if (!sessionManager.isAdsButtonVisible()) {
            adsBottomButton.setVisibility(View.GONE);
        } else {
            adsBottomButton.setVisibility(View.VISIBLE);
        }

        if (ApiUrls.adOpenCount == 1) {
            adsBottomButton.setVisibility(View.VISIBLE);
            sessionManager.setAdsButtonVisible(true);
        }

        adView = new AdView(getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        // The +"" yields a String even for a null id, which becomes "null".
        adView.setAdUnitId(sessionManager.getBannerAdUnitId()+"");
        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) rootview.findViewById(R.id.linear_ads);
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
                // Shared counter: from 0, an open makes it 1 with the button hidden; a later open
                // that finds 1 shows the button and saves the flag.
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



        amountEdit = (EditText)rootview.findViewById(R.id.edt_amount);
        holderNameEdit = (EditText)rootview.findViewById(R.id.edt_holdername);
        accountNoEdit = (EditText)rootview.findViewById(R.id.edt_accountno);
        ifscEdit = (EditText)rootview.findViewById(R.id.edt_ifsc);

        sendButton = (Button)rootview.findViewById(R.id.img_send_bank);

        // The only view wired to onClick.
        sendButton.setOnClickListener(this);

        return rootview;
    }

    public void showToast(String toast) {
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the ad is released here; a running task is not cancelled, which is why onPostExecute
     * checks isAdded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_send_bank:
                // Validation runs first, but when offline the No_Internet dialog is shown instead
                // of any input error.
                String  err =  validateInputs();

                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    // validateInputs returns the literal "true" when all fields are filled and a
                    // message otherwise. For example, an empty account number shows "Please Enter
                    // Account No." in a dialog.
                    if (err.equalsIgnoreCase("true")) {
                        try {
                            progressDialog.show();
                            // Each valid tap starts a new task; the non-cancelable dialog stops
                            // further taps until it is hidden.
                            new BankTransferTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogUtil.showDialog(getActivity(), err, getString(R.string.app_name));
                    }
                } else {
                    DialogUtil.showDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));
                }
                break;

        }
    }

    /**
     * Checks account number, holder name, IFSC and amount in that order after trimming, and
     * returns the message for the first empty field. With holder name and amount both empty, the
     * result is "Please Enter Holder Name". Only emptiness is checked, never the format of a
     * value.
     */
    private String validateInputs() {
        String err = "true";
        if (accountNoEdit.getText().toString().trim().length() == 0) {
            err = "Please Enter Account No.";
        } else if (holderNameEdit.getText().toString().trim().length() == 0) {
            err = "Please Enter Holder Name";
        } else if (ifscEdit.getText().toString().trim().length() == 0) {
            err = "Please Enter IFSC Code";

        } else if (amountEdit.getText().toString().trim().length() == 0) {
            err = "Please Enter Amount";

        }
        return err;
    }


// ****************** Bank Transfer Task **********************************************


    class BankTransferTask extends AsyncTask<Void, Void, String> {
        // The reply's lines; null when sending or reading it failed.
        private List<String> reply;

        private BankTransferTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends six form fields: user_id and unique_id from the session, plus the four trimmed
         * inputs. Any exception is logged and leaves reply null.
         */
        @Override
        protected String doInBackground(Void... params) {
            String ret = null;
            try {

                // This sends the request and reads the reply off the main thread. ret is always
                // null, so onPostExecute ignores its argument and reads reply.
                transferClient = new TransferClient(ApiUrls.bankTransferUrl, "UTF-8");
                // add form fields
                transferClient.addFormField("user_id",sessionManager.getUserId());
                transferClient.addFormField("unique_id",sessionManager.getUniqueId());
                transferClient.addFormField("amount", amountEdit.getText().toString().trim());
                transferClient.addFormField("account_number", accountNoEdit.getText().toString().trim());
                transferClient.addFormField("account_holder", holderNameEdit.getText().toString().trim());
                transferClient.addFormField("ifsc_code", ifscEdit.getText().toString().trim());
                Log.e("data",String.valueOf(transferClient));
                reply = transferClient.getResponse();

            }catch(Exception ex){
                ex.printStackTrace();
            }
            return ret;
        }

        /**
         * Runs on the main thread; the dialog is hidden before the isAdded check, so it goes away
         * even when the fragment has gone.
         */
        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);
            progressDialog.hide();
            // The page may be gone by the time the reply comes, and then nothing is shown.
            if (!isAdded()) {
                return;
            }
            try {
                // If sending or reading failed, the outer catch tells the user.
                List<String> serverResp = reply;
                if (serverResp == null) {
                    throw new IOException("No reply");
                }
                try {
                    Log.e("responce==", serverResp.toString());
                    // The list becomes a JSON array of strings. An empty reply makes getString(0)
                    // throw, which the inner catch turns into the request_failed toast.
                    JSONArray jb = new JSONArray(serverResp);
                    // First response line holds the JSON object
                    String jsonString = jb.getString(0);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The status picks the branch: "1" shows the success dialog, "2" goes to login
                    // and "0" shows a toast. Any other value leaves the screen with no message.
                    String statusstr = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // DialogUtil.dialogButton and DialogUtil.dialog are static and set by showDialog,
                    // so the listener must be attached after the showDialog call. OK closes the
                    // dialog and opens the main drawer.
                    if (jsonObject.getString("status").equals("1")) {
                        DialogUtil.showDialog(getActivity(), message, getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                // Started without flags, so the drawer activity is placed on top
                                // of the current stack.
                                startActivity(new Intent(getContext(),MainActivityDrawer.class));

                            }
                        });
                        // The form is cleared at once, while the dialog is still open, so its OK
                        // button only navigates.
                        amountEdit.setText("");
                        ifscEdit.setText("");
                        accountNoEdit.setText("");
                        holderNameEdit.setText("");

                    } else if (jsonObject.getString("status").equals("2")) {

                        Intent i = new Intent(getContext(), LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK clears the existing activities, so
                        // Back does not return to this form.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        progressDialog.hide();
                        showToast(message);
                    } else if (jsonObject.getString("status").equals("0")){
                        progressDialog.hide();
                        showToast(message);
                    }
                } catch (Exception e1) {
                    // Catches JSON errors and anything thrown by the branches above; both catches
                    // end with the same request_failed toast.
                    e1.printStackTrace();
                    progressDialog.hide();
                    showToast(getString(R.string.request_failed));
                }
            } catch (Exception e) {
                // Reached, for example, through the IOException thrown for a null reply.
                e.printStackTrace();
                progressDialog.hide();
                showToast(getString(R.string.request_failed));
            }
        }

    }
}
