/*
 * Builds TLS socket factories whose trust rests on one X.509 certificate read from a stream.
 * loadTrustManagers parses the certificate into an empty in-memory key store and derives trust
 * managers from it; it returns null if parsing or key store setup fails. createSocketFactory turns
 * that null into SslTrustException and initializes a TLS context with the trust managers. It then
 * wraps the context in a factory whose createSocket overloads delegate to the context's own socket
 * factory. Any failure while setting up the context is also reported as SslTrustException, without
 * its cause.
 */
package com.quataza.websecurity.logdogcommon.tls;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslTrustFactory {
    /**
     * This method will return a {@link SSLSocketFactory} that will return sockets which will permit connections
     * made to a host that provides a server certificate equal to the certificate in the supplied input stream.
     */
    public static SSLSocketFactory createSocketFactory(InputStream stream) throws SslTrustException {
        final TrustManager[] trustManagers = loadTrustManagers(stream);
        if (trustManagers == null)
            throw new SslTrustException();

        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Only trust managers are supplied; the null arguments keep the provider's defaults
            // for key managers and the random source.
            context.init(null, trustManagers, null);
            // The anonymous factory captures the initialized context; each createSocket call
            // fetches context.getSocketFactory() and passes its arguments through unchanged.
            return new SSLSocketFactory() {
                @Override
                public String[] getDefaultCipherSuites() {
                    // Both cipher-suite queries report empty arrays; the sockets themselves come
                    // from the context's factory.
                    return new String[0];
                }

                @Override
                public String[] getSupportedCipherSuites() {
                    return new String[0];
                }

                @Override
                public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                    // Layers TLS over the already connected socket s; autoClose decides whether
                    // closing the TLS socket also closes s.
                    return context.getSocketFactory().createSocket(s,host,port,autoClose);
                }

                @Override
                public Socket createSocket(String host, int port) throws IOException {
                    return context.getSocketFactory().createSocket(host, port);
                }

                @Override
                public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
                    return context.getSocketFactory().createSocket(host,port,localHost,localPort);
                }

                @Override
                public Socket createSocket(InetAddress host, int port) throws IOException {
                    return context.getSocketFactory().createSocket(host,port);
                }

                @Override
                public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
                    return context.getSocketFactory().createSocket(address,port,localAddress,localPort);
                }
            };
        } catch (Exception e) {
            throw new SslTrustException();
        }
    }

    public static TrustManager[] loadTrustManagers(InputStream stream) {

        TrustManager[] trustManagers = null;

        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            // Reads the first certificate in the stream; an empty or unparseable stream throws
            // CertificateException, and the method then returns null.
            final Certificate cert = certFactory.generateCertificate(stream);

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, which must happen before
            // entries can be set.
            keyStore.load(null, null);
            // The certificate becomes the store's only entry, under the alias "cert".
            keyStore.setCertificateEntry("cert", cert);

            // The trust managers are built over this store alone, so they consult only this
            // certificate.
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            trustManagers = tmf.getTrustManagers();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null whenever one of the caught exceptions occurred, so callers must check it.
        return trustManagers;
    }

    public static class SslTrustException extends Exception {

    }
}
