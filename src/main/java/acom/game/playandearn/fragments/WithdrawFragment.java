/*
 * Collects a withdrawal request (mobile number, amount, a state from a fixed spinner list and a
 * barcode image) and uploads it as a form through TransferClient. To pick the image, onClick
 * checks the storage permission, and a grant that arrives later reopens the chooser from
 * onRequestPermissionsResult. openChooser starts MediaChooser, onActivityResult hands the result
 * back (rebuilding the chooser from the saved chooserType and mediaPath if the fragment was
 * recreated), and onImageChosen stores the thumbnail path and shows it. Send validates the fields,
 * requires a chosen image, shows the dialog and runs SubmitTask off the main thread. The banner
 * and ads button follow the same session flag and static counter as UserlevelFragment, and
 * temporary media files are deleted in onStop and onDestroy.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.MainActivityDrawer;
import acom.game.playandearn.R;
import acom.game.playandearn.ui.LoginActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.ChosenMedia;
import unnamed.ChosenMediaError;
import unnamed.DialogUtil;
import unnamed.LoadingDialog;
import unnamed.MediaChooser;
import unnamed.MediaChooserListener;
import unnamed.NetworkUtil;
import unnamed.SessionManager;
import unnamed.TransferClient;

public class WithdrawFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, MediaChooserListener {
    /**
     * Null after the fragment is recreated until onActivityResult rebuilds it with
     * recreateChooser.
     */
    private MediaChooser mediaChooser;
    /**
     * Output path reported by the chooser. It is saved in onSaveInstanceState and read back in
     * onCreateView so a rebuilt chooser can find the picked file.
     */
    private String mediaPath;
    private String originalPath;
    /**
     * Set by onImageChosen. Send refuses to start the upload while it is null, and the file it
     * names is uploaded as the barcode field.
     */
    private String thumbPath;
    private String logTag = "TodayTaskFragment:";
    private SessionManager session;
    /**
     * 291 once openChooser has run, or the value restored from the saved state. Passed to both
     * chooser constructors.
     */
    private int chooserType;
    /**
     * Set true once an image has been delivered, and saved with the instance state.
     */
    private boolean resultOver = false;
    private Context context;
    private Button adsButton;

    private EditText mobileEdit;
    private EditText amountEdit;
    private CircleImageView barcodeImage;
    private Button sendButton;
    TransferClient transferClient;
    public LoadingDialog progressDialog;
    private AdView adView;
    private LinearLayout spinnerLayout;
    private Spinner stateSpinner;
    /**
     * Sent as the state field. Null until onItemSelected runs.
     */
    private String selectedState;
    private File imageFile = null;

    ArrayList<HashMap<String, String>> userList = new ArrayList<>();

    /**
     * Spinner position i maps straight to states[i] in onItemSelected, so the adapter and the
     * lookup share this one array and its order.
     */
    String[] states={"Andhra Pradesh","Arunachal Pradesh","Assam","Bihar","Chhattisgarh","Chandigarh","Dadra and Nagar Haveli","Daman and Diu","Delhi","Goa","Gujarat","Haryana","Himachal Pradesh","Jammu and Kashmir","Jharkhand","Karnataka","Kerala","Madhya Pradesh","Maharashtra","Manipur","Meghalaya","Mizoram","Nagaland","Orissa","Punjab","Pondicherry","Rajasthan","Sikkim","Tamil Nadu","Tripura","Uttar Pradesh","Uttarakhand","West Bengal"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        context= getContext();
        session=new SessionManager(getContext());

        //progress Dialog
        progressDialog = new LoadingDialog(getContext());
        progressDialog.setCancelable(false);

        adsButton = (Button) rootView.findViewById(R.id.btn_ads_bottom);
        if(!session.isAdsButtonVisible()){
            adsButton.setVisibility(View.GONE);
        }else{
            adsButton.setVisibility(View.VISIBLE);
        }
        // A count of exactly 1 forces the button on and stores the flag for other screens.
        if(ApiUrls.adOpenCount==1){
            adsButton.setVisibility(View.VISIBLE);
            session.setAdsButtonVisible(true);
        }
        // Built in code. The unit id is read from the session and turned into a String by the
        // concatenation.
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
                // button, and the next open shows it and saves the flag.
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
        mobileEdit=(EditText)rootView.findViewById(R.id.edt_mobilenol);
        amountEdit=(EditText)rootView.findViewById(R.id.edt_amount);
        barcodeImage=(CircleImageView) rootView.findViewById(R.id.img_choose_barcode);
        barcodeImage.setOnClickListener(this);
        // Back after a restart while the picker was open, so that the new chooser takes the pick.
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooser_type");
            mediaPath = savedInstanceState.getString("media_path");
        }
        sendButton=(Button)rootView.findViewById(R.id.img_send);
        sendButton.setOnClickListener(this);
        spinnerLayout=(LinearLayout)rootView.findViewById(R.id.layout_spinner_state);
        spinnerLayout.setOnClickListener(this);
        stateSpinner=(Spinner)rootView.findViewById(R.id.spinner_state);
        stateSpinner.setOnItemSelectedListener(this);
        // The items come from states, in the same order that onItemSelected indexes.
        ArrayAdapter<String> stateAdapter=new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item,states);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(stateAdapter);
        return  rootView;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the chosen position in the adapter built from states.
        selectedState=states[i];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * The request is built, sent and its reply read off the main thread. handleResponse, which
     * runs from onPostExecute on the main thread, shows the reply.
     */
    class SubmitTask extends AsyncTask<Void, Void, String>{
        // The reply's lines; null when building, sending or reading failed.
        private List<String> reply;

        /**
         * Private, so only this fragment creates the task, and only from onClick.
         */
        private SubmitTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // uploadForm always returns null, so handleResponse never receives a result string.
            // The reply comes from reply instead.
            return uploadForm(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // result is always null here, and handleResponse reads the reply field instead.
            handleResponse(result);
        }

        protected String uploadForm(Void... params) {
            try {
                // A new client for each submit, with the form fields written as UTF-8.
                transferClient = new TransferClient(ApiUrls.UPLOAD_URL, "UTF-8");

                transferClient.addFormField("user_id", session.getUserId());
                transferClient.addFormField("unique_id",session.getUniqueId());
                // The mobile number and amount are trimmed before sending, so the values sent are
                // not exactly what was typed.
                transferClient.addFormField("mobile",mobileEdit.getText().toString().trim());
                transferClient.addFormField("amount",amountEdit.getText().toString().trim());
                // selectedState may still be null if the spinner never reported a selection.
                transferClient.addFormField("state",selectedState);

                // thumbPath is non-null here because onClick refuses to start the task without it.
                // A failure in this block is logged and leaves reply null, which handleResponse
                // reports.
                transferClient.addFile("barcode", new File(thumbPath));
                Log.e("data", String.valueOf(transferClient));
                // getResponse gives the reply as a list of lines, which handleResponse parses.
                reply = transferClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void handleResponse(String result) {
            // Calls AsyncTask's own onPostExecute, which this task overrides to reach this method.
            super.onPostExecute(result);

            // Hiding here, before reading the reply, means the dialog is closed on every path,
            // including success.
            progressDialog.hide();
            // The page may be gone by the time the reply comes, and then nothing is shown.
            if (!isAdded()) {
                return;
            }
            try {

                List<String> response = reply;
                if (response == null) {
                    throw new IOException("No reply");
                }

                try {
                    Log.e("responce==", response.toString());
                    // Each line of the reply becomes one array element, and only the first line is
                    // parsed as the JSON object. Example: the single line
                    // {"status":"1","message":"Done"} yields status "1" and message "Done".
                    JSONArray jsonArray = new JSONArray(response);
                    String responce = (jsonArray.getString(0));
                    JSONObject jsonObject = new JSONObject(responce);

                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    // On success the dialog's button closes it and opens MainActivityDrawer. The
                    // mobile and amount fields are cleared, while the chosen image and state stay
                    // set.
                    if(jsonObject.getString("status").equals("1")){

                        DialogUtil.showDialog(getActivity(),msg,getString(R.string.app_name));
                        DialogUtil.dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dialog.dismiss();
                                Intent intent=new Intent(getContext(),MainActivityDrawer.class);
                                startActivity(intent);
                            }
                        });
                        amountEdit.setText("");
                        mobileEdit.setText("");
                    }else if(jsonObject.getString("status").equals("2")){
                        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from login does
                        // not return to this form.
                        Intent logout=new Intent(getContext(), LoginActivity.class);
                        logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(logout);

                        progressDialog.hide();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }else if(jsonObject.getString("status").equals("0")){
                        progressDialog.hide();
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.hide();
                    showToast(getString(R.string.request_failed));
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.hide();
                showToast(getString(R.string.request_failed));
            }
        }
    }
    @Override
    public void onClick(View view) {
        // One listener serves three views: the image picker, the send button and the layout around
        // the spinner.
        switch (view.getId()){
            case R.id.img_choose_barcode:
                // When the permission is missing, the chooser is not opened here.
                // onRequestPermissionsResult opens it later if the user grants the permission.
                if (checkStoragePermission())
                    openChooser();

                break;
            case R.id.img_send:
                // Validation runs first, but the no-internet dialog takes priority over any
                // validation message.
                String message=validateInput();
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    // validateInput returns the literal "true" when every check passes, and
                    // otherwise returns the text to show.
                    if (message.equalsIgnoreCase("true")) {
                        try {
                            if (thumbPath == null) {
                                Toast.makeText(getContext(), "Please Select UserImage", Toast.LENGTH_SHORT).show();
                            } else{
                                // The dialog is shown before the task starts and is hidden in
                                // handleResponse whatever the outcome.
                                progressDialog.show();
                                SubmitTask submitTask=new SubmitTask();
                                submitTask.execute();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogUtil.showDialog(getActivity(), message, getString(R.string.app_name));
                    }
                } else {
                    DialogUtil.showDialog(getActivity(), getString(R.string.No_Internet), getString(R.string.app_name));
                }


                break;
            case R.id.layout_spinner_state:
                // Tapping the wrapper layout opens the spinner's popup as if the spinner itself
                // had been tapped.
                stateSpinner.performClick();
                stateSpinner.setOnItemSelectedListener(this);

                break;
        }
    }


    /**
     * Returns the first failing check in this order: empty mobile, mobile rejected by
     * DialogUtil.isValidMobile, blank amount. The mobile is checked untrimmed while the amount is
     * trimmed, so an amount of only spaces counts as blank.
     */
    private String validateInput(){
        if (mobileEdit.getText().toString().length() == 0) {
            return "Please Enter Mobile_no";
        } else if (!DialogUtil.isValidMobile(mobileEdit.getText().toString())) {
            return "Please Enter valid Mobile_no!";
        } else if (amountEdit.getText().toString().trim().length() == 0) {
            return "Please Enter Amount";
        }

        return "true";
    }
    private void openChooser() {

        // 291 is also one of the two request codes that onActivityResult accepts.
        chooserType = 291;

        mediaChooser = new MediaChooser(this, chooserType, true);

        mediaChooser.setListener(this);

        mediaChooser.start();
        try {
            // The path is read after start so it can be saved with the instance state and given
            // back to a rebuilt chooser.
            mediaPath = mediaChooser.getMediaPath();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the chooser with the saved type and path so that handleResult can find the picked
     * file after the fragment was recreated.
     */
    private void recreateChooser() {

        mediaChooser = new MediaChooser(this, chooserType, true);

        mediaChooser.setListener(this);

        mediaChooser.setMediaPath(mediaPath);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The "chooser_type" and "media_path" keys must match those read in onCreateView.
        savedInstanceState.putBoolean("activity_result_over", resultOver);
        savedInstanceState.putInt("chooser_type", chooserType);
        savedInstanceState.putString("media_path", mediaPath);
        savedInstanceState.putString("orig", originalPath);
        savedInstanceState.putString("thumb", thumbPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and any other request code are ignored, so nothing reaches the chooser
        // listener for them.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 291 || requestCode == 294)) {
            if (mediaChooser == null) {
                recreateChooser();
            }

            mediaChooser.handleResult(requestCode, data);
        }
    }

    @Override
    public void onImageChosen(final ChosenMedia chosenMedia) {
        // Field and view updates are posted to the main thread so they happen there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultOver = true;

                originalPath = chosenMedia.getOriginalPath();
                // Once thumbPath is set, the send button is allowed to start the upload.
                thumbPath = chosenMedia.getThumbPath();


                if (chosenMedia != null) {
                    imageFile = new File(chosenMedia.getThumbPath());
                    // The preview is loaded from the thumbnail path, which is the same file that
                    // gets uploaded.
                    barcodeImage.setImageURI(Uri.parse(thumbPath));
                }
            }
        });
    }

    @Override
    public void onChooserError(final ChosenMediaError chosenError) {
        // Posted to the main thread because a Toast has to be shown from there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(chosenError.getMessage(0));
            }
        });
    }


    @Override
    public void onError(final String s) {
        // The error is only logged, and nothing is shown to the user.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(logTag, "OnError: " + s);
            }
        });
    }
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Besides releasing the banner, deletes each entry directly inside the chooser's media
        // folder on external storage.
        super.onDestroy();
        adView.destroy();

        //Delete temp media files
        String dirPath = Environment.getExternalStorageDirectory()
                + "/Android/data/com.wallet.nonstop/WALLET/Media";
        File media = new File(dirPath);
        if (media.isDirectory()) {
            String[] children = media.list();
            for (int i = 0; i < children.length; i++) {
                new File(media, children[i]).delete();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        //Delete temp media files
        String dirPath = Environment.getExternalStorageDirectory()
                + "/Android/data/com.wallet.nonstop/WALLET/Media";
        File media = new File(dirPath);
        if (media.isDirectory()) {
            String[] children = media.list();
            for (int i = 0; i < children.length; i++) {
                new File(media, children[i]).delete();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkStoragePermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeStoragePermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;

                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    builder.setCancelable(true);

                    builder.setTitle("Permission necessary");

                    builder.setMessage("Write storage permission is necessary to choose image!!!");

                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        }
                    });


                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions((Activity) getContext(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                }

            }

        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openChooser();
                }
                return;
            }
        }
    }
}
