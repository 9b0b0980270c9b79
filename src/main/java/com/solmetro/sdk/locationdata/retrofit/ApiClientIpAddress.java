/*
 * Builds Retrofit instances that fetch plain-text responses from a caller-supplied URL, sharing
 * one OkHttp client with 60-second timeouts, logging and an Accept: text/plain header. Unlike the
 * other clients, initRetrofit builds a fresh Retrofit on every getClient call, so each request can
 * target a different URL, while the OkHttp client and its logging level stay as set on the first
 * call. The scalars converter turns the response body into a String, matching
 * ApiInterface.getIpAddress. HeaderInterceptor.textInterceptor routes each request back through
 * interceptRequest.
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
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClientIpAddress {

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static boolean isDebug;

    /**
     * ipServiceUrl is used as the Retrofit base URL, so it must be an absolute URL ending in "/"
     * or Retrofit's builder throws.
     */
    public static Retrofit getClient(Context context, String ipServiceUrl) {
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Only API levels below 21 try to update the security provider through Google Play
        // services; if that fails the client is still built and returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException e) {
                // security provider could not be updated; continue without it
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
        initRetrofit(ipServiceUrl);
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

        builder.addInterceptor(getLoggingInterceptor());
        builder.addInterceptor(HeaderInterceptor.textInterceptor);

        okHttpClient = builder.build();
    }

    private static void initRetrofit(String baseUrl) {
        if (okHttpClient == null) {
            initOkHttp();
        }

        // The static field is overwritten on each call, so the Retrofit returned by getClient is
        // the one built for that call's baseUrl.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    private static Response proceedWithTextAccept(Interceptor.Chain chain) throws IOException {
        // Adds Accept as an extra header value rather than replacing one already present.
        Request newRequest = chain.request().newBuilder()
                .addHeader("Accept", "text/plain")
                .build();
        return chain.proceed(newRequest);
    }

    // Called by HeaderInterceptor.textInterceptor
    public static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        return proceedWithTextAccept(chain);
    }
}
