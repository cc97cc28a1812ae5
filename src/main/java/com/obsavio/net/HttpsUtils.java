/*
 * Builds the SSLSocketFactory and X509TrustManager pair that an OkHttp client needs, returned
 * together in SSLParams. With a certificate stream, the trust store holds that one certificate
 * only, so a server is accepted only if its chain leads to it. Without one, the platform's default
 * trusted authorities apply. Security and I/O failures surface as IllegalStateException.
 */
package com.obsavio.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS settings of the OkHttp client: the system's trusted certificates, or only the
 * given certificate (such as the DS box's) when one is handed in.
 */
public class HttpsUtils {
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream certificate) {
        try {
            KeyStore trusted = null;
            if (certificate != null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                // A keystore must be loaded before entries can be set; load(null, null) makes it
                // empty and usable.
                trusted.load(null, null);
                Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
                trusted.setCertificateEntry("cert", cert);
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the platform's default trust store.
            tmf.init(trusted);
            X509TrustManager trustManager = null;
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    // If the factory returns several X509 managers, the last one is kept.
                    trustManager = (X509TrustManager) tm;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; the null random
            // source lets TLS pick its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
