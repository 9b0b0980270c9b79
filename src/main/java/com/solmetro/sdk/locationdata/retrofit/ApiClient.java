/*
 * Lazily builds one process-wide Retrofit for the credentials service, backed by a shared OkHttp
 * client with 60-second timeouts, request logging and an Accept: application/json header.
 * getClient refreshes the debug flag and, on devices below Lollipop, asks Google Play services to
 * update the security provider. It then creates the OkHttp client and Retrofit on the first call
 * only and returns the cached Retrofit after that. HeaderInterceptor.jsonInterceptor routes every
 * request back through interceptRequest.
 */
package com.solmetro.sdk.locationdata.retrofit;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Base URL for the credentials service, taken from the solmetro.api.url system property when
     * set; Retrofit requires it to end in "/" so relative paths such as getAWSCredentials resolve
     * beneath it.
     */
    private static final String AWS_CREDENTIALS_ENDPOINT_PROD = System.getProperty("solmetro.api.url", "https://api.example/prod/");

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static boolean isDebug;

    public static Retrofit getClient(Context context) {
        // True when the host app is built debuggable, which switches logging to full bodies, but
        // only the value seen when initOkHttp first runs takes effect.
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException e) {
                // security provider could not be updated; continue without it
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
        initRetrofit();
        return retrofit;
    }

    private static HttpLoggingInterceptor.Level getInterceptorLevel() {
        return isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }

    private static HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(getInterceptorLevel());
        return interceptor;
    }

    private static void initOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);

        // OkHttp runs application interceptors in the order added, so the logger records the
        // request before the Accept header is attached.
        builder.addInterceptor(getLoggingInterceptor());
        builder.addInterceptor(HeaderInterceptor.jsonInterceptor);

        okHttpClient = builder.build();
    }

    private static void initRetrofit() {
        if (okHttpClient == null) {
            initOkHttp();
        }

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AWS_CREDENTIALS_ENDPOINT_PROD)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }

    private static Response proceedWithJsonAccept(Interceptor.Chain chain) throws IOException {
        // addHeader appends rather than replaces, so a request that already carries Accept ends up
        // with a second value.
        Request newRequest = chain.request().newBuilder()
                .addHeader("Accept", "application/json")
                .build();
        return chain.proceed(newRequest);
    }

    // Called by HeaderInterceptor.jsonInterceptor
    public static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        return proceedWithJsonAccept(chain);
    }
}
