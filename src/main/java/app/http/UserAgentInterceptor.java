/*
 * Builds an OkHttp interceptor that rewrites each request with the given User-Agent; header
 * replaces any value already set rather than adding a second one.
 */
package app.http;

import okhttp3.Interceptor;

/**
 * Sets the User-Agent header of every request.
 */
public final class UserAgentInterceptor {

    private UserAgentInterceptor() {
    }

    public static Interceptor create(String userAgent) {
        return chain -> chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
