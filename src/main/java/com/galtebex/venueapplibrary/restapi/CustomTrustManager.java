/*
 * Combines the platform's default X509 trust manager with one built from an extra key store, and
 * accepts a certificate chain as soon as any of them accepts it. The constructor builds both
 * delegates in order. Each check method tries them in list order and returns on the first success;
 * otherwise it logs the leaf subject and throws one exception that carries every delegate's
 * failure as suppressed. getAcceptedIssuers merges the issuers of all delegates, and
 * getTrustManagers wraps an instance in the TrustManager array form taken by SSLContext.init.
 */
package com.galtebex.venueapplibrary.restapi;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import timber.log.Timber;

public class CustomTrustManager implements X509TrustManager {

  private static final String NO_TRUST_MSG = "TrustManagers failed to trust this certificate chain";
  /**
   * Delegates in check order: the platform default first, then the one built from the extra store.
   */
  private final List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

  public CustomTrustManager(final KeyStore additionalTrustStore) {
    // A null key store makes TrustManagerFactory fall back to the system's default trust anchors.
    trustManagers
        .add(getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), null)); // default trust manager
    trustManagers
        .add(getTrustManager(TrustManagerFactory.getDefaultAlgorithm(), additionalTrustStore)); // additional trust
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    // Collects each delegate's rejection so the final exception can report all of them.
    List<CertificateException> exceptions = new ArrayList<CertificateException>();
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkClientTrusted(chain, authType);
        // The first acceptance wins, and later delegates are not consulted.
        return;
      } catch (CertificateException e) {
        exceptions.add(e);
      }
    }
    Timber.w("Failed Client Certificate %s",
        chain.length > 0 ? chain[0].getSubjectDN() : "none");
    CertificateException certificateException = new CertificateException(NO_TRUST_MSG);
    for (CertificateException e : exceptions) {
      certificateException.addSuppressed(e);
    }
    throw certificateException;
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    List<CertificateException> exceptions = new ArrayList<CertificateException>();
    for (X509TrustManager trustManager : trustManagers) {
      try {
        trustManager.checkServerTrusted(chain, authType);
        return;
      } catch (CertificateException e) {
        exceptions.add(e);
      }
    }
    Timber.w("Failed Server Certificate %s",
        chain.length > 0 ? chain[0].getSubjectDN() : "none");
    CertificateException certificateException = new CertificateException(NO_TRUST_MSG);
    for (CertificateException e : exceptions) {
      certificateException.addSuppressed(e);
    }
    throw certificateException;
  }

  /*
            Return the list of certificate issuer authorities which are trusted
         */
  @Override
  public X509Certificate[] getAcceptedIssuers() {
    List<X509Certificate> acceptedIssuerList = new ArrayList<X509Certificate>();
    for (X509TrustManager trustManager : trustManagers) {
      // Issuers appear in delegate order, and duplicates between the two stores are kept.
      acceptedIssuerList.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
    }
    return acceptedIssuerList.toArray(new X509Certificate[acceptedIssuerList.size()]);
  }

  public static TrustManager[] getTrustManagers(final KeyStore additionalTrustStore) {
    return new TrustManager[]{new CustomTrustManager(additionalTrustStore)};
  }

  /**
   * Initialises a factory for the algorithm with the given key store and returns the first X509
   * manager it yields. Returns null when the algorithm or store raises an exception, or when no
   * X509 manager is produced.
   */
  private X509TrustManager getTrustManager(final String algorithm, final KeyStore trustStore) {
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
      trustManagerFactory.init(trustStore);
      for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager) trustManager;
        }
      }
    } catch (NoSuchAlgorithmException | KeyStoreException e) {
      Timber.w(e);
    }
    return null;
  }
}
