/*
 * Shows an about page as HTML in a WebView, first from a locally cached copy and then refreshed
 * through an API loader. onCreateView assigns webView before starting the loader, and reqAbout
 * needs that order because it writes cached content into webView at once. The cached entry's
 * last-update value is sent as LastModifiedDate. When the server replies with type PULL, the new
 * content is stored as a cache point and displayed. Back navigation swaps this screen for a new
 * HomeFragment.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Utils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BaseFragment {

    /**
     * Loader id used with restartLoader; onLoadFinished destroys the loader by the id it was
     * given.
     */
    public static int LOADER_GET_ABOUT = 1;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_about, container, false);

        webView=(WebView)v.findViewById(R.id.webView);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(
                "UA-00000000-0");

        // Send an app view hit for this screen
        Map<String, String> trackerParams = new HashMap<>();
        trackerParams.put("&cd", "About Screen");
        trackerParams.put("&t", "appview");
        easyTracker.send(trackerParams);

        // restartLoader discards any earlier loader with this id, so each new view sends a fresh
        // request built from the cache as it is now.
        getLoaderManager().restartLoader(LOADER_GET_ABOUT, null, reqAbout());
        ((MainPanelActivity)getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_about_us));

        ((MainPanelActivity)getActivity()).sendTracker("About Screen");
        return v;
    }
    @Override
    public boolean onBackPressed() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Any fragment already tagged HOME is removed before a new HomeFragment is added under
        // that tag, so the container holds only the new one.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HOME");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        fragment = new HomeFragment();
        transaction.replace(R.id.fl_content, fragment, "HOME");
        transaction.commit();
        return true;
    }

    public LoaderManager.LoaderCallbacks<JSONObject> reqAbout() {

        java.util.Map<String, Object> extraParam;
        String lastModifiedDate="";
        CachePoint cachepoint = null;
        // The cache table depends on language: sg_CachePoint when Utils.isEn is true, otherwise
        // tw_CachePoint, both under module About.
        if (Utils.isEn(getActivity())){
            cachepoint = (new DatabaseHelper(getActivity())).getCachePointByModule("sg_CachePoint", "About");
        }else{
            cachepoint = (new DatabaseHelper(getActivity())).getCachePointByModule("tw_CachePoint", "About");
        }

        // With a cached entry the page shows at once with no progress dialog. Without one, the
        // dialog is shown and lastModifiedDate stays empty for the request.
        if(cachepoint != null) {
            lastModifiedDate = cachepoint.getLastUpdate();
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.loadDataWithBaseURL(null, cachepoint.getContent(),"text/html", "utf-8", null);
        }else{
            DialogUtils.showProgressDialog(getActivity());

        }

        extraParam = new HashMap<>();
        extraParam.put("LastModifiedDate", lastModifiedDate);

        return new ApiLoader.Request(getActivity(), "ws_GetAboutUs", extraParam) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
                super.onLoadFinished(loader, result);
                // The loader is destroyed after its first result so it does not deliver again. The
                // progress dialog is hidden in both cases, including when it was never shown.
                AboutFragment.this.getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(AboutFragment.this.getActivity());
            }
            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    JSONObject jsonObject=result.getJSONObject("json_response");
                    int responseCode = Integer.parseInt(jsonObject.getString("resp_stateCode"));
                    String responseFlashCard = jsonObject.getString("resp_content");

                    // A non-200 state code leaves any cached page on screen and only shows a
                    // warning.
                    if (responseCode == 200) {
                        String respType = jsonObject.getString("resp_type");
                        // Only a PULL reply replaces the content; any other type with code 200
                        // keeps the cached page.
                        if(respType.equals("PULL")){
                            DatabaseHelper db = new DatabaseHelper(AboutFragment.this.getActivity());
                            db.open();
                            // The finally block closes the database even if insert throws.
                            try {
                                db.insert(new CachePoint(responseFlashCard, jsonObject.getString("resp_cache_point"), "About"), AboutFragment.this.getActivity());
                            } finally {
                                db.close();
                            }

                            AboutFragment.this.webView.getSettings().setDefaultTextEncodingName("utf-8");
                            AboutFragment.this.webView.loadDataWithBaseURL(null, responseFlashCard,"text/html", "utf-8", null);
                        }
                    }else{

                        DialogUtils.showGeneralErrorAlert(AboutFragment.this.getActivity(), AboutFragment.this.getString(R.string.err_connection), "Warning");
                    }

                } catch (JSONException ex) {
                    // A reply missing any expected key, such as json_response or resp_type, lands
                    // here and shows the same warning as a non-200 code.
                    DialogUtils.showGeneralErrorAlert(AboutFragment.this.getActivity(), AboutFragment.this.getString(R.string.err_connection), "Warning");
                }

            }
        };
    }
}
