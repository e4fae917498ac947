/*
 * Shows a club page whose HTML comes from a service request keyed by the club ID. The club is read
 * from the arguments, its name is set as the bar title, and the request starts under a progress
 * dialog. A 200 state inside json_response loads resp_content into the WebView; anything else
 * shows the connection error. getService is the only step that varies, so overriding it shows
 * another page through the same flow.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club's information page: the HTML of ws_GetClubDetailInfo in a WebView.
 */
public class InfoFragment extends BaseFragment {

    public static int LOADER_GET_CLUB_PAGE = 1;

    private WebView webView;

    public static InfoFragment newInstance(Facilities facility) {
        return withFacility(new InfoFragment(), facility);
    }

    /**
     * Generic so that another factory can reuse it and get its own fragment type back. It stores
     * the facility under the key onCreateView reads.
     */
    static <T extends InfoFragment> T withFacility(T fragment, Facilities facility) {
        Bundle args = new Bundle();
        args.putParcelable(Facilities.class.getSimpleName(), facility);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The service that returns this page's HTML.
     */
    protected String getService() {
        return Config.GET_CLUB_DETAIL_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        Facilities facility = getArguments().getParcelable(Facilities.class.getSimpleName());
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(facility.getClubName());
        // restartLoader asks the server again whenever the view is recreated.
        getLoaderManager().restartLoader(LOADER_GET_CLUB_PAGE, null, reqClubPage(facility));
        return view;
    }

    private LoaderManager.LoaderCallbacks<JSONObject> reqClubPage(Facilities facility) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", facility.getClubId());
        // Shown before the loader starts and hidden in onLoadFinished after the result has been
        // handled.
        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), getService(), params) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroyed after use so the result is not delivered a second time.
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                try {
                    // Unlike the gallery and health replies, the state code here is read inside
                    // json_response rather than at the top level.
                    JSONObject response = data.getJSONObject("json_response");
                    if (Integer.parseInt(response.getString("resp_stateCode")) == 200) {
                        // With a null base URL, relative links in the HTML are not resolved
                        // against any site.
                        webView.loadDataWithBaseURL(null, response.getString("resp_content"), "text/html", "utf-8", null);
                    } else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };
    }
}
