/*
 * Holds app-wide constants: endpoint and contact values, names used as keys and modes, the request
 * type and status strings that RequestsListAdapter compares against server data, and a date
 * pattern. The class is abstract and has only static members, so it cannot be instantiated
 * directly.
 */
package com.valrimex.co.utils;

public abstract class AppConstants {
    /**
     * The value ends without a trailing slash.
     */
    public static final String BASE_URL = "https://api.rideshare.example/v1/api";
    public static final String SUPPORT_EMAIL = "support@rideshare.example";
    public static final int DEFAULT_NOTIFICATION_ID = 0;
    public static final String LAUNCH_MODE = "launch_mode";
    public static final String POOLER = "pooler";
    public static final String REQUEST = "request";
    public static final String MY_POOLS = "my_pools";
    public static final String INVITE_TO_POOL = "invite_to_pool";
    public static final String POOL_LOCATION = "pool_location";
    public static final String POOLS_LIST = "pool_list";
    public static final String POOLERS_SUGGESTIONS = "poolers_suggestions";
    public static final String NEARBY_POOLS = "nearby_pools";
    public static final String NEARBY_POOLERS = "nearby_poolers";
    public static final String POOLERS_LIST = "poolers_list";
    public static final String DISPLAY_SEARCH_RESULTS = "display_search_results";
    public static final String NOTIFICATIONS = "notifications";
    public static final String NEARBY_LOCATIONS = "nearby_locations";
    public static final String RECENT_LOCATIONS = "recent_locations";
    public static final String SAVED_LOCATIONS = "saved_locations";
    public static final String SEARCH_LOCATIONS = "search_locations";
    public static final String REMIND_SAVE_LOCATIONS = "remind_save_locations";
    /**
     * An int limit fixed at 5.
     */
    public static final int MAX_POOL_COUNT = 5;
    public static final String POOL = "pool";
    public static final String EDIT_POOL = "edit_pool";
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String ADDRESS_NEEDED = "address_needed";
    public static final String NEW_PUSH_NOTIFICATION = "new_push_notification";
    public static final String GOOGLE_PLACE = "google_place";
    public static final String SELECT_SOURCE_LOCATION = "select_source_location";
    public static final String SELECT_DESTINATION_LOCATION = "select_destination_location";
    public static final String SEARCH_POOLS = "search_pools";
    public static final String SUGGESTED_POOLS = "suggested_pools";
    public static final String SEARCH_POOLS_ALL = "serach_pools_here";
    public static final String SEARCH_POOLS_STARTS_HERE = "search_pool_starts_here";
    public static final String SEARCH_POOLS_ENDS_HERE = "search_pool_ends_here";
    public static final String SEARCH_POOLERS = "search_poolers";
    public static final String NEARBY_POOLS_START_HERE = "nearby_pools_start_here";
    public static final String NEARBY_POOLS_ENDS_HERE = "nearby_pools_ends_here";
    public static final String ADD_REMOVE_LOCATION = "add_remove_location";
    public static final String SCREEN_NAME = "screen_name";
    public static final String TITLE = "title";
    /**
     * Request type values are matched with String.equals, so they must match the server's strings
     * exactly, including case; RequestsListAdapter picks its row phrases from them.
     */
    public static final String INVITE_TO_POOL_REQUEST = "invite_to_pool_request";
    public static final String JOIN_POOL_REQUEST = "join_pool_request";
    public static final String REMOVE_PICKUP_POINT_REQUEST = "remove_pickup_point_request";
    public static final String LEAVE_POOL_REQUEST = "leave_pool_request";
    public static final String ADD_PICKUP_POINT_REQUEST = "add_pickup_point_request";
    /**
     * RequestsListAdapter hides the status label for requests of this type.
     */
    public static final String MESSAGE_REQUEST = "message_request";
    /**
     * Status values are plain lower-case strings, and comparisons against them are case-sensitive.
     */
    public static final String PENDING = "pending";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String EVEN_NUMBER = "even";
    public static final String ODD_NUMBER = "odd";
    public static final String ALL_DAYS = "all";
    /**
     * These two values are capitalised, unlike most of the others, so equality checks against them
     * will not match a lower-case "edit" or "save".
     */
    public static final String EDIT = "Edit";
    public static final String SAVE = "Save";
    public static final String ANDROID = "android";
    public static final String SHARE_ON_GOOGLE_PLUS = "share_on_google_plus";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    /**
     * Lower-case action values, distinct from the status values; ACCEPT and ACCEPTED are different
     * strings.
     */
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String WITHDRAW = "withdraw";
    public static final String REQUEST_TYPE = "request_type";
    public static final String REQUEST_RECEIVER = "request_receiver";
    /**
     * RequestsListAdapter compares each request's status against this value.
     */
    public static final String ACCEPTED = "accepted";
    public static final String LOCATION = "location";
    public static final String LOCATION_ERROR = "location_error";
    public static final String LOCATION_UPDATED_INTENT = "location.service.location.updated";
    public static final String MINT_SPLUNK_ID = "YOUR_MINT_API_KEY";
    /**
     * SimpleDateFormat-style pattern with T and Z quoted as literals, so the trailing Z is matched
     * as plain text and no offset is parsed from it. Any timezone must be set on the formatter
     * separately; the pattern expects millisecond precision.
     */
    public static final String DATE_FORMATTER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String DISPLAY_POOL_MEMBERS = "display_pool_members"; }
