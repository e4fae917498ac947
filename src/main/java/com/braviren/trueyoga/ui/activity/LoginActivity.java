/*
 * Login screen. Tapping login restarts loader 1 with callbacks from reqMemberLogin, which collects
 * the current username, password and device token, shows a progress dialog and calls
 * "ws_MemberLogin". A state code of 200 saves the response JSON and the password in the "TRUEYOGA"
 * preferences, sends a second login request keyed by the barcode, and closes the screen. Code 999
 * shows the server's message and any other code shows a generic error.
 */
package com.braviren.trueyoga.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.webservice.APIClient;
import com.braviren.trueyoga.webservice.dto.login.LoginRequstDTO;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public Button btnClose;
    public Button btnLogin;
    public EditText userName;
    public EditText password;
    /**
     * The loader id; restarting with the same id replaces an earlier request, so repeated taps do
     * not pile up loaders.
     */
    public static int LOADER_GET_MEMBER_LOGIN = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        btnClose = (Button) super.findViewById(R.id.btnClose);
        userName = (EditText) super.findViewById(R.id.etUsername);
        password = (EditText) super.findViewById(R.id.password);
        btnLogin = (Button) super.findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Two independent checks; a view that is neither button is ignored.
        if (view == btnClose) {
            finish();
        }
        if (view == btnLogin) {
            // restartLoader discards any existing loader with this id, so each tap runs a fresh
            // request with the field values typed at that moment.
            this.getSupportLoaderManager().restartLoader(
                    LOADER_GET_MEMBER_LOGIN, null, reqMemberLogin());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    /**
     * The field values are read when this method is called, at click time. The progress dialog is
     * shown here before the loader starts and is hidden in onLoadFinished.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqMemberLogin() {
        Map<String, Object> params = new HashMap<>();
        params.put("strMemberBarcode", userName.getText().toString());//會員帳號
        params.put("strMemberPassword", password.getText().toString());
        params.put("strDeviceID", SharePreferenceUtils.getDeviceToken(LoginActivity.this));
        params.put("strDeviceOS", "ANDROID");
        DialogUtils.showProgressDialog(LoginActivity.this);//進度對話視窗。
        return new ApiLoader.Request(this, "ws_MemberLogin", params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroying the loader once the result arrives means the finished result is not
                // kept for redelivery.
                LoginActivity.this.getSupportLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(LoginActivity.this);
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                try {
                    JSONObject stateMsg = data.getJSONObject("json_response");
                    // resp_stateCode arrives as a string, e.g. "200", and is parsed to an int
                    // before being compared.
                    int stateCode = Integer.parseInt(stateMsg.getString("resp_stateCode"));
                    // 200會員登入成功
                    if (stateCode == 200) {
                        // commit() writes synchronously, so memberLogin (the whole state JSON) and
                        // userPassword are stored before the activity finishes.
                        SharedPreferences settings = getSharedPreferences("TRUEYOGA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("memberLogin", stateMsg.toString());
                        editor.putString("userPassword", password.getText().toString());
                        editor.commit();
                        //login the user
                        loginAPI(userName.getText().toString());
                        finish();
                    } else if (stateCode == 999) {
                        // For code 999 the alert text comes from the server's resp_stateMsg.
                        String errorMsg = stateMsg.getString("resp_stateMsg");
                        DialogUtils.showGeneralErrorAlert(LoginActivity.this, errorMsg, "Warning");
                    } else {
                        DialogUtils.showGeneralErrorAlert(LoginActivity.this, getString(R.string.login_failed), "Error");
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    /**
     * The DTO carries only the barcode id; Gson serializes it to JSON and InvoiceAPIClient posts
     * it to the customer login endpoint.
     */
    private void loginAPI(String value) {
        LoginRequstDTO request = new LoginRequstDTO();
        APIClient api = new APIClient();
        Gson gson = new Gson();
        request.setBarcodeId(value);
        api.InvoiceAPIClient(this, "https://app.studio.example/api/customer/login", gson.toJson(request));
    }

}
