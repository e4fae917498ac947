/*
 * Launcher activity. It fixes the locale to zh_TW in the "TRUEYOGA" preferences and in Session,
 * then starts MainPanelActivity at once, passing on any incoming extras such as a notification
 * payload. It then checks Google Play services and registers with GCM when there is no usable
 * cached registration id. It also wires the Enter button and styles the country spinner. The
 * registration id is cached together with the app version name, so a version change forces a new
 * registration.
 */
package com.braviren.trueyoga.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class MainActivity extends BaseActivity {

    private Button btnEnter;
    /**
     * Request code passed to the Play services error dialog that lets the user resolve the
     * problem.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar
        getActionBar().hide();
        // Set view
        setContentView(R.layout.activity_main);

        // 將顯示語系強迫寫為繁體中文。
        SharedPreferences settings = getSharedPreferences("TRUEYOGA", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the locale values are stored before MainPanelActivity
        // is started below.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("locale", "zh_TW");
        editor.putString("lang_locale", "zh_TW");
        editor.commit();
        Session.getInstance().setLocale("zh_TW");
        // Intent for MainPanelActivity
        Intent intent = new Intent(this, MainPanelActivity.class);
        /*
         取得傳遞的值。
         */
        if (getIntent() != null) {
            // All incoming extras are copied with putExtras, so MainPanelActivity receives the
            // same keys, for example "notification".
            Intent intentTemp = getIntent();
            /*
            如果传进来的Bundle包不等于空
             */
            if (intentTemp.getExtras() != null) {
                Bundle bundleBefore = intentTemp.getExtras();
                Bundle bundle = new Bundle();
                bundle.putString("notification", bundleBefore.getString("notification"));
                intent.putExtras(bundleBefore);
                Log.d("res", "通知轉跳首頁");
            }
            // MainPanelActivity is started in both branches; this activity keeps running its own
            // setup afterwards instead of finishing.
            startActivity(intent);
        } else {
            // Launch MainPanelActivity
            startActivity(intent);
            Log.d("res", "一般首頁啟動");
        }


        //查看GCM
        gcmChecking();
        // add button listener
        addListenerOnButton();

        // Set item def on countries spinner
        Spinner spinner = (Spinner) findViewById(R.id.spnCountries);
        // Restyles the selected item in white, bold and centered; if the given view is not a
        // TextView, the spinner's first child is used instead.
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = null;
                if (view instanceof TextView) {
                    textView = (TextView) view;
                } else if (parent.getCount() > 0) {
                    View view1 = parent.getChildAt(0);
                    if (view1 instanceof TextView)
                        textView = (TextView) view1;
                }
                if (textView != null) {
                    textView.setTextColor(Color.WHITE);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void addListenerOnButton() {

        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Spinner spinner = (Spinner) findViewById(R.id.spnCountries);

                // The selection and the two resource names are all lowercased, so the contains
                // match ignores case.
                String country = spinner.getSelectedItem().toString().toLowerCase();
                String taiwan = getString(R.string.Taiwan).toLowerCase();
                String china = getString(R.string.China).toLowerCase();

                SharedPreferences settings = getSharedPreferences("TRUEYOGA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Every branch stores zh_TW, so the stored locale is the same whichever country is
                // picked.
                if (country.contains(taiwan)) {
                    editor.putString("locale", "zh_TW");
                    editor.putString("lang_locale", "zh_TW");
                } else if (country.contains(china)) {
                    editor.putString("locale", "zh_TW");
                    editor.putString("lang_locale", "zh_TW");
                } else {
                    editor.putString("locale", "zh_TW");
                    editor.putString("lang_locale", "zh_TW");
                }

                editor.commit();
                Session.getInstance().setLocale("zh_TW");

                // Each tap starts another MainPanelActivity.
                Intent MainPanelActivity = new Intent(MainActivity.this, MainPanelActivity.class);
                startActivity(MainPanelActivity);

            }

        });
    }

    /**
     * Registers only when Play services is available and no valid id is cached; otherwise a dialog
     * is shown, and its OK button closes this activity.
     */
    private void gcmChecking() {
        if (checkPlayServices()) {
            if (Utils.isEmpty(getRegistrationId())) {
                registerDeviceId();
            }
        }else{
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.google_play_not_found))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            MainActivity.this.finish();
                        }
                    }).show();
        }
    }

    /**
     * Any result other than SUCCESS returns false; resolvable errors also show Google's own fix-it
     * dialog.
     */
    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        resultCode = gaa.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (gaa.isUserResolvableError(resultCode)) {
                gaa.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns "" to mean registration is needed: no id stored, or the stored app version differs
     * from the current one, e.g. stored "1.2" against current "1.3".
     */
    private String getRegistrationId() {
        String registrationId = SharePreferenceUtils.get(getApplicationContext(), "registration_id", null);

        if (registrationId == null) {
            return "";
        }

        String registeredVersion = SharePreferenceUtils.get(getApplicationContext(), "appVersion", null);
        String currentVersion = Utils.getAppVersionName(MainActivity.this);

        // A missing version becomes "" so that equalsIgnoreCase is never called on null.
        if (TextUtils.isEmpty(registeredVersion)) {
            registeredVersion = "";
        }

        if (!registeredVersion.equalsIgnoreCase(currentVersion)) {
            return "";
        }

        return registrationId;
    }

    private void registerDeviceId() {
        // Registration runs off the main thread; doInBackground returns "" on success or the
        // exception message on failure.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object... arg0) {
                String err = "";

                try {
                    GoogleCloudMessaging gcm = null;

					/*
                     * Get gcm instance
					 */
                    gcm = GoogleCloudMessaging.getInstance(MainActivity.this);

					/*
					 * Register with gcm_sender_key
					 */
                    String regId = gcm.register("YOUR_GCM_SENDER_ID");

					/*
					 * Save reigstered device id
					 */
                    SharePreferenceUtils.save(getApplicationContext(), "registration_id", regId);
                    // The version is saved with the id so getRegistrationId can detect an app
                    // update and force a new registration.
                    SharePreferenceUtils.save(getApplicationContext(), "appVersion",
                            Utils.getAppVersionName(getApplicationContext()));
                } catch (IOException e) {
                    e.printStackTrace();
                    err = e.getMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    err = e.getMessage();
                }

                return err;
            }

            @Override
            protected void onPostExecute(Object o) {
                String err = (String) o;
                // A toast is shown only for a non-empty error message; success is silent.
                if (!Utils.isEmpty(err)) {
                    Utils.showToast(MainActivity.this, err);
                }
            }
        }.execute(null, null, null);
    }
}
