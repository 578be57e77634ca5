/*
 * Shows a blog page in a WebView, with a spinner dialog shown while it loads. initViews opens the
 * progress dialog first and then loads BLOG_URL. The dialog is closed when a page whose URL starts
 * with BLOG_URL finishes loading. A Back key release on the WebView steps back in web history
 * through a Handler message when there is history. When there is none, the event is left
 * unconsumed so the host can handle it.
 */
package com.velteza.routeoptimizer.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;

/**
 * News fragment contains the blog webview
 */
public class NewsFragment extends MainFragment {

    /**
     * Created anew on each showProgressDialog call and closed by dismissProgressDialog.
     */
    private ProgressDialog loadProgressDialog;
    private WebView webView;
    private static final String BLOG_URL = "http://blog.example";
    /**
     * Value of Message.what that webViewHandler maps to a WebView back step.
     */
    private static final int WEB_VIEW_BACK_NAVIGATION_MESSAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_fragment, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void initViews(View v) {
        showProgressDialog();
        webView = (WebView) v.findViewById(R.id.news_web_view);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only pages under the blog address close the spinner, so a page finishing at
                // another address leaves it showing.
                if (url.startsWith(BLOG_URL)) {
                    dismissProgressDialog();
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(BLOG_URL);

        // back button behaviour
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consume = false;

                // Only the key release is acted on; the key-down event returns false, so one press
                // gives at most one back step.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    // if webview cannot go back in its navigation then go back one fragment
                    if (webView.canGoBack()) {
                        // The back step is queued on webViewHandler rather than run inside the key
                        // callback.
                        webViewHandler.sendEmptyMessage(WEB_VIEW_BACK_NAVIGATION_MESSAGE);
                        consume = true;
                    } else {
                        // Returning false lets the Back event reach the activity.
                        consume = false;
                    }
                }

                return consume;

            }
        });
    }


    /**
     * Go back in webview navigation
     */
    private void goBackInWebView() {
        webView.goBack();
    }


    @Override
    public void onOkResponseResult(ServerResponse serverResponse) {

    }

    private void showProgressDialog() {
        loadProgressDialog = new ProgressDialog(getContext());
        loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
        loadProgressDialog.setMessage(getString(R.string.loading_news));
        loadProgressDialog.show();

    }


    private void dismissProgressDialog() {
        // The null check covers a call before showProgressDialog, and isShowing stops later page
        // loads from dismissing the dialog again.
        if (loadProgressDialog != null && loadProgressDialog.isShowing()) {
            loadProgressDialog.dismiss();
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. Any
     * message other than WEB_VIEW_BACK_NAVIGATION_MESSAGE is ignored.
     */
    private Handler webViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEB_VIEW_BACK_NAVIGATION_MESSAGE:
                    goBackInWebView();
                    break;
                default:
                    break;
            }
        }
    };

}
