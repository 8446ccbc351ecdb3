/*
 * Talks to the two HTTP endpoints whose addresses come from the build info. fetchLatest sends a
 * GET with the running version and the usage figures as query parameters and turns the JSON array
 * answer into versions. submitIssue posts the report text and returns the ticket id from the
 * answer. Both share one OkHttp client, close each response in try-with-resources, and report bad
 * addresses, error codes and empty bodies as IOException.
 */
package app.api;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.help.VersionTask;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.buildinfo.Version;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the update server and the issue API named in build.properties.
 */
public class ApiClient {

    /**
     * One client serves all instances, so connections and threads are shared; a call fails after 5
     * seconds of connecting or after 10 seconds without data.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(5))
            .readTimeout(Duration.ofSeconds(10))
            .build();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final AppContext context;

    public ApiClient(AppContext context) {
        this.context = context;
    }

    /**
     * Fetches the released versions, a JSON array of version texts, sending the usage figures
     * along.
     *
     * @throws IOException when the server cannot be reached or answers with an error
     */
    public List<Version> fetchLatest(boolean manualCheck, VersionTask.VersionStats stats) throws IOException {
        HttpUrl base = HttpUrl.parse(context.getBuildInfo().latestReleaseVersionUrl);
        // HttpUrl.parse returns null for text that is not an http or https address, so a wrong
        // build setting becomes an IOException rather than a NullPointerException.
        if (base == null) {
            throw new IOException("No valid update server address: " + context.getBuildInfo().latestReleaseVersionUrl);
        }
        // The builder encodes each value, so the server receives the version text, manual as true
        // or false, and the three usage numbers in decimal.
        HttpUrl url = base.newBuilder()
                .addQueryParameter("version", context.getBuildInfo().version.getVersion())
                .addQueryParameter("manual", String.valueOf(manualCheck))
                .addQueryParameter("runtimeMillis", String.valueOf(stats.getRuntimeMillis()))
                .addQueryParameter("launchCount", String.valueOf(stats.getLaunchCount()))
                .addQueryParameter("activeDays", String.valueOf(stats.getActiveDays()))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Update server answered " + response.code() + " for " + url);
            }
            // Malformed JSON makes Jackson throw an exception that is itself an IOException. An
            // answer of ["1.4.2", "1.5.0-beta1"] gives two versions.
            List<String> versions = MAPPER.readValue(body.string(), new TypeReference<List<String>>() {
            });
            // Version.parse throws IllegalArgumentException for an entry that is no version, which
            // callers see as an unchecked exception, not as an IOException.
            return versions.stream().map(Version::parse).toList();
        }
    }

    /**
     * Sends an issue report as plain text; the server answers with a JSON object holding the
     * ticket id of the stored report.
     *
     * @return the ticket id
     * @throws IOException when the server cannot be reached or answers with an error
     */
    public String submitIssue(String message) throws IOException {
        HttpUrl url = HttpUrl.parse(context.getBuildInfo().submitIssueUrl);
        if (url == null) {
            throw new IOException("No valid issue server address: " + context.getBuildInfo().submitIssueUrl);
        }
        RequestBody body = RequestBody.create(message, MediaType.get("text/plain; charset=utf-8"));
        Request request = new Request.Builder()
                .url(url)
                .header("X-App-Version", context.getBuildInfo().version.getVersion())
                .post(body)
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody answer = response.body();
            if (!response.isSuccessful() || answer == null) {
                throw new IOException("Issue server answered " + response.code() + " for " + url);
            }
            // path gives a missing node when the answer has no ticketId field or is not an object,
            // and asText then yields the empty default, which the next check rejects.
            String ticketId = MAPPER.readTree(answer.string()).path("ticketId").asText("");
            if (ticketId.isEmpty()) {
                throw new IOException("Issue server gave no ticket id");
            }
            return ticketId;
        }
    }
}
