/*
 * Shows a promotion's detail page: a banner image above a WebView filled with HTML from the
 * ws_GetPromotionDetail call. onCreateView reads the promotion from the arguments and takes its
 * numeric ID. It then starts the detail loader and fetches the banner image in the background. The
 * loader callbacks put the returned HTML into the WebView on success, or show a connection alert
 * otherwise. They also hide the progress dialog that reqApiPromo opened.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion detail page
 */

public class PromoDetailPageFragment extends Fragment {

    private PromotionClass pc;
    private Privileges privi;
    private WebView webViewDetailPage;
    private Fragment myFragment;
    private ImageView bannerDetail;
    private HealthTipsBanner htb;
    private HealthTipsListing htl;
    /**
     * Numeric form of the promotion ID. It must be set before reqApiPromo runs, because that
     * method puts it into the request map.
     */
    private int pageId;

    /**
     * Loader ID for the detail request, used by both restartLoader and destroyLoader.
     */
    public static int LOADER_GET_DETAIL_PAGE = 1;

    /**
     * Stores the promotion in the arguments under the PromotionClass simple name, the key that
     * onCreateView reads back.
     */
    public static PromoDetailPageFragment newInstance(PromotionClass pc) {
        PromoDetailPageFragment fragment = new PromoDetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), pc);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_page, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            pc = bundle.getParcelable(PromotionClass.class.getSimpleName());
        }

        webViewDetailPage = (WebView) view.findViewById(R.id.webViewDetailPage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available only from Lollipop on. This mode lets the page load plain http resources
            // alongside https ones.
            webViewDetailPage.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        bannerDetail = (ImageView)view.findViewById(R.id.bannerDetail);

        // Without a promotion, neither the request nor the image load starts, and the page stays
        // empty.
        if(pc != null){

            // parseInt turns "12" into 12 but throws NumberFormatException for an ID that is not a
            // whole number, such as "A12", or for null.
            pageId =  Integer.parseInt(pc.getPromoID());

            // restartLoader drops any earlier loader with this ID, so each view creation sends a
            // fresh request with the current pageId.
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqApiPromo());

            new ImageAsyncTask(pc.getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if(bitmap != null) {
                        bannerDetail.setImageBitmap(bitmap);
                    }
                }
            }).execute("");


        }

        return view;
    }

    /**
     * Shows the progress dialog as soon as the request is built. onLoadFinished hides the dialog
     * and destroys the loader so it is not delivered again, while onLoadComplete parses the reply.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApiPromo() {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("LastModifiedDate", "2013-09-16 16:59:41");
        reqMap.put("id", pageId);
        reqMap.put("imgDimension", "xlarge");

        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(),
                "ws_GetPromotionDetail", reqMap) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject jsonObject) {
                super.onLoadFinished(loader, jsonObject);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject jsonObject) {

                try{

                    JSONObject jsonObjectResponse = jsonObject
                            .getJSONObject("json_response");

                    // The reply must hold a json_response object containing resp_stateCode and
                    // resp_content. A missing key or a non-numeric code lands in the catch and
                    // shows the same alert as a non-200 code.
                    int code = Integer.parseInt(jsonObjectResponse.getString("resp_stateCode"));
                    String content = jsonObjectResponse.getString("resp_content");

                    if (code == 200) {

                        // The HTML is loaded with no base URL, so relative links inside it have
                        // nothing to resolve against.
                        webViewDetailPage.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                    }else{
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                                .err_connection), "Warning");
                    }

                }catch (JSONException | NumberFormatException e){
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string
                            .err_connection), "Warning");
                }

            }
        };
    }

}
