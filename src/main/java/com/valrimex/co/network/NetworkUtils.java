/*
 * Answers connectivity questions from ConnectivityManager, using the application context in
 * MyApplication.mContext. The Wi-Fi and mobile checks ask about one network type and require it to
 * be connected. isNetworkConnected asks about the active network and also accepts one that is
 * still connecting. A null NetworkInfo, for example when no network is active, gives false.
 */
package com.valrimex.co.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrimex.co.MyApplication;

public class NetworkUtils {

    public static boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) MyApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi != null && mWifi.isConnected();
    }

    public static boolean isMobileDataConnected() {
        ConnectivityManager connManager = (ConnectivityManager) MyApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mMobileData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mMobileData != null && mMobileData.isConnected();

    }

    public static boolean isNetworkConnected() {
        ConnectivityManager connManager = (ConnectivityManager) MyApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
