/*
 * Shows the detail page for one of four item kinds (a promotion, a health-tips banner, a
 * health-tips listing or a privilege) as server HTML in a WebView, with a banner image above it
 * for every kind except the listing. A factory stores the item in the arguments. onCreateView
 * takes the first non-null item in the order promotion, banner, listing, privilege, parses its id
 * into pageId and restarts the loader with the matching request builder. Each builder reads
 * pageId, so pageId must be set before the builder is called. Each builder shows a progress dialog
 * that its onLoadFinished hides, and its onLoadComplete writes the returned HTML into the WebView.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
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
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailPageFragment extends Fragment {


    /**
     * Loader id shared by all four request kinds; only one of them runs per view, because
     * onCreateView enters a single branch of its if-else chain.
     */
    public static int LOADER_GET_DETAIL_PAGE = 1;
    /**
     * Each factory puts exactly one of these four items in the arguments; onCreateView reads all
     * four keys, so the other three come back null.
     */
    private PromotionClass pc;
    private HealthTipsListing htl;
    private HealthTipsBanner htb;
    private Privileges privi;
    private WebView webViewDetailPage;
    private ImageView bannerDetail;
    private Fragment myFragment;
    /**
     * Numeric id of the shown item, parsed from its string id in onCreateView and sent as the "id"
     * parameter by every request builder.
     */
    private int pageId;

    /**
     * Each factory wraps one item in a new Bundle under its class's simple name, the same key
     * onCreateView reads back with getParcelable.
     */
    public static DetailPageFragment newInstance(PromotionClass pc) {
        DetailPageFragment fragment = new DetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), pc);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailPageFragment newInstance(HealthTipsBanner htb) {
        DetailPageFragment fragment = new DetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(HealthTipsBanner.class.getSimpleName(), htb);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailPageFragment newInstance(HealthTipsListing htl) {
        DetailPageFragment fragment = new DetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(HealthTipsListing.class.getSimpleName(), htl);
        fragment.setArguments(args);
        return fragment;
    }

    public static DetailPageFragment newInstance(Privileges privi) {
        DetailPageFragment fragment = new DetailPageFragment();
        Bundle args = new Bundle();
        args.putParcelable(Privileges.class.getSimpleName(), privi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_page, container, false);
        ((MainPanelActivity)getActivity()).sendTracker("Detail Page Screen");
        // Without arguments all four items stay null, no branch below runs, and the page stays
        // empty with no request made.
        Bundle args = getArguments();
        if (args != null) {

            pc = args.getParcelable(PromotionClass.class.getSimpleName());
            htb = args.getParcelable(HealthTipsBanner.class.getSimpleName());
            htl = args.getParcelable(HealthTipsListing.class.getSimpleName());
            privi = args.getParcelable(Privileges.class.getSimpleName());
        }
        webViewDetailPage = (WebView) view.findViewById(R.id.webViewDetailPage);
        bannerDetail = (ImageView) view.findViewById(R.id.bannerDetail);
        // The mixed-content setting exists only from Lollipop on; it lets the loaded HTML pull
        // insecure resources into the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewDetailPage.getSettings().setMixedContentMode
                    (WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The id string must be a decimal integer, since Integer.parseInt throws
        // NumberFormatException otherwise; for example "12" gives pageId 12.
        if (pc != null) {
            pageId = Integer.parseInt(pc.getPromoID());
            // restartLoader discards any earlier loader with this id, so a recreated view fetches
            // again instead of reusing an earlier result.
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqApiPromo());
            // The banner downloads alongside the HTML request; a null bitmap is skipped, leaving
            // the ImageView as inflated.
            new ImageAsyncTask(pc.getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        bannerDetail.setImageBitmap(bitmap);
                    }
                }
            }).execute("");
        } else if (htb != null) {
            pageId = Integer.parseInt(htb.getBannerID());
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqApiHealthTips());
            new ImageAsyncTask(htb.getBannerUrl(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        bannerDetail.setImageBitmap(bitmap);
                    }
                }
            }).execute("");
        } else if (htl != null) {
            // Listing HTML is fitted to the screen: the wide viewport honours the page's own width
            // and overview mode starts zoomed out. This kind has no banner, so the image view is
            // removed from the layout.
            webViewDetailPage.getSettings().setLoadWithOverviewMode(true);
            webViewDetailPage.getSettings().setUseWideViewPort(true);
            pageId = Integer.parseInt(htl.getFitnessID());
            bannerDetail.setVisibility(View.GONE);
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqApis());
        } else if (privi != null) {
            pageId = Integer.parseInt(privi.getPrivilegeID());
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqPrivilegeApis());
            new ImageAsyncTask(privi.getPrivilegeUrl(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        bannerDetail.setImageBitmap(bitmap);
                    }
                }
            }).execute("");
        }


        return view;
    }


    /**
     * Builds the listing request from pageId. Unlike the other three builders it sends no image
     * size, and a code other than 200 leaves the WebView blank without an alert.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", "2013-09-16 16:59:41");
        params.put("id", pageId);
        // The dialog appears while the callbacks are being built, before the loader starts;
        // onLoadFinished below hides it.
        DialogUtils.showProgressDialog(getActivity());

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetFitnessDetail", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroying the loader after it delivers stops the manager from keeping this
                // result and handing it back later.
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    // These detail replies nest the status code and the HTML inside json_response;
                    // a missing key throws JSONException, which is reported as a connection error.
                    JSONObject jsnObj = result.getJSONObject("json_response");
                    int code = Integer.parseInt(jsnObj.getString("resp_stateCode"));
                    String str = jsnObj.getString("resp_content");
                    if (code == 200) {
                        // With a null base URL the HTML loads as if from about:blank, so relative
                        // links and image paths in it have no base to resolve against.
                        webViewDetailPage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };


        return callbacks;
    }

    /**
     * Builds the promotion request from pageId, asks for the xlarge image size and, unlike
     * reqApis, alerts the user when the code is not 200.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApiPromo() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", "2013-09-16 16:59:41");
        params.put("id", pageId);
        params.put("imgDimension", "xlarge");
        DialogUtils.showProgressDialog(getActivity());

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetPromotionDetail", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    JSONObject jsnObj = result.getJSONObject("json_response");
                    int code = Integer.parseInt(jsnObj.getString("resp_stateCode"));
                    String str = jsnObj.getString("resp_content");
                    if (code == 200) {
                        webViewDetailPage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    } else {
                        // Any code other than 200, such as 404, gets the same generic connection
                        // warning as a malformed reply.
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }

                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };


        return callbacks;
    }

    /**
     * Same flow as reqApiPromo, sent to the health-tips detail service with the banner's id.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApiHealthTips() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", "2013-09-16 16:59:41");
        params.put("id", pageId);
        params.put("imgDimension", "xlarge");
        DialogUtils.showProgressDialog(getActivity());

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetHealthTipsDetail", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    JSONObject jsnObj = result.getJSONObject("json_response");
                    int code = Integer.parseInt(jsnObj.getString("resp_stateCode"));
                    String str = jsnObj.getString("resp_content");
                    if (code == 200) {
                        webViewDetailPage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    } else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };


        return callbacks;
    }

    /**
     * Same flow as reqApiPromo, sent to the privilege detail service with the privilege's id.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqPrivilegeApis() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LastModifiedDate", "2013-09-16 16:59:41");
        params.put("id", pageId);
        params.put("imgDimension", "xlarge");
        DialogUtils.showProgressDialog(getActivity());

        LoaderManager.LoaderCallbacks<JSONObject> callbacks = new ApiLoader.Request(getActivity(), "ws_GetPrivilegeDetail", params) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject result) {
                try {
                    JSONObject jsnObj = result.getJSONObject("json_response");
                    int code = Integer.parseInt(jsnObj.getString("resp_stateCode"));
                    String str = jsnObj.getString("resp_content");
                    if (code == 200) {
                        webViewDetailPage.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                    } else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }
        };


        return callbacks;
    }


}
