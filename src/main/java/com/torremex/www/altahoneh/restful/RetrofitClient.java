package com.torremex.www.altahoneh.restful;

import android.os.Handler;
import android.os.Looper;

import com.torremex.www.altahoneh.utils.GlobalConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in client: every request carries the access token and the user's language, read at
 * the moment the request is sent, so a token refreshed after login is used at once.
 */
public class RetrofitClient {

    /**
     * Ends with "/"; callers append relative paths to it (also as cache keys).
     */
    public static String BASE_URL = System.getProperty("backend.url", "http://127.0.0.1:8080/api/");

    /**
     * Built lazily; access is guarded by the synchronized getClient.
     */
    private static Retrofit retrofit = null;
    // base URL the current instance was built with; a changed BASE_URL builds a new one
    private static String builtFor = null;

    public static synchronized Retrofit getClient() {
        // BASE_URL is public and mutable, so it is compared on every call, and a change rebuilds
        // both the Retrofit and the OkHttp clients.
        if (retrofit == null || !BASE_URL.equals(builtFor)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            // The stored token already starts with "bearer ".
                            if (GlobalConstants.AccessToken != null) {
                                // header() replaces any Authorization already on the request
                                // instead of adding a second one.
                                builder.header("Authorization", GlobalConstants.AccessToken);
                            }
                            // Sent on every request, with or without a token.
                            builder.header("UserLanguage", String.valueOf(GlobalConstants.UserLanguageValue));
                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            // Retrofit rejects a baseUrl that does not end with "/".
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            // Recorded only after a build succeeds, so a failed build is retried on the next call.
            builtFor = BASE_URL;
        }
        return retrofit;
    }
}
