/*
 * Shows a notification detail web page in a WebView, loading a fixed page address that carries the
 * user's saved token as the t query parameter. Links the page opens are loaded back into the same
 * WebView instead of being handed to another app. Once the view exists, the host activity's bar
 * title is set. Pressing back replaces the content area with a new HomeFragment tagged HOME.
 */
package com.braviren.trueyoga.ui.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

/**
 * Fragment Notification
 */
public class NotificationDetailFragment extends BaseFragment {

    /**
     * Set up in onCreateView, where the settings and client are applied before loadUrl so that the
     * first page load already uses them.
     */
    private WebView wvNotificationDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_detail, container, false);

        wvNotificationDetail = (WebView) view.findViewById(R.id.wvNotificationDetail);
        // Mixed-content settings exist only from Lollipop on. Compatibility mode lets an https
        // page load some plain http resources, the way a browser would.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvNotificationDetail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        wvNotificationDetail.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link clicks would leave this view for an external handler. With
        // this client, they stay in the WebView.
        wvNotificationDetail.setWebViewClient(new NotificationDetailFragment.MyWebView());
        // The address is the page address followed by t= and the token, so a token of abc makes it
        // end in ?t=abc. No encoding is applied, so the token is appended exactly as loadToken
        // returns it.
        String token = new APIClient().loadToken(getActivity());
        String urlWebView = "https://app.studio.example/detail.html?";
        urlWebView = urlWebView + "t=" + token;

        wvNotificationDetail.getSettings().setBuiltInZoomControls(false);
        wvNotificationDetail.getSettings().setSupportZoom(true);
        wvNotificationDetail.getSettings().setJavaScriptEnabled(true);

        Log.d("res", "NotificationDetailActivity");

        wvNotificationDetail.loadUrl(urlWebView);

        return view;
    }

    /**
     * Runs after onCreateView, so the title is set once this fragment's view exists. The cast
     * requires the host to be MainPanelActivity and throws ClassCastException otherwise.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainPanelActivity)getActivity()).getTvBarTitle().setText(getActivity().getText(R.string.lbl_history_notification));
    }

    /**
     * Both branches end with a new HomeFragment, so home is rebuilt rather than reused. An
     * existing HOME fragment is removed first, then the new one replaces fl_content under the same
     * tag. Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        Fragment homeFragment = getActivity().getSupportFragmentManager().findFragmentByTag
                ("HOME");

        if(homeFragment == null){
            homeFragment = new HomeFragment();
        }else{
            transaction.remove(homeFragment);
            homeFragment = new HomeFragment();
        }


        transaction.replace(R.id.fl_content, homeFragment, "HOME");
        transaction.commit();

        return true;
    }

    /**
     * Both shouldOverrideUrlLoading overloads load the requested address into the same view and
     * return true, which keeps navigation inside it. The error and intercept methods only call the
     * base class.
     */
    private class MyWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * This is the request-based overload that newer systems call instead of the string one. It
         * takes the address from the request and loads it the same way.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }

}
