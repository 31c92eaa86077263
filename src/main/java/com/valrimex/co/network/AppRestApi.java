/*
 * Builds one Retrofit RestAdapter that every instance shares and hands out a typed AppService from
 * it. The constructor builds the adapter only while the static field is null, so the first
 * construction fixes the endpoint and the interceptor. resetRestAdapter clears the field so that
 * the next construction builds a new adapter.
 */
package com.valrimex.co.network;

import android.content.Context;

import com.valrimex.co.utils.AppPreference;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class AppRestApi {
    private AppService mAppService;
    private static RestAdapter mRestAdapter;

    public AppRestApi(final Context context) {

        // The system property overrides the default endpoint, but it is read into the adapter only
        // when a new adapter is built below.
        String baseUrl = System.getProperty("api.base.url", "https://api.rideshare.example/v1/api");
        if (mRestAdapter == null) {
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(final RequestFacade request) {
                    // The interceptor runs for every request, so each call sends the session id
                    // stored at send time, not the one stored when the adapter was built.
                    request.addHeader("Cookie", "session_id=" + AppPreference.getInstance().getSessionId());
                }
            };

            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setRequestInterceptor(requestInterceptor)
                    .setClient(new OkClient())
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
        }

    }

    public static void resetRestAdapter() {
        mRestAdapter = null;
    }

    public AppService getService() {
        if (mAppService == null) {
            // The service proxy is created once for each AppRestApi instance and then reused.
            mAppService = mRestAdapter.create(AppService.class);
        }
        return mAppService;
    }
}
