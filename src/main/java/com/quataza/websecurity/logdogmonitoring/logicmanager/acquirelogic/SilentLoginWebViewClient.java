package com.quataza.websecurity.logdogmonitoring.logicmanager.acquirelogic;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;

public class SilentLoginWebViewClient extends WebViewClient {

    private AcquireLogicConfig host;
    private CountDownTimer timer;

    public interface TimeoutListener {
        void onTimeout();
    }
    private TimeoutListener listener;

    public SilentLoginWebViewClient(AcquireLogicConfig host, TimeoutListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogHelper.log("silent login - onPageStarted: " + url);
        startTimer();
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        LogHelper.log("silent login - onPageFinished: " + url);
        loadLoginPage(view, url);
    }

    private void startTimer() {

        if (timer != null) {
            timer.cancel();
        }
        long millisInFuture = 90 * 1000L;
        long countDownInterval = 30 * 1000L;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onTimeout();
                    listener = null;
                }
            }
        }.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogbackLogger.getRootLogger().error("Login : web view received error - " + errorCode);
    }

    private void loadLoginPage(WebView view, String url) {

        view.loadUrl(host.getJavascriptConfig());
    }

}
