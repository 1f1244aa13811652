/*
 * Creates SSL socket factories backed by the platform's default X.509 trust manager. A lazily
 * created shared instance looks the trust manager up once in its constructor, and each
 * getSSLSocketFactory call builds a new SSLContext around it.
 */
package com.calbetra.agileplugin.ssl;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustSocketFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile TrustSocketFactory instance = null;

    private TrustManager trustManager;

    public TrustSocketFactory() {
        try {
            // Exceptions are only printed, which leaves trustManager null.
            trustManager = findSystemTrustManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static X509TrustManager findSystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system default trust store. The first
        // X509TrustManager it returns is used, or null if there is none.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        for (TrustManager trustManager : trustManagers){
            if (trustManager instanceof X509TrustManager)
                return (X509TrustManager) trustManager;
        }
        return null;
    }

    public static TrustSocketFactory getInstance() {
        if (instance == null) {
            synchronized (TrustSocketFactory.class) {
                if (instance == null) {
                    instance = new TrustSocketFactory();
                }
            }
        }
        return instance;
    }

    public SSLSocketFactory getSSLSocketFactory() {
            List<TrustManager> trustManagers = new ArrayList<>();
            // When no trust manager was found, the context is initialised with an empty array.
            if (trustManager != null)
                trustManagers.add(trustManager);

        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers.toArray(new TrustManager[0]), new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sslContext.getSocketFactory();
    }
}
