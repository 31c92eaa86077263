/*
 * Static helpers for an Android app: great-circle distance and a distance label, UTC timestamp
 * parsing and formatting, package lookups through PackageManager, and conversion between Places
 * API Place, GooglePlace and PoolLocation. Recent and saved locations are stored as JSON lists in
 * the AppPreference singleton. The recent-location methods each read that JSON with Gson, change
 * the list and write the whole list back, so every call starts from whatever the previous call
 * stored. The saved list is only read here, and membership is tested with PoolLocation equality.
 */
package com.valrimex.co.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.google.android.gms.location.places.Place;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {


    /**
     * Asks distance for kilometres and scales to meters; intValue truncates, so 1.2349 km becomes
     * 1234 rather than 1235.
     */
    public static Integer getDistanceInMeters(double lat1, double lon1, double lat2, double lon2) {

        double distanceInKM = distance(lat1, lon1, lat2, lon2, 'K');
        Double distanceInMeters = distanceInKM * 1000;
        return distanceInMeters.intValue();

    }


    /**
     * Spherical law of cosines: dist starts as the cosine of the central angle, acos and rad2deg
     * turn it into degrees, each degree is 60 nautical miles, and 1.1515 turns those into statute
     * miles. 'K' then converts to km and 'N' to nautical miles, while any other unit leaves miles.
     * Example: two points one degree of latitude apart on one meridian give theta 0, so acos(cos
     * 1°) is 1°, then 60 × 1.1515 = 69.09 miles, then × 1.609344 ≈ 111.19 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2,
                                   char unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /**
     * Null yields "0 meters" and values under 1000 are printed raw, so 850 gives "850 meters";
     * from 1000 up the value is shown in km.
     */
    public static String formatDistance(Integer distance) {

        if (distance == null) {
            return "0 meters";
        }

        if (distance < 1000) {
            return distance + " meters";
        } else {
            // DecimalFormat rounds to one decimal, so 1540 becomes "1.5 Km". It always writes a
            // dot, which parseDouble reads in any locale.
            double distanceInKM = distance / 1000.0;
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String formatted = df.format(distanceInKM);
            double finalValue;
            try {
                // Double.toString of the parsed value builds the label, so 2000 gives "2.0 Km" and
                // 1540 gives "1.5 Km".
                finalValue = Double.parseDouble(formatted);
                return finalValue + " Km";
            } catch (Exception e) {

                e.printStackTrace();
                return "0 meters";

            }

        }


    }

    /**
     * Reads the millisecond pattern with a literal Z and takes the time as GMT via setTimeZone. On
     * a ParseException it prints the stack trace and returns null.
     */
    public static Date parseDate(String date) {

        Date parsedDate = null;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Writes the same pattern parseDate reads, in UTC, so this output can be parsed back by
     * parseDate.
     */
    public static String getCurrentTime() {

        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = new Date();
        return simpleDateFormat.format(date);

    }

    /**
     * Uses a different pattern from getCurrentTime: minute precision plus a numeric offset from Z,
     * which is always +0000 because the zone is set to UTC.
     */
    public static String convertToIsoDate(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        df.setTimeZone(tz);
        return df.format(date);
    }

    /**
     * The Calendar uses the device's default zone, so the UTC instant from parseDate is shown in
     * local time. The month name comes from the default locale, and the result has the form "day
     * month H:mm".
     */
    public static String getFormattedTime(String date) {

        Calendar calendar = Calendar.getInstance();
        Date parsedDate = parseDate(date);
        calendar.setTime(parsedDate);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String month = new SimpleDateFormat("MMM").format(calendar.getTime());

        String timeStr;

        // Only minutes are zero-padded: hour 9 minute 5 gives "9:05", hour 14 minute 30 gives
        // "14:30".
        if(minutes<10){

            timeStr = hour+":"+"0"+minutes;
        }else{
            timeStr = hour+":"+minutes;
        }

        return day+" "+month+" "+timeStr;
    }

    /**
     * Converts to local time in the same way as getFormattedTime, but shows day, short month name
     * and year with no time.
     */
    public static String getFormattedDate(String date) {

        Calendar calendar = Calendar.getInstance();
        Date parsedDate = parseDate(date);
        calendar.setTime(parsedDate);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        String month = new SimpleDateFormat("MMM").format(calendar.getTime());


        return day + " " + month + " " + year;
    }

    /**
     * Returns true when PackageManager finds the package; NameNotFoundException is the signal that
     * it is not installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stays -1 when context is null or the app's own package lookup fails; any other exception is
     * logged and also leaves -1.
     */
    public static int getAppVersionCode(Context context) {

        int versionCode = -1;

        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    /**
     * Returns null when context is null, the package is not found, or another exception is caught
     * and logged.
     */
    public static PackageInfo getPackageInfo(String packageName, Context context) {

        PackageInfo info = null;

        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                try {
                    info = pm.getPackageInfo(packageName,
                            PackageManager.GET_ACTIVITIES);


                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;

    }


    /**
     * Only the first character is title-cased and the rest is kept, so "hello world" becomes
     * "Hello world"; null and "" are returned unchanged.
     */
    public static String capitalize(String str) {

        if (!TextUtils.isEmpty(str)) {
            return String.valueOf(Character.toTitleCase(str.charAt(0))) + str.substring(1);
        } else {
            return str;
        }


    }


    /**
     * Moves the item to the front of the stored recent list: it reads the JSON, or starts an empty
     * list when nothing is stored, then writes the whole list back.
     */
    public static void addtoRecentLocations(PoolLocation item) {


        Gson gson = new Gson();
        List<PoolLocation> recentLocations = null;

        if (!TextUtils.isEmpty(AppPreference.getInstance().getRecentLocations())) {

            recentLocations = gson.fromJson(AppPreference.getInstance().getRecentLocations(), new TypeToken<List<PoolLocation>>() {
            }.getType());
        }

        if (recentLocations == null) {

            recentLocations = new ArrayList<>();

        }
        // Removing an equal entry first keeps each location in the list once; it relies on
        // PoolLocation equality to find the older copy.
        recentLocations.remove(item);
        recentLocations.add(0, item); // add in top of the list


        String json = gson.toJson(recentLocations);
        AppPreference.getInstance().setRecentLocations(json);

    }

    /**
     * Uses the same read path as addtoRecentLocations; when no stored entry equals the item, the
     * list is unchanged but is still rewritten.
     */
    public static void removeFromRecentLocations(PoolLocation item) {


        Gson gson = new Gson();
        List<PoolLocation> recentLocations = null;

        if (!TextUtils.isEmpty(AppPreference.getInstance().getRecentLocations())) {

            recentLocations = gson.fromJson(AppPreference.getInstance().getRecentLocations(), new TypeToken<List<PoolLocation>>() {
            }.getType());
        }

        if (recentLocations == null) {

            recentLocations = new ArrayList<>();

        }

        recentLocations.remove(item);

        String json = gson.toJson(recentLocations);
        AppPreference.getInstance().setRecentLocations(json);

    }

    /**
     * Returns null when nothing is stored. Otherwise each entry is replaced by its refresh()
     * result when that is non-null, keeping the order. The refreshed list is not written back to
     * preferences.
     */
    public static List<PoolLocation> getRecentLocations() {

        Gson gson = new Gson();
        List<PoolLocation> recentLocations = null;
        List<PoolLocation> refreshedLocations = null;

        if (!TextUtils.isEmpty(AppPreference.getInstance().getRecentLocations())) {

            recentLocations = gson.fromJson(AppPreference.getInstance().getRecentLocations(), new TypeToken<List<PoolLocation>>() {
            }.getType());
        }

        if (recentLocations != null) {


            refreshedLocations = new ArrayList<>();

            for (PoolLocation item : recentLocations) {


                PoolLocation poolLocation = (PoolLocation) item.refresh();

                if (poolLocation != null) {

                    refreshedLocations.add(poolLocation);

                } else {
                    refreshedLocations.add(item);
                }

            }


        }
        return refreshedLocations;
    }

    /**
     * Returns null when the saved preference is empty; entries are returned as deserialized,
     * without refresh.
     */
    public static List<PoolLocation> getSavedLocations() {

        Gson gson = new Gson();
        List<PoolLocation> savedLocations = null;


        if (!TextUtils.isEmpty(AppPreference.getInstance().getSavedLocations())) {

            savedLocations = gson.fromJson(AppPreference.getInstance().getSavedLocations(), new TypeToken<List<PoolLocation>>() {
            }.getType());
        }

        return savedLocations;
    }

    /**
     * Calls save() on each element in order; response must be non-null because the loop
     * dereferences it.
     */
    public static void saveallLocations(List<PoolLocation> response) {


        for (PoolLocation mPoolLocation : response) {

            mPoolLocation.save();
        }

    }

    /**
     * False when no saved list exists; otherwise true when the list contains an entry equal to
     * poolLocation.
     */
    public static boolean isSavedLocation(PoolLocation poolLocation) {

        List<PoolLocation> savedLocations = getSavedLocations();


        return savedLocations != null && savedLocations.contains(poolLocation);
    }


    /**
     * Follows the same rule as getRecentLocations, but on a caller's list: null in gives null out,
     * and entries whose refresh() is null are kept as they were.
     */
    public static List<PoolLocation> refreshLocations(List<PoolLocation> recentLocations) {


        List<PoolLocation> refreshedLocations = null;

        if (recentLocations != null) {


            refreshedLocations = new ArrayList<>();

            for (PoolLocation item : recentLocations) {


                PoolLocation poolLocation = (PoolLocation) item.refresh();

                if (poolLocation != null) {

                    refreshedLocations.add(poolLocation);

                } else {
                    refreshedLocations.add(item);
                }

            }


        }


        return refreshedLocations;

    }

    /**
     * Deserializes the stored user JSON into a Pooler, or returns null when the preference is
     * empty.
     */
    public static Pooler getUser() {

        Pooler mPooler = null;

        String json = AppPreference.getInstance().getUser();

        if (!TextUtils.isEmpty(json)) {

            Gson gson = new Gson();
            mPooler = gson.fromJson(json, Pooler.class);
        }

        return mPooler;
    }


    /**
     * matches() requires the whole string to fit Android's EMAIL_ADDRESS pattern, not just a part
     * of it.
     */
    public static boolean isEmailCorrect(String email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Copies the id, coordinates and CharSequence name and address of a Places API Place into a
     * GooglePlace.
     */
    public static GooglePlace getGooglePlace(Place place) {

        GooglePlace googlePlace = new GooglePlace();

        googlePlace.setId(place.getId());
        googlePlace.setName(place.getName().toString());
        googlePlace.setLat(place.getLatLng().latitude);
        googlePlace.setLng(place.getLatLng().longitude);
        googlePlace.setFormattedAddress(place.getAddress().toString());


        return googlePlace;
    }

    /**
     * The single address is wrapped in a one-element list, and the Google place id goes into the
     * foursquare venue id field with the Google flag set. getGooglePlaceFromPoolLocation reads
     * both of these back.
     */
    public static PoolLocation getPoolLocationFromGooglePlace(GooglePlace googlePlace) {

        PoolLocation poolLocation = new PoolLocation();

        poolLocation.setName(googlePlace.getName());
        ArrayList<String> formattedAddress = new ArrayList<>();
        formattedAddress.add(googlePlace.getFormattedAddress());
        poolLocation.setFormattedAddress(formattedAddress);
        poolLocation.setLatitude(googlePlace.getLat());
        poolLocation.setLongitude(googlePlace.getLng());
        poolLocation.setGooglePlace(true);
        poolLocation.setFoursquare_venue_id(googlePlace.getId());

        return poolLocation;

    }

    /**
     * Returns null unless the location is flagged as a Google place; otherwise it reverses
     * getPoolLocationFromGooglePlace, taking the id back from the foursquare venue id field.
     */
    public static GooglePlace getGooglePlaceFromPoolLocation(PoolLocation poolLocation) {

        GooglePlace googlePlace = null;
        if(poolLocation.isGooglePlace()) {
            googlePlace = new GooglePlace();
            googlePlace.setName(poolLocation.getName());
            googlePlace.setFormattedAddress(poolLocation.getFormattedAddress());
            googlePlace.setId(poolLocation.getFoursquare_venue_id());
            googlePlace.setLat(poolLocation.getLatitude());
            googlePlace.setLng(poolLocation.getLongitude());
        }
        return googlePlace;

    }
}
