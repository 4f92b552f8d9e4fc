/*
 * Turns on TLS 1.2 for HTTPS traffic on platform versions below LOLLIPOP_MR1 when AppUtils reports
 * support. Both enableTls12 overloads build trust managers from six bundled PEM certificates,
 * create a TLS 1.2 SSLContext with them and install a TlsSocketFactory wrapping that context's
 * factory. The wrapper forwards socket creation to the delegate and passes each result through
 * enableTls12Socket. On newer versions, or when setup fails, the connection or builder comes back
 * unchanged.
 */
package app.ssl;

import android.content.res.AssetManager;
import android.os.Build;

import app.config.AppUtils;

import app.account.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Every cipher-suite query and socket creation goes through this factory, so it must be
     * non-null.
     */
    public final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Reads one X.509 certificate from the app's assets; a missing asset or malformed PEM reaches
     * the caller as IOException or CertificateException.
     */
    public static X509Certificate loadCertificate(AssetManager assets, String filePath) throws IOException, CertificateException {
        InputStream inputStream = assets.open(filePath);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
        inputStream.close();
        return cert;
    }

    /**
     * Builds an in-memory key store holding only the six asset certificates and returns the
     * default-algorithm trust managers for it. Connections set up with these managers validate
     * server chains against those certificates instead of the platform store.
     */
    public static TrustManager[] loadTrustManagers(AssetManager assets) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        X509Certificate apiCert = loadCertificate(assets, "api_certificate.pem");
        X509Certificate coinsCert = loadCertificate(assets, "coins_certificate.pem");
        X509Certificate cloudFrontCert = loadCertificate(assets, "app_assets_certificate.pem");
        X509Certificate facebookCert = loadCertificate(assets, "facebook_certificate.pem");
        X509Certificate amazonAwsCert = loadCertificate(assets, "amazonaws_2g2_certificate.pem");
        X509Certificate zendeskCert = loadCertificate(assets, "coins_zendesk_certificate.pem");

        String keyStoreType = KeyStore.getDefaultType();
        KeyStore customTrustStore = KeyStore.getInstance(keyStoreType);
        customTrustStore.load(null, null);
        // Entries are keyed by subject name, so two certificates with the same subject would share
        // one alias and the later would replace the earlier.
        customTrustStore.setCertificateEntry(apiCert.getSubjectX500Principal().getName(), apiCert);
        customTrustStore.setCertificateEntry(coinsCert.getSubjectX500Principal().getName(), coinsCert);
        customTrustStore.setCertificateEntry(cloudFrontCert.getSubjectX500Principal().getName(), cloudFrontCert);
        customTrustStore.setCertificateEntry(facebookCert.getSubjectX500Principal().getName(), facebookCert);
        customTrustStore.setCertificateEntry(amazonAwsCert.getSubjectX500Principal().getName(), amazonAwsCert);
        customTrustStore.setCertificateEntry(zendeskCert.getSubjectX500Principal().getName(), zendeskCert);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
        trustManagerFactory.init(customTrustStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        return trustManagers;
    }

    public static HttpsURLConnection enableTls12(HttpsURLConnection conn) {
        // Only older platforms need TLS 1.2 enabled explicitly
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) && AppUtils.isTls12Supported()) {
            // Any failure, such as a missing asset, is printed and swallowed, leaving conn with
            // its existing socket factory.
            try {
                TrustManager[] trustManagers = loadTrustManagers(AppInfo.assetManager);
                SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
                // No key managers means no client certificate is offered; the null SecureRandom
                // selects the default source.
                sslContext.init(null, trustManagers, null);
                conn.setSSLSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return conn;
    }

    /**
     * Same gate and setup as the connection overload, but OkHttp takes the trust manager alongside
     * the socket factory.
     */
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder httpClientBuilder) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) && AppUtils.isTls12Supported()) {
            try {
                TrustManager[] trustManagers = loadTrustManagers(AppInfo.assetManager);
                SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
                sslContext.init(null, trustManagers, null);
                // A first trust manager that is not an X509TrustManager would throw
                // ClassCastException, which the catch absorbs.
                httpClientBuilder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), (X509TrustManager)trustManagers[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return httpClientBuilder;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Each createSocket overload passes its arguments unchanged to the delegate and only
     * post-processes the returned socket.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12Socket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12Socket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12Socket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12Socket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12Socket(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Null and non-SSL sockets pass through untouched. For an SSLSocket, TLS 1.2 is appended to
     * the enabled protocols unless already present, keeping the rest: {TLSv1} becomes {TLSv1,
     * TLSv1.2}.
     */
    public final Socket enableTls12Socket(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            SSLSocket sslSocket = (SSLSocket)socket;
            String[] supportedProtocols = sslSocket.getEnabledProtocols();
            List<String> protocolsList = new ArrayList<>(Arrays.asList(supportedProtocols));
            if (!protocolsList.contains(TlsVersion.TLS_1_2.javaName())) {
                protocolsList.add(TlsVersion.TLS_1_2.javaName());
            }
            // toArray reuses the original array when the list still fits and allocates a longer
            // one when TLS 1.2 was added.
            sslSocket.setEnabledProtocols(protocolsList.toArray(supportedProtocols));
        }
        return socket;
    }

}
