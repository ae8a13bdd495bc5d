/*
 * Loads a remote web app inside a WebView and passes it the scan JWT and tracking parameters in
 * the URL fragment. newInstance stores the JWT in the arguments, and onCreateView reads it back
 * through encodedJwt, appends it to the configured base address and starts the load. While the
 * first page loads, the WebView is hidden and a progress bar is shown. The pageLoaded flag keeps
 * later navigations in the same WebView visible. A configuration flag decides how certificate
 * errors are handled, and the back view closes the screen through canPop.
 */
package com.quataza.websecurity.logdogui.detective;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.scan.ScanEligibility;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DetectiveWebAppFragment extends BaseFragment {
    private static String detectiveJwtArg = "detective_jwt_arg";

    private ProgressBar progressBar;
    private boolean pageLoaded = false;

    public static DetectiveWebAppFragment newInstance(ScanEligibility scanEligibility) {
        DetectiveWebAppFragment fragment = new DetectiveWebAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString(detectiveJwtArg, scanEligibility.getJwt());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container is used to resolve the layout root's
        // parameters.
        View view = inflater.inflate(AppResources.layout.frag_detective_webapp, null);

        view.findViewById(AppResources.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        WebView webView = (WebView) view.findViewById(AppResources.id.detective_webapp_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        progressBar = (ProgressBar) view.findViewById(AppResources.id.progress);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself instead of handing the
                // link to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                // Only the first load toggles visibility; pageLoaded stays true after
                // onPageFinished, so later pages load without hiding the content.
                if (!pageLoaded) {
                    view.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!pageLoaded) {
                    view.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                // certificate errors are only ignored when the configuration allows it
                if (QuataZaCommon.getInstance().getConfig().isSslErrorIgnored()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });

        // Everything after "/#/" is in the URL fragment, which the browser keeps on the client for
        // the page's scripts, for example base +
        // "/#/welcome/?jwt=<encoded>&utm_source=detective_from_app&utm_medium=android_<type>".
        webView.loadUrl(QuataZaCommon.getInstance().getConfig().getDetectiveWebAppUrl() + "/#/welcome/?jwt=" + encodedJwt() + "&" + utmParams());
        return view;
    }

    @Override
    public boolean canPop() {
        popFragment();
        return true;
    }

    private String utmParams() {
        Authorization authorization = UiContext.getInstance().getStorage();
        // With no stored authorization or no program type, the medium ends up as just "android_".
        String programType = authorization != null && authorization.getProgramType() != null ? authorization.getProgramType().name() : "";
        return "utm_source=detective_from_app&utm_medium=android_" + programType;
    }

    private String encodedJwt() {
        String encodedJwt = "";
        try {
            // URL-encoding stops reserved characters in the token from being read as query
            // separators.
            encodedJwt = URLEncoder.encode(getArguments().getString(detectiveJwtArg), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the empty default is returned and the URL carries an empty jwt
            // value.
            LogHelper.logException(e);
        }
        return encodedJwt;
    }
}
