/*
 * Shows the HTML of one health-tips listing in a WebView, fetched from the fitness detail service
 * by the listing's numeric id. The factory stores the listing in the arguments. onCreateView reads
 * it, parses its id into pageId and starts the loader, whose callbacks load the returned HTML and
 * hide the progress dialog.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessFragment extends Fragment {

    public static int LOADER_GET_FITNESS_LISTING = 1;
    private HealthTipsListing htl;
    private int pageId;
    private WebView webView;

    public static FitnessFragment newInstance(HealthTipsListing htl) {
        FitnessFragment fragment = new FitnessFragment();
        Bundle args = new Bundle();
        args.putParcelable(HealthTipsListing.class.getSimpleName(), htl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_about layout, which has to contain a WebView with the id webView.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((MainPanelActivity) getActivity()).sendTracker("Health Tips Screen");
        webView = (WebView) view.findViewById(R.id.webView);
        // On Lollipop and later the loaded HTML may pull in insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode
                    (WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        Bundle args = getArguments();

        if (args != null) {
            htl = args.getParcelable(HealthTipsListing.class.getSimpleName());
        }

        if (htl != null) {
            // Fits the page to the screen width, with the same settings DetailPageFragment uses
            // for listings.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            pageId = Integer.parseInt(htl.getFitnessID());
            // An id of 0 skips the request and also the progress dialog, which reqApis shows as
            // soon as it is called; for example "0" leaves the WebView empty.
            if (pageId != 0) {
                getLoaderManager().restartLoader(LOADER_GET_FITNESS_LISTING, null, reqApis());
            }
        }
        return view;
    }

    public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", "2013-09-16 16:59:41");
        params.put("id", pageId);
        // Shown while the callbacks are built; onLoadFinished hides it once the reply arrives.
        DialogUtils.showProgressDialog(getActivity());

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetFitnessDetail", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // The loader is destroyed after delivery, so the manager does not keep this
                // result.
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    JSONObject jsnObj = result.getJSONObject("json_response");
                    int code = Integer.parseInt(jsnObj.getString("resp_stateCode"));
                    String str = jsnObj.getString("resp_content");
                    // A code other than 200 is ignored without an alert. Only a malformed reply shows
                    // the warning.
                    if (code == 200) {
                        webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    }
                } catch (JSONException | NumberFormatException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };
        return callbacks;
    }


}
