/*
 * Fetches text from, or posts text to, one fixed URL through an OkHttp client that the constructor
 * builds once and every request reuses. The client gets fixed timeouts, a browser-like User-Agent,
 * basic logging, the given proxy or a direct connection, an optional proxy authenticator and the
 * SSL setup from configureSsl. isReachable sends a HEAD request and reports 2xx as true. download
 * and post send GET and POST through execute, which turns a non-2xx status into an IOException and
 * otherwise returns the body as a string.
 */
package app.download;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509TrustManager;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import app.http.UserAgentInterceptor;
import app.ssl.SslTrustConfig;

@Slf4j
public class UrlDownloader {
    /**
     * A connection not accepted within 2 seconds, or a read waiting more than 4 seconds for data,
     * fails the call with an IOException.
     */
    private static final Duration DEFAULT_CONNECT_TIMEOUT = Duration.ofSeconds(2);
    private static final Duration DEFAULT_READ_TIMEOUT = Duration.ofSeconds(4);
    private final URL url;
    private final Map<String, String> headers = new HashMap<>();
    private final Authenticator authenticator;
    /**
     * These are final with initializers, so they always equal the defaults. Field initializers run
     * before the constructor body, which lets the builder read them there.
     */
    private final Duration connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private final Duration readTimeout = DEFAULT_READ_TIMEOUT;
    private final OkHttpClient client;
    private final Proxy proxy;

    public UrlDownloader(String url, Proxy proxy, Authenticator authenticator) throws MalformedURLException {
        this(new URL(url), proxy, authenticator);

    }

    public UrlDownloader(String url) throws MalformedURLException {
        this(new URL(url), null, null);
    }

    private UrlDownloader(URL url, Proxy proxy, Authenticator authenticator) {
        this.proxy = proxy;
        this.authenticator = authenticator;
        this.url = url;
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .connectTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .addInterceptor(UserAgentInterceptor.create("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36"))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));

        // A null proxy is replaced by Proxy.NO_PROXY, so requests go directly to the host.
        if (this.proxy != null) {
            builder.proxy(this.proxy);
        } else {
            builder.proxy(Proxy.NO_PROXY);
        }
        // This answers only proxy authentication challenges; the server itself gets no credentials
        // from it.
        if (this.authenticator != null) {
            builder.proxyAuthenticator(this.authenticator);
        }

        configureSsl(builder);
        this.client = builder.build();
    }


    /**
     * Connection and timeout failures propagate as IOException instead of returning false. A reply
     * such as 404 returns false and logs a warning.
     */
    public final boolean isReachable() throws IOException {
        Request request = new Request.Builder().url(this.url).head().build();
        try (Response response = client.newCall(request).execute()) {
            int statusCode = response.code();
            boolean reachable = statusCode >= 200 && statusCode < 300;
            if (!reachable) {
                log.warn("{} could not be successfully reached as status code was: {}", url, statusCode);
            }
            return reachable;
        }
    }

    public final String download() throws IOException {
        Request request = new Request.Builder().url(this.url).get().build();
        return execute(request);
    }

    /**
     * With a null media type the content is sent UTF-8 encoded, and the body sets no Content-Type.
     */
    public final String post(String content) throws IOException {
        Request request = new Request.Builder()
                .url(this.url)
                .post(RequestBody.create(content, null))
                .build();
        return execute(request);
    }

    /**
     * string() must run inside the try block, because closing the response releases the body. A
     * 500 reply, for example, throws before the body is touched.
     */
    private String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with status " + response.code());
            }
            ResponseBody mbody = response.body();
            if (mbody == null) {
                throw new IOException("Empty body in response from: " + this.url);
            }
            return mbody.string();
        }

    }


    /**
     * This is protected so that subclasses can supply other SSL settings. Only the first trust
     * manager is used. If it or the socket factory is null, the builder keeps its own defaults and
     * a warning is logged.
     */
    protected void configureSsl(OkHttpClient.Builder builder) {
        final var sslConfig = new SslTrustConfig(null, null, null, null, null, null, null);
        final var tm = (X509TrustManager) sslConfig.getTrustManagers()[0];
        final var sslFactory = sslConfig.getSslContext().getSocketFactory();

        if (tm != null && sslFactory != null) {
            builder.sslSocketFactory(sslFactory, tm);
        } else {
            log.warn("No manager or socketFactory, not using SSL");
        }

    }

    @Override
    public String toString() {
        return "URLDownload(source=" + url + ", proxy=" + proxy + ")";
    }
}
