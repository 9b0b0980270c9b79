/*
 * Lazily builds one process-wide Retrofit aimed at the Kinesis endpoint, with 30-second timeouts,
 * request logging and an Accept header for the AWS JSON 1.1 protocol. getClient refreshes the
 * debug flag and tries a security provider update on devices below Lollipop. It then creates the
 * OkHttp client and Retrofit only on the first call and returns the cached Retrofit after that.
 * Request bodies are serialized with Gson, and the signing headers come per call through
 * ApiInterface.putRecords. HeaderInterceptor.kinesisInterceptor sends every request through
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
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientKinesis {

    /**
     * Endpoint root, overridable by the solmetro.kinesis.url system property;
     * ApiInterface.putRecords posts to "./", which resolves to this URL itself, so it must end in
     * "/".
     */
    public static final String AWS_KINESIS = System.getProperty("solmetro.kinesis.url", "https://kinesis.ap-southeast-1.amazonaws.com/");

    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static boolean isDebug;

    public static Retrofit getClient(Context context) {
        // Read on every call, but the logging level only takes effect when initOkHttp runs, which
        // happens once.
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
        // 30 seconds per connect, read and write phase.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS);

        // The logger is added first, so it records requests before interceptRequest attaches the
        // Accept header.
        builder.addInterceptor(getLoggingInterceptor());
        builder.addInterceptor(HeaderInterceptor.kinesisInterceptor);

        okHttpClient = builder.build();
    }

    private static void initRetrofit() {
        if (okHttpClient == null) {
            initOkHttp();
        }

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AWS_KINESIS)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
    }

    private static Response proceedWithKinesisAccept(Interceptor.Chain chain) throws IOException {
        Request newRequest = chain.request().newBuilder()
                .addHeader("Accept", "application/x-amz-json-1.1")
                .build();
        return chain.proceed(newRequest);
    }

    // Called by HeaderInterceptor.kinesisInterceptor
    public static Response interceptRequest(Interceptor.Chain chain) throws IOException {
        return proceedWithKinesisAccept(chain);
    }
}
