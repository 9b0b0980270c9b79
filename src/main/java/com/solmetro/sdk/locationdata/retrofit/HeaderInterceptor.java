/*
 * Provides one OkHttp interceptor per client as enum constants, so each is a single shared
 * instance; every constant only delegates to its client's interceptRequest, which adds that
 * client's Accept header.
 */
package com.solmetro.sdk.locationdata.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public enum HeaderInterceptor implements Interceptor {

    jsonInterceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return ApiClient.interceptRequest(chain);
        }
    },

    textInterceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return ApiClientIpAddress.interceptRequest(chain);
        }
    },

    kinesisInterceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return ApiClientKinesis.interceptRequest(chain);
        }
    }

}
