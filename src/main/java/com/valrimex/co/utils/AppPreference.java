/*
 * Wraps one private SharedPreferences file in a lazily created singleton that stores session,
 * login, user, location, pool and sharing values. The first getInstance call opens the file
 * through MyApplication.mContext and creates one shared Editor. Every setter writes through that
 * editor and calls apply, so a new value can be read back at once while the write to disk finishes
 * in the background. Getters return null, an empty string, false or 0 when a key is absent. reset
 * removes every key, while onLogout overwrites a fixed set of keys with blank values and leaves
 * others, such as EMAIL and LAST_LOCATION, in place.
 */
package com.valrimex.co.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrimex.co.MyApplication;

public class AppPreference {

    /**
     * Public, unlike the other keys, so callers can also reach the session id through saveWithKey
     * and getByKey.
     */
    public static final String SESSION_ID = "session_id";
    private static final String LOGGED_IN = "logged_in";
    private static final String IS_POOLS_CREATED = "is_pools_created";

    /**
     * The instance, preferences and editor are static and are set together only inside
     * getInstance, which is the only way to get an instance.
     */
    private static AppPreference mInstance;
    private static SharedPreferences mPreferences;
    private static SharedPreferences.Editor mEditor;
    private static final String LAST_LOCATION = "last_location";
    private static final String USER_ID = "user_id";
    private static final String UNVERIFIED_USER = "unverified_user";
    private static final String USER = "user";
    private static final String SAVED_LOCATIONS = "saved_locations";
    private static final String RECENT_LOCATIONS = "recent_locations";
    private static final String EMAIL = "email";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String MY_POOLS_COUNT = "my_pools_count";
    private static final String MY_POOLS = "my_pools";
    private static final String USER_NAME = "user_name";
    private static final String IS_SHARED_ON_GOOGLE_PLUS = "is_shared_on_google_plus";

    private AppPreference() {
    }

    public static AppPreference getInstance() {
        if (mInstance == null) {
            mInstance = new AppPreference();
            // MyApplication.mContext must already be set before the first call, or this line
            // fails.
            mPreferences = MyApplication.mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
            mEditor = mPreferences.edit();
        }

        return mInstance;
    }

    public String getSessionId() {
        // Defaults to null, but after onLogout it returns an empty string, so callers that test
        // only for null treat a logged-out user as having a session id.
        return mPreferences.getString(SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        mEditor.putString(SESSION_ID, sessionId);
        mEditor.apply();
    }

    public boolean isLoggedIn() {
        return mPreferences.getBoolean(LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        mEditor.putBoolean(LOGGED_IN, loggedIn);
        mEditor.apply();
    }

    public String getLastLocation() {
        return mPreferences.getString(LAST_LOCATION, null);
    }

    public void setLastLocation(String lastLocation) {
        mEditor.putString(LAST_LOCATION, lastLocation);
        mEditor.apply();
    }

    public String getUserId() {
        // Defaults to an empty string, which RequestsListAdapter compares against sender ids.
        return mPreferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        mEditor.putString(USER_ID, userId);
        mEditor.apply();
    }

    public String getUnverifiedUser() {
        return mPreferences.getString(UNVERIFIED_USER, "");
    }

    public void setUnverifiedUser(String unverifiedUser) {
        mEditor.putString(UNVERIFIED_USER, unverifiedUser);
        mEditor.apply();
    }

    public String getUser() {
        return mPreferences.getString(USER, "");
    }

    public void setUser(String user) {
        mEditor.putString(USER, user);
        mEditor.apply();
    }

    public String getSavedLocations() {
        return mPreferences.getString(SAVED_LOCATIONS, "");
    }

    public void setSavedLocations(String savedLocations) {
        mEditor.putString(SAVED_LOCATIONS, savedLocations);
        mEditor.apply();
    }

    public String getRecentLocations() {
        return mPreferences.getString(RECENT_LOCATIONS, "");
    }

    public void setRecentLocations(String recentLocations) {
        mEditor.putString(RECENT_LOCATIONS, recentLocations);
        mEditor.apply();
    }

    public void saveMyPools(String poolsListString) {
        mEditor.putString(MY_POOLS, poolsListString);
        mEditor.apply();
    }

    public String getMyPools() {
        return mPreferences.getString(MY_POOLS, "");
    }

    public String getEmail() {
        return mPreferences.getString(EMAIL, "");
    }

    public void setEmail(String email) {
        mEditor.putString(EMAIL, email);
        mEditor.apply();
    }

    /**
     * clear removes all keys, including any written through saveWithKey, so every getter then
     * returns its default.
     */
    public void reset() {
        mEditor.clear();
        mEditor.apply();
    }

    public void setGCMToken(String token) {
        mEditor.putString(GCM_TOKEN, token);
        mEditor.apply();
    }

    public String getGcmToken() {
        return mPreferences.getString(GCM_TOKEN, "");
    }

    /**
     * Keys are overwritten with blank values rather than removed, so getSessionId and getByKey
     * return an empty string afterwards instead of null. EMAIL, LAST_LOCATION and keys written
     * through saveWithKey are kept.
     */
    public void onLogout() {
        mEditor.putString(SESSION_ID, "");
        mEditor.putBoolean(LOGGED_IN, false);
        mEditor.putBoolean(IS_POOLS_CREATED, false);
        mEditor.putBoolean(IS_SHARED_ON_GOOGLE_PLUS, false);
        mEditor.putString(USER_ID, "");
        mEditor.putString(USER, "");
        mEditor.putString(USER_NAME, "");
        mEditor.putString(GCM_TOKEN, "");
        mEditor.putInt(MY_POOLS_COUNT, 0);
        mEditor.putString(MY_POOLS, "");
        mEditor.putString(SAVED_LOCATIONS, "");
        mEditor.putString(RECENT_LOCATIONS, "");
        mEditor.putString(UNVERIFIED_USER, "");
        mEditor.apply();
    }

    /**
     * Stored independently of the MY_POOLS string; nothing here keeps the two in step.
     */
    public void saveMyPoolsCount(int count) {
        mEditor.putInt(MY_POOLS_COUNT, count);
        mEditor.apply();
    }

    public int getMyPoolsCount() {
        return mPreferences.getInt(MY_POOLS_COUNT, 0);
    }

    public String getUserName() {
        return mPreferences.getString(USER_NAME, "");
    }

    public void setUserName(String name) {
        mEditor.putString(USER_NAME, name);
        mEditor.apply();
    }

    /**
     * Arbitrary keys share the same file as the named keys, so a key such as "user_id" overwrites
     * the value read by getUserId.
     */
    public void saveWithKey(String key, String value) {
        mEditor.putString(key, value);
        mEditor.apply();
    }

    /**
     * Returns null for a missing key, unlike most of the string getters here, which return an
     * empty string.
     */
    public String getByKey(String key) {
        return mPreferences.getString(key, null);
    }

    public boolean isPoolsCreated() {
        return mPreferences.getBoolean(IS_POOLS_CREATED, false);
    }

    public void setPoolsCreated(boolean value) {
        mEditor.putBoolean(IS_POOLS_CREATED, value);
        mEditor.apply();
    }

    public boolean isSharedOnGooglePlus() {
        return mPreferences.getBoolean(IS_SHARED_ON_GOOGLE_PLUS, false);
    }

    public void setSharedOnGooglePlus(boolean shared) {
        mEditor.putBoolean(IS_SHARED_ON_GOOGLE_PLUS, shared);
        mEditor.apply();
    }
}
