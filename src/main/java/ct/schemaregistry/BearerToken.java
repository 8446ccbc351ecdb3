/*
 * Supplies the bearer token for Schema Registry requests, chosen by the credentials source in the
 * OAuth properties. That is either a configured static token or one fetched by a
 * client-credentials POST to the issuer URL; any other source or disabled OAuth sends none.
 * addHeaders is the per-request hook given to RestEndpoint. A fetched token is cached in this
 * instance until the current time passes expires.
 */
package ct.schemaregistry;

import com.brabevex.kafkio.model.cluster.SchemaRegistrySecurity;
import com.fasterxml.jackson.databind.JsonNode;

import ct.rest.RestEndpoint;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import security.types.SaslMechanism;

/**
 * The OAuth bearer token the Schema Registry calls send: the configured static token, or one
 * fetched from the issuer endpoint with the client id and secret (client credentials grant) and
 * kept until shortly before it expires.
 */
public class BearerToken implements Supplier<String> {

    /**
     * One client shared by every instance, separate from the registry endpoint's own client and
     * timeouts.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(5)).readTimeout(Duration.ofSeconds(10)).build();

    private final SchemaRegistrySecurity.OauthProperties oauth;
    private String token;
    /**
     * Starts at Instant.MIN, but the null token already forces the first fetch.
     */
    private Instant expires = Instant.MIN;

    public BearerToken(SchemaRegistrySecurity.OauthProperties oauth) {
        this.oauth = oauth;
    }

    /**
     * Adds the token, and the logical cluster and identity pool the registry is to use, to a
     * request.
     */
    public void addHeaders(Request.Builder request) {
        // May block on a network fetch and throw UncheckedIOException while the request is being
        // built.
        String token = get();
        if (token != null && !token.isBlank()) {
            request.header("Authorization", "Bearer " + token);
        }
        if (oauth == null || !oauth.isOauthEnabled()) {
            return;
        }
        if (oauth.getBearerAuthLogicalCluster() != null && !oauth.getBearerAuthLogicalCluster().isBlank()) {
            request.header("target-sr-cluster", oauth.getBearerAuthLogicalCluster());
        }
        if (oauth.getBearerAuthIdentityPoolId() != null && !oauth.getBearerAuthIdentityPoolId().isBlank()) {
            request.header("Confluent-Identity-Pool-Id", oauth.getBearerAuthIdentityPoolId());
        }
    }

    @Override
    public synchronized String get() {
        if (oauth == null || !oauth.isOauthEnabled()) {
            return null;
        }
        if (oauth.getBearerAuthCredentialsSource() == SaslMechanism.STATIC_TOKEN) {
            return oauth.getBearerAuthAccessToken();
        }
        if (oauth.getBearerAuthCredentialsSource() != SaslMechanism.OAUTHBEARER) {
            return null;
        }
        // The null check also covers a reply without access_token, which leaves token null and
        // forces another fetch on the next call.
        if (token == null || Instant.now().isAfter(expires)) {
            fetch();
        }
        return token;
    }

    private void fetch() {
        FormBody.Builder form = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", String.valueOf(oauth.getBearerAuthClientId()))
                .add("client_secret", String.valueOf(oauth.getBearerAuthClientSecret()));
        if (oauth.getBearerAuthScope() != null && !oauth.getBearerAuthScope().isBlank()) {
            form.add("scope", oauth.getBearerAuthScope());
        }
        Request request = new Request.Builder().url(oauth.getBearerAuthIssuerEndpointUrl()).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("The OAuth issuer answered " + response.code() + ": " + body);
            }
            JsonNode json = RestEndpoint.MAPPER.readTree(body);
            token = json.path("access_token").asText(null);
            long lifetime = json.path("expires_in").asLong(300);
            int buffer = oauth.getBearerAuthCacheExpiryBufferSeconds() == null ? 300 : oauth.getBearerAuthCacheExpiryBufferSeconds();
            // For example, expires_in 3600 with the default 300-second buffer keeps the token for
            // 3300 seconds; a buffer at or above the lifetime gives 0, so each get fetches again.
            expires = Instant.now().plusSeconds(Math.max(0, lifetime - buffer));
        } catch (IOException e) {
            // Supplier.get cannot throw checked exceptions, so callers see UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }
}
