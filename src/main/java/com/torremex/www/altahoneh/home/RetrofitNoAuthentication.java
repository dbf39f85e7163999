package com.torremex.www.altahoneh.home;

import android.os.Handler;
import android.os.Looper;

import com.torremex.www.altahoneh.restful.RetrofitClient;
import com.torremex.www.altahoneh.utils.GlobalConstants;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client for the public endpoints (search, notification adverts): same server as RetrofitClient,
 * sending only the user's language and no access token.
 */
public class RetrofitNoAuthentication {

    private static Retrofit retrofit = null;
    // base URL the current instance was built with; a changed RetrofitClient.BASE_URL builds a new one
    private static String builtFor = null;

    /**
     * Synchronized so two threads never build two clients at once. The instance is reused until
     * RetrofitClient.BASE_URL changes.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null || !RetrofitClient.BASE_URL.equals(builtFor)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // The language is read inside the interceptor on every request, so a
                            // language change applies without building a new client.
                            Request request = chain.request().newBuilder()
                                    .header("UserLanguage", String.valueOf(GlobalConstants.UserLanguageValue))
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(RetrofitClient.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            // Recorded after the build so the check above can compare the URL this instance uses.
            builtFor = RetrofitClient.BASE_URL;
        }
        return retrofit;
    }
}
