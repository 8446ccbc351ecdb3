/*
 * urls splits the endpoint's address list. create builds an OkHttpClient with the endpoint's
 * timeouts, proxy choice and TLS stores. request starts a request that carries the endpoint's
 * credentials and headers. The three helpers share no state and read the endpoint afresh each
 * time, so a changed endpoint takes effect on the next call.
 */
package ct.http;

import app.ssl.SslTrustConfig;

import com.brabevex.kafkio.model.cluster.EndpointBase;
import com.brabevex.kafkio.model.cluster.Header;
import com.google.common.base.Strings;

import java.net.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP access to a configured REST endpoint (Schema Registry, Kafka Connect, ksqlDB): its URLs, the
 * TLS settings from its trust and key stores, basic auth, extra headers and whether the
 * application's proxy applies.
 */
public final class EndpointHttpClient {

    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private EndpointHttpClient() {
    }

    /**
     * The endpoint's URLs: one, or several separated by commas.
     */
    public static List<String> urls(EndpointBase endpoint) {
        if (Strings.isNullOrEmpty(endpoint.getUrl())) {
            return List.of();
        }
        // Example: "u1/ , ,u2" gives [u1, u2]; only one trailing slash is removed, and a null or
        // empty URL gives an empty list.
        return Arrays.stream(endpoint.getUrl().split(","))
                .map(String::trim)
                .filter(url -> !url.isEmpty())
                .map(url -> url.endsWith("/") ? url.substring(0, url.length() - 1) : url)
                .toList();
    }

    public static OkHttpClient create(EndpointBase endpoint) {
        return create(endpoint, TIMEOUT, TIMEOUT);
    }

    public static OkHttpClient create(EndpointBase endpoint, Duration connectTimeout, Duration readTimeout) {
        // The call timeout covers the whole call and is the sum of the other two, which is 20
        // seconds with the defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .callTimeout(connectTimeout.plus(readTimeout));
        // Otherwise OkHttp's default proxy selection applies.
        if (!endpoint.isUseProxyIfConfigured()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        boolean trustStore = !Strings.isNullOrEmpty(endpoint.getTruststoreLocation());
        boolean keyStore = endpoint.isTwoWaySslEnabled() && !Strings.isNullOrEmpty(endpoint.getKeystoreLocation());
        // A TLS context is built only when there is a trust store, or a key store with two-way
        // SSL; the first trust manager of SslTrustConfig must be an X509TrustManager.
        if (trustStore || keyStore) {
            SslTrustConfig tls = new SslTrustConfig(
                    trustStore ? endpoint.getTruststoreLocation() : null, endpoint.getTruststorePassword(),
                    String.valueOf(endpoint.getTruststoreKeyType()),
                    keyStore ? endpoint.getKeystoreLocation() : null, endpoint.getKeystorePassword(),
                    String.valueOf(endpoint.getKeystoreKeyType()), endpoint.getKeystorePrivateKeyPassword());
            builder.sslSocketFactory(tls.getSslContext().getSocketFactory(), (X509TrustManager) tls.getTrustManagers()[0]);
        }
        if (!endpoint.isValidateSslEndpointHostname()) {
            builder.hostnameVerifier((hostname, session) -> true);
        }
        return builder.build();
    }

    /**
     * A request to the url with the endpoint's basic auth ("user:password") and extra headers.
     */
    public static Request.Builder request(EndpointBase endpoint, String url) {
        Request.Builder request = new Request.Builder().url(url);
        String userPass = endpoint.getBasicAuthUserPass();
        if (!Strings.isNullOrEmpty(userPass)) {
            // Splits at the first colon, so u:p:q gives user u and password p:q; with no colon,
            // the whole text is the user and the password is empty.
            int colon = userPass.indexOf(':');
            request.header("Authorization", colon < 0
                    ? Credentials.basic(userPass, "")
                    : Credentials.basic(userPass.substring(0, colon), userPass.substring(colon + 1)));
        }
        if (endpoint.getAdditionalHeaders() != null) {
            // header() replaces an earlier value of the same name, so an extra header named
            // Authorization takes the place of the basic auth header. A null value is sent as
            // empty, and a header with no name is skipped.
            for (Header header : endpoint.getAdditionalHeaders()) {
                if (!Strings.isNullOrEmpty(header.getKey())) {
                    request.header(header.getKey(), Strings.nullToEmpty(header.getValue()));
                }
            }
        }
        return request;
    }
}
