/*
 * Declares the REST endpoints as a Retrofit interface that AppRestApi.getService turns into an
 * implementation. Each method returns a model type instead of taking a callback, so it blocks the
 * calling thread until the response is decoded. Paths are relative to the adapter's endpoint.
 * @Path values fill the braces, @Query values go into the URL query string, @Field values form a
 * form-encoded body, and @Body objects are serialized as the request body.
 */
package com.valrimex.co.network;

import com.valrimex.co.models.AppVersion;
import com.valrimex.co.models.CreateUpdatePoolRequest;
import com.valrimex.co.models.LoginResponse;
import com.valrimex.co.models.Notification;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.models.Request;
import com.valrimex.co.models.RequestsResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AppService {

    /**
     * The request list comes wrapped in a RequestsResponse object instead of as a bare list.
     */
    @GET("/requests.json")
    RequestsResponse getAllRequests();

    @GET("/poolers/sugesstions.json")
    List<Pooler> poolersSugesstions();

    @GET("/pools/sugesstions.json")
    List<Pool> poolsSuggestions();

    @GET("/latest_app_version.json")
    AppVersion getLatestAppVersion();

    /**
     * The nearby and search-by-location calls send the coordinates as plain double query
     * parameters named latitude and longitude.
     */
    @GET("/poolers/nearby.json")
    List<Pooler> nearbyPoolers(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("/pools/nearby.json")
    List<Pool> nearbyPools(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("/pools/nearby/source.json")
    List<Pool> searchPoolsBySourceLocation(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("/pools/nearby/destination.json")
    List<Pool> searchPoolsByDestinationLocation(@Query("latitude") double latitude, @Query("longitude") double longitude);

    @GET("/pools/{id}/potential_poolers.json")
    List<Pooler> potentialPoolers(@Path("id") String id);

    /**
     * Source and destination coordinates are sent as four separate query parameters, not as a
     * body.
     */
    @GET("/pools/similar.json")
    List<Pool> searchSimilarPools(@Query("source_latitude") double source_latitude,
                                  @Query("source_longitude") double source_longitude,
                                  @Query("destination_latitude") double destination_latitude,
                                  @Query("destination_longitude") double destination_longitude);

    @FormUrlEncoded
    @POST("/register.json")
    LoginResponse register(@Query("registration[email]") String email,
                           @Field("registration[password]") String password,
                           @Query("registration[name]") String name,
                           @Query("registration[gender]") String gender,
                           @Query("registration[mobile_number]") String mobile_number,
                           @Query("registration[status]") String status);

    /**
     * As in register, the email is sent as a query parameter and only the password goes in the
     * form body.
     */
    @FormUrlEncoded
    @POST("/login.json")
    LoginResponse login(@Query("email") String email,
                        @Field("password") String password);

    /**
     * The response is decoded into a String, not a model object.
     */
    @POST("/logout.json")
    String logout();

    @GET("/pools/my.json")
    List<Pool> myPools();

    @POST("/forgot_password.json")
    String forgotPassword(@Query("email") String email);

    @POST("/resendActivateMail.json")
    String resendActivationMail(@Query("email") String email);

    /**
     * The optional text travels as a query parameter next to the pool id in the path.
     */
    @POST("/pools/{id}/join.json")
    Request joinPoolRequest(@Path("id") String id, @Query("message") String message);

    @GET("/notifications.json")
    List<Notification> getNotifications();

    @GET("/pools/{id}/similar.json")
    List<Pool> similarPools(@Path("id") String id);

    @POST("/pools/{id}/leave.json")
    Request leavePoolRequest(@Path("id") String id, @Query("message") String message);

    /**
     * The caller's action string becomes a path segment, so id "7" with action "foo" posts to
     * /requests/7/foo.json.
     */
    @POST("/requests/{id}/{action}.json")
    Request processRequest(@Path("id") String id, @Path("action") String action);

    /**
     * Update and create share the CreateUpdatePoolRequest body. Update sends it with PUT to the
     * pool's own path, and create sends it with POST to the collection.
     */
    @PUT("/pools/{id}.json")
    Pool updatePoolRequest(@Path("id") String id, @Body CreateUpdatePoolRequest pool);

    @POST("/pools.json")
    Pool createPoolRequest(@Body CreateUpdatePoolRequest pool);

    /**
     * Adding and removing a pickup point differ only in their path. Both post a
     * CreateUpdatePoolRequest and receive the resulting Pool.
     */
    @POST("/pools/{id}/add_location.json")
    Pool addPickupPoint(@Path("id") String pool_id, @Body CreateUpdatePoolRequest request);

    @POST("/pools/{id}/remove_location.json")
    Pool removePickupPoint(@Path("id") String pool_id, @Body CreateUpdatePoolRequest request);

    @POST("/notifications/register.json")
    String registerForNotifications(@Query("device_token") String device_token,
                                    @Query("platform") String platform);

    @POST("/notifications/unregister.json")
    String unregisterNotifications();

    /**
     * Two path placeholders are filled separately, so poolId "3" and poolerId "9" give
     * /pools/3/invite/9.json.
     */
    @POST("/pools/{poolId}/invite/{poolerId}.json")
    Request inviteToPool(@Path("poolId") String pool_id, @Path("poolerId") String pooler_id,
                         @Query("message") String message);

    @POST("/message/send.json")
    Request sendMessageToPooler(@Query("id") String id, @Query("message") String message);

    @GET("/poolers/{id}/pools_owned.json")
    List<Pool> poolsCreated(@Path("id") String id);

    @POST("/pools/{id}/toggle_status.json")
    Pool togglePoolStatus(@Path("id") String id);

    /**
     * These four methods all PUT to /profile.json. Each sends only the query parameters it names,
     * and all of them return the resulting Pooler.
     */
    @PUT("/profile.json")
    Pooler updateNotificationsSuggestionsStatus(
            @Query("is_notification_suggestions_active") boolean is_active);

    @PUT("/profile.json")
    Pooler updateEmailSuggestionsStatus(
            @Query("is_email_suggestions_active") boolean is_active);

    @PUT("/profile.json")
    Pooler updateProfileStatus(@Query("is_profile_active") boolean is_profile_active);

    @PUT("/profile.json")
    Pooler updateProfile(@Query("name") String name,
                         @Query("gender") String gender,
                         @Query("mobile_number") String mobile_number,
                         @Query("status") String status);

    @GET("/locations/my.json")
    List<PoolLocation> savedLocations();

    @GET("/locations/search.json")
    List<PoolLocation> searchLocations(@Query("latitude") double latitude,
                                       @Query("longitude") double longitude,
                                       @Query("query") String loc_name);

    @GET("/locations/nearby.json")
    List<PoolLocation> nearbyLocations(@Query("latitude") double latitude,
                                       @Query("longitude") double longitude);

    /**
     * Adding and removing a saved location use the same path and differ only in the HTTP verb.
     * Both return the list of locations.
     */
    @PUT("/locations.json")
    List<PoolLocation> addLocation(@Query("id") String id);

    @DELETE("/locations.json")
    List<PoolLocation> removeLocation(@Query("id") String id);

}
