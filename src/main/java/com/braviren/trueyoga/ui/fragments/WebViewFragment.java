/*
 * Shows one web page inside MainPanelActivity and sets the bar title and a screen tracker from the
 * fragment's arguments. create packs the link, title, screen, module and full-link flag into
 * arguments, and onCreate copies them back into fields. onViewCreated then configures the WebView
 * and calls getData, which picks the source. It loads cached HTML from the local database when
 * offline, or appends a relative link to the fitness base URL and also fetches it through the API
 * to store a new cache entry. A full link is loaded as it is. Back presses walk the WebView
 * history before leaving the fragment.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.APIService;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.base.ResponseListener;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.response.MessageResponse;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.NetworkUtils;
import com.braviren.trueyoga.utils.Utils;

import java.util.Date;

public class WebViewFragment extends BaseFragment {

    /*-------------------- views and variables --------------------*/
    private String link;
    private String title;
    private String module;
    private String screen;
    /**
     * When true, link is loaded as a complete URL. When false it is a path appended to the
     * session's fitness base URL, and it is also cached through the API.
     */
    private boolean isFullLink;

    /*-------------------- binding views --------------------*/
    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.progress) ProgressBar progressBar;

    /*-------------------- lifecycles --------------------*/
    public static WebViewFragment create(String link, String title, String screen, String module, boolean isFullLink) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setTitle(title);
        fragment.setLink(link);
        fragment.setScreen(screen);
        fragment.setModule(module);
        fragment.setFullLink(isFullLink);
        // Kept in the arguments too, so a fragment the system recreates loads the same page.
        Bundle args = new Bundle();
        args.putString("link", link);
        args.putString("title", title);
        args.putString("screen", screen);
        args.putString("module", module);
        args.putBoolean("isFullLink", isFullLink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are only set by create, so a fragment built any other way has null here and
        // fails on the next line.
        Bundle args = getArguments();
        setLink(args.getString("link"));
        setTitle(args.getString("title"));
        setScreen(args.getString("screen"));
        setModule(args.getString("module"));
        setFullLink(args.getBoolean("isFullLink"));
        Log.d("Title", title);
        Log.d("Link", link);
        Log.d("Module", module);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(title);
        // Hidden until the WebViewClient's onPageStarted shows it; onPageFinished hides it again.
        progressBar.setVisibility(View.GONE);

        ((MainPanelActivity) getActivity()).sendTracker(screen);

        WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webView.setInitialScale(1);
        // Runs before getData so the cache mode, network or cache-only, is already set when the
        // first load starts.
        enableHTML5AppCache();

        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Only this overload, taking a WebResourceRequest, is overridden, and the WebView
            // calls it on API 23 and above.
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the loaded page as it is.
                if (!request.isForMainFrame()) {
                    return;
                }

                // The page is hidden rather than left half-drawn, and the same connection alert as
                // an offline start is shown.
                webView.setVisibility(View.INVISIBLE);
                DialogUtils.showGeneralErrorAlert(getBaseActivity(), getString(R.string.err_connection), "");
            }

        });

        getData();
    }

    /*-------------------- private methods --------------------*/
    private void getData() {
        // The cache table is chosen by language, sg_CachePoint when Utils.isEn is true and
        // tw_CachePoint otherwise, and the row is looked up by module.
        CachePoint cachePoint = null;
        if (Utils.isEn(getActivity())) {
            cachePoint = new DatabaseHelper(getActivity()).getCachePointByModule("sg_CachePoint", module); // en
        } else {
            cachePoint = new DatabaseHelper(getActivity()).getCachePointByModule("tw_CachePoint", module); // tw
        }

        // Cached HTML is used only when an entry exists and there is no Wi-Fi or mobile
        // connection; when online, both remaining branches load the live page.
        if (cachePoint != null && !NetworkUtils.availableWifiOr3G(getContext())) {
            // No base URL is given, so relative links inside the stored HTML have no site to
            // resolve against.
            webView.loadDataWithBaseURL(null, cachePoint.getContent(), "text/html", "utf-8", null);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } else if (!isFullLink){
            webView.loadUrl(Session.getInstance().getFitnessBaseUrl(getContext()) + link);

            // The API fetch runs alongside the page load. Its response body becomes a new
            // CachePoint stamped with the current local time and the module, and the offline
            // branch above reads that entry on a later visit.
            requestAPI(APIService.getAPI().getData(link), new ResponseListener<String>() {
                @Override public void onSuccess(String response) {
                    // The response can arrive after the fragment is detached, when getActivity
                    // would be null and the database could not be opened.
                    if (!isAdded())
                        return;
                    DatabaseHelper db = new DatabaseHelper(getActivity());
                    db.open();
                    db.insert(new CachePoint(response, Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"), module), getActivity());
                    db.close();
                }

                @Override public void onError(MessageResponse error) {
                    Log.d(error.getMessage());
                }
            });
        } else {
            // Full links skip both the base URL and the API caching, so they never get an offline
            // copy.
            webView.loadUrl(link);
        }
    }

    private void enableHTML5AppCache() {

        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAppCacheEnabled(true);
        // 10 * 1024 * 1024 = 10,485,760 bytes for the HTML5 app cache.
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Offline, LOAD_CACHE_ONLY serves only what the WebView has already cached, and the
        // connection alert is shown up front.
        if (NetworkUtils.availableWifiOr3G(getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            DialogUtils.showGeneralErrorAlert(getBaseActivity(), getString(R.string.err_connection), "");
        }
    }

    /**
     * Returns true when the back press went back in the page history; otherwise the base fragment
     * decides.
     */
    @Override public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            return super.onBackPressed();
        }

        return true;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setFullLink(boolean fullLink) {
        isFullLink = fullLink;
    }
}
