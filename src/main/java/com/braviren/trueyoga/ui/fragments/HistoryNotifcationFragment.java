/*
 * Shows a web page in a WebView, loading a fixed base URL with the token from APIClient added as
 * the query parameter "t". onCreateView sets up and loads the view. onResume sets it up again,
 * reloads it with a freshly read token, and adds zoom settings and a download handler. The inner
 * WebViewClient keeps followed links inside the same WebView. A back press puts a new HomeFragment
 * into the content container, and onViewCreated sets the host activity's bar title.
 */
package com.braviren.trueyoga.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

public class HistoryNotifcationFragment extends BaseFragment {
    /**
     * Set in onCreateView and used again in onResume, which the fragment lifecycle runs after the
     * view exists.
     */
    private WebView wvNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_notifcation, container, false);
        wvNotification = rootView.findViewById(R.id.wvHistoryNotification);
        wvNotification.getSettings().setJavaScriptEnabled(true);
        wvNotification.setWebViewClient(new MyWebView());
        String token = new APIClient().loadToken(getActivity());
        String baseUrl = "https://app.fitclub.example/";
        String url = baseUrl + "?t=" + token;
        wvNotification.loadUrl(url);

        // The token is left out of the log
        Log.d("res", "HistoryNotificationActivity " + baseUrl);

        return rootView;
    }

    /**
     * Both shouldOverrideUrlLoading overloads load the target URL into the same view and return
     * true. Navigation therefore stays inside this WebView and is not handed to another app. The
     * other overrides only call the superclass.
     */
    private class MyWebView extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This String overload is the one older platform versions call; newer ones call the
            // WebResourceRequest overload below, which does the same.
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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }

    @Override
    public void onResume() {
        // Each resume sets the settings and client again, adds the download listener and reloads
        // the page. It reads the token afresh, so a token stored since the last visit is used.
        super.onResume();

        wvNotification.getSettings().setJavaScriptEnabled(true);
        wvNotification.setWebViewClient(new MyWebView());

        String token = new APIClient().loadToken(getActivity());
        String url = "https://app.fitclub.example/?t=" + token;
        // Pinch zoom stays possible while the on-screen zoom buttons are turned off.
        wvNotification.getSettings().setBuiltInZoomControls(false);
        wvNotification.getSettings().setSupportZoom(true);
        wvNotification.getSettings().setJavaScriptEnabled(true);

        // Downloads are handed to whatever app handles ACTION_VIEW for that URL. With no such app,
        // the user is told so.
        wvNotification.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // startActivity throws ActivityNotFoundException when no installed app accepts
                    // the intent, which the catch turns into an error dialog.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_no_viewer), getString(R.string.title_error));
                }
            }
        });
        wvNotification.loadUrl(url);
        wvNotification.getUrl();
    }
    /**
     * Any fragment already tagged "HOME" is removed, and a new HomeFragment is put into fl_content
     * under that tag. The home screen is therefore rebuilt on every back press. Both branches end
     * by returning true.
     */
    @Override
    public boolean onBackPressed() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("HOME");
        if (fragment == null) {
            fragment = new HomeFragment();
        } else {
            transaction.remove(fragment);
            fragment = new HomeFragment();
        }
        transaction.replace(R.id.fl_content, fragment, "HOME");
        transaction.commit();
        return true;

    }
    /**
     * The cast needs the host to be a MainPanelActivity; any other host throws ClassCastException
     * here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(getActivity().getText(R.string.lbl_history_notification));
    }
}
