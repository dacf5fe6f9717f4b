/*
 * Declares Retrofit HTTP endpoints under /api/v3 for profiles, follow lists, blocking, following,
 * settings, contacts, phone verification, sign-up, push token upload and notifications. Paths
 * under /user take no id, while paths under /users/{id} embed the id argument. Each method returns
 * a Retrofit Call that sends nothing until it is executed or enqueued. Every method except
 * register sends the authToken header. Calls that return data wrap it in Response, while block,
 * unblock, follow and unfollow return Call<Void>.
 */
package com.quavetro.quavetro.v2.net.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.quavetro.quavetro.v2.data.model.NotificationFull;
import com.quavetro.quavetro.v2.data.model.NotificationSettings;
import com.quavetro.quavetro.v2.data.model.NullSafeProfile;
import com.quavetro.quavetro.v2.data.model.PrivacySettings;
import com.quavetro.quavetro.v2.data.model.Profile;
import com.quavetro.quavetro.v2.data.model.requests.PhoneVerifyRequest;
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest;
import com.quavetro.quavetro.v2.data.model.requests.TokenRequest;
import com.quavetro.quavetro.v2.net.rbound.Response;

public interface UserApi {
    @GET("/api/v3/user")
    Call<Response<Profile>> profile(@Header("authToken") String authToken);

    /**
     * Retrofit URL-encodes the id argument before putting it in place of {id}.
     */
    @GET("/api/v3/users/{id}")
    Call<Response<Profile>> user(@Header("authToken") String authToken, @Path("id") String id);

    @GET("/api/v3/user/followed")
    Call<Response<Profile>> followed(@Header("authToken") String authToken);

    @GET("/api/v3/user/following")
    Call<Response<Profile>> following(@Header("authToken") String authToken);

    /**
     * This overload shares its name with the one above; the extra id argument switches the path
     * from /user to /users/{id}.
     */
    @GET("/api/v3/users/{id}/followed")
    Call<Response<Profile>> followed(@Header("authToken") String authToken, @Path("id") String id);

    @GET("/api/v3/users/{id}/following")
    Call<Response<Profile>> following(@Header("authToken") String authToken, @Path("id") String id);

    @GET("/api/v3/users/{id}/blocked")
    Call<Response<Profile>> blockedUsers(@Header("authToken") String authToken, @Path("id") String id);

    /**
     * PUT adds the block and DELETE on the same path removes it; with Call<Void> the response body
     * is discarded, so only the HTTP status shows the outcome.
     */
    @PUT("/api/v3/users/{id}/block")
    Call<Void> block(@Header("authToken") String authToken, @Path("id") String id);

    @DELETE("/api/v3/users/{id}/block")
    Call<Void> unblock(@Header("authToken") String authToken, @Path("id") String id);

    @PUT("/api/v3/users/{id}/follow")
    Call<Void> follow(@Header("authToken") String authToken, @Path("id") String id);

    @DELETE("/api/v3/users/{id}/follow")
    Call<Void> unfollow(@Header("authToken") String authToken, @Path("id") String id);

    @GET("/api/v3/user/settings/notifications")
    Call<Response<NotificationSettings>> requestNotificationSettings(@Header("authToken") String authToken);

    @GET("/api/v3/user/settings/privacy")
    Call<Response<PrivacySettings>> requestPrivacySettings(@Header("authToken") String authToken);

    @POST("/api/v3/user/settings/notifications")
    Call<Response<NotificationSettings>> requestNotificationSettings(@Header("authToken") String authToken, @Body NotificationSettings settings);

    @POST("/api/v3/user/settings/privacy")
    Call<Response<PrivacySettings>> requestPrivacySettings(@Header("authToken") String authToken, @Body PrivacySettings settings);

    @GET("/api/v3/user/contacts")
    Call<Response<NullSafeProfile>> contacts(@Header("authToken") String authToken);

    @POST("/api/v3/user/verify")
    Call<Response<Profile>> verify(@Header("authToken") String authToken, @Body PhoneVerifyRequest request);

    /**
     * The only endpoint here that sends no authToken header.
     */
    @POST("/api/v3/user")
    Call<Response<Profile>> register(@Body SignUpRequest request);

    /**
     * The code goes into the URL path rather than a request body.
     */
    @POST("/api/v3/user/verify/{code}")
    Call<Response<Profile>> verifyCode(@Header("authToken") String authToken, @Path("code") String code);

    @PUT("/api/v3/user/token")
    Call<Response<Profile>> iidToken(@Header("authToken") String authToken, @Body TokenRequest tokenRequest);

    @GET("/api/v3/user/notifications")
    Call<Response<NotificationFull>> notifications(@Header("authToken") String authToken);

    @POST("/api/v3/user/notifications/{id}/read")
    Call<Response<NotificationFull>> notificationRead(@Header("authToken") String authToken, @Path("id") String id);
}
