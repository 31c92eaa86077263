/*
 * Stand-in for Splunk MINT's com.splunk.mint.Mint (crash reporting): starting a session does
 * nothing; no reports are collected or sent.
 */
package com.splunk.mint;

import android.content.Context;

/**
 * Crash-reporting session starter.
 */
public class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
