/*
 * Holds one shared OkHttpClient for all API calls, built lazily on the first getInstance. When the
 * common config carries a certificate, the client trusts that certificate through SslTrustFactory
 * and accepts only hostnames that prefix the configured server address; otherwise it keeps
 * OkHttp's default TLS handling. Both variants use 20-second connect and read timeouts. ApiMethod
 * sends requests through getClient and cancels them through cancelRequest, which searches the
 * dispatcher's queued and running calls.
 */
package com.quataza.websecurity.logdogcommon.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.tls.SslTrustFactory;

/**
 * Abstraction over OkHttpClient - creates secure connections
 */
public class ApiHttpClient {

    private OkHttpClient client;

    /**
     * Runs once, from the holder's static initializer; if QuataZaCommon.create has not run, the
     * exception from getInstance fails that class initialization.
     */
    private ApiHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (QuataZaCommon.getInstance().getConfig().getCertificate() != null) {
            try {
                InputStream certificate = buildCertificateStream();
                SSLSocketFactory socketFactory = SslTrustFactory.createSocketFactory(certificate);
                // Each SslTrustFactory call gets its own stream from buildCertificateStream, since
                // reading a stream consumes it.
                X509TrustManager trustManager = (X509TrustManager) SslTrustFactory.loadTrustManagers(buildCertificateStream())[0];
                builder.sslSocketFactory(socketFactory, trustManager);
                // Replaces the hostname check: a host passes only when matchesServerAddress
                // accepts it, whatever names the certificate lists.
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return matchesServerAddress(hostname);
                    }
                });
            } catch (SslTrustFactory.SslTrustException e) {
                // Setup errors are logged, and the builder keeps its default socket factory and
                // hostname verifier.
                Log.d(TAG, e.toString());
            }
        }
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * Lazy singleton through the holder class: Java initializes ApiHttpClientHolder, and so builds
     * the client, on the first call only.
     */
    public static ApiHttpClient getInstance() {
        return ApiHttpClientHolder.INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Cancels the first queued call, then the first running call, whose request tag equals the
     * given request; returns false when none matches or when any exception is thrown, which is
     * logged.
     */
    public boolean cancelRequest(Request request) {
        try {
            LogHelper.log("try to abort request");
            for (Call call : client.dispatcher().queuedCalls()) {
                if (call.request().tag().equals(request)) {
                    call.cancel();
                    return true;
                }
            }

            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().tag().equals(request)) {
                    call.cancel();
                    return true;
                }
            }

        } catch (Exception e) {
            LogHelper.logException(e);
        }

        return false;
    }

    /**
     * Accepts a hostname only if the configured server address starts with it and the next
     * character is the end of the string, ':' or '/'. Example: address "host.test:8443" with
     * hostname "host.test" reaches ':' and passes; hostname "host" reaches '.' and fails. A null
     * or empty hostname, or a null address, fails.
     */
    private static boolean matchesServerAddress(String hostname) {
        String address = QuataZaCommon.getInstance().getConfig().getServerAddress();
        if (address == null || hostname == null || hostname.isEmpty() || !address.startsWith(hostname)) {
            return false;
        }
        if (address.length() == hostname.length()) {
            return true;
        }
        char next = address.charAt(hostname.length());
        return next == ':' || next == '/';
    }

    /**
     * Encodes the configured certificate text as UTF-8 bytes into a fresh in-memory stream;
     * returns null if the encoding is unsupported.
     */
    private InputStream buildCertificateStream() {
        InputStream certificate;
        try {
            certificate = new ByteArrayInputStream(QuataZaCommon.getInstance().getConfig().getCertificate().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            certificate = null;
        }
        return certificate;
    }

    private static class ApiHttpClientHolder {

        private static final ApiHttpClient INSTANCE = new ApiHttpClient();
    }

    private static final String TAG = "Abstract api";


}
