/*
 * Forwards page-finished events to HybridWebView and decides SSL errors against a certificate
 * loaded from the app's assets. The constructor loads that certificate at once through the view's
 * context. If loading fails, the field stays null and every SSL error goes to the default
 * handling. Requests are not intercepted.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import timber.log.Timber;

public class HybridWebViewClient extends WebViewClient {
    /**
     * Supplies the context for reading the asset and receives page-finished events.
     */
    private HybridWebView mHybridWebView;
    /**
     * Null if the asset could not be read or parsed.
     */
    private Certificate mPinnedCertificate;

    private static final boolean VERIFY_BY_REQUEST_INTERCEPT = false;

    public HybridWebViewClient(HybridWebView webView) {
        mHybridWebView = webView;
        // Needs mHybridWebView assigned first, because reading the asset goes through its context.
        prepareSslPinning();
    }

    @Override
    public void onPageFinished(WebView webView, final String url) {
        super.onPageFinished(webView, url);
        // Hands the event to the view, which installs the bridge and sends the on-load transition.
        mHybridWebView.onPageFinished(webView, url);
    }

    /**
     * Handle SSL certificate by matching with the static cert: an issuer unknown to the platform is accepted when the
     * pinned key signed the certificate; any other error (host name mismatch, expired, not yet valid) is refused
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        Timber.d("onReceivedSslError: %s", error.toString());
        // Only the untrusted-issuer case is considered, and only when none of the other three
        // errors is also set. Anything else goes straight to the default handling below, which
        // cancels the load.
        if (error.getPrimaryError() == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_IDMISMATCH)
                && !error.hasError(SslError.SSL_EXPIRED) && !error.hasError(SslError.SSL_NOTYETVALID)) {
            final Certificate errorCert = getX509Certificate(error.getCertificate());
            if (errorCert != null && mPinnedCertificate != null) {
                try {
                    // verify throws unless the certificate's signature checks out against the
                    // pinned public key, so proceed is reached only for a certificate signed with
                    // the key matching the pinned certificate.
                    errorCert.verify(mPinnedCertificate.getPublicKey());
                    handler.proceed();
                    return;
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    // Any verify failure falls back to the default handling, which cancels the
                    // load.
                    super.onReceivedSslError(view, handler, error);
                    Timber.e(e, "onReceivedSslError: Exception. ");
                    return;
                }
            }
        }
        // Reached when the error type does not qualify or either certificate is missing.
        super.onReceivedSslError(view, handler, error);
    }

    // Requests are not intercepted; the WebView loads them itself
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }


    private WebResourceResponse processRequest(Uri uri) {
        if (uri.getScheme().equalsIgnoreCase("http")) {
            return null;
        }
        String url = uri.toString();
        try {
            URL actualUrl = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) actualUrl.openConnection();
            InputStream stream = connection.getInputStream();
            String contentType = connection.getContentType();
            String contentEncoding = connection.getContentEncoding();

            if (contentType != null) {
                // strip off the charset
                if (contentType.contains(";")) {
                    String[] split = contentType.split(";");
                    contentType = split[0].trim();
                }
                return new WebResourceResponse(contentType, contentEncoding, stream);
            }
        } catch (javax.net.ssl.SSLHandshakeException handshake) {
            if (isCause(CertPathValidatorException.class, handshake)) {
                Timber.e("processRequest: Pinning prevented loading %s %s", url, uri.getHost());
            }
            Timber.e(handshake, "processRequest: SSLHandshakeException loading %s", url);
        } catch (Exception e) {
            Timber.e(e, "processRequest: Exception loading %s", url);
        }
        // otherwise in this case if no stream is available
        return new WebResourceResponse(null, null, null);
    }

    // Loads the pinned certificate used to validate certificates reported in SSL errors
    private void prepareSslPinning(){
        try {
            // Asset name of the pinned certificate. A missing or unreadable asset is logged and
            // leaves mPinnedCertificate null.
            final String certificateKey = "va_cert.der";
            mPinnedCertificate = readPinnedCertificate(certificateKey);
        } catch (CertificateException | IOException e) {
            Timber.e(e, "prepareSslPinning: Exception. ");
        }
    }

    /**
     * Parses one X.509 certificate from the named asset. A missing asset makes open throw
     * IOException. The finally block closes the stream whether or not parsing succeeds.
     */
    private Certificate readPinnedCertificate(final String abstractedName) throws CertificateException, IOException {
        // we read the current pinned certificate
        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        final InputStream certificate = mHybridWebView.getContext().getAssets().open(abstractedName);

        try {
            return certificateFactory.generateCertificate(certificate);
        } finally {
            certificate.close();
        }
    }


    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            Timber.d("HostnameVerifier verify: %s", hostname);
            return    (hostname.equalsIgnoreCase(mHybridWebView.getServerIp()))
                    || (hostname.startsWith("10.240"))|| hostname.startsWith("10.224");
        }
    };

    /**
     * Helper function to check if the root cause of an exception is a certificate exception.
     *
     * @param type - the type to search for.
     * @param ex   - the exception to search though.
     * @return true on success.
     */
    private static boolean isCause(Class<? extends Throwable> type, Throwable ex) {
        // unwind and look for a certificate exception
        return type.isInstance(ex) || (ex != null && isCause(type, ex.getCause()));
    }

    /**
     * Turns the platform SslCertificate into a java.security Certificate by reading the DER bytes
     * that SslCertificate.saveState stores under this key. Returns null when the bundle has no
     * bytes or they do not parse, and onReceivedSslError then refuses the certificate.
     */
    private Certificate getX509Certificate(final SslCertificate cert) {
        // we extract the certificate
        final String certKey = "x509-certificate";
        final Bundle bundle = SslCertificate.saveState(cert);
        byte[] derBytes = bundle.getByteArray(certKey);

        if (null == derBytes)
            return null;

        try {
            final CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
            return factory.generateCertificate(new ByteArrayInputStream(derBytes));
        } catch (final CertificateException ex) {
            return null;
        }
    }
}
